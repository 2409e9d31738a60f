package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

/**
 * Children with a non-null self() come first, and the rest are sorted by name with case ignored.
 */
public class RChildPrimerComparator<CHILDTYPE extends RChildPrimer> implements Comparator<CHILDTYPE> {
    @Override
    public int compare(CHILDTYPE x, CHILDTYPE y) {
        // x: self() === null; y: self() === null --> verder in methode
        // x: self() !== null; y: self() === null --> x > y
        if (x.self() != null && y.self() == null) {
            return -1;
        }

        // x: self() === null; y: self() !== null --> y > x
        if (x.self() == null && y.self() != null) {
            return 1;
        }

        return x.getName().compareToIgnoreCase(y.getName());
    }
}
