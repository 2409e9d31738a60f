/*
 * Declares no fields or methods; it serves purely as a signal.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdatePushIdentifierEvent {

}
