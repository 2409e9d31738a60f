/*
 * Abstract base for one commitment against a calendar item resource, annotated as /commitment
 * under RCalendarItemResourcePrimer. The resource it belongs to is marked required, while teacher
 * and guardian are optional links to whoever committed. Subclasses add their own details and may
 * override isEmpty.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

@Embeds(
{RGuardianPrimer.class, RTeacherPrimer.class})
@OnResource(under = RCalendarItemResourcePrimer.class, value = "/commitment")
@WriteScope(RCalendarItemResourceCommitmentPrimer.class)
public abstract class RCalendarItemResourceCommitmentPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RCalendarItemResourcePrimer calendarItemResource;

	private RTeacherPrimer teacher;

	private RGuardianPrimer guardian;

	public RCalendarItemResourcePrimer getCalendarItemResource()
	{
		return calendarItemResource;
	}

	public void setCalendarItemResource(RCalendarItemResourcePrimer calendarItemResource)
	{
		this.calendarItemResource = calendarItemResource;
	}

	public RTeacherPrimer getTeacher()
	{
		return teacher;
	}

	public void setTeacher(RTeacherPrimer teacher)
	{
		this.teacher = teacher;
	}

	public RGuardianPrimer getGuardian()
	{
		return guardian;
	}

	public void setGuardian(RGuardianPrimer guardian)
	{
		this.guardian = guardian;
	}

	// Defaults to false, so a base commitment always counts as filled;
	// RCalendarItemTimeslotResourceCommitment overrides it to test for a child.
	public boolean isEmpty()
	{
		return false;
	}
}
