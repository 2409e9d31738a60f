/*
 * Pairs an int tab with an int unread count, unlike TabCounterUpdateEvent, which carries its
 * indicator as a string.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateTabCounterEvent {

    private int tab;
    private int unreadCount;

    public UpdateTabCounterEvent(int tab, int unreadCount) {
        this.tab = tab;
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getTab() {
        return tab;
    }
}
