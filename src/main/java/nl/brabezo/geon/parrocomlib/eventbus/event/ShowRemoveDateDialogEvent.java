/*
 * Carries a single Joda-Time DateTime, stored by the constructor and returned unchanged by
 * getRemoveDate.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class ShowRemoveDateDialogEvent {

    private DateTime removeDate;

    public ShowRemoveDateDialogEvent(DateTime removeDate) {
        this.removeDate = removeDate;
    }

    public DateTime getRemoveDate() {
        return removeDate;
    }

}
