/*
 * Carries no data; the type alone is the whole signal.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RemoveDummyChatEvent {
}
