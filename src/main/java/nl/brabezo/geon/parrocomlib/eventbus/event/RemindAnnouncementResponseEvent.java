/*
 * Outcome of an announcement reminder, built either from the reminded announcement or from a
 * RetrofitError handed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

public class RemindAnnouncementResponseEvent extends AbstractResponseFailedEvent {

    private RAnnouncementEventPrimer announcementEvent;

    /**
     * Success path: the superclass no-argument constructor runs implicitly.
     */
    public RemindAnnouncementResponseEvent(RAnnouncementEventPrimer announcementEvent) {
        this.announcementEvent = announcementEvent;
    }

    /**
     * Failure path: announcementEvent stays null.
     */
    public RemindAnnouncementResponseEvent(RetrofitError e) {
        super(e);
    }

    public RAnnouncementEventPrimer getAnnouncementEvent() {
        return announcementEvent;
    }
}
