/*
 * Sorts guardian-child links by name alone, ignoring case; equal names return 0, so a stable sort
 * keeps their input order.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public class RGuardianChildPrimerComparator<CHILDGUARDIANTYPE extends RGuardianChildPrimer> implements Comparator<CHILDGUARDIANTYPE> {
    @Override
    public int compare(CHILDGUARDIANTYPE x, CHILDGUARDIANTYPE y) {
        return x.getName().compareToIgnoreCase(y.getName());
    }
}
