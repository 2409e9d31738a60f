package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Marker event without payload.
 */
public class LoadEnvironment
{

}
