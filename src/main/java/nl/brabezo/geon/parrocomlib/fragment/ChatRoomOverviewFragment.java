/*
 * Shows the signed-in user's chat rooms and lets them open, create, leave or hide one, with all
 * data traffic going through the event bus. Loads are not started on create: onResume calls
 * getItems, which posts a LoadChatRoomEvent, and the LoadChatRoomResponseEvent subscriber hands
 * the result to the shared overview logic and then asks for role counters. currentItems,
 * selectedItem and the adapter are shared with the superclass, and the subscribers below edit
 * currentItems in place before notifying the adapter. A room created in another activity comes
 * back through onActivityResult and is either posted to the backend or selected on the next
 * onResume. The createNewChatAllowed flag switches between a full mode and a restricted picker
 * mode.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.ChatRoomAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.enums.MenuItem;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatRoomRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatroomChangedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomState;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;

public class ChatRoomOverviewFragment extends AbstractOverviewFragment<RChatRoomPrimer, RChatRoomPrimer> {

    // Intent extra containing the ChatRoomPrimer
    public static final String NEW_CHATROOM = "NEW_CHATROOM";

    /**
     * Set from the activity router in setListener and cleared in detachListener, so callbacks are
     * skipped while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Filled from Constants.isTeacher in onCreateParroView; it decides which empty-state view is
     * shown, which conversation type the add button creates, and whether paused rooms can still be
     * picked.
     */
    private boolean teacher;
    private View emptyChatRoomContainer;
    private View emptyChatRoomParentContainer;

    private ChatRoomAdapter chatRoomAdapter;
    /**
     * Set only when onActivityResult returns an existing room; onResume then selects that room
     * instead of reloading, and clears the flag so this happens once.
     */
    private boolean activityResult = false;

    private FloatingActionButton addNewGroupButton;

    /**
     * When false, the fragment works as a picker: the add button is hidden, unread markers are
     * off, and only active rooms that accept replies can be selected. The button and marker are
     * read in onCreateParroView and createNewAdapter, so the setter must run before those to
     * affect them.
     */
    private boolean createNewChatAllowed = true;

    public static ChatRoomOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        ChatRoomOverviewFragment fragment = new ChatRoomOverviewFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * itemId must be non-null, because Bundle.putLong takes a primitive long and unboxing a null
     * Long throws.
     */
    public static ChatRoomOverviewFragment newInstance(BaseActivityRouter activityRouter, Long itemId) {
        ChatRoomOverviewFragment fragment = new ChatRoomOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ITEM_ID", itemId);
        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In twoPane mode, set selectedItem in the adapter before init.
        if (savedInstanceState != null) {
            // When state is restored in two-pane mode, the restored selection is pushed into the
            // adapter so the highlighted row matches the open detail pane.
            if (selectedItem != null && isTwoPane()) {
                chatRoomAdapter.setSelectedChatRoom(selectedItem);
            }
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);

        // Get empty chatroom container.
        emptyChatRoomContainer = view.findViewById(R.id.empty_chatroom_container);
        emptyChatRoomParentContainer = view.findViewById(R.id.empty_chatroom_container_parent);

        // Check if this instance is a teacher instance.
        teacher = Constants.isTeacher();

        // Set visibility depending on teacher state.
        if (teacher) {
            emptyChatRoomContainer.setVisibility(View.VISIBLE);
            emptyChatRoomParentContainer.setVisibility(View.GONE);
        } else {
            emptyChatRoomContainer.setVisibility(View.GONE);
            emptyChatRoomParentContainer.setVisibility(View.VISIBLE);
        }

        // Reset the selected chat when not in two-pane mode.
        if (chatRoomAdapter != null && !isTwoPane()) {
            chatRoomAdapter.resetSelectedItem();
        }

        // Get the floating action button and apply selection logic to it
        addNewGroupButton = (FloatingActionButton) view.findViewById(R.id.add_chatroom_button);
        if (createNewChatAllowed) {
            addNewGroupButton.setVisibility(View.VISIBLE);

            addNewGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Teachers start a group conversation, and everyone else starts a one-on-one
                    // conversation.
                    if (teacher) {
                        mListener.onCreateNewChatRoom(ChatRoomOverviewFragment.this, MenuItem.GROUP_CONVERSATION);
                    } else {
                        mListener.onCreateNewChatRoom(ChatRoomOverviewFragment.this, MenuItem.ONE_ON_ONE_CONVERSATION);
                    }
                }
            });
        } else {
            addNewGroupButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected ArrayList<RChatRoomPrimer> getListFromRepo() {
        // A new list is assigned to currentItems on every call, so the result is never null even
        // when the repo has no items.
        currentItems = new ArrayList<>();
        List<RChatRoomPrimer> chatRoomPrimerList = ChatRoomRepo.getInstance().getCurrentItems();

        if (chatRoomPrimerList == null || chatRoomPrimerList.isEmpty()) {
            return currentItems;
        }

        // Show all chats, even if archived.
        currentItems.addAll(chatRoomPrimerList);
        return currentItems;
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter is built on currentItems itself, so the bus handlers that edit currentItems
        // change what the adapter shows once it is notified.
        chatRoomAdapter = new ChatRoomAdapter(getContext(), currentItems) {
            @Override
            public void onChatRoomSelected(final RChatRoomPrimer chatRoomPrimer) {
                // In picker mode a room is selectable only if it is active, its state is ACTIVE,
                // and the user is a teacher or replies are enabled. Otherwise a snackbar explains
                // whether the room is paused or inactive.
                if (!createNewChatAllowed) {
                    if (chatRoomPrimer.isActive()
                            && chatRoomPrimer.getState() == RChatRoomState.ACTIVE) {
                        if (teacher || chatRoomPrimer.isRepliesEnabled()) {
                            setSelectedItem(chatRoomPrimer);
                        } else {
                            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.CHAT_CHATROOM_PAUSED));
                        }
                    } else {
                        ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.share_conversation_inactive));
                    }
                } else {
                    setSelectedItem(chatRoomPrimer);
                }
            }

            @Override
            protected void onLongPressChatroom(View v, final RChatRoomPrimer chatRoomPrimer) {
                PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.RIGHT);
                popup.inflate(R.menu.chatroom_menu);
                // The chatroom_menu layout is expected to hold the leave item at index 0 and the
                // hide item at index 1.
                determineMenuItem(popup.getMenu().getItem(0), chatRoomPrimer);
                popup.getMenu().getItem(1).setTitle(Constants.getString(R.string.hide_conversation_option));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        if (itemId == R.id.leave_room) {
                            RChatRoomMember toDeleteMember = null;
                            // The member entry for the current user is matched by identity id,
                            // taken from the teacher identity if present or else from the guardian
                            // identity. Only the first active match is removed.
                            for (RChatRoomMember roomMember : chatRoomPrimer.getMembers()) {
                                Long memberId = (roomMember.getTeacher() != null ? roomMember.getTeacher().identiteit() : roomMember.getGuardian().identiteit()).getId();
                                if (memberId.equals(Constants.getIdentityId()) && roomMember.isActive()) {
                                    toDeleteMember = roomMember;
                                    break;
                                }
                            }
                            // If the user has no active membership, nothing is posted, but the
                            // click still counts as handled.
                            if (toDeleteMember != null) {
                                BusProvider.getInstance().post(new DeleteChatroomMemberEvent(chatRoomPrimer, toDeleteMember));
                            }
                            return true;
                        }
                        if (itemId == R.id.hide_room) {
                            // Hiding does not remove the room locally; the archived flag is sent
                            // as a settings update, and the resulting ChatroomChangedEvent removes
                            // archived rooms from the list.
                            RChatRoomSettings chatroomSettings = new RChatRoomSettings();
                            chatroomSettings.setArchived(true);
                            BusProvider.getInstance().post(new PutChatroomSettingsEvent(chatRoomPrimer, chatroomSettings));
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        };
        chatRoomAdapter.setShowUnreadMarker(createNewChatAllowed);
        return chatRoomAdapter;
    }

    /**
     * Sets up the leave item from the current user's membership in the room. For example, an
     * active non-admin in a group room sees an enabled "leave" option. An admin, an inactive
     * member, or anyone in a SINGLE or BOT room gets the item hidden. The inactive and admin
     * branches still set a title with a reason suffix, even though the item is not shown.
     */
    private void determineMenuItem(android.view.MenuItem item, RChatRoomPrimer chatRoomPrimer) {
        boolean userIsAdmin = false;
        boolean userIsActive = false;
        for (RChatRoomMember roomMember : chatRoomPrimer.getMembers()) {
            Long memberId = (roomMember.getTeacher() != null ? roomMember.getTeacher().identiteit() : roomMember.getGuardian().identiteit()).getId();
            if (roomMember.isAdmin() && memberId.equals(Constants.getIdentityId())) {
                userIsAdmin = true;
            }
            if (memberId.equals(Constants.getIdentityId()) && roomMember.isActive()) {
                userIsActive = true;
            }
        }
        String leaveTitle = Constants.getString(R.string.leave_conversation_option);
        if (!userIsAdmin && userIsActive && (RChatRoomType.SINGLE != chatRoomPrimer.getType()) && (RChatRoomType.BOT != chatRoomPrimer.getType())) {
            item.setTitle(leaveTitle);
            item.setEnabled(true);
        } else if (!userIsActive) {
            item.setTitle(leaveTitle + " " + Constants.getString(R.string.leave_conversation_option_inactive));
            item.setEnabled(false);
            item.setVisible(false);

        } else if (userIsAdmin) {
            item.setTitle(leaveTitle + " " + Constants.getString(R.string.leave_conversation_option_admin));
            item.setEnabled(false);
            item.setVisible(false);

        } else {
            item.setVisible(false);
        }
    }

    /**
     * Saves the selected item, and calls the interface function onChatRoomSelected
     */
    @Override
    protected void setSelectedItem(RChatRoomPrimer selectedChatRoom) {
        // The superclass stores the selection first. The adapter highlight is then updated only in
        // two-pane mode, where the list stays on screen.
        super.setSelectedItem(selectedChatRoom);
        if (isTwoPane()) {
            chatRoomAdapter.setSelectedChatRoom(selectedChatRoom);
        }

        // A null selection or a detached listener skips the callback, so nothing is opened.
        if (selectedChatRoom != null && mListener != null) {
            mListener.onChatRoomSelected(selectedChatRoom);
        }
    }

    @Override
    protected void getItems() {
        super.getItems();
        // A reload counts as a pull-to-refresh only when items are already shown. With 0 items it
        // is a first load, with false passed along.
        boolean pullToRefresh = (currentItems != null && currentItems.size() > 0);
        BusProvider.getInstance().post(new LoadChatRoomEvent(currentItems, pullToRefresh));
    }

    @Override
    public void onStartPullToRefresh() {
        BusProvider.getInstance().post(new LoadChatRoomEvent(currentItems, true));
    }

    @Override
    public void onStartLoadMore(int lastVisibleItem) {
        super.onStartLoadMore(lastVisibleItem);
        // Requests the next page as a RequestRange built from the last visible position and 20,
        // reusing currentItems as the target list.
        BusProvider.getInstance().post(new LoadMoreChatRoomEvent(currentItems, new RequestRange(lastVisibleItem, 20L)));
    }

    @Subscribe
    public void onChatRoomsLoaded(LoadChatRoomResponseEvent event) {
        onItemsLoaded(event);
        // Each completed load is followed by a role-counter request so unread totals stay in step
        // with the list.
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    @Subscribe
    public void onPostChatRoomResponseEvent(PostChatRoomResponseEvent event) {
        // Handle errors.
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }
        // On success the newly created room is selected at once, which in turn notifies the
        // listener to open it.
        setSelectedItem(event.getChatRoomPrimer());
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onChatMessagesLoaded(LoadChatMessageResponseEvent event) {
        //Update the selected item
        if (getUserVisibleHint() && selectedItem != null) {
            chatRoomAdapter.setSelectedChatRoom(selectedItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is handled.
        if (requestCode != 0) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // Check if a new chatroomprimer is returned to add to backend.
            if (data.getSerializableExtra(NEW_CHATROOM) != null) {
                RChatRoomPrimer newChatroomPrimer = (RChatRoomPrimer) data.getSerializableExtra(NEW_CHATROOM);

                // Add new chatroom to backend (if the room doesn't exist already).
                if (newChatroomPrimer.self() == null || newChatroomPrimer.self().getId() == null) {
                    BusProvider.getInstance().post(new PostChatRoomEvent(newChatroomPrimer));
                }
                // The chatroom already exists, just select the item
                else {
                    activityResult = true;
                    selectedItem = newChatroomPrimer;
                }
            }
        }
    }

    @Subscribe
    public void onChatroomChanged(ChatroomChangedEvent chatroomChangedEvent) {
        RChatRoomPrimer chatRoomPrimer = chatroomChangedEvent.getChatRoomPrimer();
        // The room is found by equals, so the event may carry a different but equal instance. For
        // example, a changed room at index 3 is removed and the new instance is put back at index
        // 3, keeping the order. An archived room is not reinserted, and the adapter's selection is
        // reset.
        if (currentItems.contains(chatRoomPrimer)) {
            int position = currentItems.indexOf(chatRoomPrimer);
            currentItems.remove(chatRoomPrimer);
            if (!chatRoomPrimer.isArchived()) {
                currentItems.add(position, chatRoomPrimer);
                Log.d("MUTED", Boolean.toString(chatRoomPrimer.isMuted()));
            } else {
                chatRoomAdapter.resetSelectedItem();
            }
            adapter.notifyDataSetChanged();
        }
        // Counters are refreshed on every change event, even when the room is not in the current
        // list.
        BusProvider.getInstance().post(new UpdateRoleCountersEvent());
    }

    @Subscribe
    public void onChatRoomMemberAdded(PostChatRoomMemberResponseEvent event){
        // A new member is only reflected after a full refresh of the room list.
        BusProvider.getInstance().post(new LoadChatRoomEvent(currentItems, true));
    }

    @Subscribe
    public void onChatRoomMemberDeleted(DeleteChatroomMemberResponseEvent event){
        // The room is marked inactive locally instead of being reloaded, so it stays in the list.
        for(RChatRoomPrimer room : currentItems){
            if(room.equals(event.getChatRoomPrimer())){
                room.setActive(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void refreshChatroomOnNotification(ChatRoomRefreshEvent event){
        BusProvider.getInstance().post(new UpdateRoleCountersEvent());
        BusProvider.getInstance().post(new LoadChatRoomEvent(currentItems, true));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_chatroom_overview;
    }

    @Override
    protected void getItemsOnCreate() {
        // Gets called in onResume
    }

    @Override
    protected void setListener(BaseActivityRouter activity) {
        // The router passed at creation must implement OnFragmentInteractionListener, or this cast
        // throws ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    protected boolean showShoftBackButton() {
        return false;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_chatroom_list);
    }

    @Override
    protected long getServerTotal() {
        return ChatRoomRepo.getInstance().getServerTotal();
    }

    /**
     * Reads the unread chat-room count straight from the role.
     */
    public static int getUnreadCount(PRole role) {
        return role.getUnreadChatrooms();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from an activity that picked an existing room selects it without reloading.
        // Any other resume, including the first one, reloads the list.
        if (selectedItem != null && activityResult) {
            setSelectedItem(selectedItem);
            activityResult = false;
        } else {
            getItems();
        }

    }

    public void setCreateNewChatAllowed(boolean createNewChatAllowed) {
        this.createNewChatAllowed = createNewChatAllowed;
    }

    /**
     * This interface must be implemented by the activity router of this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback function when user selects a single chat room
         */
        void onChatRoomSelected(RChatRoomPrimer chatRoomPrimer);

        /**
         * Callback function called when the user clicks the 'new' button.
         */
        void onCreateNewChatRoom(Fragment fragment, MenuItem menuItem);
    }
}
