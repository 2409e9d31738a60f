/*
 * Drives the compose-announcement flow. start builds the announcement editor from whatever context
 * the setters stored, optionally after loading a scheduled announcement through
 * AnnouncementViewModel. The router then answers the editor's callbacks by pushing a recipient
 * picker or a privacy settings screen, or by opening gallery and video activities. The setters
 * must run before start, since the fields are read when the start fragment is built. Sending
 * finishes the activity: it either returns RESULT_OK, carrying the image event as an extra, or
 * posts the event on the bus when returnFromSharedRouter is set.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.GalleryActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.activity.VideoActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.fragment.AnnouncementFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacySettingsGroupFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.model.EvenrecipientViewModel;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.model.GalleryViewableViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.AnnouncementViewModel;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public class ComposeAnnouncementRouter extends BaseActivityRouter<ParroBaseActivity>
	implements
		AnnouncementFragment.OnFragmentInteractionListener,
		RecipientSelectFragment.OnFragmentInteractionListener,
		PrivacySettingsGroupFragment.OnFragmentInteractionListener {

	/**
	 * Back stack name shared by onSelectRecipients, which pushes the picker under it, and
	 * onRecipientsSelected, which pops back to it; both must use the same value.
	 */
	private static final String RECIPIENT_SELECT_STACK = "recipient_select";

	private RGroupPrimer contextGroup;
	private ArrayList<REventRecipient> shareGroups;
	private ArrayList<Integer> bitmapIds;
	/**
	 * Only written by setVideoUri, which ignores null, so once a video is set a later null cannot
	 * clear it.
	 */
	private FileAttachment videoUri;
	private ArrayList<FileAttachment> attachmentUris;
	/**
	 * Chooses how onMessageWithPhotoSent delivers its event: on the bus when true, or in a result
	 * intent when false.
	 */
	private boolean returnFromSharedRouter = false;
	/**
	 * Set only by the LiveData observer in start. It stays null for a new announcement and selects
	 * the edit branches of getFlowStartFragment.
	 */
	private RAnnouncementEvent editAnnouncementEvent;
	private RAnnouncementEventPrimer scheduledAnnouncement;

	public ComposeAnnouncementRouter(ParroBaseActivity activity) {
		super(activity);
	}

	public void setBitmapIds(ArrayList<Integer> bitmapIds) {
		this.bitmapIds = bitmapIds;
	}

	public void setAttachmentUris(ArrayList<FileAttachment> attachmentUris) {
		this.attachmentUris = attachmentUris;
	}

	public void setScheduledAnnouncement(RAnnouncementEventPrimer announcement) {
		this.scheduledAnnouncement = announcement;
	}

	public void setContextGroup(RGroupPrimer contextGroup) {
		this.contextGroup = contextGroup;
	}

	public void setShareGroups(ArrayList<REventRecipient> shareGroups) {
		this.shareGroups = shareGroups;
	}

	@Override
	public void start() {
		// A scheduled announcement is loaded first, then edited
		if (scheduledAnnouncement != null) {
			// ViewModelProviders.of with the activity scopes the model to the activity, so it
			// survives configuration changes along with its loaded value.
			AnnouncementViewModel model = ViewModelProviders.of(getContainerActivity()).get(AnnouncementViewModel.class);

			// The activity is the LifecycleOwner, so the observer fires only while the activity is
			// at least started. If the LiveData already holds a value, the observer receives it as
			// soon as it becomes active. Each emission rebuilds the start fragment.
			model.getAnnouncementEventMutableLiveData().observe(getContainerActivity(), new Observer<RAnnouncementEvent>() {
				@Override
				public void onChanged(RAnnouncementEvent announcementEvent) {
					editAnnouncementEvent = announcementEvent;
					replaceInitialMasterFragment();
				}
			});
			model.getAnnouncementForPrimer(scheduledAnnouncement);
		} else {
			replaceInitialMasterFragment();
		}
	}

	private void replaceInitialMasterFragment() {
		if (isTwoPane()) {
			getContainerActivity().replaceInitialMasterFragment(getFlowStartFragment());
		} else {
			getContainerActivity().replaceInitialMasterFragment(getFlowStartFragment());
		}
	}

	/**
	 * Branches are tried in order and each needs contextGroup. Example: group set, edit event
	 * loaded, only attachmentUris non-null gives the first branch. Group set, no edit event,
	 * bitmapIds set gives the second branch, which passes shareGroups instead of the group.
	 */
	public Fragment getFlowStartFragment() {
		if (contextGroup != null && editAnnouncementEvent != null && (bitmapIds != null || videoUri != null || attachmentUris != null)) {
			return AnnouncementFragment.newInstance(this, contextGroup, editAnnouncementEvent, bitmapIds, videoUri, attachmentUris);
		}
		if (contextGroup != null && editAnnouncementEvent == null && (bitmapIds != null || videoUri != null)) {
			return AnnouncementFragment.newInstance(this, shareGroups, bitmapIds, videoUri);
		}
		// Reached when the group and edit event are set but no media field is, e.g. an edit with
		// bitmapIds, videoUri and attachmentUris all null.
		if (contextGroup != null && editAnnouncementEvent != null) {
			return AnnouncementFragment.newInstance(this, contextGroup, editAnnouncementEvent);
		}
		// Also reached with attachmentUris set but no edit event and no bitmaps or video, because
		// the second branch does not test attachmentUris.
		if (contextGroup != null && editAnnouncementEvent == null) {
			return AnnouncementFragment.newInstance(this, contextGroup);
		} else {
			// Without a context group, every other field is ignored and only the listener is
			// passed.
			return AnnouncementFragment.newInstance(this);
		}
	}

	@Override
	public void onMessageSent() {
		getContainerActivity().setResult(Activity.RESULT_OK);
		getContainerActivity().finish();
	}

	@Override
	public void onMessageWithPhotoSent(SendImageEvent sendImageEvent) {
		// On the bus path, finish runs without setResult, so the caller sees the default
		// RESULT_CANCELED while bus subscribers receive the event.
		if (this.returnFromSharedRouter) {
			BusProvider.getInstance().post(sendImageEvent);
			getContainerActivity().finish();
		} else {
			Intent returnIntent = new Intent();
			// "PHOTO_MESSAGE_EVENT" is the key the starting activity reads the event from.
			returnIntent.putExtra("PHOTO_MESSAGE_EVENT", sendImageEvent);
			getContainerActivity().setResult(Activity.RESULT_OK, returnIntent);
			getContainerActivity().finish();
		}
	}

	@Override
	public void onSelectRecipients(ArrayList<REventRecipient> selectedRecipients) {
		getContainerActivity().replaceMasterFragment(RecipientSelectFragment.newInstance(this, selectedRecipients), RECIPIENT_SELECT_STACK);
	}

	@Override
	public void onRecipientsSelected(ArrayList<REventRecipient> selectedRecipients) {
		// Pop the recipient select screen off the back stack
		getContainerActivity().getSupportFragmentManager().popBackStackImmediate(RECIPIENT_SELECT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// popBackStackImmediate runs synchronously, so the editor is back in place when this loop
		// runs. Only the first visible AnnouncementFragment gets the recipients; if none is
		// visible, the selection is dropped.
		for (Fragment fragment : getContainerActivity().getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible() && fragment instanceof AnnouncementFragment) {
				((AnnouncementFragment) fragment).setRecipients(selectedRecipients);
				break;
			}
		}
	}

	@Override
	public void onReady() {

	}

	@Override public String getFlowTitle() {
		return null;
	}

	/**
	 * Show selected images on gallery.
	 */
	@Override
	public void onShowPhotos(Fragment returnFragment, ArrayList<GalleryViewable> selectedThumbs, View sharedView, boolean allowEdit) {
		// Request code 100 is shared with the other onShowPhotos. The base helper starts the
		// activity from the parent fragment when there is one, so that fragment receives the
		// result.
		Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
		intent.putExtra("photo_uris", selectedThumbs);
		intent.putExtra("edit_mode", allowEdit);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Constants.setAnimationDisabled(R.id.add_recipient_button);
			// The shared element name is fixed to "image_test_0" here, the same name
			// onCheckPrivacy uses for its shared-element replace.
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getContainerActivity(), sharedView, "image_test_0");
			startActivityForResult(returnFragment, intent, 100, options.toBundle());
		} else {
			startActivityForResult(returnFragment, intent, 100);
		}
	}

	/**
	 * Lets the user select pictures from a gallery
	 */
	@Override
	public void onSelectFromGallery(Fragment source, Integer selectedThumbs) {
		Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
		// The new router travels in the intent as the Serializable "router" extra. Its container
		// activity is transient, so the receiving activity must set it again. Results come back
		// under request code 104.
		GallerySelectRouter galleryRouter = new GallerySelectRouter(getContainerActivity());
		galleryRouter.setSelectedThumbs(selectedThumbs);
		intent.putExtra("router", galleryRouter);
		startActivityForResult(source, intent, 104);
	}

	/**
	 * Before the announcement is sent, the user can set privacy
	 */
	@Override
	public void onCheckPrivacy(Fragment returnFragment, ArrayList<REventRecipient> selectedRecipients, View view, ArrayList<GalleryViewable> selectedThumbs) {
		// Recipients and thumbs are handed over through activity-scoped ViewModels; the fragment
		// factory itself receives only the listener and a title.
		EvenrecipientViewModel evenrecipientViewModel = ViewModelProviders.of(getContainerActivity()).get(EvenrecipientViewModel.class);
		evenrecipientViewModel.setEventRecipients(selectedRecipients);

		GalleryViewableViewModel galleryViewableViewModel = ViewModelProviders.of(getContainerActivity()).get(GalleryViewableViewModel.class);
		galleryViewableViewModel.setGalleryItemsViewModel(selectedThumbs);

		ParroBaseFragment fragment = PrivacySettingsGroupFragment.newInstance(this, Constants.getString(R.string.privacy_foto_title));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			boolean colleagueOnly = false;
			boolean hasGroupRecipients = false;
			int numberOfRecipients = 0;
			// Sums children over group recipients only. colleagueOnly is set only when the single
			// selected recipient is a COLLEAGUES group. Example: groups with 12 and 0 children
			// give 12 and the shared-element path; one colleagues group with 5 children sets
			// colleagueOnly and takes the plain replace.
			if (selectedRecipients != null) {
				for (REventRecipient recipient : selectedRecipients) {
					if (recipient instanceof RGroupRecipient) {
						RGroupRecipient groupRecipient = (RGroupRecipient) recipient;
						hasGroupRecipients = true;
						numberOfRecipients = numberOfRecipients + groupRecipient.getGroup().getNumberOfChildren();
						if (groupRecipient.getGroup().getType() == RGroupType.COLLEAGUES && selectedRecipients.size() == 1) {
							colleagueOnly = true;
						}
					}
				}
			}
			boolean showOrganisationPrivacy = hasGroupRecipients && !colleagueOnly && numberOfRecipients > 0;

			if (showOrganisationPrivacy) {
				// Enter, return and shared-element transitions are set on both fragments before
				// the replace, because the fragments read them when the transaction runs.
				Transition transition = TransitionInflater.from(getContainerActivity()).inflateTransition(R.transition.change_image_transform);
				Transition fadeTransition = TransitionInflater.from(getContainerActivity()).inflateTransition(R.transition.fast_fade);

				fragment.setEnterTransition(fadeTransition);
				fragment.setSharedElementEnterTransition(transition);
				fragment.setReturnTransition(new Fade());
				returnFragment.setReenterTransition(new Fade());
				returnFragment.setExitTransition(fadeTransition);
				returnFragment.setSharedElementReturnTransition(transition);

				getContainerActivity().replaceMasterFragment(fragment, view, "image_test_0");
			} else {
				getContainerActivity().replaceMasterFragment(fragment);
			}
		} else {
			getContainerActivity().replaceMasterFragment(fragment);
		}
	}

	/**
	 * Show selected images on gallery, starting at the given position.
	 */
	@Override
	public void onShowPhotos(Fragment returnFragment, ArrayList<GalleryViewable> selectedThumbs, boolean allowEdit, View sharedView, int selected) {
		Intent intent = new Intent(getContainerActivity(), GalleryActivity.class);
		intent.putExtra("photo_uris", selectedThumbs);
		intent.putExtra("edit_mode", allowEdit);
		intent.putExtra("initial_position", selected);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The transition name is built from the position, e.g. selected 3 gives
			// "image_test_3". GalleryActivity's view must carry the same name for the shared
			// element to animate.
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getContainerActivity(), sharedView, "image_test_" + Integer.toString(selected));
			startActivityForResult(returnFragment, intent, 100, options.toBundle());
		} else {
			startActivityForResult(returnFragment, intent, 100);
		}
	}

	@Override
	public void startVideo(String url, String fileName, View view) {
		// The container activity is transient in the base class and stays null after
		// deserialization until it is set again, so the call returns without starting anything.
		if (getContainerActivity() == null) {
			return;
		}

		Intent intent = new Intent(getContainerActivity(), VideoActivity.class);
		intent.putExtra("video_uri", url);
		intent.putExtra("video_filename", fileName);
		// The scene transition is used only when the view exists and has a transition name. That
		// name is also passed as "VIDEO_PREVIEW_TRANSITION", so the video screen can reuse it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && view != null && ViewCompat.getTransitionName(view) != null) {
			intent.putExtra("VIDEO_PREVIEW_TRANSITION", ViewCompat.getTransitionName(view));

			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getContainerActivity(), view, ViewCompat.getTransitionName(view));
			getContainerActivity().startActivity(intent, options.toBundle());
		} else {
			getContainerActivity().startActivity(intent);
		}
	}

	/**
	 * Must be set before the photo message is sent, because onMessageWithPhotoSent reads it at
	 * that moment.
	 */
	public void setReturnFromSharedRouter(boolean returnFromSharedRouter) {
		this.returnFromSharedRouter = returnFromSharedRouter;
	}

	public boolean getReturnFromSharedRouter() {
		return this.returnFromSharedRouter;
	}

	public void setVideoUri(FileAttachment videoUri) {
		if (videoUri != null) {
			this.videoUri = videoUri;
		}
	}
}
