/*
 * Result of requesting an immediate reminder, keeping its own RetrofitError field instead of
 * extending the failure base class.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemReminder;

public class PutImmediateRemindResponseEvent
{
	private RetrofitError retrofitError;
	private RCalendarItemReminder calendarItemReminder;

	public PutImmediateRemindResponseEvent(RCalendarItemReminder calendarItemReminder)
	{
		this.calendarItemReminder = calendarItemReminder;
	}

	public PutImmediateRemindResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}

	/**
	 * Returns the RCalendarItemReminder from the success constructor, or null when the event was
	 * built from a RetrofitError.
	 */
	public RCalendarItemReminder getCalendarItemReminder()
	{
		return calendarItemReminder;
	}

}
