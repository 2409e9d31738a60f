/*
 * Holds one announcement event in live data. getAnnouncementForPrimer either asks
 * AnnounceEventRepo for the event, passing this view model, or puts the primer itself into the
 * live data when it already is a full event.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import nl.brabezo.geon.parrocomlib.repo.AnnounceEventRepo;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

public class AnnouncementViewModel extends ViewModel {

    private MutableLiveData<RAnnouncementEvent> announcementEventMutableLiveData;

    public AnnouncementViewModel() {
        this.announcementEventMutableLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<RAnnouncementEvent> getAnnouncementEventMutableLiveData() {
        return announcementEventMutableLiveData;
    }

    public void setAnnouncementEvent(RAnnouncementEvent item) {
        // Uses setValue, so callers must be on the main thread.
        announcementEventMutableLiveData.setValue(item);
    }

    public void getAnnouncementForPrimer(RAnnouncementEventPrimer primer) {
        // A primer with a self reference always goes to the repository. A primer without one is
        // used as it is only when it is an RAnnouncementEvent; otherwise nothing changes.
        if (primer.self() != null) {
            AnnounceEventRepo.getInstance().retrieveSingle(this, primer);
        } else if (primer instanceof RAnnouncementEvent) {
            setAnnouncementEvent((RAnnouncementEvent) primer);
        }
    }
}
