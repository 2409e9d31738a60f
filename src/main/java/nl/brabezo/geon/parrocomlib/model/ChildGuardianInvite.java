/*
 * Extends the REST guardian model with one extra field, the child-group primer the invitation
 * belongs to.
 */
package nl.brabezo.geon.parrocomlib.model;

import nl.brabezo.geon.restcontract.model.identity.RChildGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class ChildGuardianInvite extends RParnasSysGuardian {
    private RChildGroupPrimer childGroupPrimer;

    /**
     * Only the primer is set here. The inherited guardian fields keep whatever the superclass's
     * no-argument constructor gives them until they are set separately.
     */
    public ChildGuardianInvite(RChildGroupPrimer childGroupPrimer) {
        this.childGroupPrimer = childGroupPrimer;
    }

    public RChildGroupPrimer getChildGroupPrimer() {
        return childGroupPrimer;
    }

    public void setChildGroupPrimer(RChildGroupPrimer childGroupPrimer) {
        this.childGroupPrimer = childGroupPrimer;
    }
}
