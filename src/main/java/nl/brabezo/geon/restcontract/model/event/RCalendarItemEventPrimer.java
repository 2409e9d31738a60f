/*
 * Summary form of a calendar-item event, holding the linked calendar item, which is marked
 * required, and two day counters. getNextScheduleDate reads the item's multi-child and own
 * schedule dates against the current time and returns the first one still in the future.
 */
package nl.brabezo.geon.restcontract.model.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

import org.joda.time.DateTime;

@Embeds( { RCalendarItemPrimer.class, RCalendarItemResourcePrimer.class })
@PrimerFor(RCalendarItemEvent.class)
public class RCalendarItemEventPrimer extends RAbstractEvent
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RCalendarItemPrimer calendarItem;

	// Both ints default to 0 when never set.
	private int dayNumber;

	private int numberOfDays;

	public int getDayNumber()
	{
		return dayNumber;
	}

	public void setDayNumber(int dayNumber)
	{
		this.dayNumber = dayNumber;
	}

	public int getNumberOfDays()
	{
		return numberOfDays;
	}

	public void setNumberOfDays(int numberOfDays)
	{
		this.numberOfDays = numberOfDays;
	}

	public RCalendarItemPrimer getCalendarItem()
	{
		return calendarItem;
	}

	public void setCalendarItem(RCalendarItemPrimer calendarItem)
	{
		this.calendarItem = calendarItem;
	}

	// calendarItem must be set, since it is dereferenced without a null check. Now is taken once,
	// so both tests use the same instant.
	public DateTime getNextScheduleDate()
	{
		DateTime now = new DateTime();
		// Falls through when the multi-child date is missing or not after now. Example:
		// multi-child yesterday and schedule date tomorrow returns tomorrow; both in the past
		// returns null.
		if (getCalendarItem().getMultiChildScheduleDate() == null
				|| !getCalendarItem().getMultiChildScheduleDate().isAfter(now))
		{
			if (getCalendarItem().getScheduleDate() != null
					&& getCalendarItem().getScheduleDate().isAfter((now)))
			{
				return getCalendarItem().getScheduleDate();
			}

			return null;
		}
		else
		{
			// A future multi-child date wins even if the item's own schedule date is earlier.
			return getCalendarItem().getMultiChildScheduleDate();
		}
	}
}
