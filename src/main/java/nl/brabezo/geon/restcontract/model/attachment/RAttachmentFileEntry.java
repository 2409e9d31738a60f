/*
 * Holds the storage fields shared by every file-backed attachment entry, as a plain bean with one
 * getter and setter per field. Being abstract, it is only created through subclasses such as the
 * document and image entries.
 */
package nl.brabezo.geon.restcontract.model.attachment;

/**
 * A file in the upload store, inside an attachment: where it is (bucket and url, which is the key
 * in that bucket), its content type and its size in bytes.
 */
public abstract class RAttachmentFileEntry extends RAttachmentEntry
{
	private static final long serialVersionUID = 1L;

	private String url;

	private String bucket;

	private String contentType;

	/**
	 * A long, so sizes above 2 GiB fit; as a primitive it reads 0 when never set.
	 */
	private long size;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getBucket()
	{
		return bucket;
	}

	public void setBucket(String bucket)
	{
		this.bucket = bucket;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
