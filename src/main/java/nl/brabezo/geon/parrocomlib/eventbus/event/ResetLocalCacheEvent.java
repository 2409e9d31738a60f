/*
 * Empty marker type; receivers can act only on its class, not on contents.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ResetLocalCacheEvent {
}
