/*
 * Has no members at all; its type alone is the signal.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class VideoPreviewReadyEvent {
}
