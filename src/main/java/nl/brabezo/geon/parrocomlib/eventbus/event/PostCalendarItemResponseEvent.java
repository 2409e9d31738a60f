/*
 * Holds the outcome of posting a calendar item event. The success constructor stores the returned
 * RCalendarItemEvent. The failure constructor passes the RetrofitError to the superclass and
 * leaves calendarEvent null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class PostCalendarItemResponseEvent extends AbstractResponseFailedEvent
{
	private RCalendarItemEvent calendarEvent;

	public PostCalendarItemResponseEvent(RCalendarItemEvent calendarEvent)
	{
		this.calendarEvent = calendarEvent;
	}

	public PostCalendarItemResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RCalendarItemEvent getCalendarEvent()
	{
		return calendarEvent;
	}

}
