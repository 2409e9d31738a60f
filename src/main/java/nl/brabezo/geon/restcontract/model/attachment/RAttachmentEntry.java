/*
 * Abstract base for a single file entry, exposed as the "attachmententry" resource nested under an
 * attachment.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

@OnResource(
	under = RAttachment.class,
	value = "attachmententry")
public abstract class RAttachmentEntry extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

}
