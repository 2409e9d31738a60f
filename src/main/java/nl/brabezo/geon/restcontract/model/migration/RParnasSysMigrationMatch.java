/*
 * Records one pairing between a guardian and an RMigrationParnassysGuardian, with when it was
 * made, the emails seen on both sides, where it was found (a group or a job name) and flags for
 * automatic, multiple-child, needing-verification and incorrect. Besides plain accessors, several
 * getters read straight through the two linked objects, so guardian or parnassysGuardian must be
 * set first or those getters throw NullPointerException. getOmschrijving reuses the built name of
 * the ParnasSys guardian as the description.
 */
package nl.brabezo.geon.restcontract.model.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;

import org.joda.time.DateTime;

@OnResource("/migration/match")
public class RParnasSysMigrationMatch extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * createdAt, guardian, parnassysGuardian and the first three flags are marked required for
	 * Jackson; incorrect is explicitly marked not required.
	 */
	@JsonProperty(required = true)
	private DateTime createdAt;

	@JsonProperty(required = true)
	private RGuardianPrimer guardian;

	/**
	 * Stored on its own, not derived from guardian; the same holds for parnassysGuardianEmail and
	 * the linked parnassysGuardian.
	 */
	private String guardianEmail;

	@JsonProperty(required = true)
	private RMigrationParnassysGuardian parnassysGuardian;

	private String parnassysGuardianEmail;

	private RGroupPrimer matchedInGroup;

	private String matchedInJob;

	/**
	 * Primitive flags start false, so an omitted incorrect reads as false.
	 */
	@JsonProperty(required = true)
	private boolean autoMatch = false;

	@JsonProperty(required = true)
	private boolean multipleChildMatch = false;

	@JsonProperty(required = true)
	private boolean requiresVerification = false;

	@JsonProperty(required = false)
	private boolean incorrect = false;

	public RGuardianPrimer getGuardian()
	{
		return guardian;
	}

	public void setGuardian(RGuardianPrimer guardian)
	{
		this.guardian = guardian;
	}

	public String getGuardianName()
	{
		return getGuardian().getName();
	}

	public RMigrationParnassysGuardian getParnassysGuardian()
	{
		return parnassysGuardian;
	}

	public void setParnassysGuardian(RMigrationParnassysGuardian parnassysGuardian)
	{
		this.parnassysGuardian = parnassysGuardian;
	}

	/**
	 * Goes through getNaam, so it follows that fallback: with only achternaam set, it returns just
	 * achternaam.
	 */
	public String getParnassysGuardianName()
	{
		return getParnassysGuardian().getNaam();
	}

	/**
	 * Takes the id from the linked object's self() reference, which is a different source from
	 * getExternalParnassysId, read from the stored parnassysGuardianId field.
	 */
	public Long getParnassysGuardianId()
	{
		return getParnassysGuardian().self().getId();
	}

	public String getParnassysGuardianUsername()
	{
		return getParnassysGuardian().getGebruikersnaam();
	}

	public Long getExternalParnassysId()
	{
		return getParnassysGuardian().getParnassysGuardianId();
	}

	public RGroupPrimer getMatchedInGroup()
	{
		return matchedInGroup;
	}

	public void setMatchedInGroup(RGroupPrimer matchedInGroup)
	{
		this.matchedInGroup = matchedInGroup;
	}

	public boolean isAutoMatch()
	{
		return autoMatch;
	}

	public void setAutoMatch(boolean autoMatch)
	{
		this.autoMatch = autoMatch;
	}

	public String getMatchedInJob()
	{
		return matchedInJob;
	}

	public void setMatchedInJob(String matchedInJob)
	{
		this.matchedInJob = matchedInJob;
	}

	public boolean isMultipleChildMatch()
	{
		return multipleChildMatch;
	}

	public void setMultipleChildMatch(boolean multipleChildMatch)
	{
		this.multipleChildMatch = multipleChildMatch;
	}

	public String getGuardianEmail()
	{
		return guardianEmail;
	}

	public void setGuardianEmail(String guardianEmail)
	{
		this.guardianEmail = guardianEmail;
	}

	/**
	 * Like getParnassysGuardianId, reads the id through the guardian's self() reference rather
	 * than from a stored field.
	 */
	public Long getGuardianId()
	{
		return getGuardian().self().getId();
	}

	public String getParnassysGuardianEmail()
	{
		return parnassysGuardianEmail;
	}

	public void setParnassysGuardianEmail(String parnassysGuardianEmail)
	{
		this.parnassysGuardianEmail = parnassysGuardianEmail;
	}

	public DateTime getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt)
	{
		this.createdAt = createdAt;
	}

	public boolean isRequiresVerification()
	{
		return requiresVerification;
	}

	public void setRequiresVerification(boolean requiresVerification)
	{
		this.requiresVerification = requiresVerification;
	}

	@Override
	public String getOmschrijving()
	{
		return getParnassysGuardianName();
	}

	public boolean isIncorrect()
	{
		return incorrect;
	}

	public void setIncorrect(boolean incorrect)
	{
		this.incorrect = incorrect;
	}
}
