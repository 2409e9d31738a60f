/*
 * Carries no data; its type alone asks whether an upload is running.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class IsUploadingEvent {
}
