/*
 * Runs the flow for sharing media into the app. start() shows an account picker when more than one
 * account exists, and the share targets otherwise: teachers get a tab layout with group and chat
 * room pages, everyone else only a chat room list. Picking group recipients starts a new task with
 * the compose-announcement router on top of a group deep link. Picking a chat room starts a new
 * task that opens that chat with the first shared bitmap or the video. The setters must be called
 * before any selection, because the fields are read only when a target is chosen. Many listener
 * callbacks do nothing in this flow.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.GalleryActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ShareActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.adapter.SmartFragmentStatePagerAdapter;
import nl.brabezo.geon.parrocomlib.enums.MenuItem;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.fragment.AnnouncementFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacySettingsGroupFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.SwitchAccountFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutFragment;
import nl.brabezo.geon.parrocomlib.model.EvenrecipientViewModel;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.model.GalleryViewableViewModel;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public class ShareWithParroRouter extends BaseActivityRouter<ParroBaseActivity> implements AnnouncementFragment.OnFragmentInteractionListener,
        RecipientSelectFragment.OnFragmentInteractionListener, ChatRoomOverviewFragment.OnFragmentInteractionListener,
        TabLayoutFragment.OnFragmentInteractionListener, ChatMessageOverviewFragment.OnFragmentInteractionListener,
        SwitchAccountFragment.OnFragmentInteractionListener {

    /**
     * Back stack name used when recipient selection is pushed onto the master pane.
     */
    private final static String RECIPIENT_SELECT_STACK = "recipient_select";
    /**
     * The compose router receives the whole list, while the chat path uses only the element at
     * index 0.
     */
    private ArrayList<Integer> bitmapIds;
    private RAnnouncementEvent scheduledAnnouncement;
    private RGroupPrimer contextGroup;
    /**
     * Decides the subtitle and serves as the chat fallback when there are no bitmap ids.
     */
    private FileAttachment videoUri;
    private ArrayList<FileAttachment> attachmentUris;
    private ArrayList<Integer> videoIds;

    public void setBitmapIds(ArrayList<Integer> bitmapIds) {
        this.bitmapIds = bitmapIds;
    }

    public void setVideoIds(ArrayList<Integer> videoIds) {
        this.videoIds = videoIds;
    }

    public void setAttachmentUris(ArrayList<FileAttachment> attachmentUris) {
        this.attachmentUris = attachmentUris;
    }

    public void setScheduledAnnouncement(RAnnouncementEvent scheduledAnnouncement) {
        this.scheduledAnnouncement = scheduledAnnouncement;
    }

    public void setContextGroup(RGroupPrimer contextGroup) {
        this.contextGroup = contextGroup;
    }

    public ShareWithParroRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    /**
     * Video takes precedence: a non-null videoUri gives the video subtitle. Otherwise the image
     * subtitle is shown, even when bitmapIds is null or empty.
     */
    @Override
    public String getSubtitle() {
        if (videoUri != null) {
            return Constants.getString(R.string.share_video_subtitle);
        } else {
            return Constants.getString(R.string.share_image_subtitle);
        }
    }


    /**
     * Both pane layouts put the same start fragment in as the initial master.
     */
    @Override
    public void start() {
        if (isTwoPane()) {
            getContainerActivity().replaceInitialMasterFragment(getFlowStartFragment());
        } else {
            getContainerActivity().replaceInitialMasterFragment(getFlowStartFragment());
        }
    }

    public Fragment getFlowStartFragment() {
        // With, for example, two accounts the user first picks one, and
        // onSwitchToAcountWithSplashScreen then shows the share targets. With a single account the
        // targets appear at once.
        if (Constants.getAccounts().length > 1) {
            SwitchAccountFragment switchAccountFragment = SwitchAccountFragment.newInstance(this, true);
            switchAccountFragment.setInitTitle(Constants.getString(R.string.share_media_title_account));
            return switchAccountFragment;
        }
        return getShareFragments();
    }

    protected Fragment getShareFragments() {
        // Non-teachers can only share into existing chat rooms, because creating a new chat is
        // turned off on the list.
        if (Constants.isTeacher()) {
            TabLayoutFragment tabLayoutFragment = TabLayoutFragment.newInstance(this, 0, true);
            tabLayoutFragment.setInitTitle(Constants.getString(R.string.share_media_title_receivers));
            return tabLayoutFragment;
        } else {
            ChatRoomOverviewFragment chatRoomOverviewFragment = ChatRoomOverviewFragment.newInstance(this);
            chatRoomOverviewFragment.setCreateNewChatAllowed(false);
            chatRoomOverviewFragment.setInitTitle(Constants.getString(R.string.share_media_title_conversation));
            return chatRoomOverviewFragment;
        }
    }

    @Override
    public SmartFragmentStatePagerAdapter getPagerAdapter(TabLayoutFragment fragment, int activityId) {
        // Two pages, in the same order as the tabs added in setTabs: 0 is recipient selection
        // (groups) and 1 is chat rooms. Any other position yields null.
        SmartFragmentStatePagerAdapter fragmentStatePagerAdapter = new SmartFragmentStatePagerAdapter(fragment.getChildFragmentManager(), 2) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return RecipientSelectFragment.newInstance(ShareWithParroRouter.this);
                    case 1:
                        ChatRoomOverviewFragment chatRoomOverviewFragment = ChatRoomOverviewFragment.newInstance(ShareWithParroRouter.this);
                        chatRoomOverviewFragment.setCreateNewChatAllowed(false);
                        return chatRoomOverviewFragment;
                }
                return null;
            }
        };
        // The action button is shown only on page 0, the recipient selection page, although
        // showTabActionButton returns true for every position.
        fragmentStatePagerAdapter.setVisibleActionButtonPositions(Collections.singletonList(0));
        return fragmentStatePagerAdapter;
    }

    @Override
    public void createTabButton(int position, Button button) {
        button.setText(getActionButtonText());
    }

    @Override
    public boolean showTabActionButton(int position) {
        return true;
    }

    @Override
    public String getActionButtonText() {
        return Constants.getString(R.string.action_button_share);
    }

    @Override
    public String getTabLayoutTitle(int position) {
        return null;
    }

    @Override
    public void setTabs(TabLayout tabLayout, int activityId) {
        tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string.title_group_list)));
        tabLayout.addTab(tabLayout.newTab().setText(Constants.getString(R.string.title_chatroom_list)));
    }

    /**
     * The click is forwarded to each child that is a ParroBaseFragment, and each child starts its
     * own action. Other fragment types are skipped.
     */
    @Override
    public void onTabActionButtonClicked(List<Fragment> childFragments) {
        for (Fragment fragment : childFragments) {
            if (fragment instanceof ParroBaseFragment) {
                ((ParroBaseFragment) fragment).initiateActionButtonFromTablayout();
            }
        }
    }
    
    /**
     * Reports RESULT_OK to whoever started the share activity and then closes it.
     */
    @Override
    public void onMessageSent() {
        getContainerActivity().setResult(Activity.RESULT_OK);
        getContainerActivity().finish();
    }

    @Override
    public void onMessageWithPhotoSent(SendImageEvent sendImageEvent) {
        // The router does not send anything itself; it hands the event to the shared bus for its
        // subscribers.
        BusProvider.getInstance().post(sendImageEvent);
    }

    @Override
    public void onSelectRecipients(final ArrayList<REventRecipient> recipients) {
        // Named back stack entry, so this selection step can be popped back out of the master
        // pane.
        getContainerActivity().replaceMasterFragment(RecipientSelectFragment.newInstance(this, recipients), RECIPIENT_SELECT_STACK);
    }

    /**
     * Builds a task of two activities. ParroBaseActivity, deep-linked to the first recipient's
     * group, sits below SinglePaneActivity with the compose router, so leaving compose lands in
     * that group. recipients must be non-empty and its first element an RGroupRecipient, otherwise
     * get(0) or the cast throws.
     */
    @Override
    public void onRecipientsSelected(ArrayList<REventRecipient> recipients) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getContainerActivity());
        Intent upIntent = new Intent(getContainerActivity(), ParroBaseActivity.class);
        ApplicationActivityRouter applicationActivityRouter = new ApplicationActivityRouter(getContainerActivity());
        ComposeAnnouncementRouter composeAnnouncementRouter = new ComposeAnnouncementRouter(getContainerActivity());
        // Only the first recipient supplies the context group; the full list is passed on as share
        // groups.
        composeAnnouncementRouter.setContextGroup(((RGroupRecipient) recipients.get(0)).getGroup());
        composeAnnouncementRouter.setShareGroups(recipients);
        composeAnnouncementRouter.setBitmapIds(bitmapIds);
        composeAnnouncementRouter.setVideoUri(videoUri);
        composeAnnouncementRouter.setAttachmentUris(new ArrayList<FileAttachment>());
        // Marks that the compose router was entered from the share flow.
        composeAnnouncementRouter.setReturnFromSharedRouter(true);
        applicationActivityRouter.setDeepLinkedGroupId(((RGroupRecipient) recipients.get(0)).getGroup().self().getId());
        // Each activity receives its router under the "router" extra.
        upIntent.putExtra("router", applicationActivityRouter);
        taskStackBuilder.addNextIntent(upIntent);
        Intent resultIntent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        resultIntent.putExtra("router", composeAnnouncementRouter);
        taskStackBuilder.addNextIntent(resultIntent);
        // Both activities start together with the compose screen visible. The share activity then
        // finishes, so it is not left in the back stack.
        taskStackBuilder.startActivities();
        getContainerActivity().finish();
    }

    @Override
    public void onShowPhotos(Fragment sourceFragment, final ArrayList<GalleryViewable> photoUrls, View thumbView, final boolean editMode) {
        Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
        intent.putExtra("photo_uris", photoUrls);
        intent.putExtra("edit_mode", editMode);
        // API 21 or higher is required for the scene transition; older devices open the gallery
        // without animation options.
        if (Build.VERSION.SDK_INT >= 21) {
            Constants.setAnimationDisabled(R.id.add_recipient_button);
            // The position is fixed at 0, so the name is always "image_test_0", the same name
            // onCheckPrivacy uses for its shared element.
            int selectedItemPosition = 0;
            final String transitionName = "image_test_" + Integer.toString(selectedItemPosition);
            //Get transition bundle
            Bundle options = ActivityOptions
                    .makeSceneTransitionAnimation(getContainerActivity(), thumbView, transitionName)
                    .toBundle();
            startActivityForResult(sourceFragment, intent, 100, options);
        } else {
            startActivityForResult(sourceFragment, intent, 100);
        }
    }

    @Override
    public void onShowInGallery(final RChatMessageAttachment galleryViewable, final View thumbView) {

    }

    @Override
    public void onShowInGallery(final GalleryViewable galleryViewable, final View thumbView) {

    }

    /**
     * Opens gallery selection in a SinglePaneActivity driven by a GallerySelectRouter. The result
     * returns to sourceFragment with request code 104.
     */
    @Override
    public void onSelectFromGallery(Fragment sourceFragment, Integer selectedThumbs) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        GallerySelectRouter gallerySelectRouter = new GallerySelectRouter(getContainerActivity());
        gallerySelectRouter.setSelectedThumbs(selectedThumbs);
        intent.putExtra("router", gallerySelectRouter);
        startActivityForResult(sourceFragment, intent, 104);
    }

    @Override
    public void onSelectFromGallery(Fragment fragment, Integer thumbId, Integer videoId) {

    }

    @Override
    public void onShowPrivacySettings(final Fragment sourceFragment, List<RChatRoomMember> chatroomMembers, ArrayList<GalleryViewable> galleryItems, View sharedElement, RChatRoomPrimer selectedChatRoom) {

    }

    /**
     * Stores the recipients and gallery items in activity-scoped view models for the privacy
     * fragment to read, then decides whether to animate. For example, two groups with 12 and 0
     * children total 12, so the shared-element path runs on API 21 and up. A lone COLLEAGUES group
     * with 5 children, or null recipients (0 children), falls back to a plain replace.
     */
    @Override
    public void onCheckPrivacy(Fragment sourceFragment, ArrayList<REventRecipient> recipients, View sharedView, ArrayList<GalleryViewable> galleryItems) {
        ViewModelProviders.of(getContainerActivity()).get(EvenrecipientViewModel.class).setEventRecipients(recipients);
        ViewModelProviders.of(getContainerActivity()).get(GalleryViewableViewModel.class).setGalleryItemsViewModel(galleryItems);
        PrivacySettingsGroupFragment privacySettingsGroupFragment = PrivacySettingsGroupFragment.newInstance(this, Constants.getString(R.string.privacy_foto_title));
        int numberOfChildren = 0;
        boolean isSingleColleagueGroup = false;
        // The view models above are set even when recipients is null; only the child count is
        // skipped here.
        if (recipients != null) {
            for (REventRecipient recipient : recipients) {
                if (recipient instanceof RGroupRecipient) {
                    RGroupRecipient groupRecipient = (RGroupRecipient) recipient;
                    numberOfChildren += groupRecipient.getGroup().getNumberOfChildren();
                    // A colleague group counts as special only when it is the sole recipient; with
                    // two recipients, its children are still added to the total.
                    if (groupRecipient.getGroup().getType() == RGroupType.COLLEAGUES && recipients.size() == 1) {
                        isSingleColleagueGroup = true;
                    }
                }
            }
        }
        boolean hasChild = !isSingleColleagueGroup && numberOfChildren > 0;
        // Transitions are configured on both fragments before the replace. The privacy fragment
        // fades in and animates the shared image, and the source fragment fades out and takes the
        // image back on return. "image_test_0" must match sharedView's transition name.
        if (hasChild && Build.VERSION.SDK_INT >= 21) {
            Transition changeImageTransform = TransitionInflater.from(getContainerActivity()).
                    inflateTransition(R.transition.change_image_transform);
            Transition fastFade = TransitionInflater.from(getContainerActivity()).
                    inflateTransition(R.transition.fast_fade);
            privacySettingsGroupFragment.setEnterTransition(fastFade);
            privacySettingsGroupFragment.setSharedElementEnterTransition(changeImageTransform);
            privacySettingsGroupFragment.setReturnTransition(new Fade());
            sourceFragment.setReenterTransition(new Fade());
            sourceFragment.setExitTransition(fastFade);
            sourceFragment.setSharedElementReturnTransition(changeImageTransform);
            getContainerActivity().replaceMasterFragment(privacySettingsGroupFragment, sharedView, "image_test_0");
        } else {
            getContainerActivity().replaceMasterFragment(privacySettingsGroupFragment);
        }
    }

    @Override
    public void startVideo(String videoUri, String videoThumb, View thumbView) {

    }

    /**
     * Like onRecipientsSelected, this builds a task of two activities. The lower ParroBaseActivity
     * is routed to the chat room overview, and a SinglePaneActivity with the anonymous chat router
     * sits on top, so going back from the chat shows the room list.
     */
    @Override
    public void onChatRoomSelected(final RChatRoomPrimer selectedChatRoom) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getContainerActivity());
        Intent upIntent = new Intent(getContainerActivity(), ParroBaseActivity.class);
        final ApplicationActivityRouter applicationActivityRouter = new ApplicationActivityRouter(getContainerActivity());
        applicationActivityRouter.setDestinationChatroomOverview(true);
        upIntent.putExtra("router", applicationActivityRouter);
        taskStackBuilder.addNextIntent(upIntent);
        // The overridden start() reads bitmapIds and videoUri from this router when the chat
        // activity starts. Only the first bitmap id is used, and it takes precedence over the
        // video. If there is neither, the chat opens without a shared item.
        ApplicationActivityRouter chatRouter = new ApplicationActivityRouter(getContainerActivity()) {
            @Override
            public void start() {
                if (ShareWithParroRouter.this.bitmapIds != null && ShareWithParroRouter.this.bitmapIds.size() > 0) {
                    // The chat fragment gets applicationActivityRouter, the router of the lower
                    // activity, as its listener, not chatRouter itself.
                    getContainerActivity().replaceInitialMasterFragment(ChatMessageOverviewFragment.newInstance(applicationActivityRouter,
                            selectedChatRoom, ShareWithParroRouter.this.bitmapIds.get(0)));
                } else if (ShareWithParroRouter.this.videoUri != null) {
                    getContainerActivity().replaceInitialMasterFragment(ChatMessageOverviewFragment.newInstance(applicationActivityRouter,
                            selectedChatRoom, ShareWithParroRouter.this.videoUri));
                } else {
                    getContainerActivity().replaceInitialMasterFragment(ChatMessageOverviewFragment.newInstance(applicationActivityRouter,
                            selectedChatRoom));
                }

            }
        };

        // The selected room is also stored on chatRouter, apart from the room the overridden
        // start() captures.
        chatRouter.setSelectedChatRoom(selectedChatRoom);
        Intent resultIntent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        resultIntent.putExtra("router", chatRouter);
        taskStackBuilder.addNextIntent(resultIntent);
        taskStackBuilder.startActivities();
        // Finishing here removes the share activity from the back stack once the new task has
        // started.
        getContainerActivity().finish();
    }


    /**
     * Only GROUP_CONVERSATION sets the group flag. Any other value, or null, gives false, because
     * equals is called on the constant. The result comes back with request code 0.
     */
    @Override
    public void onCreateNewChatRoom(Fragment sourceFragment, MenuItem menuItem) {
        Intent createIntent = new Intent(getContainerActivity(), ShareActivity.class);
        boolean groupConversation = MenuItem.GROUP_CONVERSATION.equals(menuItem);
        createIntent.putExtra("router", new AddChatRoomRouter(getContainerActivity(), groupConversation));
        startActivityForResult(sourceFragment, createIntent, 0);
    }

    @Override
    public void onTotalCountUpdated(int unreadCount) {

    }

    @Override
    public void onSettingsClicked(RChatRoomPrimer selectedChatRoom) {

    }

    @Override
    public void onMarkRead(RChatRoomPrimer selectedChatRoom) {

    }

    @Override
    public void onSwitchToOtherRole() {

    }

    /**
     * Runs after an account is picked. It rebuilds the share targets, so the teacher check is
     * evaluated again at this point.
     */
    @Override
    public void onSwitchToAcountWithSplashScreen() {
        getContainerActivity().replaceInitialMasterFragment(getShareFragments());
    }

    @Override
    public void onAddAccount() {

    }

    /**
     * Besides setting the subtitle and the chat fallback, the value is passed on to the compose
     * router in onRecipientsSelected.
     */
    public void setVideoUri(FileAttachment videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public void onCreateNewChatMessage(Fragment fragmentInstance, RChatRoomPrimer selectedChatRoom) {

    }

    @Override
    public void onCreateNewChatRoomFromChat(Fragment fragmentInstance) {

    }
}
