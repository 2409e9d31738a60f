package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Used for telling the app it should open
 */
public class OpenAppEvent
{
}
