package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event which indicates that the refresh of all accounts is finished.
 */
public class AccountRefreshFinishedEvent {

}
