/*
 * Keeps the chat member selection in ChildGuardianRepo: the live data holds the current selection,
 * and a separate initial list is reached through the repository. updateAndSaveDifference compares
 * the old selection with the new one, writes the new selection, and appends members that were just
 * deselected to the initial list. All contains and remove calls depend on RIdentityPrimer
 * equality.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class SelectedChatMemberListViewModel extends ViewModel {

    private MutableLiveData<List<RIdentityPrimer>> selectMemberLiveData;

    public MutableLiveData<List<RIdentityPrimer>> getSelectedMemberLiveData() {
        if (selectMemberLiveData == null) {
            // Looked up once from the repository and then reused.
            selectMemberLiveData = ChildGuardianRepo.getInstance().getSelectedChatMembersLiveDate();
        }
        return selectMemberLiveData;
    }

    public void fetch() {
        ChildGuardianRepo.getInstance().fetchSelectedChatMembers();
    }

    public void update(List<RIdentityPrimer> selectedMembers) {
        ChildGuardianRepo.getInstance().setSelectedChatMembers(selectedMembers);
    }

    public void updateAndSaveDifference(List<RIdentityPrimer> selectedItems) {
        // The live data's value must be non-null. It is copied before update so that the
        // comparison uses the old selection.
        List<RIdentityPrimer> originList = new ArrayList<>(getSelectedMemberLiveData().getValue());
        List<RIdentityPrimer> toBeRemoved = new ArrayList<>();

        // reselected members are no longer part of the initial selection
        for (RIdentityPrimer primer : selectedItems) {
            if (ChildGuardianRepo.getInstance().getInitialSelectedChatMembers().contains(primer)) {
                ChildGuardianRepo.getInstance().getInitialSelectedChatMembers().remove(primer);
            }
        }

        // members that were deselected are remembered in the initial selection
        for (RIdentityPrimer primer : originList) {
            boolean isInitiallySelected = ChildGuardianRepo.getInstance().getInitialSelectedChatMembers().contains(primer);
            // Members kept in the new selection, or already in the initial list, are not
            // collected, so no member is added twice.
            if (!selectedItems.contains(primer) && !isInitiallySelected)
                toBeRemoved.add(primer);
        }
        update(selectedItems);
        // This runs after the first loop, so members deselected now are not removed again by it.
        ChildGuardianRepo.getInstance().addInitialSelectedChatMembers(toBeRemoved);
    }

    public List<RIdentityPrimer> getInitialSelectedMembers() {
        return ChildGuardianRepo.getInstance().getInitialSelectedChatMembers();
    }
}
