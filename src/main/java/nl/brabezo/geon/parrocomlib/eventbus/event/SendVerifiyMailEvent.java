package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Bus event to send a verify mail for user
 */
public class SendVerifiyMailEvent {

}
