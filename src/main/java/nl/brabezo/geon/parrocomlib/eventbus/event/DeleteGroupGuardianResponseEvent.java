/*
 * Adds no fields; its empty and error forms map straight onto the AbstractResponseFailedEvent
 * constructors.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class DeleteGroupGuardianResponseEvent extends AbstractResponseFailedEvent {

    public DeleteGroupGuardianResponseEvent() {
    }

    public DeleteGroupGuardianResponseEvent(RetrofitError e) {
        super(e);
    }
}
