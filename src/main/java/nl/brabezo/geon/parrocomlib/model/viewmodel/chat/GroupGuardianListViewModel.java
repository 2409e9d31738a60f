/*
 * Exposes the child guardian list live data owned by ChildGuardianRepo. fetch asks the repository
 * to load guardians for a group and returns nothing itself.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GroupGuardianListViewModel extends ViewModel {
    private MutableLiveData<List<RChildGuardianPrimer>> guardianLiveData;

    public MutableLiveData<List<RChildGuardianPrimer>> getTeacherList() {
        // Looked up once from the repository and then reused, so observers share the repository's
        // instance.
        if (guardianLiveData == null) {
            guardianLiveData = ChildGuardianRepo.getInstance().getGuardiansLiveData();
        }
        return guardianLiveData;
    }

    public void fetch(RGroupPrimer group) {
        ChildGuardianRepo.getInstance().fetchGuardiansForGroup(group);
    }
}
