/*
 * Holds an organisation's yearbook setting: whether it is enabled, from which date, a state, who
 * last edited it and the organisation. getOmschrijving turns these into a short text label.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

import org.joda.time.LocalDate;

@OnResource("/yearbook/setting")
@WriteScope(RYearbookSetting.class)
public class RYearbookSetting extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private boolean enabled = false;

	private LocalDate enabledFrom;

	private RYearbookSettingState state;

	private String lastEditedBy;

	private ROrganisationPrimer organisation;

	public RYearbookSetting()
	{
		super();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public LocalDate getEnabledFrom()
	{
		return enabledFrom;
	}

	public void setEnabledFrom(LocalDate enabledFrom)
	{
		this.enabledFrom = enabledFrom;
	}

	public RYearbookSettingState getState()
	{
		return state;
	}

	public void setState(RYearbookSettingState state)
	{
		this.state = state;
	}

	public String getLastEditedBy()
	{
		return lastEditedBy;
	}

	public void setLastEditedBy(String lastEditedBy)
	{
		this.lastEditedBy = lastEditedBy;
	}

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}

	@Override
	public String getOmschrijving()
	{
		// A null state gives "Nee" whatever enabled says.
		if (getState() != null)
		{
			if (isEnabled() == false)
			{
				return "Nee";
			}
			else if (isEnabled() == true
				&& (getEnabledFrom() == null || getEnabledFrom().compareTo(new LocalDate()) < 1))
			{
				// Chosen when enabled and enabledFrom is absent or on or before today, since a
				// compareTo result below 1 means not later.
				return "Ja";
			}
			else
			{
				// Reached only when enabled with an enabledFrom later than today, so enabledFrom
				// is non-null here; it shows as "Vanaf " plus the date in day-month-year form.
				return "Vanaf " + getEnabledFrom().toString("dd-MM-YYYY");
			}
		}
		else
		{
			return "Nee";
		}
	}

}
