/*
 * Carries an optional account name for a log-off response; after the no-argument constructor,
 * getAccountName returns null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class LogoffAccountResponseEvent
{
	private String accountName;

	public LogoffAccountResponseEvent()
	{

	}

	public LogoffAccountResponseEvent(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountName()
	{
		return accountName;
	}
}
