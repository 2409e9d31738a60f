/*
 * Carries one announcement event primer, stored by reference as given and returned unchanged
 * through getAnnouncementEvent, with no validation.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

public class DeleteScheduledAnnouncementEvent {

    private RAnnouncementEventPrimer announcementEvent;

    public DeleteScheduledAnnouncementEvent(RAnnouncementEventPrimer announcementEvent) {

        this.announcementEvent = announcementEvent;
    }

    public RAnnouncementEventPrimer getAnnouncementEvent() {

        return announcementEvent;
    }
}
