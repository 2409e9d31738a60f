/*
 * Holds no state; the explicit constructor does nothing beyond the default.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateRegistrationsInfobarEvent {

    public UpdateRegistrationsInfobarEvent() {
    }
}
