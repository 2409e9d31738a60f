/*
 * Identifies a group guardian either by its guardian primer or by a Long id, in both cases
 * together with the group primer.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class DeleteGroupGuardianEvent {

    private RGroupGuardianPrimer groupGuardianPrimer;

    private RGroupPrimer groupPrimer;

    private Long id;

    /**
     * Primer form: id stays null.
     */
    public DeleteGroupGuardianEvent(RGroupGuardianPrimer groupGuardianPrimer, RGroupPrimer groupPrimer) {

        this.groupGuardianPrimer = groupGuardianPrimer;
        this.groupPrimer = groupPrimer;
    }

    /**
     * Id form: getGroupGuardianPrimer returns null, so handlers need to check which of the two
     * identifiers was set.
     */
    public DeleteGroupGuardianEvent(RGroupPrimer groupPrimer, Long id) {

        this.groupPrimer = groupPrimer;
        this.id = id;
    }

    public Long getId() {

        return id;
    }

    public RGroupGuardianPrimer getGroupGuardianPrimer() {

        return groupGuardianPrimer;
    }

    public RGroupPrimer getGroupPrimer() {

        return groupPrimer;
    }


}
