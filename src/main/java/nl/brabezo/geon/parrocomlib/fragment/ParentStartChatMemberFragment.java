/*
 * Lets a user pick chat members and then start or resume a chat, working in one of two modes
 * chosen by organisationId. With an organisation id it loads that organisation's teachers through
 * an activity-scoped TeacherViewModel, hides the action button and passes tapped teachers to the
 * listener. Without one it posts LoadGuardianForChildEvent on resume and fills guardians into
 * currentItems and teachers into teacherList, both shared with the adapter. The action button
 * posts GetExistingChatroomsWithMembersEvent, and its response picks between the single-teacher
 * route, a family-chat popup, a new family room or an admittance popup. The selection is gathered
 * as ids in onPause and saved in instance state so the adapter can check the same members again.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.TeacherChatAvailabilityComparator;
import nl.brabezo.geon.parrocomlib.adapter.StartChatTeacherParentAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.ChatExistsNoMemberPopup;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.ChatFamilyExistsPopup;
import nl.brabezo.geon.parrocomlib.model.PopupChatExistsModel;
import nl.brabezo.geon.parrocomlib.model.PopupFamilyChatExistsModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.TeacherViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class ParentStartChatMemberFragment extends AbstractOverviewFragment<RIdentityPrimer, RGuardianPrimer> {

    /**
     * Bundle key for the organisation id; its presence in the arguments or saved state switches
     * the fragment into organisation mode.
     */
    public static final String SELECTED_ORGANISATION = "SELECTED_ORG";
    /**
     * Bundle key under which the ids of selected guardians and teachers are saved and restored
     * across recreation.
     */
    public static final String SELECTED_IDS = "SELECTED_IDS";
    /**
     * Intent extra read in onActivityResult that holds a newly created RChatRoomPrimer.
     */
    public static final String NEW_CHATROOM = "NEW_CHATROOM";
    /**
     * Null means child mode and non-null means organisation mode; it is set only in onCreate and
     * read by most callbacks to choose their behaviour.
     */
    private Long organisationId;

    @Override
    protected void getItems() {
        // This fragment is static.
    }

    @Override
    protected void getItemsOnCreate() {}

    /**
     * Paging is only requested in organisation mode; in child mode the guardian load delivers the
     * whole list at once.
     */
    @Override
    public void onStartLoadMore(int newCount) {
        if (organisationId != null) {
            availableTeacherListViewModel.loadMoreTeachers(newCount);
        }
    }

    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Override
    public void onStartPullToRefresh() {
        // Static fragment, will not refresh.
    }

    private StartChatTeacherParentAdapter startChatMemberAdapter;

    private OnFragmentInteractionListener mListener;

    /**
     * The same list instance is handed to the adapter and later cleared and refilled in place, so
     * the adapter sees new teachers without being rebuilt.
     */
    private List<RTeacherPrimer> teacherList;
    private TeacherViewModel availableTeacherListViewModel;
    /**
     * Starts empty so a fresh screen has nothing checked; rebuilt in onPause and written out in
     * onSaveInstanceState.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean showShoftBackButton() {
        return true;
    }

    /**
     * The anonymous adapter overrides hooks whose behaviour depends on organisationId, and any
     * kept selection is applied right after it is built.
     */
    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        startChatMemberAdapter =
            new StartChatTeacherParentAdapter(getContext(), currentItems, teacherList) {
                @Override
                protected void onTeachersCheckedChanged(boolean enableCreateChat) {
                    setActionButtonEnabled(enableCreateChat);
                }

                @Override
                protected void onTeacherContactNotAllowed(
                        RTeacherPrimer teacher, boolean allowed) {
                    // In child mode the listener hears only about teachers whose contact is not
                    // allowed; in organisation mode every call is forwarded whatever the flag.
                    if (organisationId == null && !allowed) {
                        mListener.onTeacherSelected(teacher);
                    } else if (organisationId != null) {
                        mListener.onTeacherSelected(teacher);
                    }
                }

                @Override
                protected boolean isSelectable(RTeacherPrimer startChatTeacher) {
                    // Checkboxes are offered only in child mode.
                    return organisationId == null;
                }

                @Override
                protected String getTeacherHeaderName() {
                    if (organisationId == null) {
                        return super.getTeacherHeaderName();
                    } else {
                        // The organisation name is taken from the first teacher, and only when
                        // that entry is a full RTeacher; an empty list or plain primers fall back
                        // to the default header.
                        if (teacherList != null && teacherList.size() > 0 &&
                            teacherList.get(0) instanceof RTeacher) {
                            return ((RTeacher) teacherList.get(0)).getOrganisation().getName();
                        } else {
                            return super.getTeacherHeaderName();
                        }
                    }
                }
            };
        // Reapplies ids restored in onCreate or gathered in onPause, so checked members survive
        // the adapter being recreated.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            startChatMemberAdapter.setSelectedIds(selectedIds);
        }
        return startChatMemberAdapter;
    }

    public ParentStartChatMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Organisation-mode factory: only the organisation id is stored, which makes onCreate load
     * that organisation's teachers.
     */
    public static ParroBaseFragment newInstance(BaseActivityRouter baseActivityRouter,
            ROrganisationPrimer organisationPrimer) {
        ParentStartChatMemberFragment fragment = new ParentStartChatMemberFragment();
        Bundle args = new Bundle();
        args.putLong(SELECTED_ORGANISATION, organisationPrimer.self()
            .getId());
        fragment.setActivityRouter(baseActivityRouter, args);
        return fragment;
    }

    /**
     * Child-mode factory: the identity goes under the "CONTEXT" key and SELECTED_ORGANISATION is
     * left unset, so organisationId stays null.
     */
    public static ParentStartChatMemberFragment newInstance(BaseActivityRouter baseActivityRouter,
            RIdentityPrimer identityPrimer) {
        ParentStartChatMemberFragment fragment = new ParentStartChatMemberFragment();
        Bundle args = new Bundle();
        args.putSerializable("CONTEXT", identityPrimer);
        fragment.setActivityRouter(baseActivityRouter, args);
        return fragment;
    }

    /**
     * Stores only a child id under "ITEM_ID"; with no organisation id this also yields child mode.
     */
    public static ParentStartChatMemberFragment newInstance(BaseActivityRouter baseActivityRouter,
            Long child) {
        ParentStartChatMemberFragment fragment = new ParentStartChatMemberFragment();
        Bundle args = new Bundle();
        args.putLong("ITEM_ID", child);
        fragment.setActivityRouter(baseActivityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle safedInstanceState) {
        // Saved state takes precedence over the arguments, which are read only on first creation;
        // onSaveInstanceState writes the organisation id back, so the mode survives recreation.
        super.onCreate(safedInstanceState);
        // init selected ids

        if (safedInstanceState != null && safedInstanceState.containsKey(SELECTED_IDS)) {
            // If the adapter does not exist yet, createNewAdapter applies these ids when it is
            // built.
            selectedIds = (ArrayList<Long>) safedInstanceState.get(SELECTED_IDS);
            if (startChatMemberAdapter != null) {
                startChatMemberAdapter.setSelectedIds(selectedIds);
            }
        }

        if (safedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(SELECTED_ORGANISATION)) {
                organisationId = getArguments().getLong(SELECTED_ORGANISATION);
            }
        } else if (safedInstanceState.containsKey(SELECTED_ORGANISATION)) {
            organisationId = safedInstanceState.getLong(SELECTED_ORGANISATION);
        }
        if (organisationId != null) {
            // Scoped to the activity, so the loaded teachers and paging state outlive this
            // fragment's recreation.
            availableTeacherListViewModel =
                    ViewModelProviders.of(this.getActivity()).get(TeacherViewModel.class);
            // A minimal organisation primer whose only content is a self link built from the id.
            ROrganisationPrimer organisationPrimer = new ROrganisationPrimer();
            organisationPrimer.setLink(Link.self(organisationId, URI.create("https://parro.com")));
            availableTeacherListViewModel.loadTeachers(organisationPrimer)
                .observe(this, new Observer<List<RTeacherPrimer>>() {
                    @Override
                    public void onChanged(List<RTeacherPrimer> rTeacherPrimers) {
                        // Each emission replaces the list contents in place; the guardian list is
                        // passed empty because organisation mode shows teachers only.
                        teacherList.clear();
                        teacherList.addAll(rTeacherPrimers);
                        if (startChatMemberAdapter != null) {
                            startChatMemberAdapter.updateItems(teacherList, new ArrayList<>());

                        }
                    }
                });
        }

    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        // The button starts disabled while no teachers are present; the adapter's check callback
        // or onGuardianChildrenLoaded enables it later.
        if (teacherList == null || teacherList.isEmpty()) {
            setActionButtonEnabled(false);
        }
    }

    @Override
    protected void setSelectedItem(RGuardianPrimer guardian) {
        super.setSelectedItem(guardian);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK and a chat room in the extras is handled, and that
        // room is then posted on the bus as a PostChatRoomEvent.
        if (requestCode == 0 && resultCode == (Activity.RESULT_OK) && data != null && data
                .getSerializableExtra(NEW_CHATROOM) != null) {
            RChatRoomPrimer chatRoom = (RChatRoomPrimer) data.getSerializableExtra(NEW_CHATROOM);
            BusProvider.getInstance()
                .post(new PostChatRoomEvent(chatRoom));
        }
    }

    @Override
    protected ArrayList<RGuardianPrimer> getListFromRepo() {
        // Always returns an empty list; guardians arrive later through onGuardianChildrenLoaded.
        // In child mode teacherList is reset to a new empty list, which is what lets onResume
        // trigger the guardian load.
        currentItems = new ArrayList<>();
        List<RGuardianPrimer> guardians = new ArrayList<>();
        if (!guardians.isEmpty()) {
            currentItems.addAll(guardians);
        }
        if (organisationId == null) {
            teacherList = new ArrayList<>();
        }
        return currentItems;
    }

    @Override
    public void onPause() {
        // Ids are rebuilt from the adapter's current selection, guardians first and then teachers,
        // so saved state and a later adapter match what was checked at pause.
        if (selectedIds != null) {
            selectedIds.clear();
        }
        for (RIdentityPrimer guardianPrimer : startChatMemberAdapter.getSelectedGuardians()) {
            selectedIds.add(guardianPrimer.self()
                .getId());
        }
        for (RIdentityPrimer teacher : startChatMemberAdapter.getSelectedTeachers()) {
            selectedIds.add(teacher.self()
                .getId());
        }
        super.onPause();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_parent_start_chat_member;
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        // The router must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    @Override
    protected void createButton(Button actionButton) {
        // Organisation mode has no action button; teachers reach the listener one at a time
        // through onTeacherContactNotAllowed.
        if (organisationId != null) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(Constants.getString(R.string.action_ready));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Event
                        List<RGuardianPrimer> selectedGuardians =
                                startChatMemberAdapter.getSelectedGuardians();
                        // The current user is dropped from the selected guardians before the
                        // lookup, so the search uses only the other members; if the user is not
                        // selected, currentUserGuardian stays null.
                        RGuardianPrimer currentUserGuardian = null;
                        Long myIdentityId = Constants.getIdentityId();
                        for (RGuardianPrimer guardian : selectedGuardians) {
                            if (guardian.identiteit()
                                .getId()
                                .equals(myIdentityId)) {
                                currentUserGuardian = guardian;
                            }
                        }
                        selectedGuardians.remove(currentUserGuardian);
                        List<RTeacherPrimer> selectedTeachers =
                                startChatMemberAdapter.getSelectedTeachers();
                        List<RIdentityPrimer> members = new ArrayList<>();
                        members.addAll(selectedGuardians);
                        members.addAll(selectedTeachers);
                        // Posts the child's id and the member list; the answer arrives in
                        // onGetExistingChatroomsWithMembersResponseEvent.
                        BusProvider.getInstance()
                            .post(new GetExistingChatroomsWithMembersEvent(
                                selectedContext.self()
                                    .getId(),
                                members));
                    }
                }
            });
        }
    }

    /**
     * Handles the lookup result in three branches: rooms found, none found, or a 403. In each
     * branch exactly one selected guardian and one selected teacher go to onSingleTeacherSelected
     * with that teacher stored in a fragment-scoped view model, and only the 403 branch asks for
     * the admittance screen. Other error statuses are ignored.
     */
    @Subscribe
    public void onGetExistingChatroomsWithMembersResponseEvent(
            GetExistingChatroomsWithMembersResponseEvent event) {
        if (event.getRetrofitError() == null) {
            if (event.getExistingChatRooms() != null &&
                    event.getExistingChatRooms().getExistingRooms() != null &&
                    !event.getExistingChatRooms().getExistingRooms().isEmpty()) {
                List<RGuardianPrimer> selectedGuardians =
                        startChatMemberAdapter.getSelectedGuardians();
                List<RTeacherPrimer> selectedTeachers = startChatMemberAdapter.getSelectedTeachers();
                if (selectedGuardians != null && selectedGuardians.size() == 1 &&
                        selectedTeachers != null && selectedTeachers.size() == 1) {
                    SelectedChatMemberListViewModel model =
                            ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);
                    model.update(Arrays.asList(new RIdentityPrimer[]{selectedTeachers.get(0)}));
                    mListener.onSingleTeacherSelected(selectedTeachers, selectedContext,
                            event.getExistingChatRooms(),false);
                } else {
                    // Ask if you want to use 1 of the family chats or use normal chats
                    List<RIdentityPrimer> allMembers = new ArrayList<RIdentityPrimer>();
                    for (RGuardianPrimer guardian : selectedGuardians) {
                        if (!guardian.identiteit()
                                .getId()
                                .equals(Constants.getIdentityId())) {
                            allMembers.add(guardian);
                        }
                    }
                    allMembers.addAll(selectedTeachers);

                    ChatFamilyExistsPopup popup = ChatFamilyExistsPopup.newInstance(
                            new PopupFamilyChatExistsModel(event.getExistingChatRooms(), allMembers));
                    popup.show(getActivity().getSupportFragmentManager(), popup.getTag());
                }
            } else {
                List<RGuardianPrimer> selectedGuardians =
                        startChatMemberAdapter.getSelectedGuardians();
                List<RTeacherPrimer> selectedTeachers = startChatMemberAdapter.getSelectedTeachers();
                if (selectedGuardians != null && selectedGuardians.size() == 1 &&
                        selectedTeachers != null && selectedTeachers.size() == 1) {
                    SelectedChatMemberListViewModel model =
                            ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);
                    model.update(Arrays.asList(new RIdentityPrimer[]{selectedTeachers.get(0)}));
                    mListener.onSingleTeacherSelected(selectedTeachers, selectedContext,
                            event.getExistingChatRooms(), false);
                } else {
                    // With no existing room and more than one guardian–teacher pair, a new family
                    // room is built from the selection and handed to the listener.
                    RChatRoomPrimer newChat = createChatRoom();

                    if (null != mListener) {
                        mListener.startChatroom(newChat);
                    }
                }
            }
        } else if (event.getRetrofitError()
                .getStatusCode() == 403) {
            ErrorReport applicationError = event.getRetrofitError()
                    .getErrorReport();

            // The 403 report carries "admin", which is passed to the popup model, and "adminId" as
            // a string that is parsed to a Long to match against the selected teachers; a missing
            // or non-numeric adminId throws NumberFormatException.
            String admin = (String) applicationError.getApplicationErrorParameters()
                    .get("admin");
            Long adminId = Long.parseLong(
                    (String) applicationError.getApplicationErrorParameters()
                            .get("adminId"));

            // we have to determine all the info that is needed to show the listadmitancescreen
            // correctly or start the chat
            boolean isAdminSelected = false;
            List<RGuardianPrimer> selectedGuardians =
                    startChatMemberAdapter.getSelectedGuardians();
            List<RTeacherPrimer> selectedTeachers = startChatMemberAdapter.getSelectedTeachers();
            if (selectedGuardians != null && selectedGuardians.size() == 1 &&
                    selectedTeachers != null && selectedTeachers.size() == 1) {
                SelectedChatMemberListViewModel model =
                        ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);
                model.update(Arrays.asList(new RIdentityPrimer[]{selectedTeachers.get(0)}));
                mListener.onSingleTeacherSelected(selectedTeachers, selectedContext,
                        event.getExistingChatRooms(), true);
            } else {
                // admin is selected, chek if he or she allows guardian contact.
                for (RTeacherPrimer teacher : selectedTeachers) {
                    if (teacher.self()
                            .getId()
                            .equals(adminId)) {
                        AdditionalObjectKey<Boolean> allowguardiancontactteacher =
                                new AdditionalObjectKey<Boolean>("allowguardiancontactteacher");
                        if (teacher.getAdditionalObjects(allowguardiancontactteacher) != null) {
                            isAdminSelected = teacher.getAdditionalObjects(allowguardiancontactteacher);
                        }
                    }
                }

                ChatExistsNoMemberPopup popup = ChatExistsNoMemberPopup.newInstance(
                        new PopupChatExistsModel(admin, selectedContext.getName(), isAdminSelected),
                        (HashMap) applicationError.getApplicationErrorParameters());
                popup.show(getActivity().getSupportFragmentManager(), popup.getTag());
            }
        }
    }

    @Subscribe
    public void onChldConversationAccessResponse(ChildConversationRequestAccessResponseEvent event) {
        // A successful access request shows a confirmation snackbar; a failure shows the error
        // from the response.
        if (event.getRetrofitError() == null) {
            ErrorSnackbar.create(coordinatorLayout,
                    getString(R.string.admittance_asked_comfirmation));
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    private RChatRoomPrimer createChatRoom() {
        // Builds a FAMILY room linked to the child through its self link, with one member per
        // selected guardian followed by one per selected teacher; for example, two guardians and
        // one teacher give three members.
        RChatRoomPrimer newChat = new RChatRoomPrimer();
        newChat.setType(RChatRoomType.FAMILY);
        RChatRoomChildPrimer childPrimer = new RChatRoomChildPrimer();
        childPrimer.setLink(selectedContext.getLink("self"));
        newChat.setChildren(Arrays.asList(childPrimer));
        List<RGuardianPrimer> guardianPrimers = startChatMemberAdapter.getSelectedGuardians();
        if (guardianPrimers != null) {
            for (RGuardianPrimer guardian : guardianPrimers) {
                RChatRoomMember newMember = new RChatRoomMember();
                newMember.setGuardian(guardian);
                newChat.getMembers()
                    .add(newMember);
            }
        }
        List<RTeacherPrimer> teacherPrimers = startChatMemberAdapter.getSelectedTeachers();
        if (teacherPrimers != null) {
            for (RTeacherPrimer teacher : teacherPrimers) {
                RChatRoomMember newMember = new RChatRoomMember();
                newMember.setTeacher(teacher);
                newChat.getMembers()
                    .add(newMember);
            }
        }
        return newChat;
    }

    @Override
    protected String getFragmentTitle() {
        // Child mode puts the child's name in the title; organisation mode uses a fixed title.
        if (organisationId == null) {
            return Constants.getString(R.string.duo_chat_title_about, selectedContext.getName());
        } else {
            return Constants.getString(R.string.start_conversation_title);
        }
    }

    public static int getUnreadCount(PRole identityPrimer) {
        return identityPrimer.getUnreadChatrooms();
    }

    @Override
    public void onResume() {
        super.onResume();

        // load guardians only when organisation not selected
        if (organisationId == null && currentItems != null && teacherList != null &&
                currentItems.isEmpty() && teacherList.isEmpty()) {
            BusProvider.getInstance()
                .post(new LoadGuardianForChildEvent(selectedContext));
        }
    }

    @Subscribe
    public void onGuardianChildrenLoaded(LoadGuardianForChildResponseEvent event) {
        if (event.getRetrofitError() == null) {
            // Both lists are refilled in place so the references held by the adapter stay valid.
            currentItems.clear();
            currentItems.addAll(event.getChildGuardiansTeachers()
                .getGuardians());
            teacherList.clear();
            teacherList.addAll(event.getChildGuardiansTeachers()
                .getTeachers());

            // if there are selectedIds (we made a new chat above for example) enable the button.
            boolean selectedTeacherButtonEnabled = false;
            if (selectedIds != null && !selectedIds.isEmpty()) {
                for (RTeacherPrimer teacher : teacherList) {
                    if (selectedIds.contains(teacher.self()
                        .getId())) {
                        selectedTeacherButtonEnabled = true;
                        break;
                    }
                }
            }
            setActionButtonEnabled(selectedTeacherButtonEnabled);

            // Only the event's teacher list is sorted by availability before it goes to the
            // adapter; teacherList was copied before the sort, so it keeps the server order.
            Collections.sort(event.getChildGuardiansTeachers()
                .getTeachers(), new TeacherChatAvailabilityComparator());
            startChatMemberAdapter.updateItems(event.getChildGuardiansTeachers()
                .getTeachers(), event.getChildGuardiansTeachers()
                .getGuardians());
        } else {
            ErrorSnackbar.create(coordinatorLayout, "Kinderen ophalen mislukt");
        }
    }

    @Subscribe
    public void onChatRoomsLoaded(LoadChatRoomResponseEvent event) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selection gathered in onPause; the organisation id is written only in
        // organisation mode, so a restored child-mode fragment keeps organisationId null.
        outState.putSerializable(SELECTED_IDS, selectedIds);
        if (organisationId != null) {
            outState.putLong(SELECTED_ORGANISATION, organisationId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Callbacks the router implements: starting a new room, the single guardian–teacher case with
     * an admittance flag, and a tapped teacher.
     */
    public interface OnFragmentInteractionListener {
        void startChatroom(RChatRoomPrimer newChat);

        void onSingleTeacherSelected(List<RTeacherPrimer> teacherPrimers, RIdentityPrimer selectedChild, RExistingChatRooms existingChatRooms, Boolean showAdmittanceScreen);

        void onTeacherSelected(RTeacherPrimer selectedTeacher);
    }

}
