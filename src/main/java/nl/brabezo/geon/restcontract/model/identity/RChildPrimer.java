/*
 * Child primer on /child that inherits the identity link from RIdentityLinkedPrimer and adds an
 * archived flag, a guardian count and an enrolment time.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;

import org.joda.time.DateTime;

@OnResource("/child")
@PrimerFor(RChild.class)
public class RChildPrimer extends RIdentityLinkedPrimer
{
	private static final long serialVersionUID = 1L;

	private boolean archived;

	private int numberOfGuardians;

	/**
	 * Joda DateTime that stays null until it is set.
	 */
	private DateTime enrolledSince;

	public RChildPrimer()
	{
	}

	/**
	 * Hands the identity to the superclass; the child's own fields keep their defaults of false, 0
	 * and null.
	 */
	public RChildPrimer(RIdentityPrimer identity)
	{
		super(identity);
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public int getNumberOfGuardians()
	{
		return numberOfGuardians;
	}

	public void setNumberOfGuardians(int numberOfGuardians)
	{
		this.numberOfGuardians = numberOfGuardians;
	}

	public DateTime getEnrolledSince()
	{
		return enrolledSince;
	}

	public void setEnrolledSince(DateTime enrolledSince)
	{
		this.enrolledSince = enrolledSince;
	}

}
