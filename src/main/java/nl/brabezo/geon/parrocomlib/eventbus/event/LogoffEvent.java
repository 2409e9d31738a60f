/*
 * Requests a log-off, carrying either an account name or a flag to migrate to Parnassys. Each
 * constructor sets at most one of these, so the other keeps its default of null or false.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class LogoffEvent
{
	private String accountName;
	private boolean migrateToParnassys = false;

	public LogoffEvent()
	{

	}

	public LogoffEvent(String accountName)
	{
		this.accountName = accountName;
	}

	public LogoffEvent(boolean migrateToParnassys)
	{
		this.migrateToParnassys = migrateToParnassys;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public boolean isMigrateToParnassys()
	{
		return migrateToParnassys;
	}
}
