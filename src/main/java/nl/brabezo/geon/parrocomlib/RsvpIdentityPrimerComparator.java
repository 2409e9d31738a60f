/*
 * Ranks identity primers by their type first and only then by name. Only a teacher paired with a
 * guardian-child entry is decided by type alone; any other pair, including two teachers, is
 * ordered by a case-insensitive name.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Sorteert leerkrachten voor ouders/kinderen, daarna op naam en bij gelijke naam op de naam van de ouder.
 *
 */
public class RsvpIdentityPrimerComparator<IDENTITYTYPE extends RIdentityPrimer> implements Comparator<IDENTITYTYPE>
{
	@Override
	public int compare(IDENTITYTYPE left, IDENTITYTYPE right) {
		int result;
		// Mixed teacher and guardian-child pairs skip the name comparison entirely.
		if (left instanceof RTeacherPrimer && right instanceof RGuardianChildPrimer)
		{
			result = -1;
		}
		else if (left instanceof RGuardianChildPrimer && right instanceof RTeacherPrimer)
		{
			result = 1;
		}
		else
		{
			result = left.getName().compareToIgnoreCase(right.getName());
		}
		// Example: two guardian-child entries both named Sam, with guardians Bo and Al, tie on
		// name, and the guardian name puts Al first; two teachers with equal names stay at 0.
		if (result == 0 && left instanceof RGuardianChildPrimer && right instanceof RGuardianChildPrimer)
		{
			result =
				((RGuardianChildPrimer)left).getGuardianName().compareToIgnoreCase(((RGuardianChildPrimer)right).getGuardianName());
		}
		return result;
	}
}
