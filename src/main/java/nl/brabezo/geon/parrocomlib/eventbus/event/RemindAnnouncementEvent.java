/*
 * Pairs a group primer with an announcement event primer as one reminder request. Both references
 * are set once in the constructor, with no setters, and the getters return them as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class RemindAnnouncementEvent {
    private RGroupPrimer group;
    private RAnnouncementEventPrimer announcementEvent;

    public RemindAnnouncementEvent(RGroupPrimer group, RAnnouncementEventPrimer announcementEvent) {
        this.group = group;
        this.announcementEvent = announcementEvent;
    }

    public RGroupPrimer getGroup() {
        return group;
    }

    public RAnnouncementEventPrimer getAnnouncementEvent() {
        return announcementEvent;
    }
}
