/*
 * Lists, for each attachment category, which attachment types it accepts; each list is fixed per
 * constant when the enum loads and is read through getTypes.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import java.util.Arrays;
import java.util.List;

public enum RAttachmentCategoryType
{
	ANNOUNCEMENT(RAttachmentType.IMAGE, RAttachmentType.PDF, RAttachmentType.DOCUMENT,
		RAttachmentType.SPREADSHEET, RAttachmentType.PRESENTATION, RAttachmentType.VIDEO,
		RAttachmentType.AUDIO),
	AVATAR(RAttachmentType.IMAGE),
	CHAT(RAttachmentType.IMAGE, RAttachmentType.PDF, RAttachmentType.DOCUMENT,
		RAttachmentType.SPREADSHEET, RAttachmentType.PRESENTATION, RAttachmentType.VIDEO,
		RAttachmentType.AUDIO),
	/**
	 * Same set as the announcement and chat categories, except that AUDIO is absent.
	 */
	SYSTEMNEWS(RAttachmentType.IMAGE, RAttachmentType.PDF, RAttachmentType.DOCUMENT,
		RAttachmentType.SPREADSHEET, RAttachmentType.PRESENTATION, RAttachmentType.VIDEO),
	YEARBOOK(RAttachmentType.YEARBOOK, RAttachmentType.YEARBOOK_FRONT,
		RAttachmentType.YEARBOOK_BACK, RAttachmentType.YEARBOOK_IMAGE);

	private List<RAttachmentType> types;

	/**
	 * @param types
	 *            De toegestaane types
	 */
	private RAttachmentCategoryType(RAttachmentType... types)
	{
		// Arrays.asList gives a fixed-size list backed by the varargs array, so adding or removing
		// through getTypes throws.
		this.types = Arrays.asList(types);
	}

	/**
	 * @return een lijst toegestaane types
	 */
	public List<RAttachmentType> getTypes()
	{
		return types;
	}
}
