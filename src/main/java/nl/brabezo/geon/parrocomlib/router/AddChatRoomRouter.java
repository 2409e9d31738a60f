/*
 * Routes the new-chat flow through teacher or parent screens and ends every completed path in
 * finishWithChatRoom. That method clears the shared selection and returns the room as the activity
 * result. The chosen members live in the activity-scoped SelectedChatMemberListViewModel, which
 * both the screens and this router read and write. selectedChild and selectedChildGuardians carry
 * the parent's earlier choices from one callback to the next. Rooms are only built in memory here:
 * createChatRoom makes a private room, while onStartGroupChatRoom completes a room handed over by
 * the title screen.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChildGuardianGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChildGuardianOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatGuardianGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatMemberFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatSingleOptionFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatExistingRoomsOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatSingleOptionFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatTitleMemberOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.ChatExistsNoMemberPopup;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.ChatFamilyExistsPopup;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Router for starting a new chat.
 * <p>
 * A teacher picks members; a single guardian of a child with more guardians (or a child whose
 * family room has another admin) leads to the choice between a private and a family
 * conversation, existing rooms with the same members are offered to continue, and otherwise a
 * private conversation starts with one member or a titled group conversation with more.
 * <p>
 * A parent picks a child (its guardians and teachers), a group (a guardian to talk to) or an
 * organisation (a teacher to talk to).
 * <p>
 * The room to open or create goes back as the "NEW_CHATROOM" result extra; a room without an id
 * is created by the caller.
 */
public class AddChatRoomRouter extends BaseActivityRouter<ParroBaseActivity>
        implements TeacherStartChatOverviewFragment.OnFragmentInteractionListener,
        TeacherStartChatSingleOptionFragment.OnFragmentInteractionListener,
        TeacherStartChatExistingRoomsOverviewFragment.OnFragmentInteractionListener,
        TeacherStartChatTitleMemberOverviewFragment.OnFragmentInteractionListener,
        ParentStartChatFragment.OnFragmentInteractionListener,
        ParentStartChatMemberFragment.OnFragmentInteractionListener,
        ParentStartChatSingleOptionFragment.OnFragmentInteractionListener,
        ParentStartChatGuardianGroupOverviewFragment.OnFragmentInteractionListener,
        ChildGuardianGroupOverviewFragment.OnFragmentInteractionListener,
        ChildGuardianOverviewFragment.OnFragmentInteractionListener,
        ChatFamilyExistsPopup.OnFragmentInteractionListener,
        ChatExistsNoMemberPopup.OnFragmentInteractionListener {

    /**
     * Passed only to the teacher overview screen; the parent flow does not use it.
     */
    private boolean groupConversation;

    /**
     * The child a parent chose to chat about; null when a group or organisation was chosen.
     */
    private RIdentityPrimer selectedChild;

    /**
     * Replaced on every multi-select callback rather than merged, and read only when the action
     * button is pressed.
     */
    private ArrayList<RChildGuardianPrimer> selectedChildGuardians = new ArrayList<>();

    public AddChatRoomRouter(ParroBaseActivity activity, boolean groupConversation) {
        super(activity);
        this.groupConversation = groupConversation;
    }

    @Override
    public void start() {
        // The role decides the whole flow; the two branches share only the result handling below.
        if (Constants.isTeacher()) {
            getContainerActivity().replaceInitialMasterFragment(TeacherStartChatOverviewFragment.newInstance(this, false, groupConversation));
        } else {
            getContainerActivity().replaceInitialMasterFragment(ParentStartChatFragment.newInstance(this));
        }
    }

    // ----- teacher -----

    @Override
    public void onChatMemberSelectionReady(RExistingChatRooms existingChatRooms, View recipientsTextView, Fragment fragment,
                                           List<RIdentityPrimer> selectedRecipients, HashMap<String, String> errorParameters,
                                           boolean sameChildDifferentGuardians) {
        // The checks run in order. The option screen is shown only when the call comes from the
        // overview and there are error parameters or guardians of one child. Otherwise any
        // existing rooms are offered. Otherwise a room is started. For example, two guardians of
        // one child picked on the overview lead to the option screen, while the same call from
        // another screen goes on to the existing-rooms check.
        if (fragment instanceof TeacherStartChatOverviewFragment && (errorParameters != null || sameChildDifferentGuardians)) {
            // The option screen reads the selection from the shared view model.
            getContainerActivity().replaceMasterFragment(TeacherStartChatSingleOptionFragment.newInstance(this, errorParameters));
        } else if (existingChatRooms != null && existingChatRooms.getExistingRooms() != null
                && !existingChatRooms.getExistingRooms().isEmpty()) {
            getContainerActivity().replaceMasterFragment(TeacherStartChatExistingRoomsOverviewFragment.newInstance(this));
        } else {
            // No room with these members exists yet, so the selection itself decides between a
            // private room and the title screen.
            startNewChatRoom(selectedRecipients);
        }
    }

    @Override
    public void onStartNewChatRoom(View v, Fragment sourceFragment) {
        // The members come from the shared view model. When nothing is selected the list is empty
        // and nothing happens.
        startNewChatRoom(getSelectedMembers());
    }

    @Override
    public void onMemberSelected(View sharedElement, Fragment fromFragment, ArrayList<RIdentityPrimer> description) {
        // Despite its name, description holds the members chosen on this screen.
        startNewChatRoom(description);
    }

    @Override
    public void onStartGroupChatRoom(RChatRoomPrimer chatRoom, List<RIdentityPrimer> members) {
        // The title screen supplies the room; only its type and members are set here before it is
        // returned.
        chatRoom.setType(RChatRoomType.GROUP);
        addMembers(chatRoom, members);
        finishWithChatRoom(chatRoom);
    }

    /**
     * One member gives a private conversation at once; more members first get a title; none gives
     * no conversation.
     */
    private void startNewChatRoom(List<? extends RIdentityPrimer> members) {
        // One member finishes at once with a SINGLE room. Three members open the title screen,
        // which later calls onStartGroupChatRoom. An empty list does nothing and leaves the user
        // on the current screen.
        if (members.size() == 1) {
            finishWithChatRoom(createChatRoom(members));
        } else if (members.size() > 1) {
            getContainerActivity().replaceMasterFragment(TeacherStartChatTitleMemberOverviewFragment.newInstance(this));
        }
    }

    // ----- parent -----

    @Override
    public void onChildClicked(RIdentityPrimer child) {
        // Remembered so that a later onTeacherSelected knows the teacher was picked in the context
        // of this child.
        selectedChild = child;
        getContainerActivity().replaceMasterFragment(ParentStartChatMemberFragment.newInstance(this, child));
    }

    @Override
    public void onGroupClicked(RGroupPrimer group) {
        // Cleared so that a child chosen earlier does not turn a later teacher pick into the
        // family option.
        selectedChild = null;
        getContainerActivity().replaceMasterFragment(ParentStartChatGuardianGroupOverviewFragment.newInstance(this, group));
    }

    @Override
    public void onOrganisationClicked(ROrganisationPrimer organisation) {
        // Cleared for the same reason: a teacher chosen from an organisation is chatted with
        // directly.
        selectedChild = null;
        getContainerActivity().replaceMasterFragment(ParentStartChatMemberFragment.newInstance(this, organisation));
    }

    @Override
    public void onSingleTeacherSelected(List<RTeacherPrimer> teacherPrimers, RIdentityPrimer child,
                                        RExistingChatRooms existingChatRooms, Boolean showAdmittanceScreen) {
        // All options for the single teacher, including any family room or admittance request, are
        // decided by the option screen from these arguments.
        getContainerActivity().replaceMasterFragment(ParentStartChatSingleOptionFragment.newInstance(this, child,
                existingChatRooms, showAdmittanceScreen));
    }

    /**
     * About a child, a teacher who cannot be chatted with directly still offers the family
     * conversation; from an organisation the teacher is chatted with directly.
     */
    @Override
    public void onTeacherSelected(RTeacherPrimer selectedTeacher) {
        if (selectedChild != null) {
            // The option screen reads the selection from the view model, so the teacher is stored
            // there before the screen is shown.
            ViewModelProviders.of(getContainerActivity()).get(SelectedChatMemberListViewModel.class)
                    .update(Arrays.asList(new RIdentityPrimer[]{selectedTeacher}));
            // No existing rooms are known here and no admittance screen is asked for; the option
            // screen works from the child and the stored selection.
            onSingleTeacherSelected(Arrays.asList(selectedTeacher), selectedChild, null, false);
        } else {
            finishWithChatRoom(createChatRoom(Arrays.asList(selectedTeacher)));
        }
    }

    @Override
    public void onMemberSelected(RIdentityPrimer identity) {
        // A member picked directly always gives a private room with that one identity.
        finishWithChatRoom(createChatRoom(Arrays.asList(identity)));
    }

    @Override
    public void onChildGuardianSelected(RChildGuardianPrimer childGuardian) {
        finishWithChatRoom(createChatRoom(Arrays.asList(childGuardian)));
    }

    @Override
    public void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> childGuardians) {
        // The list is copied, so later changes to the caller's list do not alter the selection
        // kept here.
        selectedChildGuardians = new ArrayList<>(childGuardians);
    }

    @Override
    public void onChildGuardianActionButtonClicked() {
        // The title screen reads the members from the shared view model.
        ViewModelProviders.of(getContainerActivity()).get(SelectedChatMemberListViewModel.class)
                .update(new ArrayList<RIdentityPrimer>(selectedChildGuardians));
        // With one guardian this finishes at once; with more the title screen opens and reads them
        // from the view model updated above.
        startNewChatRoom(selectedChildGuardians);
    }

    // ----- both -----

    @Override
    public void startChatroom(RChatRoomPrimer chatroom) {
        finishWithChatRoom(chatroom);
    }

    @Override
    public void onStartFamilyChatroom(RChatRoomPrimer chatRoomPrimer) {
        finishWithChatRoom(chatRoomPrimer);
    }

    /**
     * Continues the existing family conversation offered by the popup.
     */
    @Override
    public void onStartFamilyChat(RExistingChatRooms existingChatrooms) {
        // Takes the first existing room; the popup passes a non-empty list, as an empty one would
        // throw IndexOutOfBoundsException here.
        finishWithChatRoom(existingChatrooms.getExistingRooms().get(0));
    }

    /**
     * No screen asks for this; access to a family conversation is requested by the option screens
     * and the popup themselves.
     */
    @Override
    public void onAskTeacher(Long childId) {

    }

    /**
     * The popup requests access itself and closes; nothing is routed.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Nothing is routed on save.
     */
    @Override
    public void onSave(HashMap<String, String> existingAdminMap) {

    }

    /**
     * Reads the current selection from the shared view model without keeping a reference to its
     * list.
     */
    private List<RIdentityPrimer> getSelectedMembers() {
        List<RIdentityPrimer> members = ViewModelProviders.of(getContainerActivity())
                .get(SelectedChatMemberListViewModel.class).getSelectedMemberLiveData().getValue();
        // A missing value gives an empty list, and a present one is copied, so callers never hold
        // the live data's list.
        return members == null ? new ArrayList<RIdentityPrimer>() : new ArrayList<>(members);
    }

    /**
     * A private conversation with the given members.
     */
    private RChatRoomPrimer createChatRoom(List<? extends RIdentityPrimer> members) {
        RChatRoomPrimer chatRoom = new RChatRoomPrimer();
        // Every caller here passes exactly one member, so the room is always a private one.
        chatRoom.setType(RChatRoomType.SINGLE);
        addMembers(chatRoom, members);
        return chatRoom;
    }

    private void addMembers(RChatRoomPrimer chatRoom, List<? extends RIdentityPrimer> members) {
        // Each identity becomes one RChatRoomMember, in the order given.
        for (RIdentityPrimer identity : members) {
            RChatRoomMember member = new RChatRoomMember();
            // A guardian or a teacher fills the matching field; any other identity still adds a
            // member, with neither field set.
            if (identity instanceof RGuardianPrimer) {
                member.setGuardian((RGuardianPrimer) identity);
            } else if (identity instanceof RTeacherPrimer) {
                member.setTeacher((RTeacherPrimer) identity);
            }
            chatRoom.getMembers().add(member);
        }
    }

    private void finishWithChatRoom(RChatRoomPrimer chatRoom) {
        // The selection is kept in a shared repository, so it is cleared for the next new chat.
        SelectedChatMemberListViewModel selectedChatMemberListViewModel =
                ViewModelProviders.of(getContainerActivity()).get(SelectedChatMemberListViewModel.class);
        // Both the current and the initial selection are emptied, so the next flow starts with
        // nothing preselected.
        selectedChatMemberListViewModel.update(new ArrayList<RIdentityPrimer>());
        selectedChatMemberListViewModel.getInitialSelectedMembers().clear();

        Intent result = new Intent();
        // The room is passed under the key that ChatRoomOverviewFragment reads.
        result.putExtra(ChatRoomOverviewFragment.NEW_CHATROOM, chatRoom);
        getContainerActivity().setResult(Activity.RESULT_OK, result);
        getContainerActivity().finish();
    }

    @Override
    public String getFlowTitle() {
        // No title for this flow.
        return null;
    }
}
