/*
 * Holds when guardians may edit privacy settings: two switches, an optional from/till window, who
 * last edited, and a state from RPrivacyCentreSettingState. All members are plain accessors, and
 * the fields are not checked against each other here.
 */
package nl.brabezo.geon.restcontract.model.privacy;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.DateTime;

@OnResource("/privacycentresetting")
@WriteScope(RPrivacyCentreSetting.class)
public class RPrivacyCentreSetting extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both switches are primitive and default to false.
	 */
	private boolean editableForGuardians = false;

	private boolean editableInPeriod = false;

	/**
	 * Joda DateTime values that stay null until set; nothing here requires editableFrom to come
	 * before editableTill.
	 */
	private DateTime editableFrom;

	private DateTime editableTill;

	private String lastEditedBy;

	/**
	 * Null until set; no enum constant is applied by default.
	 */
	private RPrivacyCentreSettingState state;

	public boolean isEditableForGuardians()
	{
		return editableForGuardians;
	}

	public void setEditableForGuardians(boolean editableForGuardians)
	{
		this.editableForGuardians = editableForGuardians;
	}

	public boolean isEditableInPeriod()
	{
		return editableInPeriod;
	}

	public void setEditableInPeriod(boolean editableInPeriod)
	{
		this.editableInPeriod = editableInPeriod;
	}

	public DateTime getEditableFrom()
	{
		return editableFrom;
	}

	public void setEditableFrom(DateTime editableFrom)
	{
		this.editableFrom = editableFrom;
	}

	public DateTime getEditableTill()
	{
		return editableTill;
	}

	public void setEditableTill(DateTime editableTill)
	{
		this.editableTill = editableTill;
	}

	public String getLastEditedBy()
	{
		return lastEditedBy;
	}

	public void setLastEditedBy(String lastEditedBy)
	{
		this.lastEditedBy = lastEditedBy;
	}

	public RPrivacyCentreSettingState getState()
	{
		return state;
	}

	public void setState(RPrivacyCentreSettingState state)
	{
		this.state = state;
	}
}
