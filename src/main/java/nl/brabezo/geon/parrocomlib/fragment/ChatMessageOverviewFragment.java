/*
 * Shows the messages of one chat room in a reversed list, with a compose bar below it where the
 * user types text and picks one image, video or document to send. Most work goes over the shared
 * event bus. Methods post load, send, delete, settings and title events, and the @Subscribe
 * handlers receive the responses, refresh currentItems and the adapter, or show an error snackbar.
 * The selection state in selectedBitmapUris, galleryImages, selectedVideoIds and fileUris is
 * shared by the picker callbacks, onActivityResult, the preview code and resetChatInput, and it is
 * saved and restored when the fragment is recreated. onCreateParroView reads selectedContext and
 * the lists that onCreate prepared, while the animator used by the expand button is only built
 * later, by the layout listener set up in onResume.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.ChatMessageAdapter;
import nl.brabezo.geon.parrocomlib.adapter.DialogIdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.ChatComponent;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.ParroEditTextDialog;
import nl.brabezo.geon.parrocomlib.component.ParroListDialog;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.component.PhotoPickerView;
import nl.brabezo.geon.parrocomlib.component.TextImageView;
import nl.brabezo.geon.parrocomlib.component.demo.ChatMessageDeleteDemo;
import nl.brabezo.geon.parrocomlib.component.demo.Demonstrable;
import nl.brabezo.geon.parrocomlib.enums.ProgressState;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.BitmapSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangePausedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeSubtitleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleSuccesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatRoomRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatroomChangedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CheckRepliesEnabledEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CheckRepliesEnabledResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DummyChatItemAddedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DummyChatItemRemovedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.FailedChatUploadExistsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatMessageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatMessageResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ProgressChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutChatroomSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshChatroomOverviewEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RejectChatmemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RejectChatmemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemoveFailedChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetryFailedChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetryOptionEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatWithImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ShowAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UnreadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateChatroomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoPreviewReadyEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoSelectedEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType.MediaType;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatMessageRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.ChatImageAttachmentGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.parrocomlib.util.DndUtil;
import nl.brabezo.geon.parrocomlib.util.FilePath;
import nl.brabezo.geon.parrocomlib.util.GalleryIdGalleryWrapper;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomState;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;

/**
 * A generic overview fragment with chat room primers as context and chat messages as items. It
 * also serves as the photo picker's permission and camera callback, and as the listener that
 * resumes postponed enter transitions once the preview image has loaded.
 */
public class ChatMessageOverviewFragment
	extends AbstractOverviewFragment<RChatRoomPrimer, RAbstractChatMessage>
	implements PopupMenu.OnMenuItemClickListener,
	           nl.brabezo.geon.parrocomlib.component.PhotoPickerView.RequestPermissionCallback,
	           TextImageView.OnImageLoadedListener {

	/**
	 * The hosting router implements this interface. setListener casts the router to this type, so
	 * a router that does not implement it fails with a ClassCastException as soon as the listener
	 * is set.
	 */
	public interface OnFragmentInteractionListener {

		/**
		 * Called when the settings menu item is clicked
		 *
		 * @param primer current room primer
		 */
		void onSettingsClicked(RChatRoomPrimer primer);

		/**
		 * Called to start a new chat message
		 *
		 * @param from    the fragment that started this
		 * @param primer  the room to start a new chatMessage into
		 */
		void onCreateNewChatMessage(Fragment from, RChatRoomPrimer primer);

		/**
		 * Called to show an attachment in the gallery
		 *
		 * @param message RAttachment to be shown
		 * @param view    view to animate as transition
		 */
		void onShowInGallery(RChatMessageAttachment message, View view);


		/**
		 * Called from the message click handler when a document entry is video compatible. It
		 * receives the entry's URL, its file name and the clicked view for the transition, and in
		 * that case nothing is downloaded or opened by this fragment itself.
		 */
		void startVideo(String url, String filename, View view);

		/**
		 * Called to show an image in the gallery
		 *
		 * @param image GalleryViewable to be shown
		 * @param view  view to animate as transition
		 */
		void onShowInGallery(GalleryViewable image, View view);

		/**
		 * Called to notify the application model that this chatroom has been read from
		 *
		 * @param chatRoom chatroom that has been read
		 */
		void onMarkRead(RChatRoomPrimer chatRoom);

		/**
		 * Called to create a new chat room from this chat
		 *
		 * @param from the {@link ChatMessageOverviewFragment} that requests it
		 */
		void onCreateNewChatRoomFromChat(Fragment from);

		/**
		 * Called to open a gallery
		 *
		 * @param from          fragment to open the gallery as a child
		 * @param selectedCount the amount of images already selected
		 * @param maxSelection  the amount of images that may be selected
		 */
		void onSelectFromGallery(Fragment from, Integer selectedCount,
		                         Integer maxSelection);


		/**
		 * Tells the activity that the totalCount of unreadChat changed
		 *
		 * @param totalCount the amount of unreadChatRooms
		 */
		void onTotalCountUpdated(int totalCount);


		/**
		 * @param fragment            the fragment that initiates the settings fragment
		 * @param allMembers          all chatroom members using this chatroom
		 * @param selectedBitmapUris  the selected images
		 * @param viewSelectedBitmaps the view showing the selected image
		 * @param primer              the chatroom to change settings from
		 */
		void onShowPrivacySettings(Fragment fragment, List<RChatRoomMember> allMembers,
		                           ArrayList<GalleryViewable> selectedBitmapUris,
		                           View viewSelectedBitmaps, RChatRoomPrimer primer);

	}

	/**
	 * Request code for the capture that startCam starts. onActivityResult matches it and then
	 * reads the captured image back from camResourceUri.
	 */
	private static final int CAM_REQUEST_CODE = 14;
	private TextView     dragTextView;
	private LinearLayout mParentLayout;
	/**
	 * Set when an image message opens the gallery, so that further taps on messages are ignored
	 * until onResume clears it again on return.
	 */
	private boolean       debounceOpenPhoto = false;
	/**
	 * Main-thread handler that showProgress uses to pass progress to the adapter a little later.
	 * All its pending callbacks are dropped when an upload finishes or fails.
	 */
	private Handler       mHandler          = new Handler();
	private int           progress          = 0;
	/**
	 * Last upload state reported to showProgress. Typed text enables the send button only when
	 * this is null, FAILED or FINISHED. Any other state keeps the button disabled while an upload
	 * is running.
	 */
	private ProgressState progressState;
	/**
	 * Together with pendingEvent, this holds a send event returned for request code 0 in
	 * onActivityResult. onResume reposts the event on the bus and then resets the flag, so the
	 * event is delivered once.
	 */
	private boolean       newChatAdded      = false;
	private SendChatWithImageEvent pendingEvent;
	/**
	 * Upload progress per message id, handed to the adapter. The value is -1 when a placeholder is
	 * added, 1 when the upload starts, and then the percentage sent. An entry is removed when its
	 * upload finishes, fails or is retried, or when its placeholder is removed.
	 */
	private Map<Long, Integer> progressMap = new HashMap<Long, Integer>();
	private InfoPopupBar       infoEndedBar;
	/**
	 * Wrapped previews of the chosen images. The first entry drives the preview thumbnail and the
	 * gallery click. removeGalleryIds drops only the id wrappers, so any other GalleryViewable
	 * kinds in this list survive a reselection.
	 */
	private ArrayList<GalleryViewable> galleryImages;
	/**
	 * Media store ids of the picked images, not URIs. They are copied into every send event,
	 * capped at one by the pickers, and saved under CHAT_PHOTO_ID.
	 */
	private ArrayList<Integer> selectedBitmapUris;
	private ArrayList<Integer>  selectedVideoIds;
	/**
	 * Non-image attachments, video or document, waiting to be sent. The preview and the video size
	 * check only look at the first entry. The list is saved under FILE_URIS.
	 */
	private ArrayList<FileAttachment>   fileUris;
	/**
	 * File passed in through newInstance. onCreateParroView appends it to fileUris once the views
	 * exist.
	 */
	private FileAttachment    sharedVideoUri;
	private TextView          createMessageButton;
	/**
	 * When true, the send button only shows the ended dialog and sends nothing. onCreateParroView
	 * sets it when the plan has ended and a guardian is present, or when a non-teacher sees a
	 * teacher whose plan has ended.
	 */
	private boolean           showInfoPopup               = false;
	/**
	 * Id of the last DownloadManager request, looked up by the completion receiver. It is -1 when
	 * nothing is pending and is reset only after a successful download.
	 */
	private long              downloadReference           = -1;
	private EditText          chatMessageTextView;
	private TextView          expandChatWindowTextView;
	private TextView          photoButton;
	private TextView          clearPhotoView;
	private LinearLayout      chatContainer;
	/**
	 * True while the input is animated to its tall height. The expand button toggles it, and
	 * resetChatInput clears it.
	 */
	private boolean           expanded                    = false;
	/**
	 * Whether the expand button is shown. It is saved under EXPANDED so that the button reappears
	 * after recreation.
	 */
	private boolean           expandedButtonVisible       = false;
	/**
	 * Height of the input measured at its first layout. The value 0 means the expand animator has
	 * not been built yet.
	 */
	private int               defaultChatHeight           = 0;
	/**
	 * Whether the bottom sheet picker is in its full gallery layout. Dragging the sheet turns it
	 * on, and opening the sheet from the photo button turns it off.
	 */
	private boolean           galleryMode                 = false;
	/**
	 * Number of other members whose account flag is known to be inactive, computed in
	 * onCreateParroView.
	 */
	private int               inactiveMembers             = 0;
	private PhotoPickerView   photoPickerView;
	private View              photoContainer;
	private TextImageView     chatImage;


	int DOWNLOADED_BYTES_SO_FAR_INT = 0;
	int TOTAL_BYTES_INT             = 0;
	int PERCENTAGE                  = 0;


	/**
	 * Request code for the privacy settings screen. On its result, when the repo asks for images
	 * to be deleted, the image selection is cleared and the flag is reset.
	 */
	public static final int PRIVACY_REQUEST_CODE = 4553;
	/**
	 * Bundle keys. SHARED_BITMAP_ID and VIDEO_URI carry newInstance arguments. The other keys are
	 * written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SHARED_BITMAP_ID = "SHARED_BITMAP_ID";
	private static final String VIDEO_URI        = "VIDEO_URI";
	private static final String CHAT_PHOTO_ID    = "CHAT_PHOTO_ID";
	private static final String CHAT_VIDEO_ID    = "CHAT_VIDEO_ID";
	private static final String FILE_URIS        = "FILE_URIS";
	private static final String EXPANDED         = "EXPANDED";
	private static final String LIVE_IMAGE_URI   = "LIVE_IMAGE_URI";

	/**
	 * Allows the base fragment to accept subtitle changes, which generateSubtitle posts over the
	 * bus.
	 */
	@Override
	protected boolean canChangeSubtitle() {
		return true;
	}

	private View bottomSheetView;
	/**
	 * Controls the photo picker sheet. The photo button, the keyboard layout listener, sendMessage
	 * and onBackPressed move it between its expanded and collapsed states.
	 */
	private BottomSheetBehavior bottomSheetBehavior;
	private PopupMenu          popupMenu;
	/**
	 * Positive button of the rename dialog. It is enabled only while the entered title has at
	 * least one character.
	 */
	private Button positiveButton;

	/**
	 * Creates the fragment with the router and no argument bundle, so there is no shared image or
	 * file to preselect.
	 */
	public static ChatMessageOverviewFragment newInstance(BaseActivityRouter activityRouter) {
		ChatMessageOverviewFragment fragment = new ChatMessageOverviewFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	/**
	 * Passes the room primer to the fragment as the CONTEXT argument, together with the router.
	 */
	public static ChatMessageOverviewFragment newInstance(BaseActivityRouter activityRouter,
	                                                      RChatRoomPrimer selectedContext) {
		ChatMessageOverviewFragment fragment = new ChatMessageOverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable("CONTEXT", selectedContext);
		fragment.setActivityRouter(activityRouter, args);
		return fragment;
	}

	/**
	 * Also preselects one shared image. Its media id is stored under SHARED_BITMAP_ID, and
	 * onCreate adds it to the selection on a fresh start. putInt unboxes the Integer, so a null id
	 * throws here.
	 */
	public static ChatMessageOverviewFragment newInstance(BaseActivityRouter activityRouter,
	                                                      RChatRoomPrimer selectedContext,
	                                                      Integer selectedBitmapUri) {
		ChatMessageOverviewFragment fragment = new ChatMessageOverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable("CONTEXT", selectedContext);
		args.putInt(SHARED_BITMAP_ID, selectedBitmapUri);
		fragment.setActivityRouter(activityRouter, args);
		return fragment;
	}

	/**
	 * Also preselects a shared file. A null attachment simply leaves VIDEO_URI out of the bundle.
	 * onCreate marks whatever attachment is passed as the VIDEO type, whatever its actual kind.
	 */
	public static ChatMessageOverviewFragment newInstance(BaseActivityRouter activityRouter,
	                                                      RChatRoomPrimer selectedContext,
	                                                      FileAttachment selectedVideoUriString) {
		ChatMessageOverviewFragment fragment = new ChatMessageOverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable("CONTEXT", selectedContext);
		if (selectedVideoUriString != null) {
			args.putSerializable(VIDEO_URI, selectedVideoUriString);
		}
		fragment.setActivityRouter(activityRouter, args);
		return fragment;
	}

	public ChatMessageOverviewFragment() {
	}

	/**
	 * Queries the image and video thumbnails once and hands the same cursor to the requesting
	 * picker and, if the keyboard popup picker exists, to that picker as well.
	 */
	@Override
	public void getCursor(PhotoPickerView view) {
		Cursor results = BitmapUtil.getImageAndVideoThumbs(getActivity());
		if (view != null) {
			view.onCursorFinished(results);
		}
		if (popupPhotoPickerView != null) {
			popupPhotoPickerView.onCursorFinished(results);
		}
	}

	/**
	 * Resumes both the activity's and this fragment's postponed enter transition once the preview
	 * image has loaded. Nothing happens while the fragment is detached.
	 */
	@Override
	public void onImageLoaded() {
		if (getActivity() != null) {
			getActivity().supportStartPostponedEnterTransition();
			startPostponedEnterTransition();
		}
	}

	/**
	 * Rebuilds the selection state, from the arguments on a fresh start or from the saved bundle
	 * after recreation. It also creates the download completion receiver, which onResume and
	 * onPause register and unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start, the lists begin empty and are then filled from the shared image id and
		// shared file in the arguments, if any.
		if (savedInstanceState == null) {
			galleryImages = new ArrayList<GalleryViewable>();
			selectedBitmapUris = new ArrayList<>();
			selectedVideoIds = new ArrayList<Integer>();
			if (getArguments() != null && getArguments().containsKey(SHARED_BITMAP_ID)) {
				selectedBitmapUris.add(getArguments().getInt(SHARED_BITMAP_ID));
			}
			if (getArguments() != null && getArguments().containsKey(VIDEO_URI)) {
				// The shared file is forced to the VIDEO type. Its media id, when it has one,
				// counts as a selected video, which keeps the pickers consistent with it.
				sharedVideoUri = (FileAttachment) getArguments().getSerializable(VIDEO_URI);
				sharedVideoUri.setAttachmentType(RAttachmentType.VIDEO);
				if (sharedVideoUri.getOriginalUriId() != null) {
					selectedVideoIds.add(sharedVideoUri.getOriginalUriId());
				}
			}
		}
		// After recreation, the image ids are restored. galleryImages is not saved, so it is
		// created empty here and refilled below from the ids.
		if (savedInstanceState != null && savedInstanceState.containsKey(CHAT_PHOTO_ID)) {
			selectedBitmapUris = (ArrayList<Integer>) savedInstanceState
				.getSerializable(CHAT_PHOTO_ID);
			if (selectedBitmapUris == null) {
				selectedBitmapUris = new ArrayList<Integer>();
			}
			if (galleryImages == null) {
				galleryImages = new ArrayList<GalleryViewable>();
			}
		}
		// Wraps each image id for the preview. For example, ids [42] become one
		// GalleryIdGalleryWrapper(42), so onResume can preview galleryImages.get(0).
		if (selectedBitmapUris != null && !selectedBitmapUris.isEmpty()) {
			galleryImages.addAll(wrapBitmapIds(selectedBitmapUris));
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(CHAT_VIDEO_ID)) {
			selectedVideoIds = (ArrayList<Integer>) savedInstanceState
				.getSerializable(CHAT_VIDEO_ID);
		}
		// Restores the camera output URI, which the camera result needs if the fragment was
		// recreated while the camera app was open.
		if (savedInstanceState != null && savedInstanceState.containsKey(LIVE_IMAGE_URI)) {
			camResourceUri = savedInstanceState.getParcelable(LIVE_IMAGE_URI);
		}
		// A fresh start always gets an empty file list. After recreation, the list saved under
		// FILE_URIS is restored, and onSaveInstanceState always writes that key.
		if (savedInstanceState == null) {
			fileUris = new ArrayList<FileAttachment>();
		} else if (savedInstanceState != null && savedInstanceState.containsKey(FILE_URIS)) {
			fileUris = (ArrayList<FileAttachment>) savedInstanceState.getSerializable(FILE_URIS);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(EXPANDED)) {
			expandedButtonVisible = savedInstanceState.getBoolean(EXPANDED);
		}
		// Receives every finished download, not only this fragment's. It looks up
		// downloadReference in the DownloadManager and, on success, opens the local file in an
		// external viewer using the MIME type that the manager reports.
		onComplete = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Clears the adapter's downloading marker before the status check, so the
				// indicator stops even when the download failed.
				chatMessageAdapter.setDownloadingAttachment(-1, false);
				DownloadManager downloadManager =
					(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadReference);
				Cursor c = downloadManager.query(query);
				// When the cursor is empty, for example because no download has that id, the
				// receiver does nothing.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						String path =
							c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						String filetype =
							c.getString(c.getColumnIndex((DownloadManager.COLUMN_MEDIA_TYPE)));
						try {
							Utils.openInExternalViewer(getActivity(), path, filetype);
						} catch (ActivityNotFoundException e) {
							ErrorSnackbar.create(coordinatorLayout,
							                     Constants.getString(R.string.attachment_no_viewer));
						}
						// Reset only after success, so after a failed download the id stays and
						// the error snackbar explains it.
						downloadReference = -1;
					} else {
						ErrorSnackbar.create(coordinatorLayout,
						                     Constants.getString(R.string.attachment_not_ready));
					}
				}

			}
		};
	}

	private BroadcastReceiver onComplete;
	/**
	 * Router cast to the interaction interface in setListener. Several handlers call it without a
	 * null check.
	 */
	private OnFragmentInteractionListener mListener;


	private PopupWindow mPopupWindow;
	/**
	 * Request code of the last permission request. requestPhotoPickerPermissions ignores a repeat
	 * with the same code, and the photo button resets it to -1 to allow a fresh request.
	 */
	private int requestCodeAskPermissions;
	/**
	 * Kept up to date by checkKeyboardIsOpen. It decides whether the photo button opens the picker
	 * popup over the keyboard or toggles the bottom sheet.
	 */
	private boolean mIsKeyBoardVisible;
	/**
	 * True while the keyboard photo popup is shown. The layout listener and the close button
	 * dismiss the popup and clear the flag.
	 */
	private boolean mIsPopupVisible;
	private ScrollView mScrollView;
	/**
	 * Width of the root view recorded on each layout, passed to the popup picker so its thumbnails
	 * fit.
	 */
	private int width;
	private PhotoPickerView popupPhotoPickerView;
	private RelativeLayout floatingPhotoSheet;
	/**
	 * FileProvider URI of the file that the camera writes to. It is saved and restored so that
	 * onActivityResult can read the photo after recreation.
	 */
	private Uri camResourceUri;

	/**
	 * Animates the input height between its measured default height and 300 dp. It is started to
	 * expand and reversed to collapse.
	 */
	private ValueAnimator valueAnimator;
	/**
	 * End listener currently attached to valueAnimator. It is swapped on each toggle, so only one
	 * end action runs per animation.
	 */
	private Animator.AnimatorListener onEndListener;
	private ChatMessageAdapter chatMessageAdapter;
	private CountDownTimer countDownTimer;
	private ChatMessageDeleteDemo chatMessageDeleteDemo;
	private View.OnLayoutChangeListener chatOnLayoutChangeListener;
	private View repliesEnabledContainer;
	/**
	 * True when at least one other member has an account flag that is known and set to true. Input
	 * availability and sending depend on it.
	 */
	private boolean activeMember;

	/**
	 * Binds the compose bar views, works out the info bar and the input state from the room
	 * members and the pricing plan, and wires up the keyboard and bottom sheet behaviour.
	 */
	@Override
	protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
		super.onCreateParroView(rootView, savedInstanceState);
		dragTextView = (TextView) rootView.findViewById(R.id.drag);
		// Labels on these buttons are glyphs of the app's icon font, so their text strings are
		// icons rather than words.
		dragTextView.setTypeface(StaticValues.getParroFont());
		dragTextView.setText("\uea2f");
		mParentLayout = (LinearLayout) rootView
			.findViewById(R.id.linearLayout2);
		chatContainer = (LinearLayout) rootView.findViewById(R.id.chat_send_container);
		this.chatMessageTextView = (EditText) rootView.findViewById(R.id.chat_message);
		this.chatMessageTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sending is allowed only when there is text and no upload is in progress, that
				// is, when progressState is null, FAILED or FINISHED.
				if (s != null && s.length() > 0) {
					if (progressState == null || progressState == ProgressState.FAILED || progressState == ProgressState.FINISHED) {
						createMessageButton.setEnabled(true);
					} else {
						createMessageButton.setEnabled(false);
					}
				} else {
					createMessageButton.setEnabled(false);
				}

				// Once the input has been measured, the expand button shows when the input is
				// taller than 1.5 times the send button. For example, a 48 px button gives a 72 px
				// threshold, which is crossed once the text wraps to a second line.
				if (chatMessageTextView.getHeight() > 0) {
					if (chatMessageTextView.getHeight() > (1.5 * createMessageButton.getHeight())) {
						expandChatWindowTextView.setVisibility(View.VISIBLE);
						expandedButtonVisible = true;
					} else {
						expandChatWindowTextView.setVisibility(View.GONE);
						expandedButtonVisible = false;
					}
				}


			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		this.expandChatWindowTextView = (TextView) rootView.findViewById(R.id.expand_chat);
		this.expandChatWindowTextView
			.setVisibility(this.expandedButtonVisible ? View.VISIBLE : View.GONE);

		this.expandChatWindowTextView.setTypeface(StaticValues.getParroFont());
		this.expandChatWindowTextView.setText("\ue67c");
		this.expandChatWindowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle runs in a posted runnable, after layout. valueAnimator only exists
				// once onResume's layout listener has measured the input.
				if (expanded) {
					chatMessageTextView.post(new Runnable() {
						@Override
						public void run() {
							// Removes the previous end listener first, so that a collapse does not
							// also run the expand end action, or the other way round.
							valueAnimator.removeListener(onEndListener);
							onEndListener = new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animator) {

								}

								@Override
								public void onAnimationEnd(Animator animator) {

									// After collapsing, the height goes back to wrap content with
									// 1 to 6 lines, so the field can grow with the text again.
									chatMessageTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
									chatMessageTextView.setLines(1);
									chatMessageTextView.setMaxLines(6);
									chatMessageTextView
										.setLayoutParams(chatMessageTextView.getLayoutParams());
									expandChatWindowTextView
										.setText("\ue67c");
								}

								@Override
								public void onAnimationCancel(Animator animator) {

								}

								@Override
								public void onAnimationRepeat(Animator animator) {

								}
							};
							valueAnimator.addListener(onEndListener);
							// Reversing runs the animation from 300 dp back to the default height
							// measured in onResume.
							valueAnimator.reverse();
							expanded = false;
						}
					});

				} else {
					chatMessageTextView.post(new Runnable() {
						@Override
						public void run() {
							valueAnimator.removeListener(onEndListener);
							onEndListener = new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animator) {

								}

								@Override
								public void onAnimationEnd(Animator animator) {
									chatMessageTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
									// After expanding, wrap content with exactly 20 lines keeps
									// the field at a fixed tall size, whatever the amount of text.
									chatMessageTextView.setLines(20);
									chatMessageTextView.setMaxLines(20);
									chatMessageTextView
										.setLayoutParams(chatMessageTextView.getLayoutParams());
									expandChatWindowTextView
										.setText("\ue67b");
								}

								@Override
								public void onAnimationCancel(Animator animator) {

								}

								@Override
								public void onAnimationRepeat(Animator animator) {

								}
							};
							valueAnimator.addListener(onEndListener);
							valueAnimator.start();
							expanded = true;
						}
					});
				}
			}
		});

		this.photoPickerView = (PhotoPickerView) rootView.findViewById(R.id.photo_picker);
		// Only one picked item is allowed at a time, which matches the single preview slot in the
		// compose bar.
		this.photoPickerView.setMaxSelection(1);
		this.photoPickerView.showAttachmentThumb(true);

		this.photoButton = (TextView) rootView.findViewById(R.id.photo_button);
		this.photoButton.setTypeface(StaticValues.getParroFont());
		this.photoButton.setText("\ue650");
		this.photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When an image is already selected, a teacher's tap opens the privacy settings
				// for that image instead of the picker. Other users fall through to the picker.
				if (selectedBitmapUris != null && !selectedBitmapUris.isEmpty() && Constants
					.isTeacher()) {
					mListener.onShowPrivacySettings(
						ChatMessageOverviewFragment.this,
						selectedContext.getMembers(),
						wrapBitmapIds(selectedBitmapUris),
						chatImage,
						selectedContext);
				} else {
					// With the keyboard open, the picker opens in a popup over the keyboard.
					// Otherwise the tap toggles the bottom sheet. In both cases, teachers on a
					// FREE or UNKNOWN plan get the upgrade dialog instead.
					if (mIsKeyBoardVisible) {
						RPricingPlan pricingPlan = Constants.getPricingPlan();
						if (Constants.isTeacher()
							&& (pricingPlan.equals(RPricingPlan.FREE) || pricingPlan
							.equals(RPricingPlan.UNKNOWN))) {
							ChatMessageOverviewFragment.this.createDialog();
						} else {
							// Resets the remembered request code, so that
							// requestPhotoPickerPermissions will ask again if the picker needs
							// permissions.
							requestCodeAskPermissions = -1;
							ChatMessageOverviewFragment.this.showPopUpKeyboard();
							// When updateThumbnails returns false, the method stops here and the
							// sheet state is left unchanged.
							if (!popupPhotoPickerView.updateThumbnails(0)) {
								return;
							}
							bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
						}
					} else {
						RPricingPlan pricingPlan = Constants.getPricingPlan();
						if (Constants.isTeacher()
							&& (pricingPlan.equals(RPricingPlan.FREE) || pricingPlan
							.equals(RPricingPlan.UNKNOWN))) {
							ChatMessageOverviewFragment.this.createDialog();
						} else {
							requestCodeAskPermissions = -1;
							if (!photoPickerView.updateThumbnails(0)) {
								return;
							}
							// A collapsed sheet expands in the non-gallery layout, and an expanded
							// sheet collapses. Intermediate states such as dragging or settling
							// are left alone.
							if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
								galleryMode = false;
								photoPickerView.setGalleryMode(galleryMode);
								bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
							} else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
								bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
							}
						}
					}
				}
			}
		});
		this.chatImage = (TextImageView) rootView.findViewById(R.id.chat_image);
		this.chatImage.setOnImageLoadedListener(this);

		this.clearPhotoView = (TextView) rootView.findViewById(R.id.clear_photo);
		this.clearPhotoView.setTypeface(StaticValues.getParroFont());
		this.clearPhotoView.setText("\ue61b");
		// Drops every selection, resets both pickers to show nothing chosen, and hides the
		// preview. The send button stays enabled only if text remains.
		this.clearPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removes the id wrappers from galleryImages before the id list itself is cleared.
				ChatMessageOverviewFragment.this.removeGalleryIds();
				if (selectedBitmapUris != null) {
					selectedBitmapUris.clear();
					photoButton.setText("\ue650");
				}
				if (fileUris != null) {
					fileUris.clear();
				}
				if (selectedVideoIds != null) {
					selectedVideoIds.clear();
				}
				if (photoPickerView != null) {
					photoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
					photoPickerView.setAttachmentChosen(false);
				}
				if (popupPhotoPickerView != null) {
					popupPhotoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
					popupPhotoPickerView.setAttachmentChosen(false);
				}
				if (chatMessageTextView.getText().length() == 0) {
					createMessageButton.setEnabled(false);
				}
				photoContainer.setVisibility(View.INVISIBLE);
			}
		});
		this.photoContainer = rootView.findViewById(R.id.photo_container);
		this.photoContainer.setVisibility(View.INVISIBLE);

		createMessageButton = (TextView) rootView.findViewById(R.id.send_chat_button);
		createMessageButton.setTypeface(StaticValues.getParroFont());
		createMessageButton.setText("\ue6a3");
		// The text is the glyph just set, so this is true and the button starts enabled.
		// updateRepliesEnabledStateComponents may disable it later in this method.
		boolean buttonIsEnabled = createMessageButton.getText() != null && createMessageButton
			.getText().length() > 0;
		createMessageButton.setEnabled(buttonIsEnabled);
		createMessageButton.setVisibility(View.VISIBLE);
		createMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While the ended state applies, a tap shows the ended dialog and nothing is sent.
				if (showInfoPopup) {
					infoEndedBar.showEndedDialog();
				} else {
					// Sends when there is text, an image or a file. sendMessage copies the lists
					// before resetChatInput clears them, and the button is disabled again after
					// the reset, which would otherwise enable it.
					if (chatMessageTextView.getText().length() > 0 || !selectedBitmapUris.isEmpty() || !fileUris.isEmpty()) {
						sendMessage(chatMessageTextView.getText().toString());
						resetChatInput();
						createMessageButton.setEnabled(false);

					}
				}
			}
		});
		this.repliesEnabledContainer = rootView.findViewById(R.id.repliesEnabledContainer);

		this.infoEndedBar = (InfoPopupBar) rootView.findViewById(R.id.info_ended_bar);
		boolean isTeacher = Constants.isTeacher();
		List<RTeacherPrimer> inDnd = new ArrayList<>();
		Long currentId = Constants.getIdentityId();
		this.activeMember = false;
		List<Object> inActiveGuardians = new ArrayList<>();
		List<RTeacherPrimer> inActiveTeachers = new ArrayList<>();
		boolean activeParent = false;
		boolean activeTeacher = false;
		// For each member other than the current user, an account flag that is known and false
		// counts as inactive, and a flag that is known and true marks activeMember. A null flag
		// counts as neither.
		for (RChatRoomMember member : selectedContext
			.getMembers()) {
			if (member.getGuardian() != null && !member.getGuardian().identiteit().getId()
				.equals(currentId) && member.getGuardian().getAccountActive() != null) {
				if (!member.getGuardian().getAccountActive()) {
					inActiveGuardians.add(member.getGuardian());
				} else {
					activeMember = true;
				}
			} else if (member.getTeacher() != null && !member.getTeacher().identiteit().getId()
				.equals(currentId) && member.getTeacher().getAccountActive() != null) {
				if (!member.getTeacher().getAccountActive()) {
					inActiveTeachers.add(member.getTeacher());
				} else {
					activeMember = true;
				}
			}
			// Also records whether a teacher sees any guardian, whether a non-teacher sees a
			// teacher whose plan has ended, and which other teachers are in do-not-disturb right
			// now. The branches exclude each other per member, so a non-teacher never checks an
			// ended-plan teacher for do-not-disturb.
			if (member.getGuardian() != null && isTeacher) {
				activeParent = true;
			} else if (!isTeacher && member.getTeacher() != null &&
				member.getTeacher().getPricingPlan() == RPricingPlan.ENDED) {
				activeTeacher = true;
			} else if (member.getTeacher() != null && !member.getTeacher().identiteit().getId()
				.equals(currentId) && DndUtil.isCurrentlyInDnd(member.getTeacher()
																		 .getDoNotDisturb())) {
				inDnd.add(member.getTeacher());
			}

		}

		inactiveMembers = inActiveGuardians.size() + inActiveTeachers.size();
		RPricingPlan pricingPlan = Constants.getPricingPlan();
		// The checks below are tried in order and the first match decides the bar. An ended plan
		// with guardians present, or a member teacher with an ended plan, also blocks sending
		// through showInfoPopup.
		if ((pricingPlan == RPricingPlan.ENDED && activeParent) || activeTeacher) {
			this.showInfoPopup = true;
			this.infoEndedBar.setVisibility(View.VISIBLE);
		} else if (isTeacher && pricingPlan == RPricingPlan.FREE) {
			this.infoEndedBar.setVisibility(View.VISIBLE);
		} else if (selectedContext.getState() != RChatRoomState.ACTIVE) {
			this.infoEndedBar.setBackgroundColor(ContextCompat
				                                          .getColor(getActivity(),
				                                                    R.color.parro_purple));
			this.infoEndedBar.setVisibility(View.VISIBLE);
			this.infoEndedBar.setInfoIcon("\ue67d");
			this.infoEndedBar.setTextColor(R.color.parro_white);
			this.infoEndedBar.setVisibility(View.VISIBLE);
			this.infoEndedBar
				.setText(Constants.getString(R.string.conversation_state_inactive));
			this.infoEndedBar.setTextOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCreateNewChatRoomFromChat(ChatMessageOverviewFragment.this);
					}
				}
			});
		} else if (!activeMember) {
			this.infoEndedBar
				.setText(Constants.getString(R.string.inactive_parent));
			this.infoEndedBar
				.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.parro_purple));
			this.infoEndedBar.setInfoIcon("\ue67d");
			this.infoEndedBar.setTextColor(R.color.parro_white);
			this.infoEndedBar.setVisibility(View.VISIBLE);
			this.infoEndedBar.setTextOnClickListener(null);
		} else if (!inDnd.isEmpty()) {
			this.infoEndedBar.setTypeFace(StaticValues.getParroFont());
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			stringBuilder.append("\ue620 ");
			if (inDnd.size() == 1) {
				stringBuilder.append(Constants.getQuantityString(R.plurals.teachers_in_dnd,
				                                                 inDnd.size(),
				                                                 inDnd.get(0).getFirstname()));
				this.infoEndedBar.setVisibility(View.VISIBLE);
			} else if (inDnd.size() > 1) {
				stringBuilder.append(Constants.getQuantityString(R.plurals.teachers_in_dnd,
				                                                 inDnd.size(),
				                                                 inDnd.size()));
				this.infoEndedBar.setVisibility(View.VISIBLE);
			}
			this.infoEndedBar.setText(stringBuilder);
			this.infoEndedBar.setTextOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSettingsClicked(selectedContext);
				}
			});

		} else {
			this.infoEndedBar.setVisibility(View.GONE);
		}

		// Must run after activeMember has been computed above, because it reads that value.
		updateRepliesEnabledStateComponents();

		// A change of more than 150 px in the bottom edge counts as the keyboard opening or
		// closing. When the bottom shrinks, the sheet collapses and an open popup closes while the
		// keyboard is kept. When it grows, the sheet is shown again and the popup closes.
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
			                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

				width = rootView.getWidth();
				// The listener can fire before bottomSheetView is assigned below, so until then it
				// only records the width.
				if (bottomSheetView == null) {
					return;
				}
				if (oldBottom > bottom + 150) {
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
					/**check to dismiss popup*/
					if (mIsPopupVisible) {
						keepKeyboard();
						mIsPopupVisible = false;
						mPopupWindow.dismiss();
					}
				} else if (oldBottom <= bottom - 150) {
					bottomSheetView.setVisibility(View.VISIBLE);
					if (mIsPopupVisible) {
						mIsPopupVisible = false;
						mPopupWindow.dismiss();
					}
				}
			}
		});
		checkKeyboardIsOpen(rootView);
		bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
		// Dragging the sheet switches the picker to gallery mode once. Settling pushes the current
		// selection back into the picker so that it shows the chosen items.
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {

				if (newState == BottomSheetBehavior.STATE_DRAGGING && !galleryMode) {
					galleryMode = true;
					photoPickerView.setGalleryMode(galleryMode);
				}
				if (newState == BottomSheetBehavior.STATE_SETTLING) {
					photoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
				}

			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

				// Rotates the drag handle to 180 degrees when the sheet is fully open in gallery
				// mode, and back to 0 otherwise. A new 300 ms animation starts on every slide
				// step.
				if (slideOffset == 1.0 && galleryMode) {
					ObjectAnimator anim =
						ObjectAnimator.ofFloat(dragTextView, "rotation", 180);
					anim.setDuration(300);
					anim.start();
				} else {
					ObjectAnimator anim =
						ObjectAnimator.ofFloat(dragTextView, "rotation", 0);
					anim.setDuration(300);
					anim.start();
				}
			}
		});

		// A shared file from newInstance becomes the pending attachment. Only a file without a
		// media id marks the picker as holding an attachment, because a file with an id is already
		// in selectedVideoIds.
		if (this.sharedVideoUri != null) {
			fileUris.add(this.sharedVideoUri);
			this.showAttachmentPreview();
			if (this.sharedVideoUri.getOriginalUriId() == null) {
				photoPickerView.setAttachmentChosen(true);
			}
		}
	}

	/**
	 * Upgrade dialog shown to teachers on a free or unknown plan when they try to attach. The
	 * positive button opens a pricing web page in a browser, and both buttons close the dialog.
	 */
	private AlertDialog createDialog() {
		ParroTextDialog dialog = new ParroTextDialog(getContext());
		dialog.setTitle(Constants.getString(R.string.message_photo_paid_title));
		dialog.setBody(Constants.getString(R.string.message_photo_paid_body));
		dialog.setPositiveButton(Constants.getString(R.string.message_photo_paid_positive_button),
		                         new DialogInterface.OnClickListener() {
			                         @Override
			                         public void onClick(DialogInterface dialog, int which) {
				                         Intent internetIntent = new Intent(Intent.ACTION_VIEW);
				                         internetIntent.setData(
					                         Uri.parse("https://app.example/forward/to=prices"));
				                         startActivity(internetIntent);
				                         dialog.dismiss();
			                         }
		                         });
		dialog.setNegativeButton(Constants.getString(R.string.message_photo_paid_negative_button),
		                         new DialogInterface.OnClickListener() {
			                         @Override
			                         public void onClick(DialogInterface dialog, int which) {
				                         dialog.dismiss();
			                         }
		                         });
		return dialog.show();
	}

	/**
	 * Forces the soft keyboard to stay visible. It is used when the photo popup closes because the
	 * keyboard has opened.
	 */
	private void keepKeyboard() {
		getActivity().getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
		);
	}

	/**
	 * Updates mIsKeyBoardVisible on every global layout. A gap between the root height and the
	 * bottom of the visible frame that is larger than 15 percent counts as a keyboard. For
	 * example, a 2000 px root with the frame bottom at 1200 gives 800, which is more than 300.
	 */
	private void checkKeyboardIsOpen(final View contentView) {
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				contentView.getWindowVisibleDisplayFrame(r);
				int screenHeight = contentView.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;

				if (keypadHeight > screenHeight * 0.15) {
					mIsKeyBoardVisible = true;
				} else {
					mIsKeyBoardVisible = false;
				}
			}
		});
	}

	/**
	 * Shows a full-size popup holding a second photo picker that mirrors the current selection.
	 * setSizeForSoftKeyboard then sizes the popup's scroll view to the keyboard area.
	 */
	public void showPopUpKeyboard() {
		mIsPopupVisible = true;
		// inflate the layout of the popup window
		LayoutInflater inflater = (LayoutInflater) getActivity()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_in_keyboard, null);
		mScrollView = (ScrollView) popupView.findViewById(R.id.keyboard_layout_view);
		popupPhotoPickerView = (PhotoPickerView) popupView.findViewById(R.id.popup_photopicker);
		popupPhotoPickerView.setMaxSelection(1);
		popupPhotoPickerView.showAttachmentThumb(true);
		popupPhotoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
		popupPhotoPickerView.setWidth(width);
		popupPhotoPickerView.setGalleryMode(true);
		// The popup shows an attachment as chosen only when files exist and exactly one video id
		// is selected.
		popupPhotoPickerView.setAttachmentChosen(fileUris != null && fileUris.size() > 0 &&
			selectedVideoIds.size() == 1);
		popupPhotoPickerView.setPermissionCallback(this);
		// create the popup window
		mPopupWindow = new PopupWindow(
			popupView,
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		);

		// make keyboard not cover entire screen
		setSizeForSoftKeyboard();
		// close button
		Button closeButton = (Button) popupView.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mIsPopupVisible = false;
				// dismiss the popup window
				mPopupWindow.dismiss();
			}
		});
		// show the popup centered over the parent layout
		mPopupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * On each layout of the popup's scroll view, sets its height to the screen height minus the
	 * visible frame height, minus the status bar when that resource exists. Only differences above
	 * 100 px are applied. For example, a 2000 px screen, a frame from 60 to 1160 and a 60 px
	 * status bar give 840.
	 */
	public void setSizeForSoftKeyboard() {

		mScrollView.getViewTreeObserver()
		           .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			           @Override
			           public void onGlobalLayout() {
				           Rect r = new Rect();
				           mParentLayout.getWindowVisibleDisplayFrame(r);

				           int screenHeight = getUsableScreenHeight();
				           int heightDifference = screenHeight - (r.bottom - r.top);
				           int resourceId = getResources()
					           .getIdentifier("status_bar_height", "dimen", "android");
				           if (resourceId > 0) {
					           heightDifference -=
						           getResources().getDimensionPixelSize(resourceId);
				           }

				           if (heightDifference > 100) {

					           RelativeLayout.LayoutParams localObject =
						           (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
					           localObject.height = heightDifference;
					           mScrollView.setLayoutParams(localObject);

				           }
			           }
		           });

	}
	/**
	 * Returns the display height from the window manager on API 17 and later when the fragment is
	 * attached, and otherwise the height of the root view.
	 */
	private int getUsableScreenHeight() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity() != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display =
				((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);
			return metrics.heightPixels;
		} else {
			return mParentLayout.getRootView().getHeight();
		}
	}

	/**
	 * Reveals the view with a 300 ms circle centred on the midpoint of its bottom edge, using the
	 * larger of cy and height minus cy as the final radius. Below Lollipop, the view is simply
	 * made visible.
	 */
	public void startCircularReveal(View viewName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			viewName.setVisibility(View.VISIBLE);
			// get the center for the clipping circle
			int cx = (viewName.getLeft() + viewName.getRight()) / 2;
			int cy = (viewName.getBottom());

			// get the final radius for the clipping circle
			int finalRadius = Math.max(cy, viewName.getHeight() - cy);

			// create the animator for this view (the start radius is zero)
			Animator anim = null;
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				anim = ViewAnimationUtils.createCircularReveal(viewName, cx, cy, 0, finalRadius);
			}
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			// start the animation
			anim.setDuration(300);
			anim.start();
		} else {
			viewName.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Applies a gallery selection only while no file attachment is pending, so images and files
	 * are never combined. The view updates are posted to the UI thread.
	 */
	@Subscribe
	public void setSelectedBitmap(final BitmapSelectedEvent event) {
		if (fileUris == null || fileUris.isEmpty()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startCircularReveal(photoContainer);
					// Replaces the earlier id wrappers with the ids from the event. Other gallery
					// entries stay in front of them.
					removeGalleryIds();
					selectedBitmapUris = event.getSelectedBitmapUris();
					List<GalleryViewable> wrappedImages =
						new ArrayList<GalleryViewable>(wrapBitmapIds(selectedBitmapUris));
					galleryImages.addAll(wrappedImages);
					// An empty selection hides the preview, resets the photo button icon and
					// disables sending when there is no text. Otherwise the first item is
					// previewed and sending is enabled.
					if (galleryImages == null || galleryImages.isEmpty()) {
						photoButton.setText("\ue650");
						photoContainer.setVisibility(View.INVISIBLE);
						photoContainer.setOnClickListener(null);
						if (chatMessageTextView.getText().length() == 0) {
							createMessageButton.setEnabled(false);
						}
					} else {
						setBitmapPreview(chatImage, galleryImages.get(0).getUri());
						if (Constants.isTeacher()) {
							photoButton.setText("\ue669");
						}
						chatImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onShowInGallery(galleryImages.get(0), chatImage
									                                .getImageView());
							}
						});
						createMessageButton.setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Removes only the GalleryIdGalleryWrapper entries from galleryImages. They are collected
	 * first so that the list is not modified while it is being iterated.
	 */
	private void removeGalleryIds() {
		List<GalleryViewable> galleryIds = new ArrayList<>();
		for (GalleryViewable galleryViewable : galleryImages) {
			if (galleryViewable instanceof GalleryIdGalleryWrapper) {
				galleryIds.add(galleryViewable);
			}
		}
		galleryImages.removeAll(galleryIds);
	}

	/**
	 * Sets the image just before the next draw, when the view has its size. The listener removes
	 * itself, so it runs only once.
	 */
	private void setBitmapPreview(final TextImageView imageview, final Uri imageUri) {
		ViewTreeObserver vto = imageview.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				imageview.getViewTreeObserver().removeOnPreDrawListener(this);
				imageview.setAvatar(imageUri.toString());
				imageview.invalidate();
				return true;
			}
		});
	}

	/**
	 * Shows a type icon instead of an image and removes the click handler, so a document preview
	 * cannot open the gallery.
	 */
	private void setAttachmentPreview(TextImageView imageview, String icon) {
		imageview.setIcon(icon);
		imageview.invalidate();
		imageview.setOnClickListener(null);
	}

	/**
	 * Wraps each media id in order. An empty list gives an empty result.
	 */
	private ArrayList<GalleryViewable> wrapBitmapIds(List<Integer> bitmapIds) {
		ArrayList<GalleryViewable> result = new ArrayList<GalleryViewable>();
		for (Integer id : bitmapIds) {
			result.add(new GalleryIdGalleryWrapper(id));
		}
		return result;
	}


	/**
	 * Attaches each picked URI whose local path is not yet in fileUris. The first URI that has no
	 * local path shows a toast and stops processing of the remaining URIs. An empty URI list means
	 * the selection was cleared.
	 */
	@Subscribe
	public void setSelectedVideoAttachment(final VideoSelectedEvent event) {

		for (Uri uri : event.getVideoUri()) {
			String filePath = FilePath.getPath(getContext(), uri);
			boolean found = false;
			for (FileAttachment fileUri : fileUris) {
				// Compares against the paths already attached. A null filePath is only rejected
				// after this loop.
				if (fileUri.getFileLocation().equals(filePath)) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (filePath == null) {
					Toast.makeText(getActivity(),
					               Constants.getString(R.string.attachment_not_local),
					               Toast.LENGTH_LONG)
					     .show();
					return;
				}
				addAttachment(uri, filePath);
				if (!fileUris.isEmpty()) {
					showAttachmentPreview();
				}
				// A URI whose last segment is numeric, such as one ending in /57, records 57 as a
				// selected video id. Other URIs are attached but not recorded.
				try {
					Integer id = Integer.parseInt(uri.getLastPathSegment());
					if (!selectedVideoIds.contains(id)) {
						selectedVideoIds.add(id);
					}
				} catch (NumberFormatException nfe) {
				}
			}

		}

		if (event.getVideoUri() != null && event.getVideoUri().size() == 0) {
			fileUris.clear();
			selectedVideoIds.clear();
			photoButton.setText("\ue650");
			photoContainer.setVisibility(View.INVISIBLE);
			photoContainer.setOnClickListener(null);
			if (chatMessageTextView.getText().length() == 0) {
				createMessageButton.setEnabled(false);
			}
		}

	}

	/**
	 * Collapses the sheet and posts one SendChatWithImageEvent with copies of the selected image
	 * ids and files, plus the text message for this room. The copies matter because resetChatInput
	 * clears the lists straight after.
	 */
	private void sendMessage(String message) {
		createMessageButton.setEnabled(false);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		RChatTextMessage chatTextMessage = new RChatTextMessage();
		chatTextMessage.setText(message);
		PostChatMessageEvent postChatMessageEvent = new PostChatMessageEvent(selectedContext,
		                                                                     chatTextMessage);
		BusProvider.getInstance().post(new SendChatWithImageEvent(
			new ArrayList<Integer>(selectedBitmapUris),
			new ArrayList<FileAttachment>(fileUris),
			postChatMessageEvent));

	}

	/**
	 * Sets input availability and the hint. Without an active member, input is off. Non-teachers
	 * follow repliesEnabled, and teachers are blocked when the room state is not ACTIVE. Finally,
	 * a room that the user is no longer active in overrides all of this with the no-participant
	 * hint. The buttons are only ever disabled here, never re-enabled.
	 */
	private void updateRepliesEnabledStateComponents() {

		if (!activeMember) {
			this.chatMessageTextView.setEnabled(false);
			this.chatMessageTextView.setHint(Constants.getString(R.string.inactive_hint));
		} else {
			if (!Constants.isTeacher()) {
				if (this.selectedContext.isRepliesEnabled()) {
					this.chatMessageTextView.setEnabled(true);
					this.chatMessageTextView
						.setHint(Constants.getString(R.string.hint_chatmessage));
				} else {
					this.chatMessageTextView.setEnabled(false);
					this.chatMessageTextView
						.setHint(Constants.getString(R.string.replies_enabled_state_off));

				}
			} else if (selectedContext.getState() != RChatRoomState.ACTIVE) {
				this.chatMessageTextView.setEnabled(false);
				this.chatMessageTextView
					.setHint(Constants.getString(R.string.replies_enabled_state_off));
			}
			if (!selectedContext.isActive()) {
				this.chatMessageTextView.setEnabled(false);
				this.chatMessageTextView
					.setHint(Constants.getString(R.string.no_participant));
			}
		}
		this.repliesEnabledContainer.setVisibility(View.VISIBLE);
		if (!messageButtonShouldBeVisible()) {
			this.createMessageButton.setEnabled(false);
			this.photoButton.setEnabled(false);
		}
	}

	/**
	 * Sending needs an active member, an ACTIVE room state and the user still active in the room.
	 * Non-teachers also need replies to be enabled.
	 */
	private boolean messageButtonShouldBeVisible() {
		boolean isTeacher = Constants.isTeacher();
		if (!activeMember) {
			return false;
		} else if (this.selectedContext.getState() != RChatRoomState.ACTIVE) {
			return false;
		}
		return (isTeacher && selectedContext.isActive()) || (
			selectedContext.isRepliesEnabled() && selectedContext.isActive());
	}

	/**
	 * The replies on and off menu items apply only while the user is active in the room and at
	 * least one guardian is a member.
	 */
	private boolean showRepliesSwitch() {
		if (!this.selectedContext.isActive()) {
			return false;
		}
		boolean guardians = false;
		for (RChatRoomMember chatRoomMember : selectedContext.getMembers()) {
			if (chatRoomMember.getGuardian() != null) {
				guardians = true;
			}
		}
		return guardians;
	}

	/**
	 * Builds the adapter over currentItems, the list shared with the base class, and fills in its
	 * callbacks for the delete demo, message deletion, member requests and message taps.
	 */
	@Override
	protected RecyclerView.Adapter createNewAdapter() {
		this.chatMessageAdapter = new ChatMessageAdapter(getContext(),
		                                                 currentItems) {

			@Override
			protected void demonstrate(Demonstrable component, int ago) {
				if (chatMessageDeleteDemo != null) {
					chatMessageDeleteDemo.cancel();
				}
				chatMessageDeleteDemo = new ChatMessageDeleteDemo((ChatComponent) component);
				chatMessageDeleteDemo.startDemo();
			}

			@Override
			protected void onMessageDeleteClicked(int position, RChatTextMessage message) {

				if (chatMessageDeleteDemo != null) {
					chatMessageDeleteDemo.usedByUser();
				}

				RChatTextMessage originalMessage = new RChatTextMessage();
				originalMessage.setAttachment(message.getAttachment());
				originalMessage.setText(message.getText());

				message.setDeleted(true);
				message.setAttachment(null);
				message.setText(null);
				notifyItemChanged(position);
				BusProvider.getInstance().post(new DeleteChatMessageEvent(selectedContext,
				                                                          message,
				                                                          originalMessage));
			}

			@Override
			protected void onAllowRequest(int position, RChatInteractiveMessage message) {
				createTeacherDialog(message);
			}

			@Override
			protected void onRejectRequest(int position, RChatInteractiveMessage message) {
				BusProvider.getInstance().post(new RejectChatmemberEvent(selectedContext,
				                                                         message.self().getId(),
				                                                         RejectChatmemberEvent.Action.REJECT));
				NotificationManager notificationManager = (NotificationManager) getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager
					.cancel(message.getInteractionEvent().koppeling().getId().intValue());

			}

			@Override
			protected void onMessageClicked(RChatTextMessage chatMessage, View sharedView) {

				if (debounceOpenPhoto) {
					return;
				} else {
					if (chatMessage.self().getId() < 0) {
						RetryDialogFragment frag = RetryDialogFragment
							.newInstance(chatMessage.self().getId());
						frag.show(getActivity().getSupportFragmentManager(), frag.getTag());
					} else if (chatMessage.getAttachment() != null) {
						if (chatMessage.getAttachment().getEntries()
						               .get(0) instanceof RAttachmentImageEntry) {
							Uri imageUri = new ChatImageAttachmentGalleryWrapper(
								chatMessage
									.getAttachment()).getUri();
							Picasso.with(ChatMessageOverviewFragment.this.getContext()).load(imageUri);
							debounceOpenPhoto = true;
							mListener
								.onShowInGallery(chatMessage.getAttachment(), sharedView);
						} else {
							RAttachmentDocumentEntry attachment = (RAttachmentDocumentEntry)
								chatMessage.getAttachment().getEntries().get(0);
							if (AttachmentUtil.isEntryTypeVideoCompatible(
								attachment)) {
								if (mListener != null) {
									mListener.startVideo(attachment.getUrl(),
									                     attachment
						                     .getFilename(), sharedView);
								}
								return;
							}
							String title;
							if (attachment.getFilename() != null && !attachment.getFilename().isEmpty()) {
								title = attachment.getFilename();
							} else {
								title = Constants.getString(R.string.attachment_no_title);
							}
							// The lowercased title, prefixed by AttachmentUtil, becomes the file
							// name used both to look for an existing copy and as the download
							// destination, so a later tap finds the downloaded file.
							title = title.toLowerCase();
							String filename = AttachmentUtil
								.prependFileName(
									attachment,
									title.toLowerCase());
							File theFile =
								new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
								         filename);

							// An existing readable file is shared through the FileProvider with
							// read permission and opened in an external viewer. A missing viewer
							// shows an error snackbar instead.
							if (theFile.canRead()) {
								ErrorSnackbar
									.create(coordinatorLayout, "Openen");
								Intent openAttachmentIntent =
									new Intent(Intent.ACTION_VIEW);
								Uri uri = FileProvider.getUriForFile(getActivity(),
								                                     "nl.brabezo.geon.parrocomlib.provider",
								                                     theFile);
								openAttachmentIntent.setDataAndType(uri,
								                                    AttachmentUtil
					                                                    .getMimeType(
						                                                    getActivity(),
						                                                    uri));
								openAttachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								openAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								chatMessageAdapter.setDownloadingAttachment(-1, false);
								try {
									getActivity().startActivity(openAttachmentIntent);
								} catch (ActivityNotFoundException e) {
									ErrorSnackbar.create(coordinatorLayout,
									                     Constants
						                     .getString(R.string.attachment_no_viewer));
								}
							} else {
								// Otherwise the file is downloaded into the app's external
								// downloads folder over Wi-Fi or mobile data, but not while
								// roaming. Its id is kept so the completion receiver can open it
								// when it finishes.
								DownloadManager mgr =
									(DownloadManager) getActivity()
										.getSystemService(Context.DOWNLOAD_SERVICE);
								Uri download = Uri.parse(attachment.getUrl());
								DownloadManager.Request request =
									new DownloadManager.Request(download);
								request.setAllowedNetworkTypes(
									DownloadManager.Request.NETWORK_WIFI |
										DownloadManager.Request.NETWORK_MOBILE);
								request.setAllowedOverRoaming(false);
								request.setTitle(title);
								request.setDestinationInExternalFilesDir(ChatMessageOverviewFragment.this.getContext(),
								                                         Environment.DIRECTORY_DOWNLOADS,
								                                         filename);
								request.setNotificationVisibility(DownloadManager.Request
									                                  .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.allowScanningByMediaScanner();
								request.setVisibleInDownloadsUi(true);

								try {
									// A rejected request leaves downloadReference unchanged and
									// shows an error snackbar.
									downloadReference = mgr.enqueue(request);
								} catch (IllegalArgumentException iae) {
									ErrorSnackbar.create(coordinatorLayout,
									                     Constants.getString(
										                     R.string.no_download_manager));
								}
							}
						}
					}
				}
			}
		};
		return chatMessageAdapter;
	}

	/**
	 * Asks a teacher to approve a member request. Approving posts the APPROVE action and cancels
	 * the related notification. The requester list is shown only when the requester has a cached
	 * avatar URL.
	 */
	private AlertDialog createTeacherDialog(final RChatInteractiveMessage originalMessage) {
		ParroListDialog<RIdentityPrimer> dialog = new ParroListDialog<>(getActivity());
		RIdentityPrimer teacher = originalMessage.getInteractionEvent().getRequestedBy();
		dialog.setTitle(Constants.getString(R.string.chat_interactive_add_popup_title));
		dialog.setBodyText(Constants.getString(R.string.chat_interactive_add_popup_body, teacher.getName()));
		dialog.setAdditionalText(Constants.getString(R.string.add_chat_member_warning));
		if (teacher.getCachedAvatarUrl() != null) {
			dialog.setListAdapter(new DialogIdentityAdapter<>(getActivity(),
			                                                  Arrays
				                                                  .asList(originalMessage
					                                                          .getInteractionEvent()
					                                                          .getRequestedBy())));
		}
		dialog.setPositiveButton(Constants.getString(R.string.add_member_ok),
		                         new DialogInterface.OnClickListener() {
			                         @Override
			                         public void onClick(DialogInterface dialog, int which) {
				                         BusProvider.getInstance()
				                                    .post(
					                                    new RejectChatmemberEvent(selectedContext,
					                                                              originalMessage
						                                                              .self()
						                                                              .getId(),
					                                                              RejectChatmemberEvent.Action.APPROVE));
				                         NotificationManager notificationManager =
					                         (NotificationManager) getActivity()
						                         .getSystemService(Context.NOTIFICATION_SERVICE);
				                         notificationManager.cancel(
					                         originalMessage.getInteractionEvent().koppeling()
					                                        .getId().intValue());

			                         }
		                         });
		dialog.setNegativeButton(Constants.getString(R.string.start_chat_close),
		                         new DialogInterface.OnClickListener() {
			                         @Override
			                         public void onClick(DialogInterface dialog, int which) {
				                         dialog.dismiss();
			                         }
		                         });
		return dialog.show();
	}

	/**
	 * A successful approve or reject reloads the messages so that the request message shows its
	 * new state.
	 */
	@Subscribe
	public void onRejectChatmemberResponseEvent(RejectChatmemberResponseEvent event) {
		if (event.getRetrofitError() == null) {
			getItems();
		}
	}

	/**
	 * On success, the blanked message stays as it is. On failure, the text, attachment and deleted
	 * flag are restored from the copy before the adapter is refreshed.
	 */
	@Subscribe
	public void onDeleteChatMessageResponse(DeleteChatMessageResponseEvent event) {
		if (event.getRetrofitError() == null) {
			chatMessageAdapter.updateItems(currentItems);
		} else {
			RChatTextMessage chatTextMessage = event.getChatMessage();
			RChatTextMessage originalMessage = event.getOriginalMessage();
			chatTextMessage.setText(originalMessage.getText());
			chatTextMessage.setAttachment(originalMessage.getAttachment());
			chatTextMessage.setDeleted(false);
			chatMessageAdapter.updateItems(currentItems);
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}

	}

	/**
	 * Retrieves the array from the repo
	 */
	@Override
	protected ArrayList<RAbstractChatMessage> getListFromRepo() {
		// Reuses the same currentItems list object, so the adapter, which holds that list, sees
		// the repo's items.
		if (this.currentItems != null) {
			this.currentItems.clear();
		} else {
			this.currentItems = new ArrayList<>();
		}
		List<RAbstractChatMessage> fromRepo = ChatMessageRepo.getInstance().getCurrentItems(
			selectedContext);
		if (fromRepo != null && !fromRepo.isEmpty()) {
			this.currentItems.addAll(fromRepo);
		}
		return this.currentItems;
	}

	/**
	 * Load the items; when items are already present the load counts as a refresh.
	 */
	@Override
	protected void getItems() {
		// For example, an empty list loads as a first load, while a list that already holds 5
		// items posts a refresh.
		boolean isRefresh = currentItems != null && currentItems.size() > 0;
		BusProvider.getInstance().post(new LoadChatMessageEvent(selectedContext, currentItems,
		                                                        isRefresh));
	}

	/**
	 * The user started to pull to refresh; reload the messages as a refresh.
	 */
	@Override
	public void onStartPullToRefresh() {
		BusProvider.getInstance().post(new LoadChatMessageEvent(selectedContext, currentItems,
		                                                        true));
	}

	/**
	 * Pull to refresh is off, while onStartPullToRefresh still defines what a refresh would post.
	 */
	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	/**
	 * Handles the items of the popup menu
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each settings item posts a settings change with only one field set. When it succeeds,
		// onChatroomSettingsChanged reloads the messages.
		if (item.getItemId() == R.id.action_settings) {
			mListener.onSettingsClicked(selectedContext);
			return true;
		} else if (item.getItemId() == R.id.change_title) {
			// onChangeTitleEvent in this fragment receives this event and opens the rename dialog.
			BusProvider.getInstance().post(new ChangeTitleEvent(1));
			return true;
		} else if (item.getItemId() == R.id.pause_on) {
			RChatRoomSettings registration = new RChatRoomSettings();
			registration.setRepliesEnabled(false);
			BusProvider.getInstance()
			           .post(new PutChatroomSettingsEvent((selectedContext), registration));
			return true;
		} else if (item.getItemId() == R.id.pause_off) {
			RChatRoomSettings settings = new RChatRoomSettings();
			settings.setRepliesEnabled(true);
			BusProvider.getInstance().post(new PutChatroomSettingsEvent((selectedContext),
			                                                            settings));
			return true;
		} else if (item.getItemId() == R.id.notification_on) {
			RChatRoomSettings settings = new RChatRoomSettings();
			settings.setMuted(false);
			BusProvider.getInstance().post(new PutChatroomSettingsEvent((selectedContext),
			                                                            settings));
			return true;
		} else if (item.getItemId() == R.id.notification_off) {
			RChatRoomSettings settings = new RChatRoomSettings();
			settings.setMuted(true);
			BusProvider.getInstance().post(new PutChatroomSettingsEvent((selectedContext),
			                                                            settings));
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sets up the button that opens the popup menu
	 */
	@Override
	protected void createButton(Button action) {
		// The menu is built before the button is styled. The icon glyph is turned a quarter turn
		// and shows the menu on tap.
		createPopupMenu(action);
		action.setTypeface(StaticValues.getParroFont());
		action.setRotation(90);
		action.setTextSize(24);
		action.setText("\ue60c");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}

	/**
	 * Adds the items in fixed groups and order. Renaming appears only for admins of group rooms,
	 * and the reply toggles only for teachers where showRepliesSwitch holds. Each on and off pair
	 * is added together, and then one item of the pair is hidden.
	 */
	private void createPopupMenu(Button action) {
		this.popupMenu = new PopupMenu(getActivity(), action);
		this.popupMenu.setOnMenuItemClickListener(this);
		this.popupMenu.getMenu()
		              .add(1, R.id.action_settings, 1,
		                   Constants.getString(R.string.title_settings));
		if (((this.selectedContext).getType() == RChatRoomType.GROUP) && this.selectedContext
			.isAdmin()) {
			this.popupMenu.getMenu()
			              .add(2, R.id.change_title, 2,
			                   R.string.dialog_title_change_title);
		}

		if (Constants.isTeacher() && showRepliesSwitch()) {
			this.popupMenu.getMenu()
			              .add(3, R.id.pause_on, 3,
			                   Constants.getString(R.string.chat_menu_option_reply_off));
			this.popupMenu.getMenu()
			              .add(4, R.id.pause_off, 4,
			                   Constants.getString(R.string.chat_menu_option_reply_on));
			setPauseSettingPopupMenuVisibility();
		}
		this.popupMenu.getMenu()
		              .add(5, R.id.notification_on, 5,
		                   Constants.getString(R.string.chat_menu_option_notification_on));
		this.popupMenu.getMenu().add(6, R.id.notification_off, 6,
		                             Constants.getString(R.string.chat_menu_option_notification_off));
		setnotificationPopupMenuVisibility();
	}

	/**
	 * Shows one item of the pair: pause on while replies are enabled, pause off while they are
	 * disabled. Items missing from the menu are skipped.
	 */
	public void setPauseSettingPopupMenuVisibility() {

		if (this.popupMenu.getMenu().findItem(R.id.pause_off) != null) {
			this.popupMenu.getMenu().findItem(R.id.pause_off)
			              .setVisible(!selectedContext.isRepliesEnabled());
		}
		if (this.popupMenu.getMenu().findItem(R.id.pause_on) != null) {
			this.popupMenu.getMenu().findItem(R.id.pause_on)
			              .setVisible(selectedContext.isRepliesEnabled());
		}
	}

	/**
	 * Shows notification off while the room is not muted, and notification on while it is muted.
	 * Items missing from the menu are skipped.
	 */
	public void setnotificationPopupMenuVisibility() {
		if (this.popupMenu.getMenu().findItem(R.id.notification_off) != null) {
			this.popupMenu.getMenu().findItem(R.id.notification_off).setVisible(!selectedContext
				                                                                     .isMuted());
		}
		if (this.popupMenu.getMenu().findItem(R.id.notification_on) != null) {
			this.popupMenu.getMenu().findItem(R.id.notification_on)
			              .setVisible(selectedContext.isMuted());
		}
	}

	/**
	 * Empty, so nothing loads on create. onResume calls getItems instead.
	 */
	@Override
	protected void getItemsOnCreate() {

	}


	/**
	 * Starts loading more information on scroll bottom
	 */
	@Override
	public void onStartLoadMore(int itemCount) {
		// Posts a RequestRange built from the current item count and 10. For example, after 30
		// items the range is (30, 10).
		super.onStartLoadMore(itemCount);
		BusProvider.getInstance().post(new LoadMoreChatMessageEvent(selectedContext,
		                                                            currentItems,
		                                                            new RequestRange(itemCount,
		                                                                             10L)));
	}

	/**
	 * Get the total amount from our repo
	 *
	 * @return total
	 */
	@Override
	protected long getServerTotal() {
		return ChatMessageRepo.getInstance().getServerTotal();
	}

	/**
	 * Gets the decoration we want to use when showing the list
	 *
	 * @return null, no decoration is used
	 */
	@Override
	protected RecyclerView.ItemDecoration getItemDecoration() {
		return null;
	}


	/**
	 * Chat messages were loaded
	 *
	 * @param event event containing the chats
	 */
	@Subscribe
	public void onChatMessagesLoaded(LoadChatMessageResponseEvent event) {
		// For the first page of a room with unread messages, the adapter is told the unread count
		// before the items arrive. It then scrolls to the mark-read position and marks the room
		// read, or to the end of the list when there is no such position.
		if (event.getRetrofitError() == null) {
			if (event.getResponseRange()
			         .getStart() == 0 && (this.selectedContext).getUnreadCount() > 0) {
				chatMessageAdapter.setReadUntil((this.selectedContext).getUnreadCount());
			}
			onItemsLoaded(event);
			if ((this.selectedContext).getUnreadCount() > 0) {
				int position;
				if (chatMessageAdapter.getMarkReadPosition() > 0) {
					position = chatMessageAdapter.getMarkReadPosition();
					if (mListener != null) {
						mListener.onMarkRead(selectedContext);
					}
				} else {
					position = chatMessageAdapter.getItemCount();
				}
				recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
			}

		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}


	/**
	 * Get the layoutManager to use
	 *
	 * @return LayoutManager
	 */
	@Override
	protected LinearLayoutManager createLayoutManager() {
		// The reverse layout puts position 0 at the bottom, where placeholders added at index 0
		// appear. The item count excludes header rows when the adapter is Headerable.
		LinearLayoutManager manager = new LinearLayoutManagerWithSmoothScroller(getContext()) {
			@Override
			public int getItemCount() {
				if (recyclerView.getAdapter() instanceof Headerable) {
					return ((Headerable) recyclerView.getAdapter()).getActualItems();
				} else {
					return super.getItemCount();
				}
			}
		};
		manager.setReverseLayout(true);
		return manager;
	}

	/**
	 * Gets called when a counter changes (due to local count or notification count)
	 *
	 * @param event
	 */
	@Subscribe
	public void onCountersChanged(ChatroomChangedEvent event) {
		// Asks for the role counters to be recounted and republishes the paused state of the
		// changed room. Then both pairs of menu items are refreshed from selectedContext.
		BusProvider.getInstance().post(new UpdateRoleCountersEvent());
		BusProvider.getInstance().post(new ChangePausedEvent(!event.getChatRoomPrimer().isRepliesEnabled()));
		setPauseSettingPopupMenuVisibility();
		setnotificationPopupMenuVisibility();
	}


	/**
	 * @param event event containing the new total count
	 */

	@Subscribe
	public void onUpdateCounterReceivedEvent(UnreadResponseEvent event) {
		// Forwards the total unread count across rooms to the listener.
		int count = event.getUnreadCount().getTotalUnreadCount();
		mListener.onTotalCountUpdated(count);
	}

	/**
	 * Settings change succeeded, refresh list
	 *
	 * @param event the settings response
	 */
	@Subscribe
	public void onChatroomSettingsChanged(PutChatroomSettingsResponseEvent event) {
		// A successful settings change reloads the messages as a refresh. A failure shows the
		// error.
		if (event.getRetrofitError() == null) {
			BusProvider.getInstance().post(
				new LoadChatMessageEvent(selectedContext, currentItems, null,
				                         true));
		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	@Subscribe
	public void onChatRoomMemberAdded(PostChatRoomMemberResponseEvent event) {
		// Reloads the messages and recomputes the input state, whether or not the add succeeded.
		BusProvider.getInstance().post(new LoadChatMessageEvent(selectedContext, currentItems, null,
		                                                        true));
		updateRepliesEnabledStateComponents();
	}

	@Subscribe
	public void onChatRoomMemberDeleted(DeleteChatroomMemberResponseEvent event) {
		// When the removed member is the current user, the room is marked inactive for them, and
		// updateRepliesEnabledStateComponents then disables the input. A member with neither a
		// teacher nor a guardian leaves the id at 0.
		if (event.getRetrofitError() == null) {
			long identityId = 0;
			if (event.getDeletedMember().getTeacher() != null) {
				identityId = event.getDeletedMember().getTeacher().identiteit().getId();
			} else if (event.getDeletedMember().getGuardian() != null) {
				identityId = event.getDeletedMember().getGuardian().identiteit().getId();
			}
			if (identityId == Constants.getIdentityId()) {
				selectedContext.setActive(false);
			}
			BusProvider.getInstance()
			           .post(new LoadChatMessageEvent(selectedContext, currentItems, null,
			                                          true));
			updateRepliesEnabledStateComponents();
		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}


	@Subscribe
	public void onRepliesEnabledChanged(CheckRepliesEnabledResponseEvent event) {
		// Applies the server's answer to the room primer, announces the paused state, and
		// recomputes the input and buttons.
		this.selectedContext.setRepliesEnabled(event.isRepliesEnabled());
		this.selectedContext.setActive(event.isActive());
		BusProvider.getInstance()
		           .post(new ChangePausedEvent(!this.selectedContext.isRepliesEnabled()));
		updateRepliesEnabledStateComponents();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 &&
			resultCode == AppCompatActivity.RESULT_OK) {
			pendingEvent = (SendChatWithImageEvent) data
				.getSerializableExtra("CHATMESSAGE");
			newChatAdded = true;
		} else if (requestCode == CAM_REQUEST_CODE && resultCode == AppCompatActivity.RESULT_OK) {
			try {
				// The captured image is read from camResourceUri and saved to the gallery with its
				// rotation, and the first id from BitmapUtil becomes its id. Any failure shows an
				// error snackbar.
				Bitmap bitmap =
					MediaStore.Images.Media
						.getBitmap(getActivity().getContentResolver(),
						           camResourceUri);
				int rotation = BitmapUtil.getRotation(camResourceUri, getActivity());
				BitmapUtil.saveBitmapToGallery(getActivity(),
				                               bitmap, rotation);
				Integer newId = BitmapUtil.getFirstId(getContext());
				if (selectedBitmapUris == null) {
					selectedBitmapUris = new ArrayList<Integer>();
				}
				if (galleryImages == null) {
					galleryImages = new ArrayList<>();
				}
				selectedBitmapUris.add(newId);
				galleryImages.add(new GalleryIdGalleryWrapper(newId));
				if (photoPickerView != null) {
					photoPickerView.updateThumbnails(0);
				}
			} catch (Exception e) {
				ErrorSnackbar.create(coordinatorLayout, "Kan foto niet gebruiken");
			}

		} else if (requestCode == 110 &&
			resultCode == AppCompatActivity.RESULT_OK) {
			// A picked document replaces any earlier file attachment. The picker is marked as
			// holding an attachment before the path is checked.
			photoPickerView.setAttachmentChosen(true);
			fileUris.clear();
		    Uri returnUri = data.getData();
			String absolutePath = FilePath.getPath(getContext(), returnUri);
			if (absolutePath == null) {
				Toast.makeText(getActivity(),
				               Constants.getString(R.string.attachment_not_local),
				               Toast.LENGTH_LONG)
				     .show();
				return;
			}
			addAttachment(returnUri, absolutePath);

		} else if (requestCode == 104 && resultCode ==
			AppCompatActivity.RESULT_OK) {
			List<Integer> result = (ArrayList<Integer>) data.getSerializableExtra(
				"SELECTED_THUMBS");
			List<Integer> selectedVideo = (List<Integer>) data.getSerializableExtra(
				"SELECTED_VIDEO_IDS");
			// Images take precedence, and videos count only when no image ids came back. Every
			// video id is recorded, but only the first video is attached.
			if (result != null && result.size() > 0) {
				for (Integer i : result) {
					if (selectedBitmapUris == null) {
						this.selectedBitmapUris = new ArrayList<>();
					}
					if (galleryImages == null) {
						this.galleryImages = new ArrayList<>();
					}
					this.selectedBitmapUris.add(i);
					this.galleryImages.add(new GalleryIdGalleryWrapper(i));
					photoPickerView.setGalleryMode(false);
					photoPickerView.setMaxSelection(1);
				}
			} else if (selectedVideo != null && selectedVideo.size() > 0) {
				List<Uri> selectedUris = new ArrayList<>();
				for (Integer id : selectedVideo) {
					selectedUris.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					                                      String.valueOf(id)));
					this.selectedVideoIds.add(id);
				}
				photoPickerView.setGalleryMode(false);
				photoPickerView.setMaxSelection(1);
				addAttachment(selectedUris.get(0), null);
			}
		} else if (requestCode == 104) {
			if (photoPickerView != null) {
				photoPickerView.setMaxSelection(1);
			}
		} else if (requestCode == PRIVACY_REQUEST_CODE &&
			ChatMessageRepo.getInstance().isShouldDeleteImages()) {
			if (selectedBitmapUris != null) {
				selectedBitmapUris.clear();
			}
			if (galleryImages != null) {
				galleryImages.clear();
			}
			this.selectedBitmapUris = new ArrayList<>();
			ChatMessageRepo.getInstance().setShouldDeleteImages(false);
		}
	}

	/**
	 * Resolves the path when none is given, builds a FileAttachment with the URI's MIME type, and
	 * classifies it by the first RAttachmentType with a compatible media type. Unsupported types
	 * show a toast and clear the picker's chosen state.
	 */
	private void addAttachment(Uri returnUri, String absolutePath) {

		if (absolutePath == null) {
			absolutePath = FilePath.getPath(getContext(), returnUri);
		}
		
		if (absolutePath == null) {
			Toast.makeText(getActivity(),
			               Constants.getString(R.string.attachment_not_local),
			               Toast.LENGTH_LONG)
			     .show();
			return;
		}

		FileAttachment fileUri = new FileAttachment(absolutePath,
		                                            AttachmentUtil.getMimeType(getContext(), returnUri));
		boolean isSupported = false;
		// The inner break leaves the media type loop, and the check below then leaves the type
		// loop, so the first matching type wins.
		for (RAttachmentType attachmentType : RAttachmentType.values()) {
			for (String s : attachmentType.getMediaType()) {
				if (MediaType.valueOf(fileUri.getMimeType())
				             .isCompatible(MediaType.valueOf(s))) {
					fileUri.setAttachmentType(attachmentType);
					AttachmentUtil.getAttachmentIcon(attachmentType);
					isSupported = true;
					break;
				}

			}
			if (fileUri.getAttachmentType() != null) {
				break;
			}
		}

		if (!isSupported) {
			Toast.makeText(getActivity(),
			               Constants.getString(R.string.attachment_not_supported),
			               Toast.LENGTH_LONG)
			     .show();
			photoPickerView.setAttachmentChosen(false);
			return;
		}
		int maxFileSizeAllowed;
		if (fileUri.getAttachmentType() == RAttachmentType.VIDEO) {
			maxFileSizeAllowed = 100;
		} else {
			maxFileSizeAllowed = 10;
		}

		// Videos are added without a size check here, and showAttachmentPreview checks them later.
		// Other files use integer megabytes: 10,485,759 bytes gives 9 and is accepted, while
		// 10,485,760 bytes gives 10 and is rejected.
		if (fileUri.getAttachmentType() == RAttachmentType.VIDEO) {
			this.fileUris.add(fileUri);
		} else if (fileUri.getFileSize() / 1024 / 1024 < maxFileSizeAllowed) {
			this.fileUris.add(fileUri);
		} else {
			Toast.makeText(getActivity(),
			               Constants.getString(R.string.attachment_too_large, maxFileSizeAllowed),
			               Toast.LENGTH_LONG)
			     .show();
			ErrorSnackbar.create(coordinatorLayout,
			                     Constants.getString(R.string.attachment_too_large,
			                                         maxFileSizeAllowed));
		}

	}

	/**
	 * Shows the preview for the first file and enables sending. Other types just show their type
	 * icon and mark the picker as holding an attachment.
	 */
	private void showAttachmentPreview() {
		this.photoContainer.setVisibility(View.VISIBLE);
		this.chatImage.setOnClickListener(null);
		this.createMessageButton.setEnabled(true);
		if (this.fileUris.get(0).getAttachmentType() == RAttachmentType.VIDEO) {
			// For a video, a background task estimates the size and saves one frame as the preview
			// image, and onPostExecute then shows the icon, the preview file and the size. A
			// result that is too large or missing clears all files.
			new AsyncTask<FileAttachment, Void, FileAttachment>() {
				@Override
				protected FileAttachment doInBackground(FileAttachment... fileattachment) {

					FileAttachment theFile = fileattachment[0];
					try {
						long estimatedVideoSize = AttachmentUtil.getEstimatedSizeForVideo(theFile);
						theFile.setFileSize(estimatedVideoSize);
						// An estimate over 100 MB, for example 150 MB, returns null and the files
						// are cleared. An error during estimation continues to the frame step.
						if (estimatedVideoSize / 1024 / 1024 > 100) {
							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						retriever.setDataSource(theFile.getFileLocation());
						// Takes the frame at 100 microseconds into the video.
						Bitmap frame =
							retriever.getFrameAtTime(100);
						savePreviewBitmap(theFile.getFileName(),
						                  frame);
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					} finally {
						try {
							retriever.release();
						} catch (RuntimeException | IOException ex) {
							// Ignore failures while cleaning up.
						}
					}

					return theFile;
				}

				@Override
				protected void onPostExecute(FileAttachment attachment) {
					if (attachment == null) {
						ChatMessageOverviewFragment.this.fileUris.clear();
						Toast.makeText(getActivity(), "Kan niet toevoegen", Toast.LENGTH_SHORT)
						     .show();
						return;
					}
					if (attachment.getFileSize() / 1024 / 1024 > 100) {
						ChatMessageOverviewFragment.this.fileUris.clear();
						Toast.makeText(getActivity(),
						               "De video mag niet groter zijn dan 100MB",
						               Toast.LENGTH_SHORT)
						     .show();
					} else {
						// Shows the size in megabytes as a float. For example, 52,428,800 bytes
						// shows as 50.0.
						ChatMessageOverviewFragment.this.chatImage
							.setVideoPreview(AttachmentUtil
								                 .getAttachmentIcon(attachment.getAttachmentType()),
							                 BitmapUtil.getFilenameForAttachmentPreview(
								                 attachment.getFileName()),
							                 (float) attachment.getFileSize() / 1024 / 1024);
						ChatMessageOverviewFragment.this.chatImage.invalidate();

					}
				}
			}.execute(this.fileUris.get(0));
		} else {
			this.photoPickerView.setAttachmentChosen(true);
			this.setAttachmentPreview(chatImage, AttachmentUtil.getAttachmentIcon(
				this.fileUris.get(0).getAttachmentType()));
		}
	}

	/**
	 * Compresses the frame to JPEG at quality 60 and writes it to the preview path derived from
	 * the file name. showAttachmentPreview passes that same path to setVideoPreview.
	 */
	private static void savePreviewBitmap(String filename, Bitmap bm) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, bytes);

		byte[] byteArray = bytes.toByteArray();
		try {
			bytes.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		OutputStream outStream = null;
		String file_path = BitmapUtil.getFilenameForAttachmentPreview(filename);

		try {
			outStream = new FileOutputStream(file_path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			outStream.write(byteArray);
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_chatmessage_overview;
	}

	@Override
	protected void setListener(BaseActivityRouter listener) {
		// Fails with a ClassCastException when the router does not implement
		// OnFragmentInteractionListener.
		this.mListener = (OnFragmentInteractionListener) listener;
	}

	@Override
	protected String getFragmentTitle() {
		// The title depends on the room and on whether the user is a teacher. onChangeTitleEvent
		// prefills the rename dialog with the same title.
		return ChatRoomUtil.getTitle(selectedContext, Constants.isTeacher());
	}

	/**
	 * Opens the rename dialog prefilled with the current title. The positive button posts an
	 * UpdateChatroomEvent with only the title set.
	 */
	@Subscribe
	public void onChangeTitleEvent(ChangeTitleEvent event) {
		final ParroEditTextDialog textDialog = new ParroEditTextDialog(getContext()) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (ChatMessageOverviewFragment.this.positiveButton != null) {
					ChatMessageOverviewFragment.this.positiveButton.setEnabled(s.length() >= 1);
				}
			}
		};
		textDialog.setTitle(Constants.getString(R.string.dialog_title_change_title));
		textDialog.setBody(ChatRoomUtil.getTitle(selectedContext, Constants.isTeacher()));
		textDialog.setPositiveButton(Constants.getString(R.string.dialog_title_change_title_positive),
		                             new DialogInterface.OnClickListener() {
			                             @Override
			                             public void onClick(DialogInterface dialog, int which) {
				                             RChatRoomSettings settings = new RChatRoomSettings();
				                             settings.setTitle(textDialog.getEditText());
				                             BusProvider.getInstance()
				                                        .post(new UpdateChatroomEvent(selectedContext,
				                                                                      settings));
				                             dialog.dismiss();
			                             }
		                             });
		// The positive button only exists once the dialog is shown, so it is taken from the dialog
		// that show() builds.
		positiveButton = textDialog.show().getButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Subscribe
	public void onChatroomTitleUpdated(UpdateChatroomResponseEvent event) {
		if (event.getRetrofitError() == null) {
			BusProvider.getInstance()
			           .post(new ChangeTitleSuccesEvent(event.getChatRoomSettings().getTitle()));
			selectedContext.setTitle(event.getChatRoomSettings().getTitle());
			BusProvider.getInstance().post(new LoadChatMessageEvent(selectedContext, currentItems,
			                                                        true));
			BusProvider.getInstance().post(new ChatroomChangedEvent(selectedContext));
		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	@Override
	protected void setOnclickListener(Toolbar toolbar) {
		// Tapping the toolbar opens the room settings, just like the settings menu item.
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSettingsClicked(selectedContext);
				}
			}
		});
	}


	@Override
	public void chooseAttachment() {
		// Opens the file chooser for the supported types. Its result returns through
		// onActivityResult.
		AttachmentUtil.openFile(this, AttachmentUtil.getTypeList());
	}

	@Subscribe
	public void onDummyItemAdded(DummyChatItemAddedEvent addedEvent) {
		this.chatMessageAdapter.startUploading();
		progressMap.put(addedEvent.getDummyId(), -1);
		this.chatMessageAdapter.setProgress(progressMap);
		this.chatMessageAdapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(0);
	}

	@Subscribe
	public void onDummyItemRemoved(DummyChatItemRemovedEvent removedEvent) {
		this.chatMessageAdapter.startUploading();
		progressMap.remove(removedEvent.getDummyId());
		this.chatMessageAdapter.setProgress(progressMap);
		this.chatMessageAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onPostChatMessageResponseEvent(PostChatMessageResponseEvent response) {
		if (response.getRetrofitError() == null) {
			chatMessageAdapter.setReadUntil(0);
			chatMessageAdapter.notifyDataSetChanged();
		} else {
			ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
		}
	}

	/**
	 * Clears the text, the selections and the file attachments, collapses the expanded state, and
	 * resets both pickers and the preview. It enables the send button, so callers that need it
	 * disabled must disable it afterwards.
	 */
	private void resetChatInput() {
		createMessageButton.setEnabled(true);
		chatMessageTextView.setText("");
		photoButton.setText("\ue650");
		expandChatWindowTextView.setVisibility(View.GONE);
		expanded = false;
		this.removeGalleryIds();
		selectedBitmapUris.clear();
		selectedVideoIds.clear();
		if (fileUris != null && fileUris.size() > 0) {
			fileUris.clear();
		}
		if (photoPickerView != null) {
			photoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
			photoPickerView.setAttachmentChosen(false);
		}
		if (popupPhotoPickerView != null) {
			popupPhotoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
			popupPhotoPickerView.setAttachmentChosen(false);
		}
		photoContainer.setVisibility(View.INVISIBLE);
	}

	@Subscribe
	public void onRefreshChatroomOverviewEvent(RefreshChatroomOverviewEvent event) {
		getItems();
	}

	@Subscribe

	public void onImageUploadFailedEvent(ImageUploadFailedEvent<SendChatImageEvent> response) {
		if (response.getError().getResponseBody() == null) {
			ErrorSnackbar.create(this.coordinatorLayout, response.getError());
		} else {
			int status = response.getError().getStatusCode();
			if (status == 400) {
				ErrorSnackbar
					.create(coordinatorLayout,
					        Constants.getString(R.string.schedule_error_badrequest));
			} else if (status == 403) {
				ErrorSnackbar
					.create(coordinatorLayout,
					        Constants.getString(R.string.schedule_error_forbidden));
			} else {
				ErrorSnackbar
					.create(coordinatorLayout,
					        response.getError());
			}
		}
		progressMap.remove(response.getFailedAnnouncementEvent().getPostChatmessageEvent()
		                           .getChatMessage().self().getId());
		this.chatMessageAdapter.setProgress(progressMap);
		resetChatInput();
	}

	@Subscribe
	public void onRetryOptionEvent(RetryOptionEvent response) {
		if (response.getRetryOption() == RetryDialogFragment.RetryOptions.REMOVE) {
			BusProvider.getInstance().post(new RemoveFailedChatEvent(response.getRetryChatId()));
		} else if (response.getRetryOption() == RetryDialogFragment.RetryOptions.RETRY) {
			progressMap.remove(response.getRetryChatId());
			BusProvider.getInstance().post(new RetryFailedChatEvent((response.getRetryChatId())));
			chatMessageAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void refreshChatroomOnNotification(ChatRoomRefreshEvent event) {
		if (event.getChatroomId().equals(this.selectedContext.self().getId())) {
			LoadChatMessageEvent loadChatMessageEvent =
				new LoadChatMessageEvent(this.selectedContext, currentItems,
				                         true);
			if (event.isNewMessage()) {
				this.chatMessageAdapter.setReadUntil(0);
				if (mListener != null) {
					mListener.onMarkRead(this.selectedContext);
				}
			}
			BusProvider.getInstance().post(loadChatMessageEvent);
		}
	}

	/**
	 * Registers the download receiver again, sets up the layout listener that builds the expand
	 * animator and animates the parent height, restores the preview and send state from the
	 * selection, and starts loading.
	 */
	@Override
	public void onResume() {
		super.onResume();
		debounceOpenPhoto = false;
		// register for when the download is complete
		getActivity().registerReceiver(onComplete,
		                               new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


		this.chatOnLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
			                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The first layout with a positive top measures the default height and builds the
				// 200 ms animator from that height to 300 dp, as converted by Utils.
				if (defaultChatHeight == 0 && top > 0) {
					defaultChatHeight = chatMessageTextView.getHeight();

					valueAnimator = ValueAnimator
						.ofInt(defaultChatHeight,
						       Utils.convertDpToPixel(getActivity(), 300));
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							chatMessageTextView.getLayoutParams().height =
								(int) animation.getAnimatedValue();
							chatMessageTextView.setLayoutParams(chatMessageTextView
								                                    .getLayoutParams());
						}
					});
					valueAnimator.setInterpolator(new DecelerateInterpolator());
					valueAnimator.setDuration(200);
				}

				// On later layouts, the parent height animates to the input's top on screen, plus
				// the sheet height when the sheet is expanded.
				if (oldLeft > 0) {
					chatMessageTextView.post(new Runnable() {
						@Override
						public void run() {
							int[] screenLocation = new int[2];
							chatMessageTextView.getLocationOnScreen(screenLocation);
							final ViewGroup.LayoutParams params = mParentLayout.getLayoutParams();

							int startHeight = mParentLayout.getHeight();
							int endHeight =
								bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ?
									screenLocation[1] + bottomSheetView.getHeight() :
									screenLocation[1];

							ValueAnimator animator =
								ValueAnimator.ofInt(startHeight, endHeight);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									params.height = (int) animation.getAnimatedValue();
									mParentLayout.setLayoutParams(params);
								}
							});
							animator.setInterpolator(new DecelerateInterpolator());
							animator.setDuration(300);
							animator.start();

						}
					});
				}
			}
		};
		this.chatMessageTextView.addOnLayoutChangeListener(chatOnLayoutChangeListener);
		chatMessageTextView.requestLayout();
		this.photoPickerView.setSelectedImages(selectedBitmapUris, selectedVideoIds, 0);
		if (this.photoPickerView != null) {
			this.photoPickerView.setPermissionCallback(this);
			if (this.photoPickerView.checkPermissions()) {
				this.photoPickerView.updateThumbnails(0);
			}
		}
		if (this.popupPhotoPickerView != null) {
			this.popupPhotoPickerView.setPermissionCallback(this);
			if (this.popupPhotoPickerView.checkPermissions()) {
				this.popupPhotoPickerView.updateThumbnails(0);
			}
		}
		// Images show the first image and, for teachers, the privacy icon. Files take over the
		// preview through showAttachmentPreview. Otherwise the send button follows the text and
		// the image selection.
		if (!this.selectedBitmapUris.isEmpty()) {
			photoContainer.setVisibility(View.VISIBLE);
			setBitmapPreview(chatImage, galleryImages.get(0).getUri());
			chatImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mListener.onShowInGallery(galleryImages.get(0),
					                          chatImage.getChildAt(0));
				}
			});
			if (Constants.isTeacher()) {
				photoButton.setText("\ue669");
			}
		} else {
			photoContainer.setVisibility(View.INVISIBLE);
			photoButton.setText("\ue650");
		}
		if (this.fileUris != null && !this.fileUris.isEmpty()) {
			showAttachmentPreview();
		} else {
			if (this.chatMessageTextView.getText() != null &&
				this.chatMessageTextView.getText().length() > 0) {
				this.createMessageButton.setEnabled(true);
			} else {
				if (this.selectedBitmapUris != null && !this.selectedBitmapUris.isEmpty()) {
					this.createMessageButton.setEnabled(true);
				} else {
					this.createMessageButton.setEnabled(false);
				}
			}
		}
		BusProvider.getInstance()
		           .post(new ShowAvatarEvent(
			           ChatRoomUtil.getAvatarUrlForSingleRoom(this.selectedContext)));
		getItems();
		// Reposts the send event captured in onActivityResult now that the fragment has resumed,
		// then clears the flag so the event goes out once.
		if (newChatAdded) {
			BusProvider.getInstance().post(pendingEvent);
			newChatAdded = false;
		}
		BusProvider.getInstance().post(new CheckRepliesEnabledEvent(this.selectedContext));
		generateSubtitle();
	}
	/**
	 * Group and calendar rooms that have a title show a members line as the second subtitle, and
	 * teachers with several employments see their organisation name first. Untitled rooms and
	 * other rooms get a hint, or the organisation for such teachers.
	 */
	public void generateSubtitle() {
		boolean teacher = multipleTeacherRoles();
		if ((selectedContext.getType() == RChatRoomType.GROUP ||
			selectedContext.getType() == RChatRoomType.CALENDAR)) {
			if (selectedContext.getTitle() != null && !selectedContext.getTitle().isEmpty()) {
				if (teacher) {
					setFirstSubtitle(Constants.getMyAccountInfo().getOrganisationName());
				} else {
					setFirstSubtitle(Constants.getString(R.string.chat_sub_click_for_members));
				}
				setSecondSubtitle(ChatRoomUtil.generateMemberTitle(selectedContext));
			} else {
				setFirstSubtitle(Constants.getString(R.string.chat_sub_click_for_members));
				if (teacher) {
					setSecondSubtitle(Constants.getMyAccountInfo().getOrganisationName());
				}
			}
		} else {
			if (teacher) {
				setFirstSubtitle(Constants.getMyAccountInfo().getOrganisationName());
			} else {
				setFirstSubtitle(Constants.getString(R.string.chat_sub_click_for_info));
			}
		}
	}

	/**
	 * True only for a teacher with more than one employment.
	 */
	private boolean multipleTeacherRoles() {
		return Constants.isTeacher() &&
			AccountRepo.getInstance().getEmployments().size() > 1;
	}

	private void setFirstSubtitle(final String subtitle) {
		BusProvider.getInstance().post(new ChangeSubtitleEvent(subtitle));
	}

	/**
	 * Posts the second subtitle after 2 seconds, replacing the first. A newer call cancels any one
	 * still pending.
	 */
	private void setSecondSubtitle(final String subtitle) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(2000, 2000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				BusProvider.getInstance().post(new ChangeSubtitleEvent(subtitle));
			}

		};
		countDownTimer.start();
	}

	/**
	 * Undoes what onResume set up: the layout listener is removed, the subtitle timer is cancelled
	 * and the download receiver is unregistered. Each of these is registered again on the next
	 * resume.
	 */
	@Override
	public void onPause() {
		if (chatOnLayoutChangeListener != null) {
			this.chatMessageTextView.removeOnLayoutChangeListener(chatOnLayoutChangeListener);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		getActivity().unregisterReceiver(onComplete);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(CHAT_PHOTO_ID, selectedBitmapUris);
		outState.putSerializable(FILE_URIS, fileUris);
		outState.putSerializable(CHAT_VIDEO_ID, selectedVideoIds);
		outState.putBoolean(EXPANDED, expandedButtonVisible);
		if (camResourceUri != null) {
			outState.putParcelable(LIVE_IMAGE_URI, camResourceUri);
		}
		super.onSaveInstanceState(outState);
	}

	@Subscribe
	public void OnFailedChatUploadExists(
		final FailedChatUploadExistsResponseEvent failedChatUploadExistsEvent) {
		RChatTextMessage originalMessage =
			(RChatTextMessage) failedChatUploadExistsEvent.getSendChatImageEvent()
			                                              .getPostChatmessageEvent()
			                                              .getChatMessage();
		RChatTextMessage dummyMessage = new RChatTextMessage();
		RChatMessageAttachment attr = new RChatMessageAttachment();
		attr.setAttachmentType(RAttachmentType.IMAGE);
		RAttachmentImageEntry imageEntry = new RAttachmentImageEntry();
		GalleryViewable galleryIdGalleryWrapper = new GalleryIdGalleryWrapper(
			failedChatUploadExistsEvent.getSendChatImageEvent().getIdList().get(0));
		imageEntry.setUrl(galleryIdGalleryWrapper.getUri().toString());
		attr.setEntries(Arrays.asList((RAttachmentEntry) imageEntry));
		dummyMessage.setAttachment(attr);
		dummyMessage.setIdentity(
			ChatRoomUtil.getMyIdentityPrimer(selectedContext));
		dummyMessage.setLastModifiedAt(DateTime.now());
		currentItems.add(0, dummyMessage);
		chatMessageAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void showProgress(final ProgressChatEvent progressEvent) {
		progressState = progressEvent.getProgressState();
		if (progressEvent.getProgressState() == ProgressState.STARTED) {
			progressMap.put(progressEvent.getId(), 1);
		}
		if (progressEvent.getSent() > 0) {
			progress = (int) (((float) progressEvent.getSent() / (float) progressEvent.getTotal()) * 100);
			progressMap.put(progressEvent.getId(), progress);
		}
		if (progressEvent.getProgressState() == ProgressState.FINISHED ||
			progressEvent.getProgressState() == ProgressState.FAILED) {
			progress = 0;
			progressMap.remove(progressEvent.getId());
			mHandler.removeCallbacksAndMessages(null);
			progressState = progressEvent.getProgressState();
		}
		if (progressEvent.getProgressState() == ProgressState.UPLOADING ||
			progressEvent.getProgressState() == ProgressState.STARTED ||
			progressEvent.getProgressState() == ProgressState.COMPRESSING) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatMessageAdapter.setProgress(progressMap);
				}
			}, 10);
		}
	}

	@Override
	public void requestPhotoPickerPermissions(String[] permissions, int requestCodeAskPermissions) {
		if (this.requestCodeAskPermissions == (requestCodeAskPermissions)) {
			return;
		}
		this.requestCodeAskPermissions = requestCodeAskPermissions;
		requestPermissions(permissions, requestCodeAskPermissions);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == requestCodeAskPermissions && grantResults.length > 0) {
			int grantResult = grantResults[0];
		}
	}

	@Override
	public void showSelectFromGallery() {
		this.mListener.onSelectFromGallery(this, selectedBitmapUris.size(), 1);
	}

	@Override
	public void startCam() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Constants.getImageSaveLocation().mkdirs();
			File file = BitmapUtil.createNewBitmapFile();
			camResourceUri = FileProvider.getUriForFile(getActivity(),
			                                            "nl.brabezo.geon.parrocomlib.provider",
			                                            file);
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camResourceUri);
			if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(cameraIntent, CAM_REQUEST_CODE);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (this.bottomSheetBehavior != null &&
			this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return false;
		} else {
			return super.onBackPressed();
		}
	}

	@Subscribe
	public void onVideoPreviewReady(VideoPreviewReadyEvent previewReadyEvent){
		if(chatMessageAdapter != null){
			chatMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		ChatMessageRepo.getInstance().clearNotificationRoom();
		super.onStop();
	}
}
