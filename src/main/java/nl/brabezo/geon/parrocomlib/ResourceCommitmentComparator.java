/*
 * Orders calendar resource commitments by the index of their resource. Within the same index,
 * commitments are ordered by the lowercased name of the committed guardian or teacher.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class ResourceCommitmentComparator implements Comparator<RCalendarItemResourceCommitmentPrimer> {
    @Override
    public int compare(RCalendarItemResourceCommitmentPrimer left, RCalendarItemResourceCommitmentPrimer right)
    {
        // Integer.compareTo returns -1, 0 or 1, so indices 2 and 5 give -1.
        Integer diff = Integer.valueOf(left.getCalendarItemResource().getIndex()).compareTo(Integer.valueOf(right.getCalendarItemResource().getIndex())) ;
        // Names are compared only when both sides have a guardian or a teacher; if either
        // commitment is empty, equal indices stay at 0.
        if (diff == 0 && //Zelfde index en geen lege eerste sorteren op naam
                (left.getGuardian() != null || left.getTeacher() != null) &&
                (right.getGuardian() != null || right.getTeacher() != null)) {
            // When a commitment has both a guardian and a teacher, the guardian's name is used.
            RIdentityPrimer leftIdentity = left.getGuardian() != null ? left.getGuardian() : left.getTeacher();
            RIdentityPrimer rightIdentity = right.getGuardian() != null ? right.getGuardian() : right.getTeacher();
            // Both names are lowercased before the comparison, so "Bob" versus "anna" is positive
            // and anna comes first.
            diff = leftIdentity.getName().toLowerCase().compareTo(rightIdentity.getName().toLowerCase());
        }
        return diff;
    }
}
