/*
 * A field-less marker type; receiving it is the entire message.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class TokenRefreshServiceNotActiveEvent {
}
