/*
 * Linkable pairing of a name with a list of child privacy entries; getOmschrijving returns the
 * name as the description.
 */
package nl.brabezo.geon.restcontract.model.privacy;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * The privacy consent of the children of one group or chat room, under that group's or room's
 * name.
 */
public class RPrivacySetting extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Starts empty, so the getter never returns null unless null is set.
	 */
	private List<RChildPrivacy> children = new ArrayList<>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<RChildPrivacy> getChildren()
	{
		return children;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here and null replaces
	 * the empty default.
	 */
	public void setChildren(List<RChildPrivacy> children)
	{
		this.children = children;
	}

	@Override
	public String getOmschrijving()
	{
		return getName();
	}
}
