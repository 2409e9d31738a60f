/*
 * Wraps the RGroupPrimer given to the constructor and hands back that same reference from
 * getGroup.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class UpdateGroupCounterEvent {

    private RGroupPrimer group;

    public UpdateGroupCounterEvent(RGroupPrimer group) {
        this.group = group;
    }

    public RGroupPrimer getGroup() {
        return group;
    }
}
