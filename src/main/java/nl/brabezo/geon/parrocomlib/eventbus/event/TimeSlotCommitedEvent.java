/*
 * Wraps one RChildPrimer, passed as childPrimer to the constructor but stored in, and returned
 * from, the selectedChild field.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class TimeSlotCommitedEvent {
    private RChildPrimer selectedChild;

    public TimeSlotCommitedEvent(RChildPrimer childPrimer) {
        this.selectedChild = childPrimer;
    }

    public RChildPrimer getSelectedChild() {
        return selectedChild;
    }
}
