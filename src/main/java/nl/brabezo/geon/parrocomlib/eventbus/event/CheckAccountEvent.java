/*
 * Signal-only message with no fields; its type alone carries the meaning.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class CheckAccountEvent {

    public CheckAccountEvent() {

    }
}
