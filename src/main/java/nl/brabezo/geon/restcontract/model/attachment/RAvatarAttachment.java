/*
 * Attachment exposed as the "avatar" resource under an identity; it adds no fields and keeps the
 * base ordering by self link id.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

@OnResource(
	under = RIdentity.class,
	value = "avatar")
@WriteScope({ RAvatarAttachment.class, RAttachmentEntry.class })
public class RAvatarAttachment extends RAttachment
{
	private static final long serialVersionUID = 1L;

}
