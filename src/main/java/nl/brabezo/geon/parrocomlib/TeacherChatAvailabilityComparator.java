/*
 * Reads each teacher's allowguardiancontactteacher flag and puts teachers whose flag is true ahead
 * of the rest. Teachers with the same flag are ordered by lower-cased name.
 */
package nl.brabezo.geon.parrocomlib;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Sorteert leerkrachten eerst op chat availability, daarna op naam.
 *
 */
public class TeacherChatAvailabilityComparator<IDENTITYPE extends RTeacherPrimer> extends IdentityComparator<IDENTITYPE>
{
	@Override
	public int compare(IDENTITYPE o1, IDENTITYPE o2)
	{
		AdditionalObjectKey<Boolean> key = new AdditionalObjectKey<>("allowguardiancontactteacher");
		boolean leftValue = o1.getAdditionalObjects(key);
		boolean rightValue = o2.getAdditionalObjects(key);
		if (leftValue == rightValue)
		{
			return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
		}
		else
		{
			// Negating Boolean.compareTo puts true first: true against false gives a positive
			// result, which becomes negative.
			return Boolean.valueOf(leftValue).compareTo(Boolean.valueOf(rightValue)) * -1;
		}
	}
}
