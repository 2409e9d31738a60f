/*
 * Loads teacher primers through TeacherRepo, optionally for one organisation, and keeps the live
 * data the repository returns. Both loadTeachers variants request the range starting at 0 with
 * Constants.getInitialLoadSize() and replace the teachers field. loadMoreTeachers then uses that
 * field's current list and the remembered organisation, so a loadTeachers call must come first.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreTeacherEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadTeacherEvent;
import nl.brabezo.geon.parrocomlib.repo.TeacherRepo;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherViewModel extends ViewModel {
    /**
     * Reassigned on every loadTeachers call; loadMoreTeachers dereferences it, so it is null until
     * a load has happened.
     */
    private MutableLiveData<List<RTeacherPrimer>> teachers;
    /**
     * Set only by loadTeachers(organisation); the unfiltered loadTeachers leaves it unchanged.
     */
    private ROrganisationPrimer organisationPrimer;

    public TeacherViewModel() {
        super();
    }

    public MutableLiveData<List<RTeacherPrimer>> loadTeachers() {
        List<RTeacherPrimer> currentItems = new ArrayList<>();
        // Passes the previously loaded list when there is one, otherwise an empty list.
        if (teachers != null && teachers.getValue() != null)
            currentItems = teachers.getValue();
        LoadTeacherEvent event = new LoadTeacherEvent(currentItems, new RequestRange(0L, Constants.getInitialLoadSize()), false);

        teachers = TeacherRepo.getInstance().getTeachers(event);

        return teachers;
    }

    public MutableLiveData<List<RTeacherPrimer>> loadTeachers(ROrganisationPrimer organisationPrimer) {

        // a different organisation invalidates the cached teachers
        if (this.organisationPrimer != null && !this.organisationPrimer.equals(organisationPrimer)) {
            // Clears the repository's list in place, so every holder of that list sees it emptied.
            // On the first call nothing is cleared, because no organisation is remembered yet.
            TeacherRepo.getInstance().getCurrentItems().clear();
        }

        List<RTeacherPrimer> currentItems = TeacherRepo.getInstance().getCurrentItems();
        if (currentItems == null) {
            currentItems = new ArrayList<>();
        }

        LoadTeacherEvent event = new LoadTeacherEvent(currentItems, new RequestRange(0L, Constants.getInitialLoadSize()), false);

        this.organisationPrimer = organisationPrimer;
        event.setOrganisationPrimer(organisationPrimer);
        teachers = TeacherRepo.getInstance().getTeachers(event);
        return teachers;
    }

    public void loadMoreTeachers(int start) {
        // start fills the same position of RequestRange that the first loads fill with 0. The page
        // size is the initial load size each time.
        LoadMoreTeacherEvent event = new LoadMoreTeacherEvent(teachers.getValue(), new RequestRange(start, Constants.getInitialLoadSize()));
        if (organisationPrimer != null) {
            event.setOrganisationPrimer(organisationPrimer);
        }
        TeacherRepo.getInstance().loadMoreItems(event);
    }
}
