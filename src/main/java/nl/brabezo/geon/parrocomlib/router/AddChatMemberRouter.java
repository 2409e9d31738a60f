/*
 * Lets the user pick one person to add to a given chat room and hands that pick back to the
 * calling activity. start chooses the first screen from the room: the suggestions screen when the
 * room has children, otherwise the group overview. Either screen's selection callback opens the
 * same confirm popup. onAddMember then wraps the confirmed identity in an RChatRoomMember, sets it
 * as the RESULT_OK result and finishes the activity.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatMemberSuggestionsFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChildGuardianGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.AddMemberPopup;
import nl.brabezo.geon.parrocomlib.model.PopupAddMemberModel;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Router for adding one member to an existing chat room. A room about a child offers the member
 * suggestions for that child; another room lets a guardian be picked from the groups. The pick is
 * confirmed in a popup and returned as the "NEW_CHATROOM_MEMBER" result extra.
 */
public class AddChatMemberRouter extends BaseActivityRouter<ParroBaseActivity>
        implements ChatMemberSuggestionsFragment.OnFragmentInteractionListener,
        AddMemberPopup.OnFragmentInteractionListener,
        ChildGuardianGroupOverviewFragment.OnFragmentInteractionListener {

    /**
     * Intent extra key under which the caller reads the chosen RChatRoomMember.
     */
    public static final String NEW_CHATROOM_MEMBER = "NEW_CHATROOM_MEMBER";

    /**
     * Only the group overview screen receives this flag; the suggestions screen gets the room
     * instead.
     */
    private boolean addingMember;
    private RChatRoomPrimer contextChatRoom;

    public AddChatMemberRouter(ParroBaseActivity activity, boolean addingMember, RChatRoomPrimer contextChatRoom) {
        super(activity);
        this.addingMember = addingMember;
        this.contextChatRoom = contextChatRoom;
    }

    @Override
    public void start() {
        // The suggestions screen is about the room's child, so it needs a room with a child.
        if (contextChatRoom.getChildren() != null && !contextChatRoom.getChildren().isEmpty()) {
            // The suggestions screen gets the whole room, so it can show people related to the
            // room's children.
            getContainerActivity().replaceInitialMasterFragment(ChatMemberSuggestionsFragment.newInstance(this, contextChatRoom));
        } else {
            getContainerActivity().replaceInitialMasterFragment(ChildGuardianGroupOverviewFragment.newInstance(this, addingMember, false));
        }
    }

    @Override
    public void addChatroomMember(RIdentityPrimer responsible) {
        showAddMemberPopup(responsible);
    }

    @Override
    public void onChildGuardianSelected(RChildGuardianPrimer recipient) {
        showAddMemberPopup(recipient);
    }

    /**
     * Only one member is added at a time, so the list is opened in single select and these two
     * are not used.
     */
    @Override
    public void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> recipients) {

    }

    @Override
    public void onChildGuardianActionButtonClicked() {

    }

    /**
     * Both selection paths meet here, so a suggestion and a group pick are confirmed the same way.
     */
    private void showAddMemberPopup(RIdentityPrimer identity) {
        // The identity goes both into the popup's display model and in as the value the popup
        // hands back to onAddMember.
        AddMemberPopup popup = AddMemberPopup.newInstance(new PopupAddMemberModel(identity), identity);
        popup.show(getContainerActivity().getSupportFragmentManager(), popup.getTag());
    }

    @Override
    public void onAddMember(RIdentityPrimer answer) {
        RChatRoomMember member = new RChatRoomMember();
        // A guardian or a teacher fills the matching field; an identity of any other kind returns
        // a member with neither field set.
        if (answer instanceof RGuardianPrimer) {
            member.setGuardian((RGuardianPrimer) answer);
        } else if (answer instanceof RTeacherPrimer) {
            member.setTeacher((RTeacherPrimer) answer);
        }

        Intent result = new Intent();
        result.putExtra(NEW_CHATROOM_MEMBER, member);
        // The result must be set before finish, or the caller would receive the default result
        // instead of the member.
        getContainerActivity().setResult(Activity.RESULT_OK, result);
        getContainerActivity().finish();
    }

    /**
     * The popup closes itself on cancel; nothing is chosen then.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public String getFlowTitle() {
        // No title for this flow.
        return null;
    }
}
