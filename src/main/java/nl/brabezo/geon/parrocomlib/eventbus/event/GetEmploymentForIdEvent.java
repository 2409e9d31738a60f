/*
 * Request event that names one employment by its id, for a handler to look up.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetEmploymentForIdEvent
{
	private long employmentId;

	public GetEmploymentForIdEvent(long employmentId)
	{
		this.employmentId = employmentId;
	}

	public long getEmploymentId()
	{
		return employmentId;
	}
}
