package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event sent when the last time slot is deleted.
 */
public class LastTimeslotDeletedEvent {
}
