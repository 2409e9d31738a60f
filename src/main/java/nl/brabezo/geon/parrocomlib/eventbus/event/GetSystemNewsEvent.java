package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event to put on the bus to start retrieving the system news
 */
public class GetSystemNewsEvent {
}
