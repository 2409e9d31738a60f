/*
 * Response that either carries the announcement primer, for success, or passes a RetrofitError to
 * AbstractResponseFailedEvent, for failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

public class DeleteScheduledAnnouncementResponseEvent extends AbstractResponseFailedEvent {

    private RAnnouncementEventPrimer announcementEvent;

    public DeleteScheduledAnnouncementResponseEvent(RAnnouncementEventPrimer announcementEvent) {

        this.announcementEvent = announcementEvent;
    }

    /**
     * Failure form leaves announcementEvent null, so getAnnouncementEvent returns null for these
     * events.
     */
    public DeleteScheduledAnnouncementResponseEvent(RetrofitError e) {
        super(e);
    }

    public RAnnouncementEventPrimer getAnnouncementEvent() {

        return announcementEvent;
    }
}
