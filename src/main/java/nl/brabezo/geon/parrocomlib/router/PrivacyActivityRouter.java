/*
 * Shows the privacy settings screen inside a ParroBaseActivity. Callers hand over recipients, a
 * chatroom id, members and gallery items through the setters before start() runs. start() copies
 * them into view models scoped to the container activity and then shows either the group or the
 * guardian privacy fragment. The router also listens to both fragments: it opens the gallery for
 * photos and raises a delete flag on the shared ChatMessageRepo.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.GalleryActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.PrivacySettingsGroupFragment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacySettingsGuardianFragment;
import nl.brabezo.geon.parrocomlib.model.ChatroomMembersViewModel;
import nl.brabezo.geon.parrocomlib.model.EvenrecipientViewModel;
import nl.brabezo.geon.parrocomlib.model.GalleryViewableViewModel;
import nl.brabezo.geon.parrocomlib.repo.ChatMessageRepo;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;

public class PrivacyActivityRouter extends BaseActivityRouter<ParroBaseActivity> implements PrivacySettingsGuardianFragment.OnFragmentInteractionListener,
        PrivacySettingsGroupFragment.OnFragmentInteractionListener {

    /**
     * A non-null list here makes start() take the group branch; chatroomId and members are read
     * only when this stays null.
     */
    private List<REventRecipient> eventRecipients;
    private Long chatroomId;
    private List<RChatRoomMember> members;
    private List<GalleryViewable> galleryItems;

    public PrivacyActivityRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public void onReady() {

    }

    public void setEventRecipients(List<REventRecipient> eventRecipients) {
        this.eventRecipients = eventRecipients;
    }

    public void setChatroomId(Long chatroomId) {
        this.chatroomId = chatroomId;
    }

    public void setChatroomMembers(List<RChatRoomMember> members) {
        this.members = members;
    }

    public void setGalleryItems(List<GalleryViewable> items) {
        this.galleryItems = items;
    }

    /**
     * The setters must run first, because this reads the fields once. Both branches put their data
     * into view models obtained from the container activity, so the fragment shown here reads the
     * same instances.
     */
    @Override
    public void start() {
        if (eventRecipients != null) {
            ViewModelProviders.of(getContainerActivity()).get(EvenrecipientViewModel.class).setEventRecipients(eventRecipients);
            ViewModelProviders.of(getContainerActivity()).get(GalleryViewableViewModel.class).setGalleryItemsViewModel(galleryItems);
            PrivacySettingsGroupFragment privacySettingsGroupFragment = PrivacySettingsGroupFragment.newInstance(this, Constants.getString(R.string.title_privacy_settings));
            getContainerActivity().replaceMasterFragmentWithoutBackstack(privacySettingsGroupFragment);
        } else {
            ViewModelProviders.of(getContainerActivity()).get(ChatroomMembersViewModel.class).setChatroomMembers(members);
            // Gallery items are set in both branches, and this passes null through when
            // setGalleryItems was never called.
            ViewModelProviders.of(getContainerActivity()).get(GalleryViewableViewModel.class).setGalleryItemsViewModel(galleryItems);

            PrivacySettingsGuardianFragment privacySettingsGuardianFragment = PrivacySettingsGuardianFragment.newInstance(this, chatroomId);
            getContainerActivity().replaceMasterFragmentWithoutBackstack(privacySettingsGuardianFragment);
        }
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    @Override
    public void onShowPhotos(Fragment sourceFragment, final ArrayList<GalleryViewable> photoUrls, final boolean editMode, View thumbView, int selectedItemPosition) {
        Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
        intent.putExtra("photo_uris", photoUrls);
        intent.putExtra("edit_mode", editMode);
        // Scene transitions through ActivityOptions need API 21. Older devices start the gallery
        // without options. The transition name comes from the position, so position 3 gives
        // "image_test_3", which must match the thumbnail view's transition name for the shared
        // element to animate.
        if (Build.VERSION.SDK_INT >= 21) {
            final String transitionName = "image_test_" + Integer.toString(selectedItemPosition);
            //Get transition bundle
            Bundle options = ActivityOptions
                    .makeSceneTransitionAnimation(getContainerActivity(), thumbView, transitionName)
                    .toBundle();
            // The gallery result comes back to sourceFragment under request code 100.
            startActivityForResult(sourceFragment, intent, 100, options);
        } else {
            startActivityForResult(sourceFragment, intent, 100);
        }

    }

    @Override
    public void onImageDeleted() {
        // No image is removed here. The call only sets a flag on the singleton repository for
        // later handling.
        ChatMessageRepo.getInstance().setShouldDeleteImages(true);
    }
}
