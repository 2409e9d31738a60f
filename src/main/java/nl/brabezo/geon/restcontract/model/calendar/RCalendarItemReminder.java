package nl.brabezo.geon.restcontract.model.calendar;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Describes when a reminder is or was sent.
 */
public class RCalendarItemReminder implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * If {@code true} the reminder was sent immediately. Otherwise {@link #scheduleDate} should be
	 * filled.
	 */
	private Boolean immediate;

	/** The date on which the reminder is (was) scheduled */
	private DateTime scheduleDate;

	/**
	 * Boxed, so null means neither immediate nor scheduled has been set.
	 */
	public Boolean getImmediate()
	{
		return immediate;
	}

	public void setImmediate(Boolean immediate)
	{
		this.immediate = immediate;
	}

	public DateTime getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

}
