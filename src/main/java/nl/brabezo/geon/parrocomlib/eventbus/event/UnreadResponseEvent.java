/*
 * Wraps the RUnreadCount handed to the constructor; getUnreadCount returns that same reference
 * rather than a copy.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;

public class UnreadResponseEvent {

    private RUnreadCount unreadCount;

    public UnreadResponseEvent(RUnreadCount unreadCount) {
        this.unreadCount = unreadCount;
    }

    public RUnreadCount getUnreadCount() {
        return unreadCount;
    }
}
