/*
 * Pairs a day with its time ranges and keeps every range pinned to that day. The constructor,
 * setScheduleDate and addScheduleRange each end by calling updateTimeRangeList, which rewrites
 * each range's from and until.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class ScheduleDate implements Serializable {

    private DateTime scheduleDate;
    private List<ScheduleTimeRange> timeRangeList;

    public ScheduleDate(DateTime scheduleDate, List<ScheduleTimeRange> timeRangeList) {
        this.scheduleDate = scheduleDate;
        // The list is stored by reference, so additions also land in the caller's list, and the
        // ranges themselves are changed in place.
        this.timeRangeList = timeRangeList;
        updateTimeRangeList();
    }

    public DateTime getScheduleDate() {
        return scheduleDate;
    }

    public List<ScheduleTimeRange> getTimeRangeList() {
        return timeRangeList;
    }

    public void setScheduleDate(DateTime scheduleDate) {
        this.scheduleDate = scheduleDate;
        updateTimeRangeList();
    }

    public void addScheduleRange(ScheduleTimeRange scheduleTimeRange) {
        this.timeRangeList.add(scheduleTimeRange);
        updateTimeRangeList();
    }

    private void updateTimeRangeList() {
        DateTime baseDate = scheduleDate;
        for (ScheduleTimeRange scheduleTimeRange : timeRangeList) {
            // Only the date and the zone come from baseDate; the time of day is kept. A
            // 09:00–10:30 range moved to another day stays 09:00–10:30, and an until earlier than
            // from stays on the same day.
            scheduleTimeRange.setFrom(baseDate.withTime(scheduleTimeRange.getFrom().toLocalTime()));
            scheduleTimeRange.setUntil(baseDate.withTime(scheduleTimeRange.getUntil().toLocalTime()));
        }
    }
}
