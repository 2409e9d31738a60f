/*
 * Shows the guardians and teachers suggested as chat members for the child of a chat room, under a
 * header with the child's avatar and name. The list starts empty. onResume posts a
 * GetChatMemberSuggestionsForChatroomEvent on the bus while both lists are empty. The response
 * handler fills currentItems with guardians and teacherList with teachers, then pushes both into
 * the TeacherGuardianConverter that backs the adapter. Tapping an entry forwards that identity to
 * the router's listener through addChatroomMember. The paging hooks are empty and pull-to-refresh
 * is turned off.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.adapter.StartChatTeacherParentAdapter;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatMemberSuggestionsForChatroomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChatMemberSuggestionsForChatroomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.model.recycler.TeacherGuardianConverter;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class ChatMemberSuggestionsFragment extends AbstractOverviewFragment<RChatRoomPrimer, RGuardianPrimer> {

    /**
     * Intent extra key that onActivityResult reads for a new chat room.
     */
    public static final String NEW_CHATROOM = "NEW_CHATROOM";
    /**
     * Key under which onSaveInstanceState writes selectedIds.
     */
    public static final String SELECTED_IDS = "SELECTED_IDS";

    private StartChatTeacherParentAdapter startChatMemberAdapter;
    private GenericMultiTypeAdapter genericAdapter;
    private OnFragmentInteractionListener mListener;
    private ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * Teachers from the last successful response; currentItems holds only the guardians.
     */
    private List<RTeacherPrimer> teacherList;
    private TextView emptyBody;
    private TeacherGuardianConverter itemConverter;

    /**
     * Stores the chat room under the argument key "CONTEXT".
     */
    public static ChatMemberSuggestionsFragment newInstance(BaseActivityRouter activityRouter, RChatRoomPrimer context) {
        ChatMemberSuggestionsFragment fragment = new ChatMemberSuggestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONTEXT", context);

        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    /**
     * Stores the id with putLong, so a null itemId fails on unboxing.
     */
    public static ChatMemberSuggestionsFragment newInstance(BaseActivityRouter activityRouter, Long itemId) {
        ChatMemberSuggestionsFragment fragment = new ChatMemberSuggestionsFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("ITEM_ID", itemId);

        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, @Nullable Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        emptyBody = (TextView) view.findViewById(R.id.empty_body);
        AvatarView avatarView = (AvatarView) view.findViewById(R.id.child_header_avatar);
        // Assumes the context has at least one child; getFragmentTitle reads the same first child.
        RChatRoomChildPrimer child = selectedContext.getChildren().get(0);
        emptyBody.setText(Constants.getString(R.string.superteam_complete_body, child.getName()));

        // Without a cached avatar URL, the header falls back to an icon glyph with the child's
        // name at icon size 40.
        if (child.getCachedAvatarUrl() != null) {
            avatarView.setAvatar(child.getCachedAvatarUrl());
        } else {
            avatarView.setIcon("\ue682", child.getName(), 0);
            avatarView.setIconSize(40.0F);
        }
        avatarView.invalidate();

        TextView childName = (TextView) view.findViewById(R.id.child_name);
        childName.setText(child.getName());
    }

    @Override
    protected ArrayList<RGuardianPrimer> getListFromRepo() {
        // Resets currentItems and teacherList to new empty lists and returns currentItems, so the
        // list starts empty and the check in onResume then requests suggestions.
        currentItems = new ArrayList<>();
        List<RGuardianPrimer> newList = new ArrayList<>();
        if (!newList.isEmpty()) {
            currentItems.addAll(newList);
        }
        teacherList = new ArrayList<>();
        return currentItems;
    }

    @Nullable
    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // A tapped identity is forwarded only while a listener is attached; otherwise the tap is
        // dropped.
        itemConverter = new TeacherGuardianConverter(new TeacherGuardianConverter.OnChatroomClickedListener() {
            @Override
            public void onChatroomClicked(RIdentityPrimer responsible) {
                if (mListener != null) {
                    mListener.addChatroomMember(responsible);
                }
            }
        });
        genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);

        // Fills the converter with the current items, which are still empty at this point; the
        // server response refills it later.
        itemConverter.convert(currentItems);
        return genericAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 0, and only with RESULT_OK, non-null data and a NEW_CHATROOM
        // extra; the returned room is then posted as a PostChatRoomEvent.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null && (data.getSerializableExtra(NEW_CHATROOM) != null)) {
                RChatRoomPrimer chatRoom = (RChatRoomPrimer) data.getSerializableExtra(NEW_CHATROOM);
                BusProvider.getInstance().post(new PostChatRoomEvent(chatRoom));
            }
        }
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

    /**
     * Builds a FAMILY room whose single child carries the context's "self" link, in a fixed-size
     * list from Arrays.asList. It adds one member per selected guardian and then one per selected
     * teacher, skipping either group when the adapter returns null. It relies on getMembers()
     * returning a list that accepts additions.
     */
    private RChatRoomPrimer createChatRoom() {
        RChatRoomPrimer chatRoom = new RChatRoomPrimer();
        chatRoom.setType(RChatRoomType.FAMILY);
        RChatRoomChildPrimer child = new RChatRoomChildPrimer();
        child.setLink(selectedContext.getLink("self"));

        chatRoom.setChildren(Arrays.asList(child));

        List<RGuardianPrimer> selectedGuardians = startChatMemberAdapter.getSelectedGuardians();
        if (selectedGuardians != null) {
            for (RGuardianPrimer guardian : selectedGuardians) {
                RChatRoomMember member = new RChatRoomMember();
                member.setGuardian(guardian);
                chatRoom.getMembers().add(member);
            }
        }
        List<RTeacherPrimer> selectedTeachers = startChatMemberAdapter.getSelectedTeachers();
        if (selectedTeachers != null) {
            for (RTeacherPrimer teacher : selectedTeachers) {
                RChatRoomMember member = new RChatRoomMember();
                member.setTeacher(teacher);
                chatRoom.getMembers().add(member);
            }
        }
        return chatRoom;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_family_suggestions;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.duo_chat_title_about, selectedContext.getChildren().get(0).getName());
    }

    /**
     * Reads the unread chat room count stored on the given role.
     */
    public static int getUnreadCount(PRole role) {
        return role.getUnreadChatrooms();
    }

    @Subscribe
    public void onChatRoomsLoaded(LoadChatRoomResponseEvent loadChatRoomResponseEvent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests suggestions only while both lists exist and are empty. For example, a
        // successful response with 0 guardians and 0 teachers leaves both lists empty, so the next
        // resume posts the request again.
        if (currentItems != null && teacherList != null && currentItems.isEmpty() && teacherList.isEmpty()) {
            BusProvider.getInstance().post(new GetChatMemberSuggestionsForChatroomEvent(selectedContext));
        }
    }

    @Subscribe
    public void onGetChatMemberSuggestionsForChatroomEvent(GetChatMemberSuggestionsForChatroomResponseEvent event) {
        // On success both lists are replaced. The action button is enabled only if there is at
        // least one teacher, so 3 guardians and 0 teachers leave it disabled. The converter
        // receives teachers first, then guardians. On error only a snackbar is shown, and the
        // lists keep their previous contents.
        if (event.getRetrofitError() == null) {
            currentItems.clear();
            currentItems.addAll(event.getChildGuardiansTeachers().getGuardians());
            teacherList.clear();
            teacherList.addAll(event.getChildGuardiansTeachers().getTeachers());
            setActionButtonEnabled(!teacherList.isEmpty());
            itemConverter.convert(event.getChildGuardiansTeachers().getTeachers(), event.getChildGuardiansTeachers().getGuardians());
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    public void onStartLoadMore(int page) {

    }

    @Override
    public void onStartPullToRefresh() {

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // selectedIds is written before the base class saves its own state.
        outstate.putSerializable(SELECTED_IDS, selectedIds);
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void getItems() {

    }

    @Override
    protected void getItemsOnCreate() {

    }

    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean showShoftBackButton() {
        return true;
    }

    /**
     * Implemented by the router; setListener casts the router to this type, and the cast throws
     * ClassCastException otherwise.
     */
    public interface OnFragmentInteractionListener {
        void addChatroomMember(RIdentityPrimer responsible);
    }

}
