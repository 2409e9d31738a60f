/*
 * Empty marker message with no payload fields; only its type carries meaning.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class CreateParnassysAccountEvent {
}
