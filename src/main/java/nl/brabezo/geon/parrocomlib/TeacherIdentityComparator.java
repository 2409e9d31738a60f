package nl.brabezo.geon.parrocomlib;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.restcontract.model.auth.RAccountStatus;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Class voor het maken van een sorting op volgorde van status/naam
 *
 */
public class TeacherIdentityComparator<IDENTITYPE extends RTeacherPrimer> extends IdentityComparator<IDENTITYPE>
{
	@Override
	public int compare(IDENTITYPE o1, IDENTITYPE o2)
	{
		// valueOf throws if the status string is missing or not a constant of the enum.
		RAccountStatus status1 = RAccountStatus.valueOf(o1.getAdditionalObjects(new AdditionalObjectKey<>("accountstatus")));
		RAccountStatus status2 = RAccountStatus.valueOf(o2.getAdditionalObjects(new AdditionalObjectKey<>("accountstatus")));
		if (status1.equals(status2))
		{
			return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
		}
		else
		{
			// CREATED sorts first. Other different statuses are ordered by their enum order.
			if (RAccountStatus.CREATED.equals(status1))
			{
				return -1;
			}
			return (RAccountStatus.CREATED.equals(status2)) ? 1 : status1.compareTo(status2);
		}
	}
}
