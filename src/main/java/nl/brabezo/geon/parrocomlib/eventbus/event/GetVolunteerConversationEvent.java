/*
 * Request event identifying a calendar item whose volunteer conversation is wanted. It uses a
 * calendar item primer rather than the full calendar item event that the RSVP requests carry.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;

public class GetVolunteerConversationEvent {
	private RCalendarItemPrimer calendarItemPrimer;

	public GetVolunteerConversationEvent(RCalendarItemPrimer calendarItemPrimer) {
		this.calendarItemPrimer = calendarItemPrimer;
	}

	public RCalendarItemPrimer getCalendarItemPrimer() {
		return calendarItemPrimer;
	}
}
