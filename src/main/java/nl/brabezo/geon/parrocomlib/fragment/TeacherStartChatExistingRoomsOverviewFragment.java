/*
 * Lists a teacher's existing chat rooms with the members picked for a conversation, plus an entry
 * to start a new room instead. The list does not use the paging of AbstractOverviewFragment:
 * getListFromRepo and createNewAdapter start empty. Rows appear only when
 * SelectedChatMemberListViewModel emits a non-empty selection; the member ids are then used to
 * fetch matching rooms from ChatroomsViewModel and feed them to the ChatroomItemConverter. Clicks
 * on a room or on the new-conversation container go to the router through
 * OnFragmentInteractionListener. A new room returned in onActivityResult is posted on the Otto bus
 * as a PostChatRoomEvent.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.component.NameBubbleTextView;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.model.recycler.ChatroomItemConverter;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.ChatroomsViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class TeacherStartChatExistingRoomsOverviewFragment extends
        AbstractOverviewFragment<RChatRoomPrimer, RChatRoomPrimer>
{
    /**
     * Extra key under which a result intent carries the new RChatRoomPrimer read in
     * onActivityResult.
     */
    public static final String NEW_CHATROOM = "NEW_CHATROOM";
    private ChatroomItemConverter itemConverter;
    private GenericMultiTypeAdapter genericAdapter;
    private ChatroomsViewModel chatroomsViewModel;
    private NameBubbleTextView participantsTextView;
    private SelectedChatMemberListViewModel selectedChatMemberListViewModel;
    private TextView addIconTextView;
    private View newConversationContainer;
    /**
     * Copy of the latest non-empty member selection. It starts empty so the name bubbles can be
     * filled before the first emission.
     */
    private List<RIdentityPrimer> initialSelection = new ArrayList<>();

    private RExistingChatRooms existingChatrooms;

    private TeacherStartChatExistingRoomsOverviewFragment.OnFragmentInteractionListener mListener;

    public TeacherStartChatExistingRoomsOverviewFragment()
    {
    }

    public static TeacherStartChatExistingRoomsOverviewFragment newInstance(BaseActivityRouter baseActivityRouter)
    {
        TeacherStartChatExistingRoomsOverviewFragment fragment = new TeacherStartChatExistingRoomsOverviewFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    public static TeacherStartChatExistingRoomsOverviewFragment newInstance(BaseActivityRouter baseActivityRouter,
            Long itemID)
    {
        TeacherStartChatExistingRoomsOverviewFragment fragment = new TeacherStartChatExistingRoomsOverviewFragment();

        Bundle bundle = new Bundle();
        // putLong unboxes itemID, so a null value throws NullPointerException.
        bundle.putLong("ITEM_ID", itemID);
        fragment.setActivityRouter(baseActivityRouter, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both ViewModels are scoped to this fragment, and the observer is registered before
        // super.onCreate. LiveData may deliver before the view or the adapter exists, so the
        // callback null-checks itemConverter and participantsTextView. onCreateParroView later
        // reads initialSelection itself.
        selectedChatMemberListViewModel = ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);
        chatroomsViewModel = ViewModelProviders.of(this).get(ChatroomsViewModel.class);

        selectedChatMemberListViewModel.getSelectedMemberLiveData()
                .observe(this, new Observer<List<RIdentityPrimer>>() {
                    @Override
                    public void onChanged(List<RIdentityPrimer> selectedMembers)
                    {
                        // Null or empty selections are ignored, keeping the previous selection and
                        // rooms. Example: two selected members with identity ids 4 and 9 fetch
                        // rooms for [4, 9].
                        if (selectedMembers != null && !selectedMembers.isEmpty()) {
                            initialSelection = new ArrayList<>(selectedMembers);
                            existingChatrooms = chatroomsViewModel.fetchExistingRooms(
                                    getSelectedMemberIds(initialSelection));

                            if (itemConverter != null && existingChatrooms != null) {
                                itemConverter.convert(existingChatrooms.getExistingRooms());
                            }
                            if (participantsTextView != null) {
                                participantsTextView.updateNames(initialSelection);
                            }
                        }
                    }
                });

        super.onCreate(savedInstanceState);
    }

    /**
     * Maps each member to the id of its identiteit(), keeping the selection order; an empty list
     * yields an empty list.
     */
    public List<Long> getSelectedMemberIds(List<RIdentityPrimer> selectedMembers)
    {
        List<Long> result = new ArrayList<>();
        for (RIdentityPrimer member : selectedMembers) {
            result.add(member.identiteit().getId());
        }
        return result;
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState)
    {
        super.onCreateParroView(rootView, savedInstanceState);

        View headerView = rootView.findViewById(R.id.members_header);

        TextView headerText = (TextView) headerView.findViewById(R.id.header);
        headerText.setText(Constants.getString(R.string.continue_group_conversation_header));

        participantsTextView = (NameBubbleTextView) rootView.findViewById(R.id.selected_members);
        participantsTextView.setDeleteNameAllowed(false);
        // enableTransitionType needs API 16. It animates size changes of the bubble view through
        // its three nearest ancestors, and each ancestor must already have a LayoutTransition,
        // otherwise getLayoutTransition returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((ViewGroup) participantsTextView.getParent()).getLayoutTransition().enableTransitionType(
                    LayoutTransition.CHANGING);
            ((ViewGroup) participantsTextView.getParent().getParent()).getLayoutTransition().enableTransitionType(
                    LayoutTransition.CHANGING);
            ((ViewGroup) participantsTextView.getParent().getParent().getParent()).getLayoutTransition().enableTransitionType(
                    LayoutTransition.CHANGING);
        }
        participantsTextView.updateNames(initialSelection);

        addIconTextView = (TextView) rootView.findViewById(R.id.add_icon);
        addIconTextView.setTypeface(StaticValues.getParroFont());
        addIconTextView.setText("\ue687"); //glyph from the Parro icon font

        newConversationContainer = rootView.findViewById(R.id.new_conversation_container);
        newConversationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // mListener is null-checked here because detachListener sets it to null.
                if (mListener != null) {
                    mListener.onStartNewChatRoom(v, TeacherStartChatExistingRoomsOverviewFragment.this);
                }
            }
        });
    }

    /**
     * Returns a fresh empty list and stores it as currentItems; rooms arrive only from the
     * member-selection observer.
     */
    @Override
    protected ArrayList<RChatRoomPrimer> getListFromRepo()
    {
        currentItems = new ArrayList<>();
        return currentItems;
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter()
    {
        itemConverter = new ChatroomItemConverter(new ChatroomItemConverter.OnChatroomClickedListener() {
            @Override
            public void onChatroomClicked(RChatRoomPrimer chatroomItem)
            {
                mListener.startChatroom(chatroomItem);
            }
        });

        genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);

        // Converting the still-empty currentItems gives the adapter an initial empty state. Later
        // selections call convert again on this same converter.
        itemConverter.convert(currentItems);
        return genericAdapter;
    }

    /**
     * Nothing is paged, refreshed or counted from a server here (getServerTotal is 0 and
     * pull-to-refresh is off); the list depends only on the member selection.
     */
    @Override
    public void onStartLoadMore(int currentPage)
    {
        //nothing to load
    }

    @Override
    public void onStartPullToRefresh()
    {
        //nope, we don't refresh from chat.
    }

    @Override
    protected void getItems()
    {
        //not getting anything.
    }

    @Override
    protected void getItemsOnCreate()
    {

    }

    @Override
    protected void setSelectedItem(RChatRoomPrimer item)
    {
        super.setSelectedItem(item);
    }

    @Override
    protected long getServerTotal()
    {
        return 0;
    }

    @Override
    protected boolean isPullRefreshEnabled()
    {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK and a NEW_CHATROOM extra posts the new room; other
        // results are ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getSerializableExtra(NEW_CHATROOM) != null) {
                RChatRoomPrimer newChatroomItem = (RChatRoomPrimer) data.getSerializableExtra(NEW_CHATROOM);
                BusProvider.getInstance().post(new PostChatRoomEvent(newChatroomItem));
            }
        }
    }

    @Subscribe
    public void onChatRoomsLoaded(LoadChatRoomResponseEvent event)
    {
    }

    public static int getUnreadCount(PRole role)
    {
        return role.getUnreadChatrooms();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void detachListener()
    {
        super.detachListener();
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_teacher_chat_existing_rooms;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter)
    {
        // Casts the router, which must implement OnFragmentInteractionListener or a
        // ClassCastException is thrown.
        mListener = (TeacherStartChatExistingRoomsOverviewFragment.OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected boolean showShoftBackButton()
    {
        return true;
    }

    @Override
    protected String getFragmentTitle()
    {
        return Constants.getString(R.string.duo_chat_start_title);
    }

    /**
     * startChatroom receives a clicked room row, and onStartNewChatRoom receives the clicked
     * container view together with this fragment.
     */
    public interface OnFragmentInteractionListener
    {
        void startChatroom(RChatRoomPrimer chatroomItem);

        void onStartNewChatRoom(View v, Fragment sourceFragment);
    }
}
