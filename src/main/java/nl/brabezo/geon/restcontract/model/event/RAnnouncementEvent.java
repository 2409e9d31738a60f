/*
 * Full form of an announcement event: the primer's contents, owner, schedule and attachments plus
 * sender and recipient lists. By implementing REventRecipientProvider it lets generic code read
 * and replace both lists without knowing the event type. The annotations embed recipients and
 * attachments in the representation and list them in its write scope.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;

@Embeds( { REventRecipient.class, RAnnouncementAttachment.class, RAttachmentEntry.class })
@WriteScope( { RAnnouncementEvent.class, REventRecipient.class, RAttachment.class,
		RAttachmentEntry.class })
public class RAnnouncementEvent extends RAnnouncementEventPrimer implements
		REventRecipientProvider
{

	private static final long serialVersionUID = 1L;

	// Starts as an empty list, so a fresh event never returns null. The getter hands out this same
	// list and the setter stores the caller's list as is, including null.
	private List<REventRecipient> senders = new ArrayList<REventRecipient>();

	private List<REventRecipient> recipients = new ArrayList<REventRecipient>();

	@Override
	public List<REventRecipient> getSenders()
	{
		return senders;
	}

	@Override
	public void setSenders(List<REventRecipient> senders)
	{
		this.senders = senders;
	}

	@Override
	public List<REventRecipient> getRecipients()
	{
		return recipients;
	}

	@Override
	public void setRecipients(List<REventRecipient> recipients)
	{
		this.recipients = recipients;
	}
}
