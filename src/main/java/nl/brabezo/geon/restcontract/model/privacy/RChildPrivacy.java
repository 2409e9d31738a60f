/*
 * Pairs one child with a consent value and extends Linkable directly instead of GeonLinkable.
 */
package nl.brabezo.geon.restcontract.model.privacy;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class RChildPrivacy extends Linkable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RChildPrimer child;

	/**
	 * Boxed Boolean, so it has three states: true, false, or null when no value was set.
	 */
	private Boolean consent;

	public RChildPrimer getChild()
	{
		return child;
	}

	public void setChild(RChildPrimer child)
	{
		this.child = child;
	}

	public Boolean getConsent()
	{
		return consent;
	}

	public void setConsent(Boolean consent)
	{
		this.consent = consent;
	}
}
