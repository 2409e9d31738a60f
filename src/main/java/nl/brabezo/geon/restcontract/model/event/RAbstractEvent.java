/*
 * Holds the per-event state that announcement and calendar-item events share, on top of the dates,
 * sort order and deleted flag from REventPrimer. That state is the owning group, the cancelled,
 * archived and liked flags, the notification and read channels, the date the event was repeated
 * from, and a realisation reason. It is a plain bean with no logic: each accessor reads or writes
 * one field. Subclasses add content and the sender and recipient lists.
 */
package nl.brabezo.geon.restcontract.model.event;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

import org.joda.time.DateTime;

@WriteScope(RAbstractEvent.class)
public class RAbstractEvent extends REventPrimer
{

	private static final long serialVersionUID = 1L;

	private RGroupPrimer group;

	private boolean cancelled;

	private boolean archived;

	private boolean liked;

	/**
	 * Channel the event was notified through; REventNotificationType orders channels by level, so
	 * callers can compare it with readBy. Null until set.
	 */
	private REventNotificationType notifiedBy;

	private REventNotificationType readBy;

	/**
	 * Stays null unless set, so null also covers events that were not repeated.
	 */
	private DateTime repeatedFromDate;

	/**
	 * Its isSender and isRecipient flags say whether the sender side, the recipient side or both
	 * apply; null until set.
	 */
	private REventRealisationReason realisationReason;

	public RGroupPrimer getGroup()
	{
		return group;
	}

	public void setGroup(RGroupPrimer group)
	{
		this.group = group;
	}

	public REventNotificationType getNotifiedBy()
	{
		return notifiedBy;
	}

	public void setNotifiedBy(REventNotificationType notifiedBy)
	{
		this.notifiedBy = notifiedBy;
	}

	public REventNotificationType getReadBy()
	{
		return readBy;
	}

	public void setReadBy(REventNotificationType readBy)
	{
		this.readBy = readBy;
	}

	public DateTime getRepeatedFromDate()
	{
		return repeatedFromDate;
	}

	public void setRepeatedFromDate(DateTime repeatedFromDate)
	{
		this.repeatedFromDate = repeatedFromDate;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	public boolean isLiked()
	{
		return liked;
	}

	public void setLiked(boolean liked)
	{
		this.liked = liked;
	}

	public REventRealisationReason getRealisationReason()
	{
		return realisationReason;
	}

	public void setRealisationReason(REventRealisationReason realisationReason)
	{
		this.realisationReason = realisationReason;
	}
}
