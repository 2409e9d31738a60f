/*
 * Holds one calendar item event in live data and fetches it through CalendarRepo, passing this
 * view model. A fetch is started only when no item is held or the held item's id differs from the
 * requested one. The getter clears the held value each time it is called.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

public class CalendarItemEventViewModel extends ViewModel {

    private MutableLiveData<RCalendarItemEvent> calendarEventMutableLiveData;

    public CalendarItemEventViewModel() {
        this.calendarEventMutableLiveData = new MutableLiveData<>();
    }

    /**
     * Because of this reset, a getAnnouncementForPrimer call made after this getter always starts
     * a fetch, and observers first see null.
     */
    public MutableLiveData<RCalendarItemEvent> getCalendarEventMutableLiveData() {

        // clear any previously loaded item before handing out the live data
        if (calendarEventMutableLiveData != null) {
            calendarEventMutableLiveData.setValue(null);
        }

        return calendarEventMutableLiveData;
    }

    public void setCalendarItemEvent(RCalendarItemEvent item) {
        calendarEventMutableLiveData.setValue(item);
    }

    public void getAnnouncementForPrimer(RCalendarItemEventPrimer primer) {
        // Ids are compared through self(). Example: if the held id is 7, a primer with id 7 starts
        // no fetch and one with id 8 does. The primer's self() must be non-null.
        if (calendarEventMutableLiveData.getValue() == null || !calendarEventMutableLiveData.getValue().self().getId().equals(primer.self().getId())) {
            CalendarRepo.getInstance().retrieveSingleCalendarItem(this, primer);
        }

    }
}
