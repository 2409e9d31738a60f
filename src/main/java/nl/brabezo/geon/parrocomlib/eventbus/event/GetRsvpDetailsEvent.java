/*
 * Request event that carries one calendar item event as the subject of an RSVP details request.
 * The item is set in the constructor and only read afterwards.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class GetRsvpDetailsEvent {
	private RCalendarItemEvent calendarItemEvent;

	public GetRsvpDetailsEvent(RCalendarItemEvent calendarItemEvent) {
		this.calendarItemEvent = calendarItemEvent;
	}

	public RCalendarItemEvent getCalendarItemEvent() {
		return calendarItemEvent;
	}
}
