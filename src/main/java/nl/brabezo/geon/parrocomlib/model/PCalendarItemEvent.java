/*
 * Wraps an RCalendarItemEvent together with the scheduling state used while editing it: a default
 * slot length, a list of dates, a fallback slot list and a repository id. Slot lookups read the
 * wrapped item's resource list when one exists and use the local slotList otherwise. The add and
 * remove methods change both the item's resources and a caller-supplied adapter list, so the two
 * stay in step.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.Minutes;

public class PCalendarItemEvent implements Serializable {
    private RCalendarItemEvent calendarItemEvent;
    /**
     * Default slot length in minutes. It is returned only when no slots exist.
     */
    private Integer gpLength = 10;
    private List<ScheduleDate> dateList = new ArrayList<>();
    private List<RCalendarItemTimeslotResource> slotList = new ArrayList<>();
    /**
     * Starts at -1 until setRepoId assigns a value.
     */
    private Long repoId = -1L;

    public PCalendarItemEvent(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
    }

    public RCalendarItemEvent getCalendarItemEvent() {
        return calendarItemEvent;
    }

    public void setCalendarItemEvent(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
    }

    /**
     * Takes the length from the first slot whenever one exists, so setGpLength has no effect then.
     * A first slot from 09:00 to 09:45 gives 45. With no slots, the stored value, 10 by default,
     * is returned.
     */
    public Integer getGpLength() {
        List<RCalendarItemTimeslotResource> slotList = getSlotList();
        if (!slotList.isEmpty()) {
            return Minutes.minutesBetween(slotList.get(0).getStartTime(), slotList.get(0).getEndTime()).getMinutes();
        } else
            return gpLength;
    }

    public void setGpLength(Integer gpLength) {
        this.gpLength = gpLength;
    }

    public List<ScheduleDate> getDateList() {
        return dateList;
    }

    public void setDateList(List<ScheduleDate> dateList) {
        this.dateList = dateList;
    }

    /**
     * The item's resource list takes precedence, and slotList is used only when there is no
     * wrapped event or the event's resources are null. getCalendarItem must not return null while
     * an event is set.
     */
    public List<RCalendarItemTimeslotResource> getSlotList() {
        if (calendarItemEvent != null) {
            // Raw List, returned unchecked as a list of timeslot resources.
            List resources = calendarItemEvent.getCalendarItem().getResources();
            if (resources != null)
                return resources;
            else
                return slotList;
        } else
            return slotList;
    }

    public void setSlotList(List<RCalendarItemTimeslotResource> slotList) {
        this.slotList = slotList;
    }

    /**
     * Requires a wrapped event whose resource list is not null. The slot is added to both the item
     * and the adapter list, so the two show the same entries.
     */
    public void addTimeSlot(RCalendarItemTimeslotResource repeatable, List<RCalendarItemTimeslotResource> adapterList) {
        calendarItemEvent.getCalendarItem().getResources().add(repeatable);
        adapterList.add(repeatable);
    }

    /**
     * Refuses to remove the last remaining slot. With one resource, nothing changes and false is
     * returned. Otherwise the result only reports whether the adapter list held the slot, not
     * whether the item's resources did.
     */
    public boolean removeTimeSlot(RCalendarItemTimeslotResource resourceToRemove, List<RCalendarItemTimeslotResource> adapterList) {
        boolean worked = false;
        if (calendarItemEvent.getCalendarItem().getResources().size() > 1) {
            calendarItemEvent.getCalendarItem().getResources().remove(resourceToRemove);
            worked = adapterList.remove(resourceToRemove);
        }
        return worked;
    }

    public Long getRepoId() {
        return repoId;
    }

    public void setRepoId(Long repoId) {
        this.repoId = repoId;
    }
}
