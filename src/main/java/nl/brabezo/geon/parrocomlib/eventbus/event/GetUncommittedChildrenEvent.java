/*
 * Request event holding the calendar item event for which the uncommitted children are to be
 * looked up. The item is only read after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class GetUncommittedChildrenEvent {
	private RCalendarItemEvent calendarItemEvent;

	public GetUncommittedChildrenEvent(RCalendarItemEvent calendarItemEvent) {
		this.calendarItemEvent = calendarItemEvent;
	}

	public RCalendarItemEvent getCalendarItemEvent() {
		return calendarItemEvent;
	}
}
