/*
 * Orders any RIdentityPrimer subtype by its name with case folded, for use wherever identities are
 * sorted.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class IdentityComparator<IDENTITYPE extends RIdentityPrimer> implements Comparator<IDENTITYPE> {
    // Compares identities by name, ignoring case
    public IdentityComparator() {
    }

    @Override
    public int compare(IDENTITYPE lhs, IDENTITYPE rhs) {
        // toLowerCase uses the default locale, and a null name throws. Example: Anna and bert
        // compare as anna and bert, so Anna sorts first.
        String lhsName = lhs.getName().toLowerCase();
        String rhsName = rhs.getName().toLowerCase();
        return (lhsName.compareTo(rhsName));
    }
}
