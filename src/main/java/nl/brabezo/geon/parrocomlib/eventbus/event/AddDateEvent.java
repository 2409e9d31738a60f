/*
 * Carries the list of ScheduleDate values that were added, holding the same list reference the
 * sender passed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.ScheduleDate;

public class AddDateEvent {
    private List<ScheduleDate> addedDatesList;

    public AddDateEvent(List<ScheduleDate> addedDatesList) {
        this.addedDatesList = addedDatesList;
    }

    public List<ScheduleDate> getAddedDatesList() {
        return addedDatesList;
    }
}
