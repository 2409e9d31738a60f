/*
 * Shows the members of one chat room in a list, with settings rows for replies and muting above
 * them, and lets the user open a teacher's do-not-disturb details in a bottom sheet, rename the
 * room, add members and remove members or leave. Loading, adding, removing, renaming and settings
 * changes are all posted as events on the shared bus, and the matching response events come back
 * to the @Subscribe handlers here. Those handlers update selectedContext and trigger a reload of
 * the member list. The add button, the options menu and the delete confirmation all read the
 * room's admin, active and type flags through a few private permission checks.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.ChatRoomMemberAdapter;
import nl.brabezo.geon.parrocomlib.component.DndComponent;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.ParroEditTextDialog;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleSuccesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatroomChangedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomMemberRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Ties the generic overview base to chat room members, with the selected room as context;
 * selectedContext, currentItems, adapter and coordinatorLayout used below all come from that base.
 */
public class ChatRoomMemberOverviewFragment extends AbstractOverviewFragment<RChatRoomPrimer, RChatRoomMember> {

    private FloatingActionButton addButton;
    private OnFragmentInteractionListener mListener;
    private DndComponent dndComponent;
    private View bottomSheetView;
    private TextView silentModeInfoView;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Teacher whose do-not-disturb details were last put in the bottom sheet; it is saved in
     * onSaveInstanceState and restored in onCreate so the sheet text survives recreation.
     */
    private RTeacherPrimer selectedTeacherPrimer;
    /**
     * Held so the title dialog's text watcher can enable or disable the confirm button; it stays
     * null until the dialog has been shown.
     */
    private Button positiveButton;
    /**
     * Read once when the fragment is constructed; isLastAdmin compares member identities against
     * this value.
     */
    private long meId = Constants.getIdentityId();
    private static String SELECTED_TEACHER = "SELECTED_TEACHER";

    /**
     * Creates the fragment without an arguments bundle, so no CONTEXT room is passed in through
     * this overload.
     */
    public static ChatRoomMemberOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        ChatRoomMemberOverviewFragment fragment = new ChatRoomMemberOverviewFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * Passes the room as a serializable argument under the CONTEXT key together with the router.
     */
    public static ChatRoomMemberOverviewFragment newInstance(BaseActivityRouter activityRouter, RChatRoomPrimer context) {
        ChatRoomMemberOverviewFragment fragment = new ChatRoomMemberOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("CONTEXT", context);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the teacher chosen before recreation so onCreateParroView can refill the silent
        // mode text.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TEACHER)) {
            selectedTeacherPrimer = (RTeacherPrimer) savedInstanceState.getSerializable(SELECTED_TEACHER);
        }
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        super.onCreateParroView(rootView, savedInstanceState);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_chatmember_button);

        // Only admins get a click handler; addMemberAllowed then shows the button only for GROUP
        // and FAMILY rooms.
        if (selectedContext != null && selectedContext.isAdmin()) {
            addMemberAllowed();

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onAddChatroomMember(ChatRoomMemberOverviewFragment.this, selectedContext);

                }
            });
        } else {
            // Drops the CoordinatorLayout behavior attached to the button for non-admins or when
            // there is no room.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) addButton.getLayoutParams();
            layoutParams.setBehavior(null);
        }

        dndComponent = (DndComponent) rootView.findViewById(R.id.dnd_component);
        // The do-not-disturb component is shown read-only here.
        dndComponent.setEditMode(false);

        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts collapsed; it is expanded only from onDndInfoClicked.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        silentModeInfoView = (TextView) rootView.findViewById(R.id.silent_mode_info);

        // After recreation only the text is refilled from the restored teacher; the do-not-disturb
        // component itself is filled again on the next click.
        if (selectedTeacherPrimer != null)
            silentModeInfoView.setText(Constants.getString(R.string.silent_mode_info, selectedTeacherPrimer.getName()));
    }

    /**
     * Returns true only for an active room where at least one member is a guardian. For example,
     * an active room with two teachers and one guardian gives true, and a room with only teachers
     * gives false.
     */
    private boolean showRepliesSwitch() {
        if (!selectedContext.isActive())
            return false;
        boolean guardiansChatRoom = false;
        List<RChatRoomMember> members = selectedContext.getMembers();
        for (RChatRoomMember member : members) {
            if (member.getGuardian() != null) {
                guardiansChatRoom = true;
            }
        }
        return guardiansChatRoom;
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        List<RChatRoomSettings> settingsItems = new ArrayList<>();

        // Row order matters to the adapter's list: the replies toggle comes first (teachers only,
        // active rooms with guardians), then the mute row for any active room. An inactive room
        // gets no settings rows at all.
        if (Constants.isTeacher() && showRepliesSwitch()) {
            RChatRoomSettings repliesItem = new RChatRoomSettings();
            repliesItem.setRepliesEnabled(selectedContext.isRepliesEnabled());
            settingsItems.add(repliesItem);
        }

        if (selectedContext.isActive()) {
            RChatRoomSettings muteItem = new RChatRoomSettings();
            muteItem.setMuted(selectedContext.isMuted());
            settingsItems.add(muteItem);
        }

        // The adapter receives currentItems, the same list that the load events below are posted
        // with.
        return new ChatRoomMemberAdapter(getContext(), settingsItems, currentItems) {

            @Override
            protected void onDeleteMember(RChatRoomMember chatRoomMember) {
                createDialog(chatRoomMember);
            }

            @Override
            protected void onDndInfoClicked(final RTeacherPrimer teacher) {
                // If another teacher's sheet is open, it collapses first and the callback reopens
                // it with the new teacher once the collapse ends. If the same teacher is tapped
                // again, the equals check fails, so the sheet only closes.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(View bottomSheet, int newState) {
                            if (newState == BottomSheetBehavior.STATE_COLLAPSED
                                    && !selectedTeacherPrimer.equals(teacher)) {
                                dndComponent.setRDoNotDisturb(teacher.getDoNotDisturb());
                                silentModeInfoView.setText(Constants.getString(R.string.silent_mode_info, teacher.getName()));

                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                selectedTeacherPrimer = teacher;
                            }
                        }

                        @Override
                        public void onSlide(View bottomSheet, float slideOffset) {

                        }
                    });
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    // Clears any earlier callback so a later manual collapse does not re-expand
                    // the sheet with a stale teacher.
                    bottomSheetBehavior.setBottomSheetCallback(null);
                    dndComponent.setRDoNotDisturb(teacher.getDoNotDisturb());
                    silentModeInfoView.setText(Constants.getString(R.string.silent_mode_info, teacher.getName()));

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    selectedTeacherPrimer = teacher;
                }
            }

            @Override
            protected boolean shouldShowOptions(RChatRoomMember member) {
                // The options button appears when at least one of the two menu entries would be
                // visible.
                return canSeeDndInfo(member) || canDeleteMember(member);
            }

            @Override
            protected RChatRoomType getChatroomType() {
                return selectedContext.getType();
            }

            @Override
            protected void onOptionsClicked(final RChatRoomMember member, View anchor, boolean isLeaving) {
                // Entries are hidden by position, item 0 for do-not-disturb and item 1 for delete,
                // while the click handler matches them by id; the menu resource has to keep that
                // order.
                PopupMenu popup = new PopupMenu(getContext(), anchor, Gravity.RIGHT);
                popup.inflate(R.menu.member_options);

                if (canSeeDndInfo(member)) {
                    popup.getMenu().getItem(0).setTitle(Constants.getString(R.string.member_option_dnd));
                } else {
                    popup.getMenu().getItem(0).setVisible(false);
                }

                if (canDeleteMember(member)) {
                    // The same delete entry reads as leaving the conversation when the adapter
                    // reports the row as the user leaving.
                    String titleId = isLeaving ? Constants.getString(R.string.leave_conversation_option) : Constants.getString(R.string.member_option_delete);
                    popup.getMenu().getItem(1).setTitle(titleId);
                } else {
                    popup.getMenu().getItem(1).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.dnd) {
                            final RTeacherPrimer teacher = member.getTeacher();
                            onDndInfoClicked(teacher);
                            return true;
                        }
                        if (itemId == R.id.delete) {
                            createDialog(member);
                            return true;
                        }
                        return false;
                    }
                });

                popup.show();
            }

            @Override
            protected void setDndModeIndicator(boolean enabled) {
                // The listener can be absent when no router was set, so the indicator update is
                // skipped then.
                if (mListener != null)
                    mListener.showDndIndicator(enabled);
            }

            @Override
            protected void onMuteSettingChanged(RChatRoomSettings muteSettings) {
                // A mute toggle is sent straight to the bus as a settings update for this room.
                BusProvider.getInstance().post(new PutChatroomSettingsEvent(selectedContext, muteSettings));
            }
        };
    }

    /**
     * Opens a rename dialog prefilled with the room's current display title. Confirming posts
     * UpdateChatroomEvent, and the result comes back in onChatroomTitleUpdated.
     */
    @Subscribe
    public void onChangeTitleEvent(ChangeTitleEvent changeTitleEvent) {
        final ParroEditTextDialog textDialog = new ParroEditTextDialog(getContext()) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Stops an empty title from being confirmed: deleting the last character disables
                // the button and typing one character enables it again.
                if (positiveButton != null) {
                    positiveButton.setEnabled(charSequence.length() >= 1);
                }
            }
        };
        textDialog.setTitle(Constants.getString(R.string.dialog_title_change_title));
        textDialog.setBody(ChatRoomUtil.getTitle(selectedContext, Constants.isTeacher()));
        textDialog.setPositiveButton(Constants.getString(R.string.dialog_title_change_title_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RChatRoomSettings chatRoomSettings = new RChatRoomSettings();
                chatRoomSettings.setTitle(textDialog.getEditText());
                BusProvider.getInstance().post(new UpdateChatroomEvent(selectedContext, chatRoomSettings));
                dialog.dismiss();
            }
        });
        // The button can only be fetched from a shown AlertDialog, the one that show() builds.
        positiveButton = textDialog.show().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * On success the new title is broadcast, stored on selectedContext, and then the changed room
     * is broadcast. The title is set before ChatroomChangedEvent so receivers see the new value;
     * on failure only an error snackbar is shown.
     */
    @Subscribe
    public void onChatroomTitleUpdated(UpdateChatroomResponseEvent updateChatroomResponse) {
        if (updateChatroomResponse.getRetrofitError() == null) {
            BusProvider.getInstance().post(new ChangeTitleSuccesEvent(updateChatroomResponse.getChatRoomSettings().getTitle()));
            selectedContext.setTitle(updateChatroomResponse.getChatRoomSettings().getTitle());
            BusProvider.getInstance().post(new ChatroomChangedEvent(selectedContext));
        } else {
            ErrorSnackbar.create(coordinatorLayout, updateChatroomResponse.getRetrofitError());
        }
    }

    /**
     * Do-not-disturb details exist only for teacher members and are never offered in BOT rooms.
     */
    private boolean canSeeDndInfo(RChatRoomMember member) {
        return member.getTeacher() != null && selectedContext.getType() != RChatRoomType.BOT;
    }

    /**
     * Builds a fresh currentItems list from the repository's cached members for this room; a null
     * or empty cache yields an empty list.
     */
    @Override
    protected ArrayList<RChatRoomMember> getListFromRepo() {
        currentItems = new ArrayList<>();

        List<RChatRoomMember> repoItems = ChatRoomMemberRepo.getInstance().getCurrentItems((selectedContext));
        if (repoItems != null && !repoItems.isEmpty()) {
            currentItems.addAll(repoItems);
        }

        return currentItems;
    }

    /**
     * Two routes allow removal. An admin of an active SINGLE/BOT-free room may remove any active
     * member, unless that member is an admin and no other admin is left. A non-admin may remove
     * only themselves, and never in SINGLE or BOT rooms.
     */
    private boolean canDeleteMember(RChatRoomMember member) {
        boolean memberIsMe = chatRoomMemberIsMe(member);
        return ((selectedContext.isAdmin() && selectedContext.isActive() && isMemberDeletable() && member.isActive() && !(member.isAdmin() && isLastAdmin())) || (!selectedContext.isAdmin()) &&
                memberIsMe && RChatRoomType.SINGLE != selectedContext.getType()
                && RChatRoomType.BOT != selectedContext.getType());
    }

    /**
     * Starts as true and turns false on the first other active admin whose teacher record is also
     * active. For example, if the user and one other active teacher admin are members, the result
     * is false and admins can be removed. Guardian members are never counted.
     */
    private boolean isLastAdmin() {
        boolean isLastAdmin = true;
        List<RChatRoomMember> members = selectedContext.getMembers();
        for (RChatRoomMember member : members) {
            if (member.getTeacher() != null) {
                // Excludes the current user by comparing against meId, so their own admin row does
                // not count as another admin.
                if (member.isActive() && member.isAdmin() && member.getTeacher().isActive() && !member.getTeacher().identiteit().getId().equals(meId)) {
                    isLastAdmin = false;
                    break;
                }
            }
        }
        return isLastAdmin;
    }

    /**
     * SINGLE and BOT rooms never allow removal through the admin route.
     */
    private boolean isMemberDeletable() {
        return RChatRoomType.SINGLE != selectedContext.getType()
                && RChatRoomType.BOT != selectedContext.getType();
    }

    /**
     * Prefers the guardian identity over the teacher identity and returns null when the member has
     * neither.
     */
    private Long getIdentityId(RChatRoomMember chatroomMember) {
        Long identiteitId = null;
        if (chatroomMember.getGuardian() != null) {
            identiteitId = chatroomMember.getGuardian().identiteit().getId();
        } else if (chatroomMember.getTeacher() != null) {
            identiteitId = chatroomMember.getTeacher().identiteit().getId();
        }
        return identiteitId;
    }

    @SuppressWarnings("unused")
    private boolean isAdmin(RChatRoomMember member) {
        return member.isAdmin() && chatRoomMemberIsMe(member);

    }

    /**
     * Uses the teacher identity when present and otherwise the guardian identity, comparing the
     * boxed ids with equals.
     */
    private boolean chatRoomMemberIsMe(RChatRoomMember member) {
        return (member.getTeacher() != null ? member.getTeacher().identiteit()
                : member.getGuardian().identiteit()).getId().equals(Constants.getIdentityId());
    }

    /**
     * On success the member's identity id is taken from the teacher or the guardian, and stays 0
     * if neither is set.
     */
    @Subscribe
    public void onDeletedChatroomMemberResponse(DeleteChatroomMemberResponseEvent response) {
        if (response.getRetrofitError() == null) {
            long identityId = 0;

            if (response.getDeletedMember().getTeacher() != null) {
                identityId = response.getDeletedMember().getTeacher().identiteit().getId();
            } else if (response.getDeletedMember().getGuardian() != null) {
                identityId = response.getDeletedMember().getGuardian().identiteit().getId();
            }

            // If the removed member is the current user, the room is marked inactive and the
            // adapter drops its chat pause setting row, because the user has left.
            if (identityId == Constants.getIdentityId().longValue()) {
                selectedContext.setActive(false);
                ((ChatRoomMemberAdapter) adapter).removeChatPauseSetting();
            }

            // A forced reload refreshes the list after any successful removal, and the listener is
            // then told which member went.
            BusProvider.getInstance().post(new LoadChatRoomMemberEvent(selectedContext, currentItems, true));

            if (mListener != null) {
                mListener.onChatroomMemberDeleted(selectedContext, response.getDeletedMember());
            }
        } else {
            ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
        }
    }

    @Override
    protected void getItems() {
        super.getItems();
        // The initial load is posted without the refresh flag that pull-to-refresh and the update
        // handlers pass.
        BusProvider.getInstance().post(new LoadChatRoomMemberEvent(selectedContext, currentItems));
    }

    @Override
    public void onStartPullToRefresh() {
        BusProvider.getInstance().post(new LoadChatRoomMemberEvent(selectedContext, currentItems, true));
    }

    @Override
    public void onStartLoadMore(int page) {
        super.onStartLoadMore(page);
        // Requests the given page with a page size of 20 members.
        BusProvider.getInstance().post(new LoadMoreChatRoomMemberEvent(selectedContext, currentItems, new RequestRange(page, 20L)));
    }

    /**
     * On success the base class takes the items, and the room's member list is replaced so
     * showRepliesSwitch and isLastAdmin work on fresh data. Add-button visibility is then checked
     * again because admin status may have changed.
     */
    @Subscribe
    public void onChatRoomMembersLoaded(LoadChatRoomMemberResponseEvent response) {
        if (response.getRetrofitError() == null) {
            onItemsLoaded(response);
            selectedContext.setMembers(response.getItems());
            this.addMemberAllowed();
        } else {
            ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
        }
    }

    private void addMemberAllowed() {
        // The add button is shown only to admins of GROUP or FAMILY rooms.
        if (selectedContext.isAdmin() && (RChatRoomType.GROUP.equals(selectedContext.getType()) || RChatRoomType.FAMILY.equals(selectedContext.getType()))) {
            addButton.show();
        } else {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) addButton.getLayoutParams();
            layoutParams.setBehavior(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK forces a reload. Request code 1 with RESULT_OK carries a
        // new member in the NEW_CHATROOM_MEMBER extra, which is posted to be added to this room.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            BusProvider.getInstance().post(new LoadChatRoomMemberEvent(selectedContext, currentItems, null, true));
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("NEW_CHATROOM_MEMBER")) {
            RChatRoomMember newChatroomMember = (RChatRoomMember) data.getSerializableExtra("NEW_CHATROOM_MEMBER");
            BusProvider.getInstance().post(new PostChatRoomMemberEvent(selectedContext, newChatroomMember));
        }
    }

    @Subscribe
    public void onChatRoomMemberAdded(PostChatRoomMemberResponseEvent event) {
        // Reloads the members after any add response, whether or not it reports an error.
        BusProvider.getInstance().post(new LoadChatRoomMemberEvent(selectedContext, currentItems, true));
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router must implement OnFragmentInteractionListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_chatroommember_overview;
    }

    @Override
    protected String getFragmentTitle() {
        return ChatRoomUtil.getTitle(selectedContext, Constants.isTeacher());
    }

    /**
     * Builds the removal confirmation, using the guardian's name and id when present and otherwise
     * the teacher's. If the id is the current user's, the leave wording is used; otherwise the
     * member's name is formatted into the body.
     */
    private void createDialog(final RChatRoomMember chatRoomMember) {
        final ParroTextDialog dialog = new ParroTextDialog(getContext());

        String memberName;
        long identiteitId;
        if (chatRoomMember.getGuardian() != null) {
            memberName = chatRoomMember.getGuardian().getName();
            identiteitId = chatRoomMember.getGuardian().identiteit().getId();
        } else {
            memberName = chatRoomMember.getTeacher().getName();
            identiteitId = chatRoomMember.getTeacher().identiteit().getId();
        }

        String title;
        String body;
        String positiveLabel;
        if (identiteitId == Constants.getIdentityId().longValue()) {
            title = Constants.getString(R.string.title_confirm_delete_self);
            body = Constants.getString(R.string.body_confirm_delete_self);
            positiveLabel = Constants.getString(R.string.positive_confirm_delete_self);
        } else {
            title = Constants.getString(R.string.title_confirm_delete_member);
            body = String.format(Constants.getString(R.string.body_confirm_delete_member), memberName);
            positiveLabel = Constants.getString(R.string.positive_confirm_delete_member);
        }

        dialog.setTitle(title);
        dialog.setBody(body);
        dialog.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming only posts the delete request; the list and room state change in
                // onDeletedChatroomMemberResponse.
                BusProvider.getInstance().post(new DeleteChatroomMemberEvent(selectedContext, chatRoomMember));
            }
        });
        dialog.setNegativeButton(Constants.getString(R.string.negative_confirm_delete_member), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the selected teacher, which may be null, under the same key onCreate checks.
        outState.putSerializable(SELECTED_TEACHER, selectedTeacherPrimer);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected long getServerTotal() {
        // The server-side member total comes from the repository singleton, not from this
        // fragment's list.
        return ChatRoomMemberRepo.getInstance().getServerTotal();
    }

    @Override
    protected boolean canChangeSubtitle() {
        return true;
    }

    /**
     * Implemented by the router passed to newInstance and cast in setListener; it receives
     * removals, add-member requests and do-not-disturb indicator changes.
     */
    public interface OnFragmentInteractionListener {
        void onChatroomMemberDeleted(RChatRoomPrimer context, RChatRoomMember chatroomMember);

        void onAddChatroomMember(Fragment fragment, RChatRoomPrimer context);

        void showDndIndicator(boolean enabled);
    }
}
