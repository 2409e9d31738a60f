/*
 * Holds one system news message as a REST model: who created it and when, its audience, title,
 * contents, attachments and who last changed or checked it, plus a schedule split into a full
 * date-time and a time of day. Fields are plain get/set pairs except getScheduleTime, which can
 * fall back to the time part of scheduleDate, and getOmschrijving, which answers with the title.
 */
package nl.brabezo.geon.restcontract.model.systemnews;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RSystemNewsEventAttachment;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Attachment and attachment-entry models are listed for embedding, and the class is bound to the
 * /systemnews resource with itself as write scope.
 */
@Embeds({ RSystemNewsEventAttachment.class, RAttachmentEntry.class })
@OnResource("/systemnews")
@WriteScope(RSystemNewsEvent.class)
public class RSystemNewsEvent extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private Date createdAt;

	private RAccount createdBy;

	// Carries a full date-time; getScheduleTime reads its time of day when scheduleTime is unset
	// and createdAt is present.
	private DateTime scheduleDate;

	private LocalTime scheduleTime;

	private RSystemNewsEventAudience audience;

	private String title;

	private String contents;

	// Starts as an empty list, so a freshly built event reports no attachments rather than null;
	// setAttachments keeps the caller's list itself, so later changes to it show through.
	private List<RSystemNewsEventAttachment> attachments = new ArrayList<>();

	private RIdentity checkedBy;

	private RAccount lastModifiedBy;

	public RSystemNewsEvent()
	{
		super();
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public RAccount getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(RAccount createdBy)
	{
		this.createdBy = createdBy;
	}

	public DateTime getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

	public LocalTime getScheduleTime()
	{
		/*
		 * Only derive the time from scheduleDate if we already have a createdAt and a
		 * scheduleDate, and scheduleTime hasn't been set yet.
		 */
		if (getCreatedAt() != null && scheduleTime == null && getScheduleDate() != null)
		{
			// When createdAt and scheduleDate are set but scheduleTime is not, the time of day is
			// taken from scheduleDate.
			return getScheduleDate().toLocalTime();
		}

		// Reached when scheduleTime is set, or when createdAt or scheduleDate is missing; for
		// example an event with a createdAt and a scheduleDate at 09:15 yields 09:15 only while
		// scheduleTime is null, and without createdAt it yields null.
		return scheduleTime;
	}

	public void setScheduleTime(LocalTime scheduleTime)
	{
		this.scheduleTime = scheduleTime;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public RSystemNewsEventAudience getAudience()
	{
		return audience;
	}

	public void setAudience(RSystemNewsEventAudience audience)
	{
		this.audience = audience;
	}

	public String getContents()
	{
		return contents;
	}

	public void setContents(String contents)
	{
		this.contents = contents;
	}

	public List<RSystemNewsEventAttachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<RSystemNewsEventAttachment> attachments)
	{
		this.attachments = attachments;
	}

	public RIdentity getCheckedBy()
	{
		return checkedBy;
	}

	public void setCheckedBy(RIdentity checkedBy)
	{
		this.checkedBy = checkedBy;
	}

	public RAccount getLastModifiedBy()
	{
		return lastModifiedBy;
	}

	public void setLastModifiedBy(RAccount lastModifiedBy)
	{
		this.lastModifiedBy = lastModifiedBy;
	}

	// Uses the title as the getOmschrijving text, so a null title gives null.
	@Override
	public String getOmschrijving()
	{
		return getTitle();
	}

}
