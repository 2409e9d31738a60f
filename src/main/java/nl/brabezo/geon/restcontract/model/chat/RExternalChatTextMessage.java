/*
 * Concrete external text message type that adds no fields of its own and ignores unknown JSON
 * properties when read.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Text message sent from outside the app to the listed recipients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RExternalChatTextMessage extends RAbstractExternalChatMessage
{
	private static final long serialVersionUID = 1L;

	public RExternalChatTextMessage()
	{
		super();
	}
}
