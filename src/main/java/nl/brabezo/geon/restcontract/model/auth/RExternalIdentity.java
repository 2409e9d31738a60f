/*
 * External identity declared as a resource under RAccount, linking an external id, username and
 * email to an account, identity and organisation. It carries a creation time, an active flag and
 * an RExternalIdentityAccountState. The two computed methods turn that data into text: getFlow
 * turns the state into a flow label, and getOmschrijving builds a description from the external
 * fields.
 */
package nl.brabezo.geon.restcontract.model.auth;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import org.joda.time.DateTime;

@OnResource(under = RAccount.class, value = "externalidentity")
public class RExternalIdentity extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private DateTime createdAt;

	private RAccount account;

	private RIdentityPrimer identity;

	private ROrganisationPrimer organisation;

	private Long externalId;

	private String externalUsername;

	private String externalEmail;

	/**
	 * Defaults to true and is set separately from state.
	 */
	private boolean active = true;

	private RExternalIdentityAccountState state;

	public DateTime getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt)
	{
		this.createdAt = createdAt;
	}

	public RAccount getAccount()
	{
		return account;
	}

	public void setAccount(RAccount account)
	{
		this.account = account;
	}

	public RIdentityPrimer getIdentity()
	{
		return identity;
	}

	public void setIdentity(RIdentityPrimer identity)
	{
		this.identity = identity;
	}

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}

	public Long getExternalId()
	{
		return externalId;
	}

	public void setExternalId(Long externalId)
	{
		this.externalId = externalId;
	}

	public String getExternalUsername()
	{
		return externalUsername;
	}

	public void setExternalUsername(String externalUsername)
	{
		this.externalUsername = externalUsername;
	}

	public String getExternalEmail()
	{
		return externalEmail;
	}

	public void setExternalEmail(String externalEmail)
	{
		this.externalEmail = externalEmail;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public RExternalIdentityAccountState getState()
	{
		return state;
	}

	public void setState(RExternalIdentityAccountState state)
	{
		this.state = state;
	}

	public String getFlow()
	{
		// The state must be set, because switching on a null enum throws NullPointerException.
		// CHECKMATCH and UNMERGED have no case of their own and fall through to the default label.
		switch (state)
		{
		case IN_SYNC:
			return "Flow 1";
		case ALREADY_IN_USE:
			return "Flow 2";
		case NEW_ACCOUNT_REQUIRED:
			return "Flow 3";
		case NEW_ACCOUNT_REQUESTED:
			return "Flow 3 (nieuw account is aangevraagd)";
		default:
			return "Onbekend";
		}
	}

	@Override
	public String getOmschrijving()
	{
		// externalId must be non-null because toString is called on it. A null email or username
		// is printed as the text null by string concatenation.
		return "ExternalIdentity with id: " + getExternalId().toString() + ", PIDM: " + getExternalEmail()
				+ " and ParnasSys username: " + getExternalUsername();
	}
}
