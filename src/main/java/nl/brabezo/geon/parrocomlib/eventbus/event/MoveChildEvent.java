/*
 * Carries a move request between timeslots: the selected timeslot resource and the selected
 * commitment travel together and are fixed at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;

public class MoveChildEvent
{
	/**
	 * Both fields are set only by the constructor and have no setters, so a handler sees exactly
	 * the pair that was posted.
	 */
	private RCalendarItemTimeslotResource selectedSlotResource;
	private RCalendarItemTimeslotResourceCommitment selectedCommitment;

	public MoveChildEvent(RCalendarItemTimeslotResource selectedSlotResource, RCalendarItemTimeslotResourceCommitment selectedCommitment)
	{
		this.selectedSlotResource = selectedSlotResource;
		this.selectedCommitment = selectedCommitment;
	}

	public RCalendarItemTimeslotResource getSelectedSlotResource()
	{
		return selectedSlotResource;
	}

	public RCalendarItemTimeslotResourceCommitment getSelectedCommitment()
	{
		return selectedCommitment;
	}
}
