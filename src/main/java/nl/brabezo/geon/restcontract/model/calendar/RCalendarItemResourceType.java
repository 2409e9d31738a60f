/*
 * Ties each resource kind to its calendar item type; EQUIPMENT and VOLUNTEER both map to
 * VOLUNTEER, and UNKNOWN maps to null.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public enum RCalendarItemResourceType
{
	VOLUNTEER(RCalendarItemType.VOLUNTEER),
	EQUIPMENT(RCalendarItemType.VOLUNTEER),
	TIMESLOT(RCalendarItemType.TIMESLOT),
	UNKNOWN(null);

	private RCalendarItemType calendarItemType;

	private RCalendarItemResourceType(RCalendarItemType calendarItemType)
	{
		this.calendarItemType = calendarItemType;
	}

	public RCalendarItemType getCalendarItemType()
	{
		return calendarItemType;
	}

	/**
	 * The null check makes UNKNOWN return false for every argument, including null.
	 */
	public boolean partOfCalendarItemType(RCalendarItemType type)
	{
		return getCalendarItemType() != null && getCalendarItemType().equals(type);
	}
}
