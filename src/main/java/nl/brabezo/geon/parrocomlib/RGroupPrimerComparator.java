package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

/**
 * Colleague groups go to the top, or to the bottom if a subclass overrides colleagueGroupOnTop.
 * Groups of the current school year and groups with no year are ordered by name. Groups from other
 * years come after groups with no year, with the most recent year first.
 */
public class RGroupPrimerComparator<GROUPTYPE extends RGroupPrimer> implements Comparator<GROUPTYPE> {
    @Override
    public int compare(GROUPTYPE x, GROUPTYPE y) {
        // x: Colleague group --> x > y
        if (RGroupType.COLLEAGUES.equals(x.getType())){
            // When both groups are colleague groups, they are treated as equal.
            if (RGroupType.COLLEAGUES.equals(y.getType())) {
                return 0;
            }
            return colleagueGroupOnTop() ? -1 : 1;
        }

        // x: Andere groep; y: Collegue Group --> y > x
        if (RGroupType.COLLEAGUES.equals(y.getType())) {
            return colleagueGroupOnTop() ? 1 : -1;
        }

        // x: schooljaar == huidig schooljaar; y: schooljaar === null --> vergelijk op naam
        if (x.getSchooljaar() != null
                && y.getSchooljaar() == null
                && x.getSchooljaar().intValue() == Constants.getCurrentSchoolStartYear().intValue()) {
            // A current-year group and a group with no year are compared by name only. For
            // example, with a current year of 2023, groups "B" from 2023 and "A" with no year are
            // ordered "A" before "B".
            return x.getName().compareToIgnoreCase(y.getName());
        }

        // x: schooljaar !== huidig schooljaar; y: schooljaar === null --> y > x
        if (x.getSchooljaar() != null
                && y.getSchooljaar() == null
                && x.getSchooljaar().intValue() != Constants.getCurrentSchoolStartYear().intValue()) {
            return 1;
        }

        // x: schooljaar === null; y: schooljaar == huidig schooljaar --> vergelijk op naam
        if (x.getSchooljaar() == null
                && y.getSchooljaar() != null
                && y.getSchooljaar().intValue() == Constants.getCurrentSchoolStartYear().intValue()) {
            return x.getName().compareToIgnoreCase(y.getName());
        }

        // x: schooljaar === null; y: schooljaar !== huidig schooljaar --> x > y
        if (x.getSchooljaar() == null
                && y.getSchooljaar() != null
                && y.getSchooljaar().intValue() != Constants.getCurrentSchoolStartYear().intValue()) {
            return -1;
        }

        // Vergelijk het schooljaar natuurlijk omgekeerd
        if (x.getSchooljaar() != null && y.getSchooljaar() != null) {
            // The arguments are swapped, so later school years sort first. For example, 2024 comes
            // before 2023.
            int cmp = y.getSchooljaar().compareTo(x.getSchooljaar());
            if (cmp == 0) {
                return x.getName().compareToIgnoreCase(y.getName());
            } else {
                return cmp;
            }
        }

        return x.getName().compareToIgnoreCase(y.getName());
    }

    /**
     * Subclasses can override this to move colleague groups to the bottom.
     */
    protected boolean colleagueGroupOnTop() {
        return true;
    }
}
