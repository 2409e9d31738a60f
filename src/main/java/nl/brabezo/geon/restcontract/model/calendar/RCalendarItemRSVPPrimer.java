/*
 * Records one answer to a calendar item, annotated as the /calendaritemrsvp resource under
 * RCalendarItemPrimer. The teacher or guardian field names who answered and rsvp holds the answer.
 * None of the three is marked required, and the class does not check that exactly one person is
 * set.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

@Embeds(
{RGuardianPrimer.class, RTeacherPrimer.class})
@OnResource(under = RCalendarItemPrimer.class, value = "/calendaritemrsvp")
@WriteScope(RCalendarItemRSVPPrimer.class)
public class RCalendarItemRSVPPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private RTeacherPrimer teacher;

	private RGuardianPrimer guardian;

	// May be null, which is distinct from the UNKNOWN value.
	private RCalendarItemRSVPType rsvp;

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

	public RCalendarItemRSVPType getRsvp()
	{
		return rsvp;
	}

	public void setRsvp(RCalendarItemRSVPType rsvp)
	{
		this.rsvp = rsvp;
	}
}
