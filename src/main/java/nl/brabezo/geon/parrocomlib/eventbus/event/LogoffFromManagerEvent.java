/*
 * Carries an optional account name for a log-off; it is null when the event is built with no
 * arguments.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class LogoffFromManagerEvent
{
	private String accountName;

	public LogoffFromManagerEvent()
	{

	}

	public LogoffFromManagerEvent(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountName()
	{
		return accountName;
	}
}
