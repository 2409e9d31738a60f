/*
 * Ties a child to a chat room while adding no state to RChildPrimer. The annotations register it
 * as chatroomchild under RChatRoomPrimer, with a write scope listing just the koppeling relation
 * of its own type and no plain value scopes.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.WriteRelation;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

@OnResource(rel = "koppeling", under = RChatRoomPrimer.class, value = "chatroomchild")
@PartOf(RChatRoomPrimer.class)
@WriteScope(
	rels = { @WriteRelation(rel = "koppeling", type = RChatRoomChildPrimer.class) },
	value = {})
public class RChatRoomChildPrimer extends RChildPrimer
{
	private static final long serialVersionUID = 1L;

	public RChatRoomChildPrimer()
	{
		super();
	}

	// Builds the primer from an existing identity primer by handing it to the RChildPrimer
	// constructor.
	public RChatRoomChildPrimer(final RIdentityPrimer _primer)
	{
		super(_primer);
	}
}
