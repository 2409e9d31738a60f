/*
 * Result object for linking an external identity, holding the matched RParnasSysGuardian, any
 * existing RAccount, the external id and three boolean findings. It has a no-argument constructor,
 * and every value is filled through setters. The description returned through Omschrijfbaar is
 * just the external id.
 */
package nl.brabezo.geon.restcontract.model.auth;

import java.io.Serializable;

import nl.brabezo.cobra.commons.interfaces.Omschrijfbaar;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class RLinkExternalIdentityToParnasSysResult implements Serializable, Omschrijfbaar
{
	private static final long serialVersionUID = 1L;

	private RParnasSysGuardian matchedParnassysGuardian;

	private RAccount existingAccount;

	/**
	 * Defaults to true, so a result that is never updated reports the same children.
	 */
	private boolean relatedToSameChildren = true;

	private Long externalId;

	/**
	 * Also defaults to true; a caller has to clear it explicitly.
	 */
	private boolean newParnassysGuardian = true;

	/**
	 * Defaults to true, like the other two flags.
	 */
	private boolean relatedToSameOrganisation = true;

	public RLinkExternalIdentityToParnasSysResult()
	{
	}

	public RParnasSysGuardian getMatchedParnassysGuardian()
	{
		return matchedParnassysGuardian;
	}

	public void setMatchedParnassysGuardian(RParnasSysGuardian matchedParnassysGuardian)
	{
		this.matchedParnassysGuardian = matchedParnassysGuardian;
	}

	public RAccount getExistingAccount()
	{
		return existingAccount;
	}

	public void setExistingAccount(RAccount existingAccount)
	{
		this.existingAccount = existingAccount;
	}

	public boolean isRelatedToSameChildren()
	{
		return relatedToSameChildren;
	}

	public void setRelatedToSameChildren(boolean relatedToSameChildren)
	{
		this.relatedToSameChildren = relatedToSameChildren;
	}

	public Long getExternalId()
	{
		return externalId;
	}

	public void setExternalId(Long externalId)
	{
		this.externalId = externalId;
	}

	public boolean isNewParnassysGuardian()
	{
		return newParnassysGuardian;
	}

	public void setNewParnassysGuardian(boolean newParnassysGuardian)
	{
		this.newParnassysGuardian = newParnassysGuardian;
	}

	public boolean isRelatedToSameOrganisation()
	{
		return relatedToSameOrganisation;
	}

	public void setRelatedToSameOrganisation(boolean relatedToSameOrganisation)
	{
		this.relatedToSameOrganisation = relatedToSameOrganisation;
	}

	@Override
	public String toOmschrijving()
	{
		// externalId must be set before this is called, since toString on a null Long throws
		// NullPointerException.
		return externalId.toString();
	}

}
