/*
 * Minimal bean form of a client application that adds only a name to the linkable base, read and
 * written through getName and setName.
 */
package nl.brabezo.geon.restcontract.model.auth;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Base form of a client application, known by its name.
 */
public class RClientApplicationPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
