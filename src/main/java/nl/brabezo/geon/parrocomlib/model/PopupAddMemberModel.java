/*
 * Popup model for adding one identity as a member. It supplies the layout to inflate, fills that
 * layout with the identity's name and avatar, and keeps a checked flag for callers. The button
 * texts and title are set here. The result of the action and the cancel handling come from
 * PopupBaseModel.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class PopupAddMemberModel extends PopupBaseModel {

    private boolean checked = false;
    private RIdentityPrimer identity;

    public PopupAddMemberModel(RIdentityPrimer identity){
        this.identity = identity;
    }

    @Override
    public int getStubId() {
        return R.layout.stubbed_popup_add_member;
    }

    @Override
    public void onAfterInflate(View view) {

        TextView memberName = view.findViewById(R.id.member_name);
        // Requires the inflated layout to contain member_name and avatar_member. findViewById
        // returns null otherwise, and these calls would throw.
        memberName.setText(identity.getName());

        AvatarView avatarView = view.findViewById(R.id.avatar_member);
        // A cached avatar URL takes precedence. Without one, the avatar is drawn from the name
        // instead.
        if(identity.getCachedAvatarUrl() != null){
            avatarView.setAvatar(identity.getCachedAvatarUrl());
        }else {
            avatarView.setName(identity.getName());
        }
        // Forces a redraw so the avatar or name just set is shown.
        avatarView.invalidate();
    }

    /**
     * The checked flag is kept only for callers; nothing in this popup's view changes it.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getCancelButtonText() {
        return Constants.getString(R.string.popup_action_negative);
    }

    /**
     * These two texts are fixed literals, while the cancel text comes from string resources.
     */
    @Override
    public String getActionButtontext() {
        return "Voeg toe";
    }

    @Override
    public String getTitle() {
        return "Deelnemer toevoegen";
    }


}
