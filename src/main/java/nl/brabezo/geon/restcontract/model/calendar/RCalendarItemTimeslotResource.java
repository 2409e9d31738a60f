/*
 * Describes one timeslot with Joda start and end times, a coffee-break flag and a committed flag;
 * isCommitted returns that stored flag instead of the base class's fixed false, and getType always
 * answers TIMESLOT.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import org.joda.time.DateTime;

/**
 * A timeslot of a calendar item, from start to end time. A coffee break is a slot nobody can
 * commit to.
 */
public class RCalendarItemTimeslotResource extends RCalendarItemResourcePrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both times are stored as given; nothing checks that they are set or that the end comes after
	 * the start.
	 */
	private DateTime startTime;

	private DateTime endTime;

	private boolean coffeeBreak;

	/**
	 * Whether a child has been committed to this slot.
	 */
	private boolean committed;

	public DateTime getStartTime()
	{
		return startTime;
	}

	public void setStartTime(DateTime startTime)
	{
		this.startTime = startTime;
	}

	public DateTime getEndTime()
	{
		return endTime;
	}

	public void setEndTime(DateTime endTime)
	{
		this.endTime = endTime;
	}

	public boolean isCoffeeBreak()
	{
		return coffeeBreak;
	}

	public void setCoffeeBreak(boolean coffeeBreak)
	{
		this.coffeeBreak = coffeeBreak;
	}

	@Override
	public boolean isCommitted()
	{
		return committed;
	}

	public void setCommitted(boolean committed)
	{
		this.committed = committed;
	}

	@Override
	public RCalendarItemResourceType getType()
	{
		return RCalendarItemResourceType.TIMESLOT;
	}
}
