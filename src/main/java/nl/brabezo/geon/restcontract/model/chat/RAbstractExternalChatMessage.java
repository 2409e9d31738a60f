/*
 * Holds the recipient list of an external chat message, whose elements can be the child, guardian
 * or teacher recipient subtypes. Unknown JSON properties are skipped on read rather than failing.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Linkable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RAbstractExternalChatMessage extends Linkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list; setRecipients stores the given reference, so passing null makes
	 * getRecipients return null.
	 */
	private List<RAbstractExternalChatMessageRecipient> recipients = new ArrayList<>();

	public RAbstractExternalChatMessage()
	{
	}

	public List<RAbstractExternalChatMessageRecipient> getRecipients()
	{
		return recipients;
	}

	public void setRecipients(List<RAbstractExternalChatMessageRecipient> recipients)
	{
		this.recipients = recipients;
	}

}
