/*
 * Account model exchanged over the REST contract, holding username, email, organisation, type,
 * lifecycle state and permissions, plus data from external synchronisation. Every field is a plain
 * bean property set without validation, so keeping related fields such as active, archived and
 * state consistent is up to callers. Two accessors are computed instead of stored: isNotArchived
 * and isDearchiveable. The class-level JSON annotation drops the dearchiveable property, so that
 * computed value is neither written to nor read from the payload.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.cobra.restcontract.model.auth.Permission;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

import org.joda.time.DateTime;

@JsonIgnoreProperties({ "dearchiveable" })
@OnResource("/account")
@WriteScope(RAccount.class)
public class RAccount extends GeonLinkable
{
	public static final String ARCHIVED_POSTFIX = "_OLD";

	public static final String DELETED_POSTFIX = "_VERWIJDERD";

	private static final long serialVersionUID = 1L;

	private String avgId;

	private RAccountType accountType;

	private String username;

	private String email;

	private ROrganisationPrimer organisation;

	private DateTime lastExternalSynchronize;

	private String externalUsername;

	private String usernameBeforeMerge;

	private RIdentity identity;

	// Defaults to true and is not derived from state; the two are set independently.
	private boolean active = true;

	// Marked required in the JSON mapping, while the Java default is false.
	@JsonProperty(required = true)
	private boolean archived = false;

	private RAccountState state;

	// Starts as an empty list, so the getter returns null only after setAccountPermissions(null);
	// the getter hands out this same list, so changes to it change the account.
	private List<Permission> accountPermissions = new ArrayList<Permission>();

	// Boxed Boolean defaulting to false, but the setter accepts null, so code that unboxes it must
	// check for null first.
	private Boolean skipAutoMatching = false;

	// Both counters start at 0 and hold whatever a caller sets; nothing in this class computes
	// them from a list.
	private int numberOfExternalIdentities = 0;

	private int numberOfActiveExternalIdentities = 0;

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	// Goes through isArchived rather than the field, so an override of isArchived also changes
	// this result.
	public boolean isNotArchived()
	{
		return !isArchived();
	}

	/**
	 * @return <code>true</code> indien het account inactief of gemarkeerd voor
	 *         verwijdering is
	 */
	public boolean isDearchiveable()
	{
		// A null state gives false, as do ACTIVE and DELETED; for example, INACTIVE gives true.
		return state == RAccountState.INACTIVE || state == RAccountState.MARKED_FOR_DELETION;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String userName)
	{
		this.username = userName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}

	public DateTime getLastExternalSynchronize()
	{
		return lastExternalSynchronize;
	}

	public void setLastExternalSynchronize(DateTime lastExternalSynchronize)
	{
		this.lastExternalSynchronize = lastExternalSynchronize;
	}

	public boolean hasLastExternalSynchronize()
	{
		// True only once a synchronisation timestamp has been set; reads through the getter.
		return getLastExternalSynchronize() != null;
	}

	public RAccountType getAccountType()
	{
		return accountType;
	}

	public void setAccountType(RAccountType accountType)
	{
		this.accountType = accountType;
	}

	public RIdentity getIdentity()
	{
		return identity;
	}

	public void setIdentity(RIdentity identity)
	{
		this.identity = identity;
	}

	public String getAvgId()
	{
		return avgId;
	}

	public void setAvgId(String avgId)
	{
		this.avgId = avgId;
	}

	public List<Permission> getAccountPermissions()
	{
		return accountPermissions;
	}

	public void setAccountPermissions(List<Permission> accountPermissions)
	{
		this.accountPermissions = accountPermissions;
	}

	@Override
	public String getOmschrijving()
	{
		// The username doubles as the description, so a null username yields a null description.
		return getUsername();
	}

	public String getExternalUsername()
	{
		return externalUsername;
	}

	public void setExternalUsername(String externalUsername)
	{
		this.externalUsername = externalUsername;
	}

	public String getUsernameBeforeMerge()
	{
		return usernameBeforeMerge;
	}

	public void setUsernameBeforeMerge(String usernameBeforeMerge)
	{
		this.usernameBeforeMerge = usernameBeforeMerge;
	}

	public RAccountState getState()
	{
		return state;
	}

	public void setState(RAccountState state)
	{
		this.state = state;
	}

	public Boolean getSkipAutoMatching()
	{
		return skipAutoMatching;
	}

	public void setSkipAutoMatching(Boolean skipAutoMatching)
	{
		this.skipAutoMatching = skipAutoMatching;
	}

	public int getNumberOfExternalIdentities()
	{
		return numberOfExternalIdentities;
	}

	public void setNumberOfExternalIdentities(int numberOfExternalIdentities)
	{
		this.numberOfExternalIdentities = numberOfExternalIdentities;
	}

	public int getNumberOfActiveExternalIdentities()
	{
		return numberOfActiveExternalIdentities;
	}

	public void setNumberOfActiveExternalIdentities(int numberOfActiveExternalIdentities)
	{
		this.numberOfActiveExternalIdentities = numberOfActiveExternalIdentities;
	}
}
