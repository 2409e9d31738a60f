/*
 * Loads guardian-child primers through the batch repository base class, and separately fetches
 * read-count details for an announcement. Load and load-more events arrive as bus subscriptions
 * and pass straight to the base class. The overridden hooks supply the request parameters, the
 * REST call, the sort order and the response events. Read-count results are kept per announcement
 * in an in-memory map: getRGuardianChildPrimerForAnnouncememt reads it and onResetLocalCache
 * clears it. The single instance must be created with init before getInstance works, and reset
 * allows init to run again.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RGuardianChildPrimerComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetReadCountDetailsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetReadCountDetailsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AnnouncementEventApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GuardianChildApi;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import retrofit2.Call;
import retrofit2.Response;

public class GuardianChildRepo extends AbstractBatchRepo<RGuardianChildPrimer, LoadGuardianChildEvent, LoadMoreGuardianChildEvent, LoadGuardianChildResponseEvent> {


    /**
     * Singleton holder; it is null before init and again after reset.
     */
    private static GuardianChildRepo guardianChildRepo;

    /**
     * Read-count lists keyed by announcement, so lookups depend on RAnnouncementEventPrimer's
     * equals and hashCode; a repeated request for the same announcement replaces the earlier list.
     */
    private Map<RAnnouncementEventPrimer, ArrayList<RGuardianChildPrimer>> domainContextMap = new HashMap<>();


    private GuardianChildRepo(Context context) {
        super(context);
    }

    /**
     * Fails with AssertionError when init has not run; it never creates the instance itself.
     */
    public static GuardianChildRepo getInstance() {
        if (guardianChildRepo == null)
            throw new AssertionError("You have to call init first");
        return guardianChildRepo;
    }

    /**
     * Synchronized so two concurrent init calls cannot both pass the null check; any second call
     * throws.
     */
    public static synchronized GuardianChildRepo init(ParroApplication context) {
        if (guardianChildRepo != null)
            throw new AssertionError("You already initialized me");
        guardianChildRepo = new GuardianChildRepo(context);
        return guardianChildRepo;
    }

    /**
     * Only clears the static holder, so a later init can create a fresh instance; calling it
     * before init throws.
     */
    public static synchronized void reset() {
        if (guardianChildRepo == null)
            throw new AssertionError("You have to call init first to reset");
        guardianChildRepo = null;
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        // Each request starts with no extra query parameters; retrieve may add "additional".
        return new HashMap<>();
    }

    @Override
    protected void sortItems(List<RGuardianChildPrimer> items) {
        Collections.sort(items, new RGuardianChildPrimerComparator());
    }

    @Override
    protected void retrieve(LoadGuardianChildEvent event, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RGuardianChildPrimer>> callback) {
        GuardianChildApi api = RestApiDispenser.getRestApi(GuardianChildApi.class);
        // An empty or null additional value adds no parameter, so the server receives "additional"
        // only when it has content.
        if (event.getAdditional() != null && !event.getAdditional().isEmpty()) {
            parameters.put("additional", event.getAdditional());
        }

        // The event id picks the endpoint overload: with a null event id the children are queried
        // by guardian and group ids, otherwise by guardian and event id.
        Call<LinkableWrapper<RGuardianChildPrimer>> items = event.getEventId() == null ?
                api.retrieve(event.getGuardianId(), event.getGroupIds(), range, parameters) : api.retrieve(event.getGuardianId(), event.getEventId(), range, parameters);
        // Asynchronous; the result reaches the base class's callback later.
        items.enqueue(callback);

    }

    @Override
    protected void retrieveMore(LoadMoreGuardianChildEvent event, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RGuardianChildPrimer>> callback) {
        GuardianChildApi api = RestApiDispenser.getRestApi(GuardianChildApi.class);
        // Follow-up pages always query by guardian and group ids, using only the parameter map
        // passed in.
        api.retrieve(event.getGuardianId(), event.getGroupIds(), range, parameters).enqueue(callback);
    }

    @Override
    protected LoadGuardianChildResponseEvent newResponseEvent(List<RGuardianChildPrimer> items, ResponseRange range) {
        return new LoadGuardianChildResponseEvent(items, range);
    }

    @Override
    protected LoadGuardianChildResponseEvent newResponseEvent(RetrofitError retrofitError) {
        return new LoadGuardianChildResponseEvent(retrofitError);
    }

    @Subscribe
    @Override
    public void loadItems(LoadGuardianChildEvent event) {
        // The override exists to carry @Subscribe on this class; the body only delegates.
        super.loadItems(event);
    }

    @Subscribe
    @Override
    public void loadMoreItems(LoadMoreGuardianChildEvent event) {
        super.loadMoreItems(event);
    }


    @Subscribe
    public void getReadCountDetails(GetReadCountDetailsEvent event) {
        // On success the callback stores the items for the announcement and posts them; on failure
        // it posts the error and leaves the map untouched.
        ParroCallback<LinkableWrapper<RGuardianChildPrimer>> callback = new ParroCallback<LinkableWrapper<RGuardianChildPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RGuardianChildPrimer>> call, Response<LinkableWrapper<RGuardianChildPrimer>> response) {
                // The items are copied into a new ArrayList, so the cached entry is a separate
                // list from the response body's.
                domainContextMap.put(event.getAnnouncementEvent(), new ArrayList<RGuardianChildPrimer>(response.body().getItems()));
                BusProvider.getInstance().post(new GetReadCountDetailsResponseEvent(response.body().getItems()));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RGuardianChildPrimer>> call, RetrofitError retrofitError) {
                BusProvider.getInstance().post(new GetReadCountDetailsResponseEvent(retrofitError));

            }
        };
        AnnouncementEventApi announcementEventApi = RestApiDispenser.getRestApi(AnnouncementEventApi.class);
        // The request needs both the announcement's own id and its group's id, taken from their
        // self links.
        announcementEventApi.readCountDetails(event.getAnnouncementEvent().self().getId(), event.getAnnouncementEvent().getGroup().self().getId()).enqueue(callback);
    }

    public ArrayList<RGuardianChildPrimer> getRGuardianChildPrimerForAnnouncememt(RAnnouncementEventPrimer announcement) {
        // Returns null when no read-count details were loaded for this announcement, or after the
        // local cache was reset.
        return domainContextMap.get(announcement);
    }

    @Override
    protected void onResetLocalCache() {
        super.onResetLocalCache();
        // Clears the read-count map together with the base cache, so stale lists do not outlive a
        // reset.
        domainContextMap.clear();
    }


}
