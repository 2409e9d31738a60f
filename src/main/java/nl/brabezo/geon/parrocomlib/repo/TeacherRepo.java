/*
 * Loads teacher primers from the REST teacher endpoint through the batch-repo base class and
 * republishes the merged list as LiveData. Bus events handled by loadItems and loadMoreItems, or a
 * direct getTeachers call, start a request. retrieve or retrieveMore then adds a sort key and an
 * optional organisation filter and enqueues the call. Results come back through mergeItems, which
 * pushes currentItems into teacherLiveData. The remembered organisation context decides when
 * cached teachers are dropped, and the shared instance must be created with init before
 * getInstance and can be cleared with reset.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreTeacherEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadTeacherEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadTeacherResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.TeacherApi;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherRepo extends AbstractBatchRepo<RTeacherPrimer, LoadTeacherEvent, LoadMoreTeacherEvent,
        LoadTeacherResponseEvent> {

    /**
     * Single shared instance; null before init and after reset.
     */
    private static TeacherRepo teacherRepo;
    /**
     * Every getTeachers call returns this same LiveData object, so observers keep receiving
     * updates across requests.
     */
    private MutableLiveData<List<RTeacherPrimer>> teacherLiveData = new MutableLiveData<>();
    /**
     * Organisation of the last getTeachers event that carried one; it is compared to decide
     * whether the cached teachers belong to another organisation.
     */
    private ROrganisationPrimer organisationContext;

    private TeacherRepo(Context context) {
        super(context);
    }

    /**
     * Not synchronized; it only reads the reference and fails fast with an AssertionError when
     * init has not run.
     */
    public static TeacherRepo getInstance() {
        if (teacherRepo == null) {
            throw new AssertionError("You have to call init first");
        }
        return teacherRepo;
    }

    /**
     * Fails on a second call, so reset must run first before a new instance can be built.
     */
    public static synchronized TeacherRepo init(ParroApplication parroApplication) {
        if (teacherRepo != null) {
            throw new AssertionError("You already initialized me");
        }
        teacherRepo = new TeacherRepo(parroApplication);
        return teacherRepo;
    }

    public static synchronized void reset() {
        if (teacherRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        teacherRepo = null;
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    /**
     * Mutates the supplied map in place. With an organisation the server sorts by stream and
     * filters on the organisation id; without one it sorts by first name. The request range is
     * passed on unchanged.
     */
    @Override
    protected void retrieve(LoadTeacherEvent event, RequestRange requestRange, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RTeacherPrimer>> parroCallback) {
        TeacherApi restApi = RestApiDispenser.getRestApi(TeacherApi.class);
        if (event.getOrganisationPrimer() != null) {
            parameters.put("sort", "asc-stream");
            parameters.put("organisation", event.getOrganisationPrimer().self().getId().toString());
        } else {
            parameters.put("sort", "asc-identity.firstname");
        }
        restApi.retrieve(requestRange, parameters).enqueue(parroCallback);
    }

    /**
     * Applies the same parameter rules as retrieve to the follow-up page request.
     */
    @Override
    protected void retrieveMore(LoadMoreTeacherEvent event, RequestRange requestRange, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RTeacherPrimer>> parroCallback) {
        TeacherApi restApi = RestApiDispenser.getRestApi(TeacherApi.class);
        if (event.getOrganisationPrimer() != null) {
            parameters.put("sort", "asc-stream");
            parameters.put("organisation", event.getOrganisationPrimer().self().getId().toString());
        } else {
            parameters.put("sort", "asc-identity.firstname");
        }
        restApi.retrieve(requestRange, parameters).enqueue(parroCallback);
    }

    @Override
    protected LoadTeacherResponseEvent newResponseEvent(List<RTeacherPrimer> teacherPrimers, ResponseRange responseRange) {
        return new LoadTeacherResponseEvent(teacherPrimers, responseRange);
    }

    @Override
    protected LoadTeacherResponseEvent newResponseEvent(RetrofitError retrofitError) {
        return new LoadTeacherResponseEvent(retrofitError);
    }

    @Subscribe
    @Override
    public void loadItems(LoadTeacherEvent event) {
        super.loadItems(event);
    }

    /**
     * Left empty so teachers keep the order produced by the server-side sort key.
     */
    @Override
    protected void sortItems(List<RTeacherPrimer> items) {
    }

    @Subscribe
    @Override
    public void loadMoreItems(LoadMoreTeacherEvent event) {
        super.loadMoreItems(event);
    }

    /**
     * Starts the load through the base class and returns the shared LiveData at once; the results
     * arrive later through mergeItems.
     */
    public MutableLiveData<List<RTeacherPrimer>> getTeachers(LoadTeacherEvent event) {
        super.loadItems(event);
        // Cached items are cleared only when the event carries an organisation that differs from
        // the remembered one. Example: with context null, event A clears and stores A; a second A
        // keeps the items; B clears and stores B; an event without an organisation changes
        // nothing.
        if ((organisationContext == null && event.getOrganisationPrimer() != null) ||
                event.getOrganisationPrimer() != null && !event.getOrganisationPrimer().equals(organisationContext)) {
            if (currentItems != null) {
                currentItems.clear();
            }
            organisationContext = event.getOrganisationPrimer();
        }
        return teacherLiveData;
    }

    /**
     * The disableSort argument is ignored, and false is always passed on.
     */
    @Override
    protected void mergeItems(List<RTeacherPrimer> itemsToMerge, boolean disableSort) {
        super.mergeItems(itemsToMerge, false);
        // LiveData.setValue must run on the main thread, so merges are expected to happen there.
        teacherLiveData.setValue(currentItems);
    }

    @Override
    protected void onResetLocalCache() {
        super.onResetLocalCache();
    }
}
