/*
 * Describes one yearbook as a REST model: identity, name, type, status, colour, page counts, price
 * figures, cover images, order and a list of attachments. Most members are plain field accessors;
 * getAttachment is the one computed member, picking from the attachments the most recently
 * modified one of a requested type without changing the stored list. The type, status and color
 * fields are marked required for JSON.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RYearbookAttachment;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

/**
 * Order and yearbook-attachment models are listed for embedding, and both this class and
 * RYearbookOrder are named in the write scope of the /yearbook resource.
 */
@Embeds({RYearbookOrder.class, RYearbookAttachment.class})
@OnResource("/yearbook")
@WriteScope({ RYearbook.class, RYearbookOrder.class })
public class RYearbook extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String activeFilters;
	private RIdentityPrimer identity;

	private String name;

	private Date createdAt;

	@JsonProperty(required = true)
	private RYearbookType type;

	@JsonProperty(required = true)
	private RYearbookStatus status;

	@JsonProperty(required = true)
	private String color;

	private int pages;

	private int extraPages;

	// Defaults to true, so a new yearbook has this option on until it is set to false.
	private boolean parroDrawingsEnabled = true;

	private boolean archived;

	private double price;

	private double basePrice;

	private double additionalPagesPrice;

	private RAttachment frontCover;

	private RAttachment backCover;

	private double incrementalPagePrice;

	private RYearbookOrder yearbookOrder;

	// Starts empty so getAttachment works on a fresh instance; passing null to setAttachments
	// makes getAttachment throw a NullPointerException when it copies the list.
	private List<RYearbookAttachment> attachments = new ArrayList<>();

	public RYearbook()
	{
		super();
	}

	public List<RYearbookAttachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<RYearbookAttachment> attachments)
	{
		this.attachments = attachments;

	}

	/**
	 * Retrieve the current attachment by type. If there are multiple attachments for the
	 * type, return latest of those attachments. If there is none, null is returned.
	 */
	public RYearbookAttachment getAttachment(final RAttachmentType type)
	{
		// Works on a copy so filtering and sorting leave the yearbook's own list and its order
		// untouched.
		List<RYearbookAttachment> attachments = new ArrayList<>(getAttachments());
		// Drops every attachment whose type differs from the requested one; each attachment needs
		// a non-null type, since equals is called on it.
		attachments.removeIf(new Predicate<RYearbookAttachment>()
		{
			@Override
			public boolean test(RYearbookAttachment attachment)
			{

				return !attachment.getAttachmentType().equals(type);
			}
		});
		// Sorts newest first: comparing t1 to t reverses the natural order of getLastModifiedAt,
		// so for two matches modified at 10:00 and 11:00 the 11:00 one lands at index 0.
		Collections.sort(attachments, new Comparator<RYearbookAttachment>()
		{
			@Override
			public int compare(RYearbookAttachment t, RYearbookAttachment t1)
			{
				return t1.getLastModifiedAt().compareTo(t.getLastModifiedAt());
			}
		});

		// No match, including an empty list, gives null; otherwise the head of the sorted copy,
		// which is the latest matching attachment.
		return attachments.isEmpty() ? null : attachments.get(0);
	}

	public RAttachment getFrontCover()
	{
		return frontCover;
	}

	public void setFrontCover(RAttachment frontCover)
	{
		this.frontCover = frontCover;
	}

	public RAttachment getBackCover()
	{
		return backCover;
	}

	public void setBackCover(RAttachment backCover)
	{
		this.backCover = backCover;
	}

	public RYearbookOrder getYearbookOrder()
	{
		return yearbookOrder;
	}

	public void setYearbookOrder(RYearbookOrder yearbookOrder)
	{
		this.yearbookOrder = yearbookOrder;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public RYearbookType getType()
	{
		return type;
	}

	public void setType(RYearbookType type)
	{
		this.type = type;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public int getPages()
	{
		return pages;
	}

	public void setPages(int pages)
	{
		this.pages = pages;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public void setBasePrice(double basePrice)
	{
		this.basePrice = basePrice;
	}

	public void setExtraPages(int extraPages)
	{
		this.extraPages = extraPages;
	}

	public void setAdditionalPagesPrice(double additionalPagesPrice)
	{
		this.additionalPagesPrice = additionalPagesPrice;
	}

	public void setIncrementalPagePrice(double incrementalPagePrice)
	{
		this.incrementalPagePrice = incrementalPagePrice;
	}

	public RYearbookStatus getStatus()
	{
		return status;
	}

	public void setStatus(RYearbookStatus status)
	{
		this.status = status;
	}

	public RIdentityPrimer getIdentity()
	{
		return identity;
	}

	public void setIdentity(RIdentityPrimer identity)
	{
		this.identity = identity;
	}

	public boolean isParroDrawingsEnabled()
	{
		return parroDrawingsEnabled;
	}

	public void setParroDrawingsEnabled(boolean parroDrawingsEnabled)
	{
		this.parroDrawingsEnabled = parroDrawingsEnabled;
	}

	public String getActiveFilters()
	{
		return activeFilters;
	}

	public void setActiveFilters(String activeFilters)
	{
		this.activeFilters = activeFilters;
	}
}
