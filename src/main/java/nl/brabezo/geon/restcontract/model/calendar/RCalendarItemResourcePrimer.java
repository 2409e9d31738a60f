/*
 * Shared base for calendar-item resources: it keeps the index, title and description, leaves the
 * kind to each subclass through getType, and gives fixed false answers for isCommitted and isEmpty
 * that subclasses replace. Code that sorts or filters resources can call these on any subclass
 * without knowing which one it holds.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Base of the resources of a calendar item (volunteers, equipment, timeslots), served under the
 * calendar item at /resource and ordered by their index.
 */
@OnResource(under = RCalendarItemPrimer.class, value = "/resource")
public abstract class RCalendarItemResourcePrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Place of the resource in the list of the calendar item.
	 */
	private int index;

	/**
	 * Title and description stay null until set; nothing here checks them for null or empty text.
	 */
	private String title;

	private String description;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * The kind of resource is given by the subclass, not stored.
	 */
	public abstract RCalendarItemResourceType getType();

	// Nothing is committed or empty at this level. Subclasses override these to decide for
	// themselves.
	public boolean isCommitted()
	{
		return false;
	}

	public boolean isEmpty()
	{
		return false;
	}
}
