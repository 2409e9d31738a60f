/*
 * Carries the calendar event primer to pop. The constructor argument is stored as popCalendarEvent
 * and is only exposed through the getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

/**
 * Pop methode voor CalendarItemFragment
 */
public class PopCalendarItemFragmentEvent
{
	private RCalendarItemEventPrimer popCalendarEvent;

	public PopCalendarItemFragmentEvent(RCalendarItemEventPrimer rCalendarEvent)
	{
		this.popCalendarEvent = rCalendarEvent;
	}

	public RCalendarItemEventPrimer getPopCalendarEvent()
	{
		return this.popCalendarEvent;
	}
}
