/*
 * Holds no data; the type itself is the whole signal.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ShowDateDialogEvent {
}
