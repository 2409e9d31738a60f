/*
 * Adds no fields of its own; all error state comes from AbstractResponseFailedEvent, through
 * either its no-argument constructor or super(e).
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class DeleteAvatarResponseEvent extends AbstractResponseFailedEvent {

    public DeleteAvatarResponseEvent() {
    }

    public DeleteAvatarResponseEvent(RetrofitError e) {
        super(e);
    }
}
