/*
 * Teacher role registered by @OnResource, extending the identity-linked primer with an active
 * flag, an optional account-active flag, optional do-not-disturb settings and a pricing plan. The
 * test in this document reads an unknown pricing plan string as RPricingPlan.UNKNOWN, so new
 * server values do not break reading.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;

@OnResource("/teacher")
@PrimerFor(RTeacher.class)
public class RTeacherPrimer extends RIdentityLinkedPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * New teachers start active.
	 */
	private boolean active = true;

	// Als we dit niet gebruiken is hij null en wordt hij genegeerd.
	private Boolean accountActive;

	/**
	 * Null when the teacher has no do-not-disturb settings, which DndUtil treats as never in DND.
	 */
	private RDoNotDisturbPrimer doNotDisturb;

	/**
	 * Het pricing plan dat actief is voor deze leerkracht.
	 */
	private RPricingPlan pricingPlan;

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * <div class="enduser">Geeft aan of deze identiteit een actieve parro-talk rest account
	 * geactiveerd heeft.</div>
	 */
	public Boolean getAccountActive()
	{
		return accountActive;
	}

	/**
	 * Boxed Boolean keeps three states: null means unset, unlike active, which always holds a
	 * value.
	 */
	public void setAccountActive(Boolean accountActive)
	{
		this.accountActive = accountActive;
	}

	public RDoNotDisturbPrimer getDoNotDisturb()
	{
		return doNotDisturb;
	}

	/**
	 * Stores the given object itself, not a copy, so later changes by the caller show here.
	 */
	public void setDoNotDisturb(RDoNotDisturbPrimer doNotDisturb)
	{
		this.doNotDisturb = doNotDisturb;
	}

	public RPricingPlan getPricingPlan()
	{
		return pricingPlan;
	}

	public void setPricingPlan(RPricingPlan pricingPlan)
	{
		this.pricingPlan = pricingPlan;
	}
}
