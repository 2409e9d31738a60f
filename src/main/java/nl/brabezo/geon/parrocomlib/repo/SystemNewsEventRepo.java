/*
 * Loads system news events through the batch repository base class. Load and load-more bus events
 * both query the same endpoint, asking for unread counts and "asc-stream" sorting. One instance is
 * created by init, read by getInstance and dropped by reset. Cache reset also empties the teacher
 * list and releases its LiveData.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreSystemNewsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadSystemNewsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadSystemNewsResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.SystemNewsEventApi;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class SystemNewsEventRepo extends AbstractBatchRepo<RSystemNewsEvent, LoadSystemNewsEvent, LoadMoreSystemNewsEvent, LoadSystemNewsResponseEvent> {

    /**
     * Singleton holder; it is null before init and again after reset.
     */
    private static SystemNewsEventRepo systemNewsEventRepo;

    private Map<Integer, RExistingChatRooms> existingChatroomsForIdentities = new HashMap<>();
    private List<RTeacher> availableTeachers = new ArrayList<>();
    /**
     * Starts null and is set back to null by onResetLocalCache.
     */
    private MutableLiveData<List<RTeacher>> availableTeacherLiveData;


    private SystemNewsEventRepo(Context context) {
        super(context);
    }

    /**
     * Throws AssertionError when init has not run; it never creates the instance.
     */
    public static SystemNewsEventRepo getInstance() {
        if (systemNewsEventRepo == null)
            throw new AssertionError("You have to call init first");
        return systemNewsEventRepo;
    }

    /**
     * Synchronized so only one init can succeed; any later call throws until reset.
     */
    public static synchronized SystemNewsEventRepo init(ParroApplication context) {
        if (systemNewsEventRepo != null)
            throw new AssertionError("You already initialized me");
        systemNewsEventRepo = new SystemNewsEventRepo(context);
        return systemNewsEventRepo;
    }

    /**
     * Clears only the static holder; calling it before init throws.
     */
    public static synchronized void reset() {
        if (systemNewsEventRepo == null)
            throw new AssertionError("You have to call init first to reset");
        systemNewsEventRepo = null;
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    @Override
    protected void mergeItems(List<RSystemNewsEvent> items) {
        // Adds nothing to the base merge; it only delegates.
        super.mergeItems(items);
    }

    @Override
    protected void retrieve(LoadSystemNewsEvent event, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RSystemNewsEvent>> callback) {
        SystemNewsEventApi api = RestApiDispenser.getRestApi(SystemNewsEventApi.class);
        // put overwrites, so a reused parameter map does not collect duplicate keys.
        parameters.put("additional", "unreadcount");
        parameters.put("sort", "asc-stream");
        api.retrieve(range, parameters).enqueue(callback);

    }

    @Override
    protected void retrieveMore(LoadMoreSystemNewsEvent event, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RSystemNewsEvent>> callback) {
        SystemNewsEventApi api = RestApiDispenser.getRestApi(SystemNewsEventApi.class);
        parameters.put("additional", "unreadcount");
        parameters.put("sort", "asc-stream");
        // The event's contents are not used; only the range separates a follow-up page from the
        // first load.
        api.retrieve(range, parameters).enqueue(callback);
    }

    @Override
    protected LoadSystemNewsResponseEvent newResponseEvent(List<RSystemNewsEvent> items, ResponseRange range) {
        return new LoadSystemNewsResponseEvent(items, range);
    }

    @Override
    protected LoadSystemNewsResponseEvent newResponseEvent(RetrofitError retrofitError) {
        return new LoadSystemNewsResponseEvent(retrofitError);
    }

    @Subscribe
    @Override
    public void loadItems(LoadSystemNewsEvent event) {
        // The override carries @Subscribe on this class and only delegates.
        super.loadItems(event);
    }

    @Subscribe
    @Override
    public void loadMoreItems(LoadMoreSystemNewsEvent event) {
        super.loadMoreItems(event);
    }

    @Override
    protected void onResetLocalCache() {
        super.onResetLocalCache();
        availableTeachers.clear();
        // The LiveData object is released rather than emptied, so any value it held stays with the
        // old object.
        availableTeacherLiveData = null;
    }



}
