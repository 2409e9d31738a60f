package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event which indicates that a used account is expired.
 */
public class AccountExpiredEvent {
}
