/*
 * Wraps one attachment file entry to download. The entry is stored as given and returned unchanged
 * by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;

public class DownloadAppendixEvent
{
	private RAttachmentFileEntry attachmentDocumentEntry;

	public DownloadAppendixEvent(RAttachmentFileEntry attachmentDocumentEntry)
	{
		this.attachmentDocumentEntry = attachmentDocumentEntry;
	}

	public RAttachmentFileEntry getAttachmentDocumentEntry()
	{
		return attachmentDocumentEntry;
	}
}
