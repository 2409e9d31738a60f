/*
 * Android ViewModel that keeps one PCalendarItemEvent in a MutableLiveData, so every observer of
 * the returned LiveData is told about each event that is set.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CalendarItemViewModel extends ViewModel {
    private MutableLiveData<PCalendarItemEvent> calendarItemEvent = new MutableLiveData<>();

    public void setCalendarItemEvent(PCalendarItemEvent calendarItemEvent) {
        // LiveData.setValue must be called on the main thread, and active observers are notified
        // of the new event at once.
        this.calendarItemEvent.setValue(calendarItemEvent);
    }

    public MutableLiveData<PCalendarItemEvent> getCalendarItemEvent() {
        return calendarItemEvent;
    }
}
