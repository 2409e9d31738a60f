/*
 * Outcome of saving do-not-disturb settings, built from the saved primer, from a RetrofitError
 * given to the superclass, or from nothing.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

public class SaveDoNotDisturbResponseEvent extends AbstractResponseFailedEvent {

    private RDoNotDisturbPrimer doNotDisturbPrimer;

    /**
     * Leaves doNotDisturbPrimer null and passes no error to the superclass.
     */
    public SaveDoNotDisturbResponseEvent() {
    }

    public SaveDoNotDisturbResponseEvent(RDoNotDisturbPrimer doNotDisturbPrimer) {
        this.doNotDisturbPrimer = doNotDisturbPrimer;
    }

    public SaveDoNotDisturbResponseEvent(RetrofitError e) {
        super(e);
    }

    public RDoNotDisturbPrimer getDoNotDisturbPrimer() {
        return doNotDisturbPrimer;
    }
}
