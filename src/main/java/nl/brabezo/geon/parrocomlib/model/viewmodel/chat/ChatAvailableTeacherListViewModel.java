/*
 * Exposes the repository's live data of teachers available for chat and starts a fetch for the
 * given organisation while that list is null or empty. The organisation is remembered so that
 * later fetch calls use it.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

public class ChatAvailableTeacherListViewModel extends ViewModel {

    private MutableLiveData<List<RTeacher>> availableTeacherLiveData;
    private ROrganisationPrimer organisation;

    public MutableLiveData<List<RTeacher>> getTeacherListLiveData(ROrganisationPrimer organisation) {
        this.organisation = organisation;
        // The live data belongs to ChatRoomRepo and is looked up once, then reused.
        if (availableTeacherLiveData == null) {
            availableTeacherLiveData = ChatRoomRepo.getInstance().getAvailableTeacherLiveData();
        }
        // A non-empty list is returned without a new fetch, even if the organisation passed in
        // differs from the one it was loaded for.
        if (availableTeacherLiveData.getValue() == null || availableTeacherLiveData.getValue().size() == 0) {
            fetch();
        }
        return availableTeacherLiveData;
    }

    /**
     * Uses the organisation from the last getTeacherListLiveData call, which is null before any
     * such call.
     */
    public void fetch() {
        ChatRoomRepo.getInstance().getAvailableTeachersForChat(organisation);
    }
}
