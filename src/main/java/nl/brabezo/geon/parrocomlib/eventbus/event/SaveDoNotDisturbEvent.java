/*
 * Wraps one RDoNotDisturbPrimer to be saved; the reference is kept exactly as passed, with no
 * checks.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

public class SaveDoNotDisturbEvent {

    private RDoNotDisturbPrimer doNotDisturbPrimer;

    public SaveDoNotDisturbEvent(RDoNotDisturbPrimer doNotDisturbPrimer) {
        this.doNotDisturbPrimer = doNotDisturbPrimer;
    }

    public RDoNotDisturbPrimer getDoNotDisturbPrimer() {
        return doNotDisturbPrimer;
    }
}
