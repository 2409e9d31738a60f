/*
 * Names the account to log off, if there is one; the no-argument constructor leaves the account
 * name null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class LogoffAccountSystemEvent
{
	private String accountName;

	public LogoffAccountSystemEvent()
	{

	}

	public LogoffAccountSystemEvent(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountName()
	{
		return accountName;
	}
}
