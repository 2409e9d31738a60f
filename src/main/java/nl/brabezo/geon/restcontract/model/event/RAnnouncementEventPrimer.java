package nl.brabezo.geon.restcontract.model.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import org.joda.time.DateTime;

/**
 * Summary form of an announcement, named by PrimerFor as the primer of RAnnouncementEvent. It adds
 * the text contents, a likeable flag, the owning identity, a schedule date and the attachment list
 * to the shared event state. Attachments and their entries are embedded. It has only accessors, so
 * whatever a caller sets is stored as is.
 */
@Embeds( { RAnnouncementAttachment.class, RAttachmentEntry.class })
@PrimerFor(RAnnouncementEvent.class)
public class RAnnouncementEventPrimer extends RAbstractEvent
{

	private static final long serialVersionUID = 1L;

	private String contents;

	// Marked required for JSON binding; as a primitive it defaults to false in Java.
	@JsonProperty(required = true)
	private boolean likeable;

	private RIdentityPrimer owner;

	private DateTime scheduleDate;

	// Initialised empty so the getter does not return null before a setter runs. getAttachments
	// returns this live list, so adding to it changes the event.
	private List<RAnnouncementAttachment> attachments = new ArrayList<RAnnouncementAttachment>();

	public DateTime getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

	public String getContents()
	{
		return contents;
	}

	public void setContents(String contents)
	{
		this.contents = contents;
	}

	public boolean isLikeable()
	{
		return likeable;
	}

	public void setLikeable(boolean likeable)
	{
		this.likeable = likeable;
	}

	public List<RAnnouncementAttachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<RAnnouncementAttachment> attachments)
	{
		this.attachments = attachments;
	}

	public RIdentityPrimer getOwner()
	{
		return owner;
	}

	public void setOwner(RIdentityPrimer owner)
	{
		this.owner = owner;
	}
}
