/*
 * Serialisable container for a list of ILinkable items, with Jackson writing a custom "$type"
 * property per item; the items and wrapped accessors share one list.
 */
package nl.brabezo.cobra.restcontract.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkableWrapper<T extends ILinkable> implements Serializable
{
	private static final long serialVersionUID = 1L;

	@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CUSTOM, property = "$type")
	private List<T> items = new ArrayList<>();

	public LinkableWrapper()
	{
	}

	public LinkableWrapper(List<T> list)
	{
		// The list is stored as given, so add writes into the caller's list.
		this.items = list;
	}

	public LinkableWrapper(T items)
	{
		add(items);
	}

	public List<T> getItems()
	{
		return items;
	}

	public void setItems(List<T> items)
	{
		this.items = items;
	}

	public void add(T item)
	{
		getItems().add(item);
	}

	@SuppressWarnings("unchecked")
	public <ET extends T> ET getFirstAs(Class<ET> clazz)
	{
		// Throws IndexOutOfBoundsException when empty and ClassCastException when the first item
		// is not a clazz; a null first item gives null.
		return clazz.cast(items.get(0));
	}

	public List<T> getWrapped()
	{
		return getItems();
	}

	public void setWrapped(List<T> items)
	{
		setItems(items);
	}
}
