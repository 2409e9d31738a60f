/*
 * Attachment exposed as the "attachment" resource under a yearbook; like the avatar and chat
 * kinds, it adds no fields and keeps the base ordering.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbook;

@OnResource(
	under = RYearbook.class,
	value = "attachment")
@WriteScope({ RYearbookAttachment.class, RAttachmentEntry.class })
public class RYearbookAttachment extends RAttachment
{

	private static final long serialVersionUID = 1L;

}
