/*
 * Payload-free message; its explicit empty constructor adds nothing beyond the default one.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DeleteAvatarEvent {

    public DeleteAvatarEvent() {
    }
}
