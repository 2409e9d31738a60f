package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Lazily binds to the repo's shared LiveData on first access, so every caller of this model sees
 * the same instance.
 */
public class GroupListViewModel extends ViewModel {
    private MutableLiveData<List<RGroupPrimer>> groupList;

    public MutableLiveData<List<RGroupPrimer>> getGroupList() {
        if (groupList == null)
            groupList = GroupRepo.getInstance().getCurrentLiveDataItems();
        return groupList;
    }
}
