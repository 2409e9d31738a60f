/*
 * Serializable wrapper around one PreferredIDP value; the no-argument constructor leaves idp null
 * until setIdp is called.
 */
package nl.brabezo.geon.restcontract.model.migration;

import java.io.Serializable;

public class RPreferredIDP implements Serializable
{
	private static final long serialVersionUID = 1L;

	private PreferredIDP idp;

	public RPreferredIDP()
	{
	}

	public RPreferredIDP(PreferredIDP idp)
	{
		this.idp = idp;
	}

	public PreferredIDP getIdp()
	{
		return idp;
	}

	public void setIdp(PreferredIDP idp)
	{
		this.idp = idp;
	}

}
