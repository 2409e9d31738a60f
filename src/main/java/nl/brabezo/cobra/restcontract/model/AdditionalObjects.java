package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class used to transfer additional objects which can be transferred on top of the entity itself.
 */
public class AdditionalObjects implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only addEntry changes this list; callers get a read-only view.
	 */
	private List<AdditionalObject> entries = new ArrayList<>();

	public AdditionalObjects()
	{
	}

	/**
	 * The returned view follows later addEntry calls and throws on modification.
	 */
	public List<AdditionalObject> entries()
	{
		return Collections.unmodifiableList(entries);
	}

	public void addEntry(AdditionalObject entry)
	{
		entries.add(entry);
	}
}
