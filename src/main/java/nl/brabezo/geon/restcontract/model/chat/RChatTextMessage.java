/*
 * Chat message adding optional text, a single embedded attachment and a deleted flag to
 * RAbstractChatMessage.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;

/**
 * Message with a text and at most one attachment. A deleted message is kept, with its text and
 * attachment cleared.
 */
@Embeds(RChatMessageAttachment.class)
public class RChatTextMessage extends RAbstractChatMessage
{
	private static final long serialVersionUID = 1L;

	private String text;

	private RChatMessageAttachment attachment;

	/**
	 * Defaults to false; setting it here clears neither text nor attachment, so whoever marks a
	 * message deleted must clear those too.
	 */
	private boolean deleted;

	public RChatTextMessage()
	{
		super();
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public RChatMessageAttachment getAttachment()
	{
		return attachment;
	}

	public void setAttachment(RChatMessageAttachment attachment)
	{
		this.attachment = attachment;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
}
