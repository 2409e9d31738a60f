/*
 * Android ViewModel that keeps a list of event recipients in a MutableLiveData. Observers receive
 * each list passed to setEventRecipients.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.restcontract.model.event.REventRecipient;

public class EvenrecipientViewModel extends ViewModel {

    private MutableLiveData<List<REventRecipient>> eventRecipients = new MutableLiveData<>();

    public void setEventRecipients(List<REventRecipient> eventRecipients){
        // setValue must run on the main thread. The caller's list is stored by reference, not
        // copied.
        this.eventRecipients.setValue(eventRecipients);
    }

    public MutableLiveData<List<REventRecipient>> getEventRecipients(){
        return this.eventRecipients;
    }
}
