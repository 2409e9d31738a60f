/*
 * Keeps in-memory caches of child guardians and answers bus requests for them, either through the
 * generic batch loading in AbstractBatchRepo or by per-request calls to the REST APIs from
 * RestApiDispenser. Each request arrives as an Otto event on a @Subscribe method, which enqueues a
 * ParroCallback; that callback posts a matching response event, with data or a RetrofitError, on
 * BusProvider's bus. Results are kept in two maps: RSVP identities per calendar item and sorted
 * guardian lists per group. The per-group guardians and the selected chat members are also pushed
 * to lazily created LiveData objects. The class is a singleton: init must run before getInstance,
 * and reset drops the instance so init can run again.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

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
import nl.brabezo.geon.parrocomlib.RChildGuardianPrimerComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RsvpIdentityPrimerComparator;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRsvpDetailsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRsvpDetailsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChildGuardianEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.CalendarApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChildGuardianApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupChildApi;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Repository that caches all ChildGuardian in memory.
 */
public class ChildGuardianRepo extends AbstractBatchRepo<RChildGuardianPrimer, LoadChildGuardianEvent, LoadMoreChildGuardianEvent, LoadChildGuardianResponseEvent> {

    /**
     * Sorted RSVP identities per calendar item. They are written only when getRsvpDetails succeeds
     * and read by getRsvpDetailsForCalendarItem, so lookups depend on RCalendarItemEvent's equals
     * and hashCode.
     */
    private Map<RCalendarItemEvent, ArrayList<RIdentityPrimer>> rsvpIdentities = new HashMap<>();

    /**
     * Sorted guardian list per group. Once a group key is present, getChildGuardiansForGroup
     * answers from this map without a network call, until onResetLocalCache clears it.
     */
    private Map<RGroupPrimer, List<RChildGuardianPrimer>> childGuardians = new HashMap<>();

    /**
     * Created only by getGuardiansLiveData. While it is null, fetched guardian lists reach
     * subscribers only through the bus.
     */
    private MutableLiveData<List<RChildGuardianPrimer>> mutableLiveGuardianPrimers;

    /**
     * The current chat selection. setSelectedChatMembers replaces its contents in place, so this
     * same list object is the value the LiveData holds.
     */
    private List<RIdentityPrimer> selectedChatMembers = new ArrayList<>();
    private MutableLiveData<List<RIdentityPrimer>> selectedChatMembersLiveData;
    /**
     * Only ever appended to by addInitialSelectedChatMembers, and onResetLocalCache leaves it as
     * it is.
     */
    private List<RIdentityPrimer> initialSelectedChatMembers = new ArrayList<>();

    /**
     * The single instance: set by init, returned by getInstance and nulled by reset.
     */
    private static ChildGuardianRepo childGuardianRepo;

    /**
     * Private, so instances come only from init.
     */
    private ChildGuardianRepo(Context context) {
        super(context);
    }

    /**
     * Throws AssertionError, an Error rather than an Exception, before init or after reset. Unlike
     * init and reset, it is not synchronized.
     */
    public static ChildGuardianRepo getInstance() {
        if (childGuardianRepo == null) {
            throw new AssertionError("You have to call init first");
        }

        return childGuardianRepo;
    }

    /**
     * Synchronized on the class, so two concurrent calls cannot both create an instance. A second
     * call without a reset in between throws.
     */
    public static synchronized ChildGuardianRepo init(ParroApplication context) {
        if (childGuardianRepo != null) {
            throw new AssertionError("You already initialized me");
        }

        childGuardianRepo = new ChildGuardianRepo(context);
        return childGuardianRepo;
    }

    /**
     * Only nulls the static reference, so the next init builds a new instance with empty caches.
     */
    public static synchronized void reset() {
        if (childGuardianRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }

        childGuardianRepo = null;
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    @Override
    protected void sortItems(List<RChildGuardianPrimer> list) {
        Collections.sort(list, new RChildGuardianPrimerComparator());
    }

    @Override
    protected void retrieve(LoadChildGuardianEvent request, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RChildGuardianPrimer>> callBack) {
        RestApiDispenser.getRestApi(ChildGuardianApi.class).retrieve(range, parameters).enqueue(callBack);
    }

    @Override
    protected void retrieveMore(LoadMoreChildGuardianEvent request, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RChildGuardianPrimer>> callBack) {
        RestApiDispenser.getRestApi(ChildGuardianApi.class).retrieve(range, parameters).enqueue(callBack);
    }

    @Override
    protected LoadChildGuardianResponseEvent newResponseEvent(List<RChildGuardianPrimer> items, ResponseRange responseRange) {
        return new LoadChildGuardianResponseEvent(items, responseRange);
    }

    @Override
    protected LoadChildGuardianResponseEvent newResponseEvent(RetrofitError error) {
        return new LoadChildGuardianResponseEvent(error);
    }

    /**
     * Otto picks subscriber methods by their parameter type, so these overrides bind the concrete
     * event types to the generic base logic.
     */
    @Subscribe
    public void loadItems(LoadChildGuardianEvent request) {
        super.loadItems(request);
    }

    @Subscribe
    public void loadMoreItems(LoadMoreChildGuardianEvent request) {
        super.loadMoreItems(request);
    }

    /**
     * Used to delete a newly created group link between a group and a guardian.
     *
     * @param deleteGroupGuardianEvent Reference to the event which contains the needed fields to perform the changes
     */
    @Subscribe
    public void deleteGroupGardianLink(DeleteGroupGuardianEvent deleteGroupGuardianEvent) {
        // Both outcomes post a DeleteGroupGuardianResponseEvent, the failure case carrying the
        // error, so each enqueued delete gets one reply.
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new DeleteGroupGuardianResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteGroupGuardianResponseEvent(error));
            }
        };

        Call<Void> call = null;

        GroupChildApi groupApi = RestApiDispenser.getRestApi(GroupChildApi.class);

        // The link id comes from the primer's koppeling when a primer is present; otherwise the
        // event's raw id is used. The group id always comes from getGroupPrimer.
        if (deleteGroupGuardianEvent.getGroupGuardianPrimer() != null) {
            call = groupApi.deleteGroupGuardianLink(
                    deleteGroupGuardianEvent.getGroupPrimer().self().getId(),
                    deleteGroupGuardianEvent.getGroupGuardianPrimer().koppeling().getId());

        } else if (deleteGroupGuardianEvent.getId() != null) {
            call = groupApi.deleteGroupGuardianLink(
                    deleteGroupGuardianEvent.getGroupPrimer().self().getId(),
                    deleteGroupGuardianEvent.getId());
        }

        call.enqueue(callback);
    }

    /**
     * Used to retrieve the identities who reacted to the calendar item.
     */
    @Subscribe
    public void getRsvpDetails(GetRsvpDetailsEvent rsvpDetailsEvent) {
        // Unlike the per-group guardians, RSVP details are fetched from the network on every
        // request; the cache is only written, never checked first.
        ParroCallback<LinkableWrapper<RIdentityPrimer>> callback = new ParroCallback<LinkableWrapper<RIdentityPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RIdentityPrimer>> call, Response<LinkableWrapper<RIdentityPrimer>> response) {
                // Copies the response items into a new ArrayList, which is then sorted and stored.
                ArrayList<RIdentityPrimer> items = new ArrayList<>(response.body().getItems());
                Collections.sort(items, new RsvpIdentityPrimerComparator());
                // The cache is written before posting, so a subscriber that calls
                // getRsvpDetailsForCalendarItem on the response already sees the new list. A
                // repeated request overwrites the earlier entry.
                rsvpIdentities.put(rsvpDetailsEvent.getCalendarItemEvent(), items);
                BusProvider.getInstance().post(new GetRsvpDetailsResponseEvent<>(items));

            }

            @Override
            public void onFailed(Call<LinkableWrapper<RIdentityPrimer>> call, RetrofitError error) {
                // A failure leaves any list cached earlier for that calendar item in place.
                BusProvider.getInstance().post(new GetRsvpDetailsResponseEvent(error));
            }
        };

        RestApiDispenser
                .getRestApi(CalendarApi.class)
                .getDetails(rsvpDetailsEvent.getCalendarItemEvent().getCalendarItem().self().getId())
                .enqueue(callback);
    }

    /**
     * @return Returns the RsvpIdentities for a specific calendar item.
     */
    public ArrayList<? extends RIdentityPrimer> getRsvpDetailsForCalendarItem(RCalendarItemEvent calendarItemEventIdentifier) {
        // Returns null for a calendar item that has had no successful fetch, or after a cache
        // reset.
        return rsvpIdentities.get(calendarItemEventIdentifier);
    }

    @Override
    protected void onResetLocalCache() {
        // Clears the base cache first, then the local maps and the selection.
        // initialSelectedChatMembers and the values already held by the LiveData objects are kept.
        super.onResetLocalCache();
        rsvpIdentities.clear();
        childGuardians.clear();
        selectedChatMembers.clear();
    }

    /*----------------------------
       ChildGuardiansForGroup
     --------------------------*/
    @Subscribe
    public void getChildGuardiansForGroup(GetChildGuardiansForGroupEvent getChildGuardiansForGroupEvent) {
        // Return local data if present for this group
        if (childGuardians.containsKey(getChildGuardiansForGroupEvent.getGroupPrimer())) {
            // The cached answer is posted synchronously on the caller's thread and does not touch
            // mutableLiveGuardianPrimers.
            BusProvider.getInstance().post(new GetChildGuardiansForGroupResponseEvent(
                    getChildGuardiansForGroupEvent.getGroupPrimer(),
                    childGuardians.get(getChildGuardiansForGroupEvent.getGroupPrimer()),
                    getChildGuardiansForGroupEvent.getPosition()));
            return;
        }

        ParroCallback<LinkableWrapper<RChildGuardianPrimer>> callback = new ParroCallback<LinkableWrapper<RChildGuardianPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RChildGuardianPrimer>> call, Response<LinkableWrapper<RChildGuardianPrimer>> response) {
                // Sorts the response's own list in place and stores that same list object in the
                // cache.
                List<RChildGuardianPrimer> childGuardianPrimers = response.body().getItems();
                Collections.sort(childGuardianPrimers, new RChildGuardianPrimerComparator());
                // Store data locally
                childGuardians.put(getChildGuardiansForGroupEvent.getGroupPrimer(), childGuardianPrimers);

                // LiveData.setValue is the main-thread setter, so this relies on the callback
                // being delivered on the main thread.
                if (mutableLiveGuardianPrimers != null)
                    mutableLiveGuardianPrimers.setValue(childGuardians.get(getChildGuardiansForGroupEvent.getGroupPrimer()));

                BusProvider.getInstance().post(new GetChildGuardiansForGroupResponseEvent(
                        getChildGuardiansForGroupEvent.getGroupPrimer(),
                        childGuardianPrimers,
                        getChildGuardiansForGroupEvent.getPosition()));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RChildGuardianPrimer>> call, RetrofitError error) {
                // Nothing is cached on failure, so the next request for this group goes to the
                // network again. The position is not carried in the error event.
                BusProvider.getInstance().post(new GetChildGuardiansForGroupResponseEvent(
                        getChildGuardiansForGroupEvent.getGroupPrimer(), error));
            }
        };

        RestApiDispenser
                .getRestApi(ChildGuardianApi.class)
                .getChildGuardiansForGroup(getChildGuardiansForGroupEvent.getGroupPrimer().self().getId())
                .enqueue(callback);
    }

    /*---------------------------------
       LoadGuardianForChildEvent
     ----------------------------------*/
    @Subscribe
    public void getGuardiansForChild(LoadGuardianForChildEvent loadGuardianForChildEvent) {
        // The guardians-and-teachers result for a child is passed to the bus as received, with no
        // caching.
        ParroCallback<RChildGuardiansTeachers> parroCallback = new ParroCallback<RChildGuardiansTeachers>() {
            @Override
            protected void onSuccess(Call<RChildGuardiansTeachers> call, Response<RChildGuardiansTeachers> response) {
                BusProvider.getInstance().post(new LoadGuardianForChildResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RChildGuardiansTeachers> call, RetrofitError error) {
                BusProvider.getInstance().post(new LoadGuardianForChildResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(ChildGuardianApi.class)
                .getGuardianTeachersForChild(loadGuardianForChildEvent.getChildIdentity().self().getId())
                .enqueue(parroCallback);
    }

    /**
     * Created on first call; every caller after that gets the same instance.
     */
    public MutableLiveData<List<RChildGuardianPrimer>> getGuardiansLiveData() {
        if (mutableLiveGuardianPrimers == null) {
            mutableLiveGuardianPrimers = new MutableLiveData<>();
        }
        return mutableLiveGuardianPrimers;
    }

    /**
     * When the group is cached and the LiveData exists, the cached list is pushed directly.
     * Otherwise a request with position 0 is raised. For example, if the group is cached but no
     * LiveData exists yet, getChildGuardiansForGroup posts the cached list on the bus and the
     * LiveData stays untouched.
     */
    public void fetchGuardiansForGroup(RGroupPrimer group) {
        if (childGuardians != null && childGuardians.containsKey(group) && mutableLiveGuardianPrimers != null) {
            mutableLiveGuardianPrimers.setValue(childGuardians.get(group));
        } else {
            getChildGuardiansForGroup(new GetChildGuardiansForGroupEvent(group, 0));
        }
    }

    /**
     * Created lazily; setSelectedChatMembers calls this, so the LiveData exists after the first
     * selection.
     */
    public MutableLiveData<List<RIdentityPrimer>> getSelectedChatMembersLiveDate() {
        if (selectedChatMembersLiveData == null) {
            selectedChatMembersLiveData = new MutableLiveData<>();
        }
        return selectedChatMembersLiveData;
    }

    /**
     * Copies the given members into the repo's own list and publishes that list, so the LiveData
     * holds the repo's object, not the caller's.
     */
    public void setSelectedChatMembers(List<RIdentityPrimer> selectedChatMembers) {
        this.selectedChatMembers.clear();
        this.selectedChatMembers.addAll(selectedChatMembers);
        getSelectedChatMembersLiveDate().setValue(this.selectedChatMembers);
    }

    /**
     * Re-emits the current selection to observers. The LiveData must already exist, through
     * getSelectedChatMembersLiveDate or setSelectedChatMembers.
     */
    public void fetchSelectedChatMembers() {
        if (selectedChatMembers != null) {
            selectedChatMembersLiveData.setValue(selectedChatMembers);
        }
    }

    /**
     * Appends without checking for duplicates, so calling it twice with the same list stores every
     * member twice.
     */
    public void addInitialSelectedChatMembers(List<RIdentityPrimer> list) {
        initialSelectedChatMembers.addAll(list);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change the repo's state.
     */
    public List<RIdentityPrimer> getInitialSelectedChatMembers() {
        return initialSelectedChatMembers;
    }
}
