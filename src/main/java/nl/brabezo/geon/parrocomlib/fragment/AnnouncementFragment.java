/*
 * Composes or edits an announcement: onCreate turns the fragment arguments or the saved state into
 * four pieces of state (recipients, gallery photo ids, file attachments and an optional schedule
 * date), and the update methods rebuild the views from that state whenever it changes. Results
 * from other screens come back through setRecipients, onActivityResult, onActivityReenter and the
 * FinishPlanningEvent subscriber; each changes the lists first and then calls the matching update
 * method. send checks the state and either posts a PostAnnouncementEvent on the bus, with the
 * reply handled in onAnnouncementPosted, or passes a SendAnnounceImageEvent to the router. Every
 * user action goes through mListener, which the router sets and which is null while the fragment
 * is detached.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.FinishPlanningEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendAnnounceImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.FilePath;
import nl.brabezo.geon.parrocomlib.util.GalleryIdGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType.MediaType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Opstellen of bewerken van een bericht aan een of meer groepen: de ontvangers, de tekst, foto's
 * uit de galerij, een video of bijlagen, en eventueel een moment waarop het bericht verstuurd
 * wordt. Een bericht zonder foto's of bestanden wordt hier meteen verstuurd; met foto's of
 * bestanden gaat het naar het scherm dat het versturen en de voortgang verzorgt.
 */
public class AnnouncementFragment extends ParroBaseFragment {

	/**
	 * Bundle keys. RECIPIENTS, BITMAP_IDS and FILE_ATTACHMENTS are used both in the arguments and
	 * in the saved state. SCHEDULE_DATE is only used in the saved state, while GROUP,
	 * EDIT_ANNOUNCEMENT and VIDEO_URI are only read from the arguments.
	 */
	private static final String GROUP = "GROUP";
	private static final String EDIT_ANNOUNCEMENT = "EDIT_ANNOUNCEMENT";
	private static final String RECIPIENTS = "RECIPIENTS";
	private static final String BITMAP_IDS = "BITMAP_IDS";
	private static final String FILE_ATTACHMENTS = "FILE_ATTACHMENTS";
	private static final String VIDEO_URI = "VIDEO_URI";
	private static final String SCHEDULE_DATE = "SCHEDULE_DATE";

	/**
	 * onActivityResult uses these request codes to tell apart results from the gallery, the
	 * gallery selection and the file picker.
	 */
	private static final int GALLERY_REQUEST_CODE = 100;
	private static final int GALLERY_SELECT_REQUEST_CODE = 104;
	private static final int ATTACHMENT_REQUEST_CODE = 110;
	/**
	 * Files of this many megabytes or more are refused in addAttachment, except videos.
	 */
	private static final int MAX_FILE_SIZE_MB = 10;

	private OnFragmentInteractionListener mListener;

	/**
	 * The group the screen was opened from. If no recipients are passed in and no announcement is
	 * edited, this group becomes the only recipient.
	 */
	private RGroupPrimer contextGroup;
	/**
	 * When set, send fills in this same object instead of a new one, so the edited announcement
	 * keeps its other fields and existing attachments.
	 */
	private RAnnouncementEvent editAnnouncement;
	private ArrayList<REventRecipient> recipients = new ArrayList<>();
	/**
	 * Gallery item ids of the chosen photos, in the order they were added. They are wrapped in
	 * GalleryIdGalleryWrapper for the preview and gallery screens.
	 */
	private ArrayList<Integer> bitmapIds = new ArrayList<>();
	/**
	 * Only files added on this screen or passed in through the arguments. Files already on the
	 * edited announcement are listed from editAnnouncement itself and are never placed in this
	 * list.
	 */
	private ArrayList<FileAttachment> fileAttachments = new ArrayList<>();
	/**
	 * Null means the announcement is sent at once. The action button text and the schedule line
	 * both follow this value.
	 */
	private DateTime scheduleDate;

	private CoordinatorLayout coordinatorLayout;
	private TextView recipientsTextView;
	private EditText messageEditText;
	private LinearLayout photoContainer;
	private View photoScroller;
	private LinearLayout attachmentContainer;
	private TextView scheduleInfo;
	private View privacyButton;

	/**
	 * Set while an announcement without media waits for the server.
	 */
	private boolean sending = false;

	public AnnouncementFragment() { }

	/**
	 * No group, recipients or media, so the recipient list starts empty and the user has to pick
	 * recipients before send allows posting.
	 */
	public static AnnouncementFragment newInstance(BaseActivityRouter router) {
		AnnouncementFragment fragment = new AnnouncementFragment();
		fragment.setActivityRouter(router, new Bundle());
		return fragment;
	}

	/**
	 * A new announcement to the given group.
	 */
	public static AnnouncementFragment newInstance(BaseActivityRouter router, RGroupPrimer contextGroup) {
		AnnouncementFragment fragment = new AnnouncementFragment();
		Bundle args = new Bundle();
		args.putSerializable(GROUP, contextGroup);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	/**
	 * Edits an existing (e.g. scheduled) announcement.
	 */
	public static AnnouncementFragment newInstance(BaseActivityRouter router, RGroupPrimer contextGroup,
			RAnnouncementEvent editAnnouncement) {
		AnnouncementFragment fragment = new AnnouncementFragment();
		Bundle args = new Bundle();
		args.putSerializable(GROUP, contextGroup);
		args.putSerializable(EDIT_ANNOUNCEMENT, editAnnouncement);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	/**
	 * Edits an announcement together with photos and files that were not sent yet, e.g. after a
	 * failed upload.
	 */
	public static AnnouncementFragment newInstance(BaseActivityRouter router, RGroupPrimer contextGroup,
			RAnnouncementEvent editAnnouncement, ArrayList<Integer> bitmapIds, FileAttachment videoUri,
			ArrayList<FileAttachment> attachmentUris) {
		AnnouncementFragment fragment = new AnnouncementFragment();
		Bundle args = new Bundle();
		args.putSerializable(GROUP, contextGroup);
		args.putSerializable(EDIT_ANNOUNCEMENT, editAnnouncement);
		args.putSerializable(BITMAP_IDS, bitmapIds);
		args.putSerializable(VIDEO_URI, videoUri);
		args.putSerializable(FILE_ATTACHMENTS, attachmentUris);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	/**
	 * A new announcement with shared photos or a shared video to the chosen groups.
	 */
	public static AnnouncementFragment newInstance(BaseActivityRouter router, ArrayList<REventRecipient> shareGroups,
			ArrayList<Integer> bitmapIds, FileAttachment videoUri) {
		AnnouncementFragment fragment = new AnnouncementFragment();
		Bundle args = new Bundle();
		args.putSerializable(RECIPIENTS, shareGroups);
		args.putSerializable(BITMAP_IDS, bitmapIds);
		args.putSerializable(VIDEO_URI, videoUri);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fragments created without arguments get an empty bundle, so every lookup below returns
		// null instead of failing.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		contextGroup = (RGroupPrimer) args.getSerializable(GROUP);
		editAnnouncement = (RAnnouncementEvent) args.getSerializable(EDIT_ANNOUNCEMENT);

		// After recreation the saved lists already hold everything the arguments added. Returning
		// here keeps the video from the arguments from being appended a second time.
		if (savedInstanceState != null) {
			recipients = (ArrayList<REventRecipient>) savedInstanceState.getSerializable(RECIPIENTS);
			bitmapIds = (ArrayList<Integer>) savedInstanceState.getSerializable(BITMAP_IDS);
			fileAttachments = (ArrayList<FileAttachment>) savedInstanceState.getSerializable(FILE_ATTACHMENTS);
			scheduleDate = (DateTime) savedInstanceState.getSerializable(SCHEDULE_DATE);
			return;
		}

		// Recipients: shared groups, else those of the edited announcement, else the group the
		// compose screen was opened from.
		if (args.getSerializable(RECIPIENTS) != null) {
			// The lists from the arguments are copied so that later changes here do not alter the
			// lists held in the arguments bundle.
			recipients = new ArrayList<>((ArrayList<REventRecipient>) args.getSerializable(RECIPIENTS));
		} else if (editAnnouncement != null && editAnnouncement.getRecipients() != null) {
			recipients = new ArrayList<>(editAnnouncement.getRecipients());
		} else if (contextGroup != null) {
			// Example: opened from a group whose type is COLLEAGUES, the single recipient targets
			// TEACHER. Any other group type targets GUARDIAN.
			recipients.add(new RGroupRecipient(contextGroup, getRecipientTarget(contextGroup)));
		}

		if (args.getSerializable(BITMAP_IDS) != null) {
			bitmapIds = new ArrayList<>((ArrayList<Integer>) args.getSerializable(BITMAP_IDS));
		}
		if (args.getSerializable(FILE_ATTACHMENTS) != null) {
			fileAttachments = new ArrayList<>((ArrayList<FileAttachment>) args.getSerializable(FILE_ATTACHMENTS));
		}
		// A passed-in video joins the file attachments. It is marked as VIDEO when it has no type
		// yet, so addAttachmentRow shows the video icon and makes it playable.
		FileAttachment videoUri = (FileAttachment) args.getSerializable(VIDEO_URI);
		if (videoUri != null) {
			if (videoUri.getAttachmentType() == null) {
				videoUri.setAttachmentType(RAttachmentType.VIDEO);
			}
			fileAttachments.add(videoUri);
		}
		if (editAnnouncement != null) {
			// An edited announcement that was scheduled opens with its planned moment. If it has
			// none, this stays null and the announcement is sent at once.
			scheduleDate = editAnnouncement.getScheduleDate();
		}
	}

	/**
	 * Colleague groups are addressed to the teachers in them, every other group to the parents.
	 */
	private static RRecipientTarget getRecipientTarget(RGroupPrimer group) {
		// The comparison is written as COLLEAGUES.equals(type), so a group with a null type gets
		// GUARDIAN instead of failing.
		return RGroupType.COLLEAGUES.equals(group.getType()) ? RRecipientTarget.TEACHER : RRecipientTarget.GUARDIAN;
	}

	@Override
	protected void onCreateParroView(View view, Bundle savedInstanceState) {
		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
		recipientsTextView = (TextView) view.findViewById(R.id.recipients);
		messageEditText = (EditText) view.findViewById(R.id.announcement_text);
		photoScroller = view.findViewById(R.id.photo_scroller);
		photoContainer = (LinearLayout) view.findViewById(R.id.photo_container);
		attachmentContainer = (LinearLayout) view.findViewById(R.id.attachment_container);
		scheduleInfo = (TextView) view.findViewById(R.id.schedule_info);
		privacyButton = view.findViewById(R.id.privacy_button);

		// The text is copied from the edited announcement only on the first creation. Text typed
		// by the user and restored after recreation is not replaced.
		if (savedInstanceState == null && editAnnouncement != null && messageEditText.getText().length() == 0) {
			messageEditText.setText(editAnnouncement.getContents());
		}

		view.findViewById(R.id.add_recipient_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSelectRecipients(recipients);
				}
			}
		});
		recipientsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSelectRecipients(recipients);
				}
			}
		});

		view.findViewById(R.id.add_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The number of photos already chosen is passed along with this fragment, so
					// the selection screen can send its result back here.
					mListener.onSelectFromGallery(AnnouncementFragment.this, bitmapIds.size());
				}
			}
		});

		view.findViewById(R.id.add_attachment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttachmentUtil.openFile(AnnouncementFragment.this, AttachmentUtil.getTypeList());
			}
		});

		view.findViewById(R.id.schedule_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the current planned moment, or with nothing when the
				// announcement is not scheduled.
				DateTimeDialogFragment dateTimeDialogFragment = DateTimeDialogFragment.newInstance(scheduleDate);
				dateTimeDialogFragment.show(getChildFragmentManager(), dateTimeDialogFragment.getTag());
			}
		});
		scheduleInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the planned moment sends the announcement right away again.
				scheduleDate = null;
				updateSchedule();
			}
		});

		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The privacy screen gets the recipients, the first photo view for the
					// transition, and all chosen photos wrapped as gallery items.
					mListener.onCheckPrivacy(AnnouncementFragment.this, recipients, getSharedPhotoView(), getGalleryItems());
				}
			}
		});

		// Every part of the screen is drawn from the current state, so a recreated view shows the
		// restored lists and date.
		updateRecipients();
		updatePhotos();
		updateAttachments();
		updateSchedule();
	}

	@Override
	protected void createButton(Button actionButton) {
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The button is labelled at creation from the schedule date read in onCreate.
		// updateSchedule changes the label later.
		updateActionButtonText();
	}

	private void updateActionButtonText() {
		// The label is the schedule action when a moment is planned, and the send action
		// otherwise.
		setActionButtonText(Constants.getString(scheduleDate != null ? R.string.announce_action_schedule : R.string.announce_action_send));
	}

	/**
	 * Called by the router with the recipients chosen on the recipient screen.
	 */
	public void setRecipients(ArrayList<REventRecipient> selectedRecipients) {
		// A null selection clears the recipients. The view is only redrawn when it exists;
		// otherwise onCreateParroView draws the stored list later.
		recipients = selectedRecipients != null ? new ArrayList<>(selectedRecipients) : new ArrayList<REventRecipient>();
		if (getView() != null) {
			updateRecipients();
		}
	}

	private void updateRecipients() {
		// With no recipients the hint text is shown and the privacy check is hidden, whatever
		// photos are chosen.
		if (recipients.isEmpty()) {
			recipientsTextView.setText(Constants.getString(R.string.announce_recipients_hint));
			privacyButton.setVisibility(View.GONE);
			return;
		}
		SpannableStringBuilder names = new SpannableStringBuilder();
		for (REventRecipient recipient : recipients) {
			SpannableString name = new SpannableString(recipient.getName());
			// Each recipient name becomes a chip whose colour comes from the name itself, so the
			// same name always gets the same colour.
			name.setSpan(new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(recipient.getName())), 0,
					recipient.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			names.append(name);
			names.append(" ");
		}
		recipientsTextView.setText(names);
		// This method hides the privacy button only when there are no photos. updatePhotos also
		// hides it when there are no recipients.
		privacyButton.setVisibility(bitmapIds.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private ArrayList<GalleryViewable> getGalleryItems() {
		ArrayList<GalleryViewable> galleryItems = new ArrayList<>();
		for (Integer id : bitmapIds) {
			galleryItems.add(new GalleryIdGalleryWrapper(id));
		}
		return galleryItems;
	}

	private View getSharedPhotoView() {
		// Returns the first photo as the shared view for the screen transition. When no photos are
		// chosen it returns the container itself, so callers never get null.
		return photoContainer.getChildCount() > 0 ? photoContainer.getChildAt(0) : photoContainer;
	}

	private void updatePhotos() {
		// All photo views are removed and created again, so the row always matches bitmapIds
		// exactly, including after photos were removed.
		photoContainer.removeAllViews();
		photoScroller.setVisibility(bitmapIds.isEmpty() ? View.GONE : View.VISIBLE);
		// The privacy check is only offered when there are both photos and recipients.
		privacyButton.setVisibility(bitmapIds.isEmpty() || recipients.isEmpty() ? View.GONE : View.VISIBLE);

		final ArrayList<GalleryViewable> galleryItems = getGalleryItems();
		int size = getResources().getDimensionPixelSize(R.dimen.announce_photo_size);
		for (int i = 0; i < galleryItems.size(); i++) {
			ImageView photoView = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.announce_photo_margin);
			photoView.setLayoutParams(params);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The gallery and privacy screens open with a transition from the photo with this
			// name.
			ViewCompat.setTransitionName(photoView, "image_test_" + i);
			// Picasso loads each preview asynchronously, scaled and cropped to the square size
			// read above.
			Picasso.with(getContext()).load(galleryItems.get(i).getPreviewUri()).fit().centerCrop().into(photoView);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onShowPhotos(AnnouncementFragment.this, galleryItems, getSharedPhotoView(), true);
					}
				}
			});
			photoContainer.addView(photoView);
		}
	}

	/**
	 * Lists the files already on the edited announcement and the ones added here; only the added
	 * ones can be removed, and a video can be played.
	 */
	private void updateAttachments() {
		attachmentContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		if (editAnnouncement != null && editAnnouncement.getAttachments() != null) {
			for (RAnnouncementAttachment attachment : editAnnouncement.getAttachments()) {
				// Existing images and attachments without entries are left out of the file list.
				if (attachment.getAttachmentType() == RAttachmentType.IMAGE || attachment.getEntries() == null
						|| attachment.getEntries().isEmpty()) {
					continue;
				}
				// Rows for files already on the edited announcement get no remove listener, so
				// their remove control stays hidden.
				FileAttachment existing = new FileAttachment(attachment);
				addAttachmentRow(inflater, existing, attachment.getAttachmentType(), null);
			}
		}

		for (final FileAttachment fileAttachment : fileAttachments) {
			// Removing a file added here takes it out of fileAttachments and rebuilds the whole
			// list.
			addAttachmentRow(inflater, fileAttachment, fileAttachment.getAttachmentType(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fileAttachments.remove(fileAttachment);
					updateAttachments();
				}
			});
		}
		// The container is hidden when neither existing nor new files gave a row.
		attachmentContainer.setVisibility(attachmentContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private void addAttachmentRow(LayoutInflater inflater, final FileAttachment fileAttachment, RAttachmentType type,
			View.OnClickListener removeListener) {
		// The row is inflated with the container's layout params but not attached. It is added at
		// the end, after its listeners are set.
		final View row = inflater.inflate(R.layout.item_announce_compose_attachment, attachmentContainer, false);
		TextView iconView = (TextView) row.findViewById(R.id.attachment_icon);
		iconView.setTypeface(StaticValues.getParroFont());
		iconView.setText(AttachmentUtil.getAttachmentIcon(type));
		TextView nameView = (TextView) row.findViewById(R.id.attachment_name);
		nameView.setText(fileAttachment.getFileName() != null ? fileAttachment.getFileName() : Constants.getString(R.string.attachment_no_title));
		View removeView = row.findViewById(R.id.attachment_remove);
		if (removeListener != null) {
			removeView.setVisibility(View.VISIBLE);
			removeView.setOnClickListener(removeListener);
		} else {
			removeView.setVisibility(View.GONE);
		}
		// Only a video with a local file gets a play action, since playback builds a file URI from
		// getFileLocation.
		if (type == RAttachmentType.VIDEO && fileAttachment.isLocalAttachment()) {
			// The child count is read before this row is added, so it equals the row's own index.
			// For example, the third row gets "compose_video_2".
			ViewCompat.setTransitionName(row, "compose_video_" + attachmentContainer.getChildCount());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The row is passed as the shared view for the transition to the player.
						mListener.startVideo(Uri.fromFile(new File(fileAttachment.getFileLocation())).toString(),
								fileAttachment.getFileName(), row);
					}
				}
			});
		}
		attachmentContainer.addView(row);
	}

	private void updateSchedule() {
		if (scheduleDate != null) {
			// The planned moment is formatted with the pattern from resources and placed into the
			// schedule info text.
			scheduleInfo.setText(Constants.getString(R.string.announce_schedule_info,
					DateTimeFormat.forPattern(Constants.getString(R.string.announcement_datetime_format)).print(scheduleDate)));
			scheduleInfo.setVisibility(View.VISIBLE);
		} else {
			scheduleInfo.setVisibility(View.GONE);
		}
		updateActionButtonText();
	}

	@Subscribe
	public void onPlanningFinished(FinishPlanningEvent event) {
		// The dialog's result sets the planned moment. The schedule line and button label then
		// follow through updateSchedule.
		scheduleDate = event.getScheduleDateTime();
		updateSchedule();
	}

	/**
	 * Checks the announcement and sends it: without photos or files it is posted here, otherwise
	 * the router hands the upload to the screen that follows its progress.
	 */
	private void send() {
		// A second tap while a post without media is pending, or a tap while detached, does
		// nothing.
		if (sending || mListener == null) {
			return;
		}
		String contents = messageEditText.getText().toString().trim();
		// Files already on the edited announcement count as media here. This lets an announcement
		// with only such files pass the empty-text check.
		boolean hasMedia = !bitmapIds.isEmpty() || !fileAttachments.isEmpty()
				|| (editAnnouncement != null && editAnnouncement.getAttachments() != null && !editAnnouncement.getAttachments().isEmpty());

		if (recipients.isEmpty()) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.announce_error_no_recipients));
			return;
		}
		if (contents.isEmpty() && !hasMedia) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.announce_error_empty));
			return;
		}
		if (scheduleDate != null && scheduleDate.isBeforeNow()) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.announce_error_schedule_past));
			return;
		}

		// The edited announcement is changed in place, and its existing attachments are kept.
		RAnnouncementEvent announcementEvent = editAnnouncement != null ? editAnnouncement : new RAnnouncementEvent();
		announcementEvent.setContents(contents);
		announcementEvent.setRecipients(new ArrayList<>(recipients));
		announcementEvent.setScheduleDate(scheduleDate);
		// A new announcement gets an empty attachment list, so the event never carries null
		// attachments.
		if (announcementEvent.getAttachments() == null) {
			announcementEvent.setAttachments(new ArrayList<RAnnouncementAttachment>());
		}
		PostAnnouncementEvent postAnnouncementEvent = new PostAnnouncementEvent(announcementEvent);

		// Only photos or files added here take the upload route. The event gets copies of both
		// lists, so later changes on this screen do not affect it.
		if (!bitmapIds.isEmpty() || !fileAttachments.isEmpty()) {
			SendImageEvent sendImageEvent = new SendAnnounceImageEvent(new ArrayList<>(bitmapIds),
					new ArrayList<>(fileAttachments), postAnnouncementEvent);
			mListener.onMessageWithPhotoSent(sendImageEvent);
		} else {
			// The flag and the disabled button are set before posting, so a reply can never arrive
			// while sending is still false.
			sending = true;
			setActionButtonEnabled(false);
			BusProvider.getInstance().post(postAnnouncementEvent);
		}
	}

	@Subscribe
	public void onAnnouncementPosted(PostAnnouncementResponseEvent event) {
		// Responses that arrive when this fragment has no post pending are ignored.
		if (!sending) {
			return;
		}
		sending = false;
		setActionButtonEnabled(true);

		// Without an error the router is told that the announcement was posted. The button is
		// already enabled again at that point.
		if (event.getRetrofitError() == null) {
			if (mListener != null) {
				mListener.onMessageSent();
			}
			return;
		}
		// A refused moment to send gets its own message; without an answer the error itself is
		// shown.
		if (event.getRetrofitError().getResponseBody() != null && event.getRetrofitError().getStatusCode() == 400) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.schedule_error_badrequest));
		} else if (event.getRetrofitError().getResponseBody() != null && event.getRetrofitError().getStatusCode() == 403) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.schedule_error_forbidden));
		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without data changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == GALLERY_SELECT_REQUEST_CODE) {
			// The selection screen returns photo ids and video ids under these extra names. Either
			// list may be missing.
			List<Integer> selectedThumbs = (List<Integer>) data.getSerializableExtra("SELECTED_THUMBS");
			List<Integer> selectedVideos = (List<Integer>) data.getSerializableExtra("SELECTED_VIDEO_IDS");
			if (selectedThumbs != null) {
				for (Integer id : selectedThumbs) {
					// Photos already chosen are skipped, so picking the same photo twice keeps a
					// single entry.
					if (!bitmapIds.contains(id)) {
						bitmapIds.add(id);
					}
				}
			}
			if (selectedVideos != null) {
				for (Integer id : selectedVideos) {
					// Each video id becomes a MediaStore content URI and goes through
					// addAttachment, which checks its type and skips files already added.
					addAttachment(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)));
				}
			}
		} else if (requestCode == ATTACHMENT_REQUEST_CODE && data.getData() != null) {
			addAttachment(data.getData());
		} else if (requestCode == GALLERY_REQUEST_CODE) {
			onGalleryClosed(data);
		}
		// Recipients are redrawn as well, because the privacy button there depends on the photos.
		if (getView() != null) {
			updateRecipients();
			updatePhotos();
			updateAttachments();
		}
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		// This handles the result delivered on the return transition from the gallery. Only photos
		// are affected, so only they are redrawn.
		if (resultCode == Activity.RESULT_OK && data != null) {
			onGalleryClosed(data);
			if (getView() != null) {
				updatePhotos();
			}
		}
	}

	/**
	 * Photos removed in the gallery are removed from the announcement.
	 */
	@SuppressWarnings("unchecked")
	private void onGalleryClosed(Intent data) {
		ArrayList<GalleryViewable> remaining = (ArrayList<GalleryViewable>) data.getSerializableExtra("gallery_images");
		if (remaining == null) {
			return;
		}
		ArrayList<Integer> remainingIds = new ArrayList<>();
		for (Integer id : bitmapIds) {
			// The order of bitmapIds is kept. An id stays only if a wrapper built from it equals
			// one of the returned items.
			if (remaining.contains(new GalleryIdGalleryWrapper(id))) {
				remainingIds.add(id);
			}
		}
		// A new list replaces bitmapIds, so lists handed out earlier through getGalleryItems are
		// left unchanged.
		bitmapIds = remainingIds;
	}

	/**
	 * Adds a file when its type is supported and, except for a video, it is smaller than the
	 * maximum size.
	 */
	private void addAttachment(Uri uri) {
		// URIs that cannot be resolved to a local path are refused with a message.
		String absolutePath = FilePath.getPath(getContext(), uri);
		if (absolutePath == null) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.attachment_not_local));
			return;
		}
		String mimeType = AttachmentUtil.getMimeType(getContext(), uri);
		FileAttachment fileAttachment = new FileAttachment(absolutePath, mimeType);
		// The first type in RAttachmentType order with a compatible media type wins. The inner
		// break ends the media-type loop, and the outer check ends the loop over types. An unknown
		// or null MIME type leaves the type null.
		if (mimeType != null) {
			for (RAttachmentType attachmentType : RAttachmentType.values()) {
				for (String mediaType : attachmentType.getMediaType()) {
					if (MediaType.valueOf(mimeType).isCompatible(MediaType.valueOf(mediaType))) {
						fileAttachment.setAttachmentType(attachmentType);
						break;
					}
				}
				if (fileAttachment.getAttachmentType() != null) {
					break;
				}
			}
		}
		// Images are refused as files because photos are chosen through the gallery and kept in
		// bitmapIds.
		if (fileAttachment.getAttachmentType() == null || fileAttachment.getAttachmentType() == RAttachmentType.IMAGE) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.attachment_not_supported));
			return;
		}
		// Example: 12,582,912 bytes gives 12 MB, which is 10 or more, so the file is refused.
		// 5,242,880 bytes gives 5 and is accepted. Videos skip this check.
		if (fileAttachment.getAttachmentType() != RAttachmentType.VIDEO
				&& fileAttachment.getFileSize() / 1024 / 1024 >= MAX_FILE_SIZE_MB) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.attachment_too_large, MAX_FILE_SIZE_MB));
			return;
		}
		// A file whose path is already in the list is dropped silently, without a message.
		for (FileAttachment existing : fileAttachments) {
			if (existing.getFileLocation() != null && existing.getFileLocation().equals(absolutePath)) {
				return;
			}
		}
		fileAttachments.add(fileAttachment);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The message text is not stored here. contextGroup and editAnnouncement are not either,
		// since onCreate reads them from the arguments again.
		outState.putSerializable(RECIPIENTS, recipients);
		outState.putSerializable(BITMAP_IDS, bitmapIds);
		outState.putSerializable(FILE_ATTACHMENTS, fileAttachments);
		outState.putSerializable(SCHEDULE_DATE, scheduleDate);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getFragmentTitle() {
		// An edited announcement without a self value gets the title for a new announcement.
		return Constants.getString(editAnnouncement != null && editAnnouncement.self() != null ?
				R.string.title_announcement_edit : R.string.title_announcement_new);
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_compose_announcement;
	}

	@Override
	protected View getErrorView() {
		// Errors are shown on the coordinator once the view exists, and on the base view before
		// that.
		return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter) {
		// The cast fails with a ClassCastException when the router does not implement
		// OnFragmentInteractionListener.
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected void detachListener() {
		mListener = null;
	}

	/**
	 * This interface must be implemented by the activity router of this fragment.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * The announcement was posted.
		 */
		void onMessageSent();

		/**
		 * The announcement has photos or files; the event carries everything to upload and post.
		 */
		void onMessageWithPhotoSent(SendImageEvent sendImageEvent);

		void onSelectRecipients(ArrayList<REventRecipient> selectedRecipients);

		void onShowPhotos(Fragment returnFragment, ArrayList<GalleryViewable> selectedThumbs, View sharedView, boolean allowEdit);

		void onSelectFromGallery(Fragment source, Integer selectedThumbs);

		void onCheckPrivacy(Fragment returnFragment, ArrayList<REventRecipient> selectedRecipients, View view,
				ArrayList<GalleryViewable> selectedThumbs);

		void startVideo(String url, String fileName, View view);
	}
}
