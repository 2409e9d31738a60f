/*
 * Requests marking items as read, either for a list of event IDs or for all calendar items.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

/**
 * Used for marking multiple items as read
 */
public class MarkReadEvent
{
	private List<Long> eventIds;
	/**
	 * Only the boolean constructor sets this flag; the list constructor leaves it false, and the
	 * boolean constructor leaves eventIds null.
	 */
	private boolean calendarItemsOnly = false;

	public MarkReadEvent(List<Long> eventIds)
	{
		this.eventIds = eventIds;
	}

	public MarkReadEvent(boolean calendarItemsOnly)
	{
		this.calendarItemsOnly = calendarItemsOnly;
	}

	public List<Long> getEventIds()
	{
		return eventIds;
	}

	public boolean isCalendarItemsOnly()
	{
		return calendarItemsOnly;
	}
}
