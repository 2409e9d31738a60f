/*
 * Empty marker event; posting an instance is the whole message, with no data attached.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RefreshAccountEvent
{
}
