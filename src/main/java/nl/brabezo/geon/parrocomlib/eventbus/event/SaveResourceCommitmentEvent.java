/*
 * Groups the three primers for saving a resource commitment: the calendar item, the resource
 * within it and the commitment itself. They are stored in constructor order and exposed only
 * through getters, and the class does not check that the three relate to one another.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

public class SaveResourceCommitmentEvent {

    private RCalendarItemPrimer calendarItemPrimer;
    private RCalendarItemResourcePrimer resourcePrimer;
    private RCalendarItemResourceCommitmentPrimer commitmentPrimer;

    /**
     * Each argument is stored as given, null included; there are no setters to replace them later.
     */
    public SaveResourceCommitmentEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemResourcePrimer resourcePrimer, RCalendarItemResourceCommitmentPrimer commitmentPrimer) {
        this.calendarItemPrimer = calendarItemPrimer;
        this.resourcePrimer = resourcePrimer;
        this.commitmentPrimer = commitmentPrimer;
    }

    public RCalendarItemResourceCommitmentPrimer getCommitmentPrimer() {
        return this.commitmentPrimer;
    }

    public RCalendarItemResourcePrimer getResourcePrimer() {
        return this.resourcePrimer;
    }

    public RCalendarItemPrimer getCalendarItemPrimer() {
        return this.calendarItemPrimer;
    }
}
