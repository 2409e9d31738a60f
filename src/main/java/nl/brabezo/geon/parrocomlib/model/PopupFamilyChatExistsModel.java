/*
 * Describes the popup shown when chat rooms already exist for a set of identities. The constructor
 * takes the existing rooms and the identity list. After the stub is inflated, onAfterInflate
 * combines both through ChatRoomUtil into formatted text for the chat_exists view. The button
 * labels and the title come from string resources.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class PopupFamilyChatExistsModel extends PopupBaseModel {

    private RExistingChatRooms existingChatrooms;
    private List<RIdentityPrimer> rIdentityPrimers;

    /**
     * Both arguments are kept by reference and are only read later, in onAfterInflate, and the
     * room object is also handed out unchanged by getExistingChatrooms.
     */
    public PopupFamilyChatExistsModel(RExistingChatRooms existingChatrooms, List<RIdentityPrimer> rIdentityPrimers) {
        this.existingChatrooms = existingChatrooms;
        this.rIdentityPrimers = rIdentityPrimers;
    }

    @Override
    public int getStubId() {
        return R.layout.stubbed_popup_chat_exists;
    }


    @Override
    public void onAfterInflate(View inflated) {
        // The inflated stub must contain chat_exists; otherwise findViewById returns null and
        // setText throws.
        final TextView popUpText = inflated.findViewById(R.id.chat_exists);
        CharSequence richText = ChatRoomUtil.createExistingMemberString(existingChatrooms, rIdentityPrimers);
        popUpText.setText(richText);
    }

    @Override
    public String getActionButtontext() {
        return Constants.getString(R.string.child_conversation_exists_action);
    }

    @Override
    public String getCancelButtonText() {
        return Constants.getString(R.string.popup_action_negative);
    }

    public RExistingChatRooms getExistingChatrooms() {
        return existingChatrooms;
    }

    @Override
    public String getTitle() {
        return Constants.getString(R.string.child_conversation_popup_title);
    }
}
