/*
 * Attachment exposed as the "attachment" resource under a chat text message; it adds nothing to
 * the base type and orders by self link id.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

@OnResource(
	under = RChatTextMessage.class,
	value = "attachment")
@WriteScope({ RChatMessageAttachment.class, RAttachmentEntry.class })
public class RChatMessageAttachment extends RAttachment
{

	private static final long serialVersionUID = 1L;

}
