/*
 * Group settings that may be changed per member. Every field is a nullable Boolean with no
 * default, so each one can be left unset independently.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.model.Linkable;

/**
 * Instellingen die gewijzigd mogen worden voor de GroupMember.
 *
 *
 */
public class RGroupSettings extends Linkable
{
	private static final long serialVersionUID = 1L;

	private Boolean allowGuardianContactTeacher;

	private Boolean allowGuardianContactGuardians;

	private Boolean archived;

	private Boolean muted;

	public Boolean getAllowGuardianContactTeacher()
	{
		return allowGuardianContactTeacher;
	}

	public void setAllowGuardianContactTeacher(Boolean allowGuardianContactTeacher)
	{
		this.allowGuardianContactTeacher = allowGuardianContactTeacher;
	}

	public Boolean getAllowGuardianContactGuardians()
	{
		return allowGuardianContactGuardians;
	}

	public void setAllowGuardianContactGuardians(Boolean allowGuardianContactGuardians)
	{
		this.allowGuardianContactGuardians = allowGuardianContactGuardians;
	}

	public Boolean getArchived()
	{
		return archived;
	}

	public void setArchived(Boolean archived)
	{
		this.archived = archived;
	}

	public Boolean getMuted()
	{
		return muted;
	}

	public void setMuted(Boolean muted)
	{
		this.muted = muted;
	}

	/**
	 * Returns true when archived or muted is non-null. The two contact settings are not checked,
	 * so an object with only allowGuardianContactTeacher filled in returns false.
	 */
	public boolean isSet()
	{
		return getArchived() != null || getMuted() != null;
	}
}
