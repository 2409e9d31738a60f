/*
 * Kinds of calendar item, each flagged with whether it carries resources: VOLUNTEER and TIMESLOT
 * do, while ACTIVITY and UNKNOWN do not.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public enum RCalendarItemType
{
	ACTIVITY(false),

	VOLUNTEER(true),

	TIMESLOT(true),

	UNKNOWN(false),

	;

	private boolean hasResources;

	private RCalendarItemType(boolean hasResources)
	{
		this.hasResources = hasResources;
	}

	public boolean hasResources()
	{
		return hasResources;
	}

	public void setHasResources(boolean hasResources)
	{
		this.hasResources = hasResources;
	}
}
