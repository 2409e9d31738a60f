/*
 * Signals that a photo message was sent; it has no fields, so its type alone is the message.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class PhotoMessageSentEvent
{
}
