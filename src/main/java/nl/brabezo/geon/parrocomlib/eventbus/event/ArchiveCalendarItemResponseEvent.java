/*
 * Replies to an archive request in one of three forms: empty, with the archived
 * RCalendarItemEventPrimer, or with a RetrofitError. Each constructor sets at most one field and
 * leaves the other null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

/**
 * Zodra RCalendarItemEvent gearchiveerd is wordt dit RCalendarItemEvent teruggegeven
 */
public class ArchiveCalendarItemResponseEvent {
    private RetrofitError error;
    private RCalendarItemEventPrimer archivedItem;

    /**
     * Sets neither the archived item nor the error.
     */
    public ArchiveCalendarItemResponseEvent() {
    }

    /**
     *
     * @param archivedItem: RCalendarItemEventPrimer dat is gearchiveerd
     */
    public ArchiveCalendarItemResponseEvent(RCalendarItemEventPrimer archivedItem) {
        this.archivedItem = archivedItem;
    }

    public RCalendarItemEventPrimer getArchivedItem() {
        return archivedItem;
    }

    /**
     * Error constructor; getArchivedItem returns null for an event built this way.
     */
    public ArchiveCalendarItemResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
