/*
 * Commits a child to a timeslot resource, with an optional free-text comment, and embeds the child
 * alongside guardian and teacher.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

@Embeds(
{RGuardianPrimer.class, RTeacherPrimer.class, RChildPrimer.class})
public class RCalendarItemTimeslotResourceCommitment extends RCalendarItemResourceCommitmentPrimer
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RChildPrimer child;

	private String comment;

	public RChildPrimer getChild()
	{
		return child;
	}

	public void setChild(RChildPrimer child)
	{
		this.child = child;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	// Empty exactly when no child is set, even if comment, teacher or guardian are filled.
	@Override
	public boolean isEmpty()
	{
		return getChild() == null;
	}
}
