/*
 * Sorts child-guardian links by child name, ignoring case, and then by name when the child names
 * match; for example, "anna" and "Anna" tie, so the second key decides.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

public class RChildGuardianPrimerComparator<CHILDGUARDIANTYPE extends RChildGuardianPrimer> implements Comparator<CHILDGUARDIANTYPE> {
    @Override
    public int compare(CHILDGUARDIANTYPE x, CHILDGUARDIANTYPE y) {
        int compare = x.getChildName().compareToIgnoreCase(y.getChildName());

        if (compare == 0) {
            compare = x.getName().compareToIgnoreCase(y.getName());
        }

        return compare;
    }
}
