/*
 * Exposes the repository's live teacher list to views and forwards fetch requests to the
 * GroupChildRepo singleton.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.GroupChildRepo;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherListViewModel extends ViewModel {
    private MutableLiveData<List<RTeacherPrimer>> teacherList;

    /**
     * Use for getting the live data of the current teachers
     */
    public MutableLiveData<List<RTeacherPrimer>> getTeacherList() {
        // The LiveData is looked up once, on the first call; later calls return the cached
        // instance.
        if (this.teacherList == null) {
            this.teacherList = GroupChildRepo.getInstance().getCurrentLiveTeachers();
        }
        return teacherList;
    }

    /**
     * Fetch the list of teachers
     */
    public void fetch() {
        // This only delegates to the repository; the cached teacher list is not touched here.
        GroupChildRepo.getInstance().fetchTeachers();
    }
}
