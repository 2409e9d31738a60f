/*
 * Has no fields, so only its type carries any meaning.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class StartPilotEvent {
}
