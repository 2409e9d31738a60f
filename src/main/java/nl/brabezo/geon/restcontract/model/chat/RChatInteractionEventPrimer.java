/*
 * Summary form of an interaction event embedded in RChatInteractiveMessage: when it was created,
 * who asked, who acted on it, its type and its state. RChatInteractionEvent extends it with the
 * chat room, and @PrimerFor ties the two together.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import org.joda.time.DateTime;

@PartOf(RChatInteractiveMessage.class)
@PrimerFor(RChatInteractionEvent.class)
public class RChatInteractionEventPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private DateTime createdAt;

	/**
	 * Identity that raised the request; interactedBy is kept separately for the identity that
	 * acted on it, and either may be null.
	 */
	private RIdentityPrimer requestedBy;

	private RIdentityPrimer interactedBy;

	private RChatInteractionEventType type;

	/**
	 * One of OPEN, APPROVED, REJECTED or CLOSED; there is no default, so it is null until set.
	 */
	private RChatInteractionEventState state;

	public RChatInteractionEventPrimer()
	{
		super();
	}

	public DateTime getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt)
	{
		this.createdAt = createdAt;
	}

	public RIdentityPrimer getRequestedBy()
	{
		return requestedBy;
	}

	public void setRequestedBy(RIdentityPrimer requestedBy)
	{
		this.requestedBy = requestedBy;
	}

	public RIdentityPrimer getInteractedBy()
	{
		return interactedBy;
	}

	public void setInteractedBy(RIdentityPrimer interactedBy)
	{
		this.interactedBy = interactedBy;
	}

	public RChatInteractionEventType getType()
	{
		return type;
	}

	public void setType(RChatInteractionEventType type)
	{
		this.type = type;
	}

	public RChatInteractionEventState getState()
	{
		return state;
	}

	public void setState(RChatInteractionEventState state)
	{
		this.state = state;
	}

}
