/*
 * Adds the pixel width and height to the storage fields inherited from the file entry.
 */
package nl.brabezo.geon.restcontract.model.attachment;

/**
 * An image file with its size in pixels; an attachment can hold the same image in several sizes.
 */
public class RAttachmentImageEntry extends RAttachmentFileEntry
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ints, so a width or height that was never set reads 0, not null.
	 */
	private int width;

	private int height;

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
