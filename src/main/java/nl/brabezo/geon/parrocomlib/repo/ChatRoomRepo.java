/*
 * Keeps the app's list of chat rooms and handles chat-room requests that arrive on the Otto event
 * bus. Each request goes to the REST chat-room API through Retrofit, and the result comes back as
 * a response event or a LiveData update. Paged loading of the room list runs through the batch
 * base class, which calls back into retrieve, mergeItems and sortItems; creating a room also
 * merges into and re-sorts that shared list. Other handlers change settings, read markers, member
 * suggestions and organisation or teacher lookups, mostly without touching the list. One instance
 * exists between init and reset, and results of existing-room lookups are cached by ordered member
 * ids for later synchronous reads.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RChatRoomPrimerComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatroomChangedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CheckRepliesEnabledEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CheckRepliesEnabledResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAvailableTeachersForChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAvailableTeachersForChatResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatMemberSuggestionsForChatroomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatMemberSuggestionsForChatroomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatroomMessagesReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatroomMessagesReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomMessagesReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChatRoomApi;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatRoomRepo extends AbstractBatchRepo<RChatRoomPrimer, LoadChatRoomEvent, LoadMoreChatRoomEvent, LoadChatRoomResponseEvent> {

    /**
     * The single instance. It is set only by init and cleared only by reset.
     */
    private static ChatRoomRepo chatRoomRepo;

    /**
     * Cached existing-room lookups, keyed by Arrays.hashCode of the ordered member ids sent with
     * the request. It is filled only on a successful lookup response.
     */
    private Map<Integer, RExistingChatRooms> existingChatroomsForIdentities = new HashMap<>();

    /**
     * Copies of the member id lists behind each key in the map above. They let a read confirm that
     * a hash match really is the same id list and not a collision.
     */
    private Map<Integer, List<Long>> existingChatroomsMemberIds = new HashMap<>();

    /**
     * Cleared on a local cache reset.
     */
    private List<RTeacher> availableTeachers = new ArrayList<>();

    /**
     * Created lazily by its getter and dropped on a local cache reset. It receives teacher lists
     * instead of a bus event.
     */
    private MutableLiveData<List<RTeacher>> availableTeacherLiveData;

    /**
     * Created lazily by its getter and receives organisation lists. A local cache reset does not
     * drop it.
     */
    private MutableLiveData<List<ROrganisationPrimer>> organisationLiveData;

    /**
     * Private, so the only way to construct the repo is through init.
     */
    private ChatRoomRepo(Context context) {
        super(context);
    }

    /**
     * Fails with an AssertionError until init has run, and again after reset until init runs once
     * more.
     */
    public static ChatRoomRepo getInstance() {
        if (chatRoomRepo == null) {
            throw new AssertionError("You have to call init first");
        }

        return chatRoomRepo;
    }

    /**
     * Synchronized with reset so that two threads cannot both create an instance. A second init
     * without a reset in between throws.
     */
    public synchronized static ChatRoomRepo init(ParroApplication context) {
        if (chatRoomRepo != null) {
            throw new AssertionError("You already initialized me");
        }

        chatRoomRepo = new ChatRoomRepo(context);

        return chatRoomRepo;
    }

    /**
     * Only clears the static reference; callers that still hold the old instance keep using it.
     * Resetting twice in a row throws.
     */
    public synchronized static void reset() {
        if(chatRoomRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        chatRoomRepo = null;
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    @Override
    protected void sortItems(List<RChatRoomPrimer> items) {
        // Orders the list with RChatRoomPrimerComparator. Callers re-sort after merging, because
        // the merge itself is not relied on for order.
        Collections.sort(items, new RChatRoomPrimerComparator());
    }

    @Override
    protected void mergeItems(List<RChatRoomPrimer> items, boolean onlyreplace) {
        // The base merge runs first. After it, each incoming room that the server reports as
        // archived is removed from the current items, so archiving a room drops it from the list
        // instead of leaving it there. Finding the stored copy depends on the room type's
        // equality.
        super.mergeItems(items, onlyreplace);

        //iterate over all items. If we find an archived item then remove it.
        for(RChatRoomPrimer rChatRoomPrimer : items) {
            if(rChatRoomPrimer.isArchived()) {
                getCurrentItems().remove(rChatRoomPrimer);
            }
        }
    }

    @Override
    protected void retrieve(LoadChatRoomEvent event, RequestRange range, HashMap<String, String> parameterMap, ParroCallback<LinkableWrapper<RChatRoomPrimer>> callback) {
        // Called by the base class for a first page. Adding additional=unreadcount asks the server
        // to include unread counts with each room.
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        parameterMap.put("additional", "unreadcount");
        chatRoomApi.retrieve(range, parameterMap).enqueue(callback);
    }

    @Override
    protected void retrieveMore(LoadMoreChatRoomEvent event, RequestRange range, HashMap<String, String> parameterMap, ParroCallback<LinkableWrapper<RChatRoomPrimer>> lParroCallback) {
        // Same endpoint and parameter as retrieve; only the range, which the base class supplies,
        // differs for a follow-up page.
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        parameterMap.put("additional", "unreadcount");
        chatRoomApi.retrieve(range, parameterMap).enqueue(lParroCallback);
    }

    @Override
    protected LoadChatRoomResponseEvent newResponseEvent(List<RChatRoomPrimer> items, ResponseRange responseRange) {
        return new LoadChatRoomResponseEvent(items, responseRange);
    }

    @Override
    protected LoadChatRoomResponseEvent newResponseEvent(RetrofitError error) {
        return new LoadChatRoomResponseEvent(error);
    }

    @Override
    @Subscribe
    public void loadItems(LoadChatRoomEvent event) {
        super.loadItems(event);
    }

    @Override
    @Subscribe
    public void loadMoreItems(LoadMoreChatRoomEvent event) {
        super.loadMoreItems(event);
    }

    @Subscribe
    public void postChatRoom(PostChatRoomEvent event) {
        ParroCallback<LinkableWrapper<RChatRoomPrimer>> callback = new ParroCallback<LinkableWrapper<RChatRoomPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RChatRoomPrimer>> call, Response<LinkableWrapper<RChatRoomPrimer>> response) {
                // The returned room is merged into the shared list and the list is re-sorted
                // before subscribers hear about it, so a screen refreshing on the response event
                // already sees the new room in place.
                mergeItems(response.body().getItems());
                sortItems(getCurrentItems());

                // The first returned item is treated as the created room, so the server must echo
                // at least one room in the body.
                getBus().post(new PostChatRoomResponseEvent(response.body().getItems().get(0)));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RChatRoomPrimer>> call, RetrofitError error) {
                getBus().post(new PostChatRoomResponseEvent(error));
            }
        };

        postChatRoom(callback, event.getChatRoom());
    }

    @Subscribe
    public void postCalendarChatRoom(PostCalendarChatRoomEvent event) {
        ParroCallback<LinkableWrapper<RChatRoomPrimer>> callback = new ParroCallback<LinkableWrapper<RChatRoomPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RChatRoomPrimer>> call, Response<LinkableWrapper<RChatRoomPrimer>> response) {
                mergeItems(response.body().getItems());
                sortItems(getCurrentItems());

                getBus().post(new PostCalendarChatRoomResponseEvent(response.body().getItems().get(0)));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RChatRoomPrimer>> call, RetrofitError error) {
                getBus().post(new PostCalendarChatRoomResponseEvent(error));
            }
        };

        postChatRoom(callback, event.getChatRoom());
    }

    /**
     * An explicit type on the room is kept. Without one, a room with exactly one member becomes
     * SINGLE and any other count becomes GROUP; for example, members [A] give SINGLE, while [A, B,
     * C] or an empty list give GROUP.
     */
    private RChatRoomType determineChatRoomType(RChatRoomPrimer chatRoomPrimer) {
        RChatRoomType chatRoomType;
        if (chatRoomPrimer.getType() == null) {
            if (chatRoomPrimer.getMembers().size() == 1) {
                chatRoomType = RChatRoomType.SINGLE;
            } else {
                chatRoomType = RChatRoomType.GROUP;
            }
        } else {
            chatRoomType = chatRoomPrimer.getType();
        }
        return chatRoomType;
    }

    private void postChatRoom(Callback<LinkableWrapper<RChatRoomPrimer>> callback, RChatRoomPrimer chatRoom) {
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        // Writes the decided type back onto the caller's room object before sending it, so the
        // object the event carries changes as well.
        chatRoom.setType(determineChatRoomType(chatRoom));
        chatRoomApi.post(new LinkableWrapper<>(chatRoom)).enqueue(callback);
    }

    @Subscribe
    public void changeChatRoomSetting(PutChatroomSettingsEvent chatroomSettingsEvent) {
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        ParroCallback<RChatRoomSettings> callbackSetting = new ParroCallback<RChatRoomSettings>() {

            @Override
            public void onSuccess(Call<RChatRoomSettings> call, Response<RChatRoomSettings> response) {
                // The raw response is posted before the local room is updated, so subscribers to
                // the response event still see the old values on the room object.
                BusProvider.getInstance().post(new PutChatroomSettingsResponseEvent(response.body()));

                //Apply every setting that was posted to the local chat room and announce the change.
                if (chatroomSettingsEvent.getChatRoomSettings().getArchived() != null) {
                    chatroomSettingsEvent.getChatRoomPrimer().setArchived(chatroomSettingsEvent.getChatRoomSettings().getArchived());
                    BusProvider.getInstance().post(new ChatroomChangedEvent(chatroomSettingsEvent.getChatRoomPrimer()));
                }

                if (chatroomSettingsEvent.getChatRoomSettings().getMuted() != null) {
                    chatroomSettingsEvent.getChatRoomPrimer().setMuted(chatroomSettingsEvent.getChatRoomSettings().getMuted());
                    BusProvider.getInstance().post(new ChatroomChangedEvent(chatroomSettingsEvent.getChatRoomPrimer()));
                }

                if (chatroomSettingsEvent.getChatRoomSettings().getRepliesEnabled() != null) {
                    chatroomSettingsEvent.getChatRoomPrimer().setRepliesEnabled(chatroomSettingsEvent.getChatRoomSettings().getRepliesEnabled());
                    BusProvider.getInstance().post(new ChatroomChangedEvent(chatroomSettingsEvent.getChatRoomPrimer()));
                }
            }

            @Override
            public void onFailed(Call<RChatRoomSettings> call, RetrofitError error) {
                BusProvider.getInstance().post(new PutChatroomSettingsResponseEvent(error));
            }
        };

        chatRoomApi.setSettings(chatroomSettingsEvent.getChatRoomPrimer().self().getId(), chatroomSettingsEvent.getChatRoomSettings()).enqueue(callbackSetting);
    }

    @Subscribe
    public void setMessagesRead(PutChatroomMessagesReadEvent chatroomMessagesReadEvent) {

        final RChatRoomPrimer chatRoomPrimer = chatroomMessagesReadEvent.getChatRoomPrimer();

        ParroCallback<RAbstractChatMessage> callback = new ParroCallback<RAbstractChatMessage>() {
            @Override
            public void onSuccess(Call<RAbstractChatMessage> call, Response<RAbstractChatMessage> response) {
                // The unread count is zeroed locally only on success. On failure it stays as it
                // was and no event is sent.
                chatRoomPrimer.setUnreadCount(0);
                getBus().post(new ChatroomChangedEvent(chatRoomPrimer));
            }

            @Override
            public void onFailed(Call<RAbstractChatMessage> call, RetrofitError error) {
                //dont report anything when this fails. This should silently fail.
            }
        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        chatRoomApi.setMessagesRead(chatRoomPrimer.self().getId(), chatRoomPrimer).enqueue(callback);
    }

    @Subscribe
    public void getMessagesRead(GetChatroomMessagesReadEvent chatroomMessagesReadEvent) {
        final RChatRoomPrimer chatRoomPrimer = chatroomMessagesReadEvent.getChatRoomPrimer();

        ParroCallback<RAbstractChatMessage> callback = new ParroCallback<RAbstractChatMessage>() {
            @Override
            protected void onSuccess(Call<RAbstractChatMessage> call, Response<RAbstractChatMessage> response) {
                BusProvider.getInstance().post(new GetChatroomMessagesReadResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RAbstractChatMessage> call, RetrofitError error) {
                //we silenty fail...
            }
        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        chatRoomApi.getMessagesRead(chatRoomPrimer.self().getId()).enqueue(callback);
    }

    @Subscribe
    public void isRepliesEnabled(CheckRepliesEnabledEvent checkRepliesEnabledEvent) {

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        ParroCallback<RChatRoomPrimer> callbackSetting = new ParroCallback<RChatRoomPrimer>() {

            @Override
            public void onSuccess(Call<RChatRoomPrimer> call, Response<RChatRoomPrimer> response) {
                BusProvider.getInstance().post(new CheckRepliesEnabledResponseEvent(response.body().isRepliesEnabled(), response.body().isActive()));
            }

            // A failure posts nothing, so whoever posted the check gets no answer in that case.
            @Override
            public void onFailed(Call<RChatRoomPrimer> call, RetrofitError error) {

            }
        };

        chatRoomApi.refreshRoom(checkRepliesEnabledEvent.getChatRoomPrimer().self().getId()).enqueue(callbackSetting);
    }

    @Subscribe
    public void updateChatroom(UpdateChatroomEvent updateChatroomEvent) {
        final ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        ParroCallback<RChatRoomSettings> callbackUpdate = new ParroCallback<RChatRoomSettings>() {

            @Override
            public void onSuccess(Call<RChatRoomSettings> call, Response<RChatRoomSettings> response) {
                // Echoes the room and settings from the request rather than the response body, so
                // subscribers get back what they asked for once the server has accepted it.
                BusProvider.getInstance().post(new UpdateChatroomResponseEvent(updateChatroomEvent.getChatRoomPrimer(), updateChatroomEvent.getChatRoomSettings()));
            }

            @Override
            public void onFailed(Call<RChatRoomSettings> call, RetrofitError error) {
                BusProvider.getInstance().post(new UpdateChatroomResponseEvent(error));
            }
        };

        chatRoomApi.setSettings(updateChatroomEvent.getChatRoomPrimer().self().getId(),
                updateChatroomEvent.getChatRoomSettings()).enqueue(callbackUpdate);
    }

    @Subscribe
    public void onGetExistingChatroomsWithMembers(final GetExistingChatroomsWithMembersEvent event) {
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        ParroCallback<RExistingChatRooms> callback = new ParroCallback<RExistingChatRooms>() {
            @Override
            protected void onSuccess(Call<RExistingChatRooms> call, Response<RExistingChatRooms> response) {
                // The key is computed from the ids at response time, in list order. For ids [1,
                // 2], Arrays.hashCode gives 31*(31*1+1)+2 = 994, while [2, 1] gives 1024, so a
                // different order is a separate entry. A later result with the same key replaces
                // the earlier one.
                int hashcode = Arrays.hashCode(event.getSelectedMemberIds().toArray());
                existingChatroomsForIdentities.put(hashcode, response.body());
                // A copy is stored, so later changes to the caller's list don't affect the
                // collision check.
                existingChatroomsMemberIds.put(hashcode, new ArrayList<>(event.getSelectedMemberIds()));

                BusProvider.getInstance().post(new GetExistingChatroomsWithMembersResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RExistingChatRooms> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetExistingChatroomsWithMembersResponseEvent(error));
            }
        };

        chatRoomApi.getExistingChatrooms(event.getChildId(), event.getSelectedMemberIds()).enqueue(callback);
    }

    /**
     * Returns null when these exact ids, in this order, were never looked up, or when their hash
     * slot holds a different id list. For example, if [2, 1] was cached, a read with [1, 2]
     * misses.
     */
    public RExistingChatRooms getExistingChatroomsForMemberIds(List<Long> memberIds) {
        int hashCode = Arrays.hashCode(memberIds.toArray());
        // Guards against hash collisions. Two different lists can share a key, and only an equal
        // stored list proves that the cached rooms belong to these ids.
        if (!memberIds.equals(existingChatroomsMemberIds.get(hashCode))) {
            return null;
        }

        return existingChatroomsForIdentities.get(hashCode);
    }

    /**
     * Created on first use so that observers and the teacher callback share one instance. After a
     * local cache reset, the next call creates a new one.
     */
    public MutableLiveData<List<RTeacher>> getAvailableTeacherLiveData() {
        if (availableTeacherLiveData == null) {
            availableTeacherLiveData = new MutableLiveData<>();
        }
        return availableTeacherLiveData;
    }

    /**
     * Created on first use and kept across local cache resets.
     */
    public MutableLiveData<List<ROrganisationPrimer>> getOrganisationLiveData() {
        if(organisationLiveData == null){
            organisationLiveData = new MutableLiveData<>();
        }
        return organisationLiveData;
    }

    @Subscribe
    public void getChatMemberSuggestionsForChatroom(GetChatMemberSuggestionsForChatroomEvent event) {
        ParroCallback<RChildGuardiansTeachers> callback = new ParroCallback<RChildGuardiansTeachers>() {
            @Override
            protected void onSuccess(Call<RChildGuardiansTeachers> call, Response<RChildGuardiansTeachers> response) {
                BusProvider.getInstance().post(new GetChatMemberSuggestionsForChatroomResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RChildGuardiansTeachers> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetChatMemberSuggestionsForChatroomResponseEvent(error));
            }

        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        chatRoomApi.getMemberSuggestionsForRoom(event.getChatRoom().self().getId()).enqueue(callback);
    }

    /**
     * Subscribed to organisation objects posted on the bus directly, not to a dedicated event, and
     * queries by the organisation's code.
     */
    @Subscribe
    public void getAvailableTeachersForChat(ROrganisationPrimer organisationPrimer) {
        ParroCallback<LinkableWrapper<RTeacher>> callback = new ParroCallback<LinkableWrapper<RTeacher>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RTeacher>> call, Response<LinkableWrapper<RTeacher>> response) {
                // Success goes to LiveData instead of the bus. LiveData.setValue must run on the
                // main thread, so this relies on the callback being delivered there.
                getAvailableTeacherLiveData().setValue(response.body().getItems());
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RTeacher>> call, RetrofitError error) {
                // Failure is reported on the bus with the same event type that the organisation
                // lookup uses for its failures, so a subscriber can't tell the two apart.
                BusProvider.getInstance().post(new GetAvailableTeachersForChatResponseEvent(error));
            }

        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        chatRoomApi.getAvailableTeachersForChat(organisationPrimer.getCode()).enqueue(callback);
    }

    @Subscribe
    public void getOrganisationForParents(GetAvailableTeachersForChatEvent getAvailableTeachersForChatEvent) {
        ParroCallback<LinkableWrapper<ROrganisationPrimer>> callback = new ParroCallback<LinkableWrapper<ROrganisationPrimer>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<ROrganisationPrimer>> call, Response<LinkableWrapper<ROrganisationPrimer>> response) {
                getOrganisationLiveData().setValue(response.body().getItems());
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<ROrganisationPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetAvailableTeachersForChatResponseEvent(error));
            }
        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        chatRoomApi.getOrganisations().enqueue(callback);
    }

    @Subscribe
    public void requestPermission(ChildConversationRequestAccessEvent event) {
        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);

        ParroCallback<RChatRoomPrimer> callback = new ParroCallback<RChatRoomPrimer>() {
            @Override
            protected void onSuccess(Call<RChatRoomPrimer> call, Response<RChatRoomPrimer> response) {
                BusProvider.getInstance().post(new ChildConversationRequestAccessResponseEvent());
            }

            @Override
            protected void onFailed(Call<RChatRoomPrimer> call, RetrofitError error) {
                BusProvider.getInstance().post(new ChildConversationRequestAccessResponseEvent(error));
            }
        };

        chatRoomApi.requestAccess("", event.getChildConversationRoomId()).enqueue(callback);
    }

    @Override
    protected void onResetLocalCache() {
        super.onResetLocalCache();
        availableTeachers.clear();
        availableTeacherLiveData = null;
    }
}
