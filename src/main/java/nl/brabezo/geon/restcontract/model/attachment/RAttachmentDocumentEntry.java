/*
 * Serializable bean made of the inherited location, content type and size, plus a filename, each
 * read and written only through its getter and setter.
 */
package nl.brabezo.geon.restcontract.model.attachment;

/**
 * A document (or video) file, kept with the name it was uploaded under.
 */
public class RAttachmentDocumentEntry extends RAttachmentFileEntry
{
	private static final long serialVersionUID = 1L;

	private String filename;

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
}
