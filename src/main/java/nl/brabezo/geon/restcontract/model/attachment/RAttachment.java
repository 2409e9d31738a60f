/*
 * Base model for attachments: it holds a required attachment type and a list of embedded file
 * entries, and it orders attachments by the id of their self link. Subclasses bind it under
 * different parent resources, and some add an index ordering that defers here on ties.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

@Embeds(RAttachmentEntry.class)
@OnResource("/attachment")
@WriteScope({ RAttachment.class, RAttachmentEntry.class })
public abstract class RAttachment extends GeonLinkable implements
		Comparable<RAttachment>
{

	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RAttachmentType attachmentType;

	// Each entry is written with a "$type" property whose value comes from a custom type id
	// scheme.
	@JsonTypeInfo(
		include = JsonTypeInfo.As.PROPERTY,
		property = "$type",
		use = JsonTypeInfo.Id.CUSTOM)
	private List<RAttachmentEntry> entries = new ArrayList<>();

	/**
	 * @return het type van de bijlage
	 */
	public RAttachmentType getAttachmentType()
	{
		return attachmentType;
	}

	/**
	 * @param type
	 *            het type van de bijlage
	 */
	public void setAttachmentType(RAttachmentType type)
	{
		this.attachmentType = type;
	}

	/**
	 * @return een lijst bestanden
	 */
	public List<RAttachmentEntry> getEntries()
	{
		return entries;
	}

	/**
	 * @param entries
	 *            een lijst bestanden
	 */
	public void setEntries(List<RAttachmentEntry> entries)
	{
		this.entries = entries;
	}

	@Override
	public int compareTo(RAttachment o)
	{
		Link link1 = self();
		if (link1 == null)
		{
			// Attachments without a self link sort after those that have one, and two without
			// links compare as equal.
			return o.self() == null ? 0 : 1;
		}
		if (o.self() == null)
		{
			return -1;
		}
		// Ids are compared strictly, so ids 3 and 8 give -1, while 8 against 8 gives 1 rather than
		// 0.
		return self().getId() < o.self().getId() ? -1 : 1;
	}
}
