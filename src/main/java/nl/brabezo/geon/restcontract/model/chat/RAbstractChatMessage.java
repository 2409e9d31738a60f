/*
 * Abstract base that RChatStatusMessage and RChatInteractiveMessage extend, holding the identity
 * tied to a chat message. The annotations declare it as a chatmessage resource under
 * RChatRoomPrimer with RIdentityPrimer embedded.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

@Embeds(RIdentityPrimer.class)
@OnResource(under = RChatRoomPrimer.class, value = "chatmessage")
@WriteScope(RAbstractChatMessage.class)
public abstract class RAbstractChatMessage extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Marked required for Jackson, yet the constructor leaves it null until setIdentity or
	 * deserialization fills it.
	 */
	@JsonProperty(required = true)
	private RIdentityPrimer identity;

	public RAbstractChatMessage()
	{
		super();
	}

	public RIdentityPrimer getIdentity()
	{
		return identity;
	}

	public void setIdentity(RIdentityPrimer identity)
	{
		this.identity = identity;
	}

}
