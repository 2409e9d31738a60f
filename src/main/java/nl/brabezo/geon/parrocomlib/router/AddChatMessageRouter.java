/*
 * Shows the chat message overview as the initial master fragment of its host activity, optionally
 * scoped to one chat room, and registers itself as that fragment's interaction listener. The chat
 * room must be set with setContextChatRoom before start, because start reads it only once. The
 * other listener callbacks have empty bodies and getFlowTitle returns null, so those interactions
 * cause no navigation from this router.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class AddChatMessageRouter extends BaseActivityRouter<ParroBaseActivity> implements ChatMessageOverviewFragment.OnFragmentInteractionListener {

    /**
     * Null unless setContextChatRoom was called. It is not transient, so it is kept when the
     * router is serialized, unlike the container activity in the base class.
     */
    private RChatRoomPrimer contextChatRoom;

    public AddChatMessageRouter(ParroBaseActivity activity) {
        super(activity);
    }

    public void setContextChatRoom(RChatRoomPrimer contextChatRoom) {
        this.contextChatRoom = contextChatRoom;
    }

    @Override
    public void start() {
        // Passing this router as the listener sends the fragment's callbacks back to the methods
        // below.
        getContainerActivity().replaceInitialMasterFragment(ChatMessageOverviewFragment.newInstance(this, contextChatRoom));
    }

    @Override
    public void onShowPrivacySettings(Fragment returnFragment, List<RChatRoomMember> selectedChatRoomMembers, ArrayList<GalleryViewable> selectedThumbs, View sharedView, RChatRoomPrimer sourceChatRoom) {

    }

    @Override
    public void onSettingsClicked(RChatRoomPrimer selectedChatRoom) {

    }

    @Override
    public void onShowInGallery(RChatMessageAttachment attachment, View sharedView) {

    }

    @Override
    public void onShowInGallery(GalleryViewable galleryViewable, View view) {

    }

    @Override
    public void onSelectFromGallery(Fragment source, Integer selectedThumbs, Integer maxThumbs) {

    }

    @Override
    public void onCreateNewChatMessage(Fragment source, RChatRoomPrimer newChatRoom) {

    }

    @Override
    public void startVideo(String url, String fileName, View view) {

    }

    @Override
    public void onMarkRead(RChatRoomPrimer chatRoomPrimer) {

    }

    @Override
    public void onCreateNewChatRoomFromChat(Fragment source) {

    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    @Override
    public void onTotalCountUpdated(int count) {

    }



}
