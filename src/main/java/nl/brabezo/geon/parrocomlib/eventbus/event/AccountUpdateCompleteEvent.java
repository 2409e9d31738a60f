package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event which indicates that an account update is complete.
 */
public class AccountUpdateCompleteEvent {

}
