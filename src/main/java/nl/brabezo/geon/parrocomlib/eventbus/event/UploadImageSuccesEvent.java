/*
 * Wraps a SendChatWithImageEvent and returns that same event object through getEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UploadImageSuccesEvent {

    private SendChatWithImageEvent event;

    public UploadImageSuccesEvent(SendChatWithImageEvent event) {
        this.event = event;
    }

    public SendChatWithImageEvent getEvent() {
        return event;
    }
}
