/*
 * Bundles a commitment status with the dates around it: schedule, multi-child schedule, deadline
 * and reminder. Only status is marked required for JSON binding, and each date may be null. The
 * date names match those on RCalendarItemPrimer, which calls the reminder date
 * reminderScheduleDate.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class RCalendarItemCommitmentStatusObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds one of CONCEPT, OPEN, CLOSED or UNKNOWN, and nothing in this class derives it from the
	 * dates.
	 */
	@JsonProperty(required = true)
	private RCalendarItemCommitmentStatus status;

	private DateTime scheduleDate;

	private DateTime multiChildScheduleDate;

	private DateTime deadlineDate;

	private DateTime reminderDate;

	public RCalendarItemCommitmentStatus getStatus()
	{
		return status;
	}

	public void setStatus(RCalendarItemCommitmentStatus status)
	{
		this.status = status;
	}

	public DateTime getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

	public DateTime getMultiChildScheduleDate()
	{
		return multiChildScheduleDate;
	}

	public void setMultiChildScheduleDate(DateTime multiChildScheduleDate)
	{
		this.multiChildScheduleDate = multiChildScheduleDate;
	}

	public DateTime getDeadlineDate()
	{
		return deadlineDate;
	}

	public void setDeadlineDate(DateTime deadlineDate)
	{
		this.deadlineDate = deadlineDate;
	}

	public DateTime getReminderDate()
	{
		return reminderDate;
	}

	public void setReminderDate(DateTime reminderDate)
	{
		this.reminderDate = reminderDate;
	}
}
