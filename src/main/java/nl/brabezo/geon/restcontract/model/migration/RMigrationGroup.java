/*
 * Extends RGroupPrimer with one count, unmatchedGuardianCount, held as a plain value behind a
 * getter and setter.
 */
package nl.brabezo.geon.restcontract.model.migration;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class RMigrationGroup extends RGroupPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it reads 0 until set and can never be null.
	 */
	private long unmatchedGuardianCount;

	public long getUnmatchedGuardianCount()
	{
		return unmatchedGuardianCount;
	}

	public void setUnmatchedGuardianCount(long unmatchedGuardianCount)
	{
		this.unmatchedGuardianCount = unmatchedGuardianCount;
	}

}
