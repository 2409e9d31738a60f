/*
 * Exposes the organisation list live data owned by ChatRoomRepo and starts a fetch whenever that
 * list is null or empty at the time the getter is called.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

public class OrganisationViewModel extends ViewModel {

    private MutableLiveData<List<ROrganisationPrimer>> organisationLiveData;

    public MutableLiveData<List<ROrganisationPrimer>> getOrganisationLiveData() {
        if (organisationLiveData == null) {
            organisationLiveData = ChatRoomRepo.getInstance().getOrganisationLiveData();
        }
        // A non-empty list is returned as it is, so the list is not reloaded on later calls.
        if (organisationLiveData.getValue() == null || organisationLiveData.getValue().size() == 0) {
            fetch();
        }
        return organisationLiveData;
    }

    public void fetch() {
        // Passes null as the only argument.
        ChatRoomRepo.getInstance().getOrganisationForParents(null);
    }
}
