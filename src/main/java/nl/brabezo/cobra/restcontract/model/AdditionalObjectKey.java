/*
 * Typed key naming an entry in a Linkable's additional-objects map; its type parameter only sets
 * the lookup's cast.
 */
package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;

public class AdditionalObjectKey<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * No-argument constructor leaves the name null.
	 */
	public AdditionalObjectKey()
	{

	}

	public AdditionalObjectKey(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
