/*
 * Request payload for posting a calendar item event, plus two flags that can still be changed
 * after construction. Being Serializable, it needs a serializable RCalendarItemEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class PostcalendarItemEvent implements Serializable
{
	/**
	 * Starts false; only the two-argument constructor or the setter sets it.
	 */
	private boolean ignoreResources = false;
	/**
	 * Starts true under both constructors; only the setter changes it.
	 */
	private boolean silentNotification = true;
	private RCalendarItemEvent calendarItemEvent;

	public PostcalendarItemEvent(RCalendarItemEvent calendarItemEvent)
	{
		this.calendarItemEvent = calendarItemEvent;
	}

	public PostcalendarItemEvent(RCalendarItemEvent event, boolean ignoreResources)
	{
		this(event);
		this.ignoreResources = ignoreResources;
	}

	public RCalendarItemEvent getCalendarItemEvent()
	{
		return calendarItemEvent;
	}

	public boolean isIgnoreResources()
	{
		return ignoreResources;
	}

	public void setIgnoreResources(boolean ignoreResources)
	{
		this.ignoreResources = ignoreResources;
	}

	public boolean isSilentNotification()
	{
		return silentNotification;
	}

	public void setSilentNotification(boolean silentNotification)
	{
		this.silentNotification = silentNotification;
	}

}
