/*
 * Timeslot commitment that also names a destination timeslot resource and whether parents are
 * notified.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public class RCalendarItemTimeslotResourceCommitmentMovement
		extends RCalendarItemTimeslotResourceCommitment
{
	private static final long serialVersionUID = 1L;

	private RCalendarItemTimeslotResource destination;

	/**
	 * Boxed Boolean, so an unset value stays null, distinct from false.
	 */
	private Boolean notifyParents;

	public RCalendarItemTimeslotResource getDestination()
	{
		return destination;
	}

	public void setDestination(RCalendarItemTimeslotResource destination)
	{
		this.destination = destination;
	}

	public Boolean getNotifyParents()
	{
		return notifyParents;
	}

	public void setNotifyParents(Boolean notifyParents)
	{
		this.notifyParents = notifyParents;
	}
}
