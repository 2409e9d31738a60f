/*
 * Chat message that carries an interaction such as an access request. It adds a status from
 * RChatInteractiveMessageType and an embedded RChatInteractionEventPrimer to the identity
 * inherited from RAbstractChatMessage.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.Embeds;

@Embeds(RChatInteractionEventPrimer.class)
public class RChatInteractiveMessage extends RAbstractChatMessage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here keeps this status in step with the state of interactionEvent; both start null.
	 */
	private RChatInteractiveMessageType status;

	private RChatInteractionEventPrimer interactionEvent;

	public RChatInteractiveMessage()
	{
		super();
	}

	public RChatInteractiveMessageType getStatus()
	{
		return status;
	}

	public void setStatus(RChatInteractiveMessageType status)
	{
		this.status = status;
	}

	public RChatInteractionEventPrimer getInteractionEvent()
	{
		return interactionEvent;
	}

	public void setInteractionEvent(RChatInteractionEventPrimer interactionEvent)
	{
		this.interactionEvent = interactionEvent;
	}

}
