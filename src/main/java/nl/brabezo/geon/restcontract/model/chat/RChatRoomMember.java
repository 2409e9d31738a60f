/*
 * Full form of a chat room member that adds no fields to RChatRoomMemberPrimer. It differs only in
 * annotations, declaring its own write scope while still embedding the teacher and guardian
 * primers.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

@Embeds({ RTeacherPrimer.class, RGuardianPrimer.class })
@WriteScope(RChatRoomMember.class)
public class RChatRoomMember extends RChatRoomMemberPrimer
{
	private static final long serialVersionUID = 1L;

}
