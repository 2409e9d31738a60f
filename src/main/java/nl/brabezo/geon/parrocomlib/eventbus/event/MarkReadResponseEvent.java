/*
 * Reports a mark-read result in one of three forms, one per constructor: the calendar-only flag,
 * the list of event IDs that were marked, or a RetrofitError. The fields a constructor does not
 * set stay null or false, so getError returns null for both non-error forms.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class MarkReadResponseEvent
{
	private List<Long> eventIds;
	private RetrofitError error;
	private boolean calendarItemsOnly;

	public MarkReadResponseEvent(boolean calendarItemsOnly)
	{
		this.calendarItemsOnly = calendarItemsOnly;
	}

	public MarkReadResponseEvent(List<Long> eventIds)
	{
		this.eventIds = eventIds;
	}

	public MarkReadResponseEvent(RetrofitError error)
	{
		this.error = error;
	}

	public List<Long> getEventIds()
	{
		return eventIds;
	}

	public boolean isCalendarItemsOnly()
	{
		return calendarItemsOnly;
	}

	public RetrofitError getError()
	{
		return error;
	}
}
