/*
 * Signals that a move has finished, carrying the selected timeslot resource given at construction;
 * it has no setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class MoveCompleteEvent
{
	private RCalendarItemTimeslotResource selectedItem;

	public MoveCompleteEvent(RCalendarItemTimeslotResource selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	public RCalendarItemTimeslotResource getSelectedItem()
	{
		return selectedItem;
	}
}
