/*
 * Carries the Joda-Time DateTime of a schedule whose planning is finished. The value is returned
 * unchanged by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class FinishPlanningEvent
{
	private DateTime scheduleDateTime;

	public FinishPlanningEvent (DateTime scheduleDateTime)
	{
		this.scheduleDateTime = scheduleDateTime;
	}

	public DateTime getScheduleDateTime()
	{
		return scheduleDateTime;
	}
}
