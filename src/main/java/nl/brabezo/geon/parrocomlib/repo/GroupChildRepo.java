/*
 * Keeps the state for a school group's children, its guardians and invitations, and its teachers,
 * and serves it through the event bus as a single shared instance. Each subscribed handler sends a
 * Retrofit request and answers through the bus with a response event that holds either the result
 * or the error. The exception is teacher loading: a successful result goes to a cached list and a
 * LiveData instead of the bus. Group children load through the batch base class. The group of the
 * latest request is kept, so that getItems can tell whether the cached children belong to the
 * group being asked for. init must run before getInstance, and reset clears the instance so that
 * init can run again.
 */
package nl.brabezo.geon.parrocomlib.repo;

import androidx.lifecycle.MutableLiveData;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.TeacherIdentityComparator;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGroupChildGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGroupChildGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGroupsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGroupsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetTeachersForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetTeachersForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadBulkInviteesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadBulkInviteesResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreGroupChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostBulkInviteesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostBulkInviteesResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostInviteParnasSysGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostInviteParnasSysGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupChildApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.PrivacyApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.TeacherApi;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Plugs group-child loading into the batch base class by supplying the REST request, the sort
 * order, the query parameters and the response-event factories.
 */
public class GroupChildRepo extends
        AbstractBatchRepo<RGroupChildPrimer, LoadGroupChildEvent, LoadMoreGroupChildEvent, LoadGroupChildResponseEvent> {

    /**
     * Set only by init and cleared by reset; getInstance throws AssertionError while it is null.
     */
    private static GroupChildRepo groupChildRepo;

    private List<RGroupChildPrimer> items;

    /**
     * The group of the most recent retrieve call. getItems returns cached children only for this
     * group.
     */
    private RGroupPrimer domainContext;

    /**
     * Keyed by group; each value maps a child to the guardians chosen for invitation for that
     * group.
     */
    private Map<RGroupPrimer, Map<RGroupChildPrimer, List<RParnasSysGuardian>>> inviteeMap = new HashMap<>();

    /**
     * Teacher cache: empty at start, replaced by each successful response, and emptied in place by
     * onResetRepo.
     */
    private List<RTeacherPrimer> teacherList = new ArrayList<>();

    /**
     * Created on first use by getCurrentLiveTeachers and kept from then on.
     */
    private MutableLiveData<List<RTeacherPrimer>> mutableLiveTeachers;

    /**
     * Constructor of the GroupChildRepo.
     *
     * @param application The application context.
     */
    private GroupChildRepo(final ParroApplication application) {
        super(application);
    }

    /**
     * Not synchronized, unlike init and reset; it only reads the field and fails fast if init has
     * not run.
     */
    public static GroupChildRepo getInstance() {
        if (groupChildRepo == null) {
            throw new AssertionError("You have to call init first");
        }

        return groupChildRepo;
    }

    /**
     * A second call without reset throws, so only one repo exists at a time.
     */
    public static synchronized GroupChildRepo init(final ParroApplication application) {
        if (groupChildRepo != null) {
            throw new AssertionError("You already initialized me");
        }

        groupChildRepo = new GroupChildRepo(application);
        return groupChildRepo;
    }

    /**
     * After this call, getInstance throws until init is called again.
     */
    public static synchronized void reset() {
        if (groupChildRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        groupChildRepo = null;
    }

    /**
     * rGroupPrimer must be non-null. When the group differs from the last retrieved one, the
     * cached list is emptied and a new empty list is returned. Example: after loading group A,
     * getItems(B) clears A's children too, so getItems(A) then returns an empty list until A is
     * loaded again.
     */
    public List<RGroupChildPrimer> getItems(final RGroupPrimer rGroupPrimer) {

        if (rGroupPrimer.equals(this.domainContext)) {
            return this.getCurrentItems();
        } else {
            if (this.getCurrentItems() != null) {
                this.getCurrentItems().clear();
            }
        }
        return new ArrayList<>();
    }

    @Override
    protected void sortItems(final List<RGroupChildPrimer> newItems) {
        // Orders by name, ignoring case, so "anna" sorts before "Bram" even though uppercase
        // letters come first in plain string order.
        Collections.sort(newItems, new Comparator<RGroupChildPrimer>() {
            public int compare(final RGroupChildPrimer rGroupChildPrimer,
                               final RGroupChildPrimer t1) {
                return rGroupChildPrimer.getName().compareToIgnoreCase(t1.getName());
            }
        });
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        // A new map for each request, so the filter parameters that retrieve adds never carry over
        // into later requests.
        return new HashMap<>();
    }

    /**
     * The annotation here registers this method for LoadGroupChildEvent; the loading work itself
     * is done by the base class.
     */
    @Override
    @Subscribe
    public void loadItems(final LoadGroupChildEvent event) {
        super.loadItems(event);
    }

    @Override
    protected void retrieve(final LoadGroupChildEvent event, final RequestRange range, final HashMap<String, String> parameterMap,
                            final ParroCallback<LinkableWrapper<RGroupChildPrimer>> callback) {
        // Recorded before the request is sent, so getItems already matches the new group while the
        // response is still pending.
        domainContext = event.getGroupPrimer();
        GroupChildApi api = RestApiDispenser.getRestApi(GroupChildApi.class);

        // Filters to children whose guardians are not connected and asks for email suggestions;
        // without this flag the parameter map is sent empty.
        if (event.isUnconnectedParents()) {
            parameterMap.put("connectedGuardians", "FALSE");
            parameterMap.put("additional", "emailsuggestions");
        }

        // The group id comes from the group's self link, and the result arrives asynchronously
        // through the base class's callback.
        api.retrieve(event.getGroupPrimer().self().getId(), parameterMap).enqueue(callback);

    }

    /**
     * No request is made and the callback is never completed, so no response event follows a
     * LoadMoreGroupChildEvent.
     */
    @Override
    protected void retrieveMore(final LoadMoreGroupChildEvent event, final RequestRange range,
                                final HashMap<String, String> parameterMap, final ParroCallback<LinkableWrapper<RGroupChildPrimer>> callback) {
        // Loading more group children is not supported.
    }

    @Override
    protected LoadGroupChildResponseEvent newResponseEvent(final List<RGroupChildPrimer> items, final ResponseRange response) {
        return new LoadGroupChildResponseEvent(items, response);
    }

    @Override
    protected LoadGroupChildResponseEvent newResponseEvent(final RetrofitError retrofitError) {
        return new LoadGroupChildResponseEvent(retrofitError);
    }

    /**
     * Sends the chosen guardians for the group. A success posts a response event with no payload,
     * because the body is not read; a failure posts one that carries the error.
     */
    @Subscribe
    public void onPostBulkInvitees(final PostBulkInviteesEvent event) {
        ParroCallback<LinkableWrapper> callback = new ParroCallback<LinkableWrapper>() {

            @Override
            protected void onSuccess(final Call<LinkableWrapper> call,
                                     final Response<LinkableWrapper> response) {
                BusProvider.getInstance().post(new PostBulkInviteesResponseEvent());
            }

            @Override
            protected void onFailed(final Call<LinkableWrapper> call, final RetrofitError error) {
                BusProvider.getInstance().post(new PostBulkInviteesResponseEvent(error));
            }
        };

        GroupChildApi api = RestApiDispenser.getRestApi(GroupChildApi.class);
        api.bulkInvite(event.getGroupId(), event.getInvitableGuardians()).enqueue(callback);
    }

    /**
     * Fetches the guardians that can be invited for the group and posts the response body
     * unchanged.
     */
    @Subscribe
    public void onLoadBulkInvitees(final LoadBulkInviteesEvent event) {
        GroupChildApi api = RestApiDispenser.getRestApi(GroupChildApi.class);
        ParroCallback<RInvitableGuardians> callback = new ParroCallback<RInvitableGuardians>() {
            @Override
            protected void onSuccess(final Call<RInvitableGuardians> call,
                                     final Response<RInvitableGuardians> response) {
                BusProvider.getInstance().post(new LoadBulkInviteesResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(final Call<RInvitableGuardians> call,
                                    final RetrofitError error) {
                BusProvider.getInstance().post(new LoadBulkInviteesResponseEvent(error));
            }
        };
        api.getInvitableGuardians(event.getGroupPrimer().self().getId()).enqueue(callback);
    }

    /**
     * Replaces any map already stored for the same group; the caller's map is stored as given.
     */
    public void setInviteeMap(final RGroupPrimer context,
                              final Map<RGroupChildPrimer, List<RParnasSysGuardian>> inviteeMap) {
        this.inviteeMap.put(context, inviteeMap);
    }

    /**
     * Returns null for a group that was never set.
     */
    public Map<RGroupChildPrimer, List<RParnasSysGuardian>> getInviteeMap(final RGroupPrimer context) {
        return this.inviteeMap.get(context);
    }

    @Subscribe
    public void getPrivacyForGroups(GetPrivacySettingsForGroupsEvent event) {
        PrivacyApi api = RestApiDispenser.getRestApi(PrivacyApi.class);
        ParroCallback<LinkableWrapper<RPrivacySetting>> callback = new ParroCallback<LinkableWrapper<RPrivacySetting>>() {

            @Override
            protected void onSuccess(Call<LinkableWrapper<RPrivacySetting>> call, Response<LinkableWrapper<RPrivacySetting>> response) {
                BusProvider.getInstance().post(new GetPrivacySettingsForGroupsResponseEvent(response.body().getItems()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RPrivacySetting>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetPrivacySettingsForGroupsResponseEvent(error));
            }
        };

        // Only group recipients add an id; other recipient types are skipped, so the list can be
        // empty.
        List<Long> groups = new ArrayList<>();
        for(REventRecipient recipient : event.getEventRecipients()){
            if(recipient instanceof RGroupRecipient){
                groups.add(((RGroupRecipient) recipient).getGroup().self().getId());
            }
        }
        // The token from Constants goes with the group ids on the privacy request.
        api.getForGroups(groups, Constants.getParnassysToken()).enqueue(callback);

    }

    @Subscribe
    public void getPrivacyForGuardians(GetPrivacySettingsForGuardiansEvent event) {
        PrivacyApi api = RestApiDispenser.getRestApi(PrivacyApi.class);
        ParroCallback<LinkableWrapper<RPrivacySetting>> callback = new ParroCallback<LinkableWrapper<RPrivacySetting>>() {

            @Override
            protected void onSuccess(Call<LinkableWrapper<RPrivacySetting>> call, Response<LinkableWrapper<RPrivacySetting>> response) {
                BusProvider.getInstance().post(new GetPrivacySettingsForGuardiansResponseEvent(response.body().getItems()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RPrivacySetting>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetPrivacySettingsForGuardiansResponseEvent(error));
            }
        };
        // Guardian privacy settings are looked up by chat room id, not by group.
        api.getForGuardians(event.getChatRoomId(), Constants.getParnassysToken()).enqueue(callback);
    }

    /**
     * The event's contents are not used for the request. A success updates the cache and the
     * LiveData and posts no bus event, while a failure does post GetTeachersForGroupResponseEvent,
     * so listeners need both channels.
     */
    @Subscribe
    public void getTeachersForGroup(GetTeachersForGroupEvent event) {

        ParroCallback<LinkableWrapper<RTeacherPrimer>> callback = new ParroCallback<LinkableWrapper<RTeacherPrimer>>() {

            @Override
            public void onSuccess(final Call<LinkableWrapper<RTeacherPrimer>> call,
                                  final Response<LinkableWrapper<RTeacherPrimer>> response) {
                // The response list becomes the cache and is sorted in place. LiveData.setValue
                // must be called on the main thread, so this relies on the callback being
                // delivered there.
                teacherList = response.body().getItems();
                Collections.sort(teacherList, new TeacherIdentityComparator());
                getCurrentLiveTeachers().setValue(teacherList);
            }

            @Override
            public void onFailed(final Call<LinkableWrapper<RTeacherPrimer>> call,
                                 final RetrofitError error) {
                BusProvider.getInstance().post(new GetTeachersForGroupResponseEvent(error));
            }
        };

        TeacherApi api = RestApiDispenser.getRestApi(TeacherApi.class);
        // Asks only for the first page, starting at zero with the configured initial load size.
        RequestRange range = new RequestRange(0L, Constants.getInitialLoadSize());
        api.retrieve(range, createParameterMap()).enqueue(callback);

    }

    public MutableLiveData<List<RTeacherPrimer>> getCurrentLiveTeachers() {
        if (mutableLiveTeachers == null) {
            mutableLiveTeachers = new MutableLiveData<>();
        }
        return mutableLiveTeachers;
    }

    /**
     * Calls the handler directly rather than through the bus. An empty cache, as after a reset,
     * starts a request; otherwise the cached list is pushed to observers again with no request.
     */
    public void fetchTeachers() {
        if (teacherList == null || teacherList.isEmpty()) {
            getTeachersForGroup(new GetTeachersForGroupEvent(null));
        } else {
            getCurrentLiveTeachers().setValue(teacherList);
        }
    }

    @Subscribe
    public void onResetRepo(ResetLocalCacheEvent event) {
        // Clears the list in place. The LiveData may hold this same list object, so its observers
        // are then sent that same, now empty, list.
        if (teacherList != null) {
            teacherList.clear();
        }
        if (mutableLiveTeachers != null) {
            mutableLiveTeachers.setValue(teacherList);
        }
    }

    @Subscribe
    public void getGroupChildGuardians(GetGroupChildGuardiansEvent event) {
        ParroCallback<RGroupChildGuardians> callback = new ParroCallback<RGroupChildGuardians>() {

            @Override
            protected void onSuccess(final Call<RGroupChildGuardians> call,
                                     final Response<RGroupChildGuardians> response) {
                BusProvider.getInstance().post(new GetGroupChildGuardiansResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(final Call<RGroupChildGuardians> call,
                                    final RetrofitError error) {
                BusProvider.getInstance().post(new GetGroupChildGuardiansResponseEvent(error));
            }
        };
        GroupChildApi api = RestApiDispenser.getRestApi(GroupChildApi.class);
        api.getGroupChildGuardians(event.getGroupId(), event.getGroupChildId()).enqueue(callback);
    }

    @Subscribe
    public void inviteParnasSysGuardian(
            final PostInviteParnasSysGuardianEvent inviteParnasSysGuardianEvent) {

        // The response body is Void, so on success the event repeats the guardian from the request
        // for listeners to match against.
        ParroCallback<Void> callback = new ParroCallback<Void>() {

            @Override
            protected void onSuccess(final Call<Void> call, final Response<Void> response) {
                BusProvider.getInstance().post(
                        new PostInviteParnasSysGuardianResponseEvent(
                                inviteParnasSysGuardianEvent.getParnassysGuardian()));
            }

            @Override
            protected void onFailed(final Call<Void> call, final RetrofitError error) {
                BusProvider.getInstance().post(new PostInviteParnasSysGuardianResponseEvent(error));
            }
        };
        GroupChildApi api = RestApiDispenser.getRestApi(GroupChildApi.class);
        // The guardian id comes from the guardian's self link, next to the group and child ids.
        api.inviteParnassysGuardian(inviteParnasSysGuardianEvent.getGroupId(),
                inviteParnasSysGuardianEvent.getGroupChildId(),
                inviteParnasSysGuardianEvent.getParnassysGuardian().self().getId()).enqueue(callback);
    }

}
