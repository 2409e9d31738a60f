/*
 * An empty type whose only content is its class identity.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateCounterEvent {
}
