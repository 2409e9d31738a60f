/*
 * Holds one guardian record as the migration sees it: name parts, email, a separate fullname, a
 * gebruikersnaam, a numeric parnassysGuardianId and an organisation. Apart from getNaam, which
 * builds a display name from voornaam and achternaam, every member just stores or returns a field.
 * RParnasSysMigrationMatch reads these values through its delegating getters.
 */
package nl.brabezo.geon.restcontract.model.migration;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

@OnResource("/migration")
public class RMigrationParnassysGuardian extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String voornaam;

	private String achternaam;

	private String email;

	/**
	 * A boxed Long kept apart from any id that GeonLinkable may carry; RParnasSysMigrationMatch
	 * returns it as getExternalParnassysId.
	 */
	private Long parnassysGuardianId;

	private String fullname;

	private String gebruikersnaam;

	private ROrganisationPrimer organisation;

	public String getVoornaam()
	{
		return voornaam;
	}

	public void setVoornaam(String voornaam)
	{
		this.voornaam = voornaam;
	}

	public String getAchternaam()
	{
		return achternaam;
	}

	public void setAchternaam(String achternaam)
	{
		this.achternaam = achternaam;
	}

	/**
	 * Joins voornaam and achternaam with one space, falling back to whichever part is set:
	 * voornaam "X" with achternaam null gives "X", both set gives "X Y", and both null gives null.
	 * The fullname field plays no part here.
	 */
	public String getNaam()
	{
		if (getVoornaam() == null)
		{
			return getAchternaam();
		}
		if (getAchternaam() == null)
		{
			return getVoornaam();
		}
		return getVoornaam() + " " + getAchternaam();
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public Long getParnassysGuardianId()
	{
		return parnassysGuardianId;
	}

	public void setParnassysGuardianId(Long parnassysGuardianId)
	{
		this.parnassysGuardianId = parnassysGuardianId;
	}

	public String getFullname()
	{
		return fullname;
	}

	public void setFullname(String fullname)
	{
		this.fullname = fullname;
	}

	public String getGebruikersnaam()
	{
		return gebruikersnaam;
	}

	public void setGebruikersnaam(String gebruikersnaam)
	{
		this.gebruikersnaam = gebruikersnaam;
	}

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}
}
