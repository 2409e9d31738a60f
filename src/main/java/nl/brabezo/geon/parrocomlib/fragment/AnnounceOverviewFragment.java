/*
 * Fragment that shows one group's announcement list and talks to the rest of the app only through
 * the event bus and the router listener. It posts events to load, mark read, like, remind, delete,
 * change settings and upload. Its @Subscribe methods apply the matching responses to the shared
 * announcements list, the adapter and the status bars. The list starts from AnnounceEventRepo and
 * is loaded when the view is created, then reloaded on a pull, a push refresh, a post, or an
 * editor result. Scroll listeners page in more items and report visible rows as read.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfiniteScrollListener;
import nl.brabezo.geon.parrocomlib.component.MarkReadScrollListener;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.enums.ProgressState;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AnnouncementMarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AnnouncementMarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DownloadAppendixEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GroupsRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.IsUploadingEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.IsUploadingResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LikeAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LikeAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ProgressEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemindAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemindAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendAnnounceImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoPreviewReadyEvent;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.repo.AnnounceEventRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * De berichten van een groep, nieuwste eerst. Ouders kunnen een bericht leuk vinden en de groep
 * dempen of verlaten; leerkrachten plaatsen, bewerken en verwijderen berichten, sturen een
 * herinnering en zien wie een bericht gelezen heeft. Berichten worden als gelezen gemarkeerd
 * zodra ze in beeld zijn geweest. Een bericht met foto's wordt na het opstellen hier verstuurd,
 * met de voortgang bovenin.
 */
public class AnnounceOverviewFragment extends ParroBaseFragment {

	/**
	 * Intent extra under which the editor result carries a SendImageEvent, read in
	 * onActivityResult.
	 */
	public static final String PHOTO_MESSAGE_EVENT = "PHOTO_MESSAGE_EVENT";
	/**
	 * Argument key for the serialized group, written by newInstance and read in onCreate.
	 */
	protected static final String GROUP = "GROUP";
	/**
	 * Menu item ids: 1 and 2 for the parent's options menu, 3 to 5 for the popup on an
	 * announcement. They only need to differ within each menu.
	 */
	private static final int MENU_MUTE = 1;
	private static final int MENU_LEAVE = 2;
	private static final int MENU_EDIT = 3;
	private static final int MENU_DELETE = 4;
	private static final int MENU_REMIND = 5;

	/**
	 * Key under which an announcement's additional objects may hold its read count; the adapter
	 * reads it for the teacher's own announcements.
	 */
	private static final AdditionalObjectKey<REventReadCount> KEY_READCOUNT = new AdditionalObjectKey<>("readcount");

	/**
	 * Set in setListener and cleared in detachListener, so every use checks it for null.
	 */
	private OnFragmentInteractionListener mListener;

	protected RGroupPrimer selectedGroup;
	/**
	 * Shared and mutable: the adapter reads it, load events hand it to the repo, and responses
	 * refill it in place rather than replace it. The list given to pending load events therefore
	 * stays the one on screen.
	 */
	protected List<RAnnouncementEventPrimer> announcements;
	protected PullToRefreshView pullRefresh;
	protected CoordinatorLayout coordinatorLayout;
	protected RecyclerView recyclerView;

	private RecyclerView.Adapter adapter;
	private InfiniteScrollListener infiniteScrollListener;
	private MarkReadScrollListener markReadScrollListener;

	private View uploadProgressContainer;
	private ProgressBar uploadProgress;
	private TextView uploadProgressState;
	private TextView failedUploadBar;
	private TextView scheduledBar;

	/**
	 * The send that failed last, kept so it can be opened in the editor again.
	 */
	private SendAnnounceImageEvent failedUpload;

	/**
	 * False until the first load response arrives; it is sent along with every
	 * LoadAnnouncementEvent.
	 */
	private boolean itemsLoadedBefore = false;
	/**
	 * Set only when this screen posts a settings change, so responses to changes made elsewhere
	 * are ignored.
	 */
	private boolean settingsPending = false;
	/**
	 * Marks the pending settings change as a leave, which decides what a successful response does.
	 */
	private boolean leavingGroup = false;

	/**
	 * Built once per fragment from the pattern in resources; a Joda formatter is immutable, so all
	 * rows can share it.
	 */
	private final DateTimeFormatter dateFormatter =
			DateTimeFormat.forPattern(Constants.getString(R.string.announcement_datetime_format));

	/**
	 * Puts the group in the arguments and hands the router over through setActivityRouter.
	 */
	public static AnnounceOverviewFragment newInstance(BaseActivityRouter router, RGroupPrimer group) {
		AnnounceOverviewFragment fragment = new AnnounceOverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable(GROUP, group);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Arguments survive recreation, so the group is read from them every time.
			selectedGroup = (RGroupPrimer) getArguments().getSerializable(GROUP);
		}

		// Without a group (an empty detail pane) the screen only shows a hint.
		if (selectedGroup != null) {
			// Starts from what the repo already holds for the group, which may be null (handled
			// below).
			announcements = AnnounceEventRepo.getInstance().getCurrentItems(selectedGroup);
		}
		if (announcements == null) {
			announcements = new ArrayList<>();
		}

		// Parents manage their membership of the group from the menu.
		setHasOptionsMenu(selectedGroup != null && !Constants.isTeacher());
	}

	@Override
	protected void onCreateParroView(View rootView, @Nullable Bundle savedInstanceState) {
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
		pullRefresh = (PullToRefreshView) rootView.findViewById(R.id.pulltorefresh);

		uploadProgressContainer = rootView.findViewById(R.id.upload_progress_container);
		uploadProgress = (ProgressBar) rootView.findViewById(R.id.upload_progress);
		uploadProgressState = (TextView) rootView.findViewById(R.id.upload_progress_state);
		// Hidden until an upload reports progress.
		showUploadProgress(false);

		failedUploadBar = (TextView) rootView.findViewById(R.id.failed_upload_bar);
		failedUploadBar.setText(Constants.getString(R.string.announce_upload_failed));
		// failedUpload outlives the view, so a recreated view shows the bar again for a failure
		// kept from before.
		failedUploadBar.setVisibility(failedUpload != null ? View.VISIBLE : View.GONE);
		failedUploadBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFailedUpload();
			}
		});

		scheduledBar = (TextView) rootView.findViewById(R.id.scheduled_bar);
		scheduledBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && selectedGroup != null) {
					mListener.onScheduledAnnouncementsSelected(selectedGroup);
				}
			}
		});
		// Sets the bar from the repo's count now; every load response updates it again.
		updateScheduledBar();

		TextView emptyText = (TextView) rootView.findViewById(R.id.list_empty);
		setEmptyViewText(emptyText);

		adapter = createAdaper();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		if (recyclerView instanceof ParroRecyclerView) {
			((ParroRecyclerView) recyclerView).setReplacementView(emptyText);
		} else {
			// A plain list does not show the empty text itself, so it follows the adapter here.
			final TextView emptyView = emptyText;
			emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
			// Only onChanged is overridden, and notifyDataSetChanged triggers it; item-level
			// notifications do not change the count anyway.
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}

		FloatingActionButton addAnnouncementButton = (FloatingActionButton) rootView.findViewById(R.id.add_announcement_button);
		if (fabButtonVisible()) {
			addAnnouncementButton.setVisibility(View.VISIBLE);
			addAnnouncementButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCreateNewAnnouncement(AnnounceOverviewFragment.this, selectedGroup);
					}
				}
			});
		} else {
			addAnnouncementButton.setVisibility(View.GONE);
		}

		// A pull by the user reloads; setRefreshing(true) from code does not call this listener.
		pullRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadAnnouncements();
			}
		});

		// Without a group there is nothing to load, so pulling is turned off and no scroll
		// listeners are added.
		if (selectedGroup == null) {
			pullRefresh.setEnabled(false);
			return;
		}

		setSrollListeners();
		// Starts the refresh from code, which does not call the listener, so the load is started
		// directly below.
		pullRefresh.post(new Runnable() {
			@Override
			public void run() {
				pullRefresh.setRefreshing(true);
			}
		});
		loadAnnouncements();
	}

	/**
	 * Teachers post announcements in their groups; parents only read them.
	 */
	protected boolean fabButtonVisible() {
		return selectedGroup != null && Constants.isTeacher();
	}

	protected void loadAnnouncements() {
		if (selectedGroup == null) {
			return;
		}
		// After the first load only the changes since then are asked for.
		BusProvider.getInstance().post(new LoadAnnouncementEvent(selectedGroup, announcements, itemsLoadedBefore));
	}

	/**
	 * Subclasses may return another adapter; this one binds rows from the shared list.
	 */
	protected RecyclerView.Adapter createAdaper() {
		return new AnnouncementAdapter();
	}

	protected void setEmptyViewText(TextView emptyText) {
		emptyText.setText(selectedGroup == null ?
				Constants.getString(R.string.empty_announce_no_group) :
				Constants.getString(R.string.empty_announce_overview));
	}

	/**
	 * Adds both scroll listeners; removeScrollListeners clears them again when the view is
	 * destroyed.
	 */
	protected void setSrollListeners() {
		// The listener is given the repo's server total and decides when onLoadMore runs.
		infiniteScrollListener = new InfiniteScrollListener() {
			@Override
			protected long getServerTotal() {
				return AnnounceEventRepo.getInstance().getServerTotal();
			}

			@Override
			protected void onLoadMore(int currentPage) {
				// Asks for currentPage up to currentPage plus Constants.getInitialLoadSize(); with
				// 20 and a size of 20, that is 20 to 40.
				BusProvider.getInstance().post(new LoadMoreAnnouncementEvent(selectedGroup, announcements,
						currentPage, currentPage + Constants.getInitialLoadSize()));
			}
		};
		recyclerView.addOnScrollListener(infiniteScrollListener);

		markReadScrollListener = new MarkReadScrollListener() {
			@Override
			protected void markVisiblePositionsRead(int firstVisible, int lastVisible) {
				markRead(firstVisible, lastVisible);
			}

			@Override
			protected void scrolledToTop(boolean reachedTop) {
			}
		};
		recyclerView.addOnScrollListener(markReadScrollListener);
	}

	protected void removeScrollListeners() {
		if (recyclerView != null) {
			// Clears every scroll listener on the list, including any added elsewhere.
			recyclerView.clearOnScrollListeners();
		}
	}

	/**
	 * Marks the unread announcements at the given positions (end exclusive) as read; the response
	 * updates them.
	 */
	private void markRead(int firstVisible, int lastVisible) {
		if (selectedGroup == null) {
			return;
		}
		// Maps position to id. The response handler matches by id, so rows that shifted in the
		// meantime still get updated.
		Map<Integer, Long> readEventPositions = new HashMap<>();
		// Clamped to 0 and the list size; for example, first -1 and last 7 on a list of 5 check
		// positions 0 to 4.
		for (int position = Math.max(firstVisible, 0); position < lastVisible && position < announcements.size(); position++) {
			RAnnouncementEventPrimer announcement = announcements.get(position);
			// Sample announcements shown while nothing is loaded have no id and are never unread.
			if (announcement.getReadBy() == null && announcement.self() != null) {
				readEventPositions.put(position, announcement.self().getId());
			}
		}
		// Nothing is posted when every visible row is already read.
		if (!readEventPositions.isEmpty()) {
			BusProvider.getInstance().post(new AnnouncementMarkReadEvent(selectedGroup, readEventPositions));
		}
	}

	@Subscribe
	public void onAnnouncementEventsLoaded(LoadAnnouncementResponseEvent event) {
		// Posted, as the refresh is posted on: it runs after it, however soon the answer comes.
		pullRefresh.post(() -> pullRefresh.setRefreshing(false, 1));
		itemsLoadedBefore = true;

		// The repo merges into the list it was given; another list is copied in.
		if (event.getCurrentAnnouncements() != null && event.getCurrentAnnouncements() != announcements) {
			announcements.clear();
			announcements.addAll(event.getCurrentAnnouncements());
		}
		// A full refresh, because the merge may add, move or change any row.
		adapter.notifyDataSetChanged();
		updateScheduledBar();

		// What is on screen now counts as seen.
		if (markReadScrollListener != null) {
			// The runnable runs later, so the listener and the layout manager are checked again
			// inside it.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (markReadScrollListener != null && recyclerView.getLayoutManager() != null) {
						markReadScrollListener.startCountDownTimer(recyclerView);
					}
				}
			});
		}
	}

	@Subscribe
	public void onAnnouncementsMarkedRead(AnnouncementMarkReadResponseEvent event) {
		// A failed request leaves the rows unread, so markRead sends them again the next time they
		// are seen.
		if (event.getRetrofitError() != null || event.getReadEventPositions() == null) {
			return;
		}
		// Matches each id against the whole list, so a row that moved since the request still gets
		// updated.
		for (Long id : event.getReadEventPositions().values()) {
			for (int position = 0; position < announcements.size(); position++) {
				RAnnouncementEventPrimer announcement = announcements.get(position);
				if (announcement.self() != null && id.equals(announcement.self().getId())) {
					// Setting readBy locally makes the next bind show a normal sender and hide the
					// unread dot.
					announcement.setReadBy(REventNotificationType.APP);
					adapter.notifyItemChanged(position);
				}
			}
		}
	}

	@Subscribe
	public void onAnnouncementLiked(LikeAnnouncementResponseEvent event) {
		if (event.getRetrofitError() != null) {
			// The like was shown at once; it is undone because the server did not take it.
			RAnnouncementEventPrimer announcement = event.getAnnouncementEvent();
			if (announcement != null) {
				announcement.setLiked(!announcement.isLiked());
				adapter.notifyDataSetChanged();
			}
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	@Subscribe
	public void onAnnouncementReminded(RemindAnnouncementResponseEvent event) {
		if (event.getRetrofitError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
			return;
		}
		RAnnouncementEventPrimer reminded = event.getAnnouncementEvent();
		// indexOf depends on the announcement's equals; when no match is found the list stays as
		// it is, but the success message still shows.
		int position = reminded != null ? announcements.indexOf(reminded) : -1;
		if (position >= 0) {
			// The server's copy replaces the one in the list.
			announcements.set(position, reminded);
			adapter.notifyItemChanged(position);
		}
		ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.remind_send_succesfully));
	}

	@Subscribe
	public void onAnnouncementDeleted(DeleteScheduledAnnouncementResponseEvent event) {
		if (event.getRetrofitError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
			return;
		}
		// The repo empties the announcement and marks it deleted; it stays in the list.
		adapter.notifyDataSetChanged();
		ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.announcement_deleted));
	}

	@Subscribe
	public void onVideoPreviewReady(VideoPreviewReadyEvent event) {
		// Every row is rebound; nothing from the event is read here.
		adapter.notifyDataSetChanged();
	}

	/**
	 * A push message announced new content in a group.
	 */
	@Subscribe
	public void onGroupsRefresh(GroupsRefreshEvent event) {
		// A null group id means the push was not tied to one group, so any open group reloads.
		if (selectedGroup != null && selectedGroup.self() != null
				&& (event.getGroupId() == null || event.getGroupId().equals(selectedGroup.self().getId()))) {
			loadAnnouncements();
		}
	}

	@Subscribe
	public void onUploadProgress(ProgressEvent event) {
		// Ignored without a group or before the view exists, since the progress views are only
		// found in onCreateParroView.
		if (selectedGroup == null || uploadProgressContainer == null) {
			return;
		}
		ProgressState state = event.getProgressState();
		// Both end states just hide the bar; a failure is shown by onUploadFailed instead.
		if (state == ProgressState.FINISHED || state == ProgressState.FAILED) {
			showUploadProgress(false);
			return;
		}
		showUploadProgress(true);
		uploadProgressState.setText(state.getProgressName());
		if (event.getTotal() > 0) {
			uploadProgress.setIndeterminate(false);
			uploadProgress.setMax(100);
			// Example: 3 of 12 sent gives 3 * 100 / 12 = 25. The multiply comes before the long
			// division so the percentage is kept, and a total of 0 takes the indeterminate branch
			// instead of dividing by zero.
			uploadProgress.setProgress((int) (event.getSent() * 100 / event.getTotal()));
		} else {
			uploadProgress.setIndeterminate(true);
		}
	}

	@Subscribe
	public void onIsUploading(IsUploadingResponseEvent event) {
		if (uploadProgressContainer == null || selectedGroup == null) {
			return;
		}
		// The answer to the IsUploadingEvent posted in onResume carries no amount, so the bar is
		// indeterminate.
		if (event.isUploading()) {
			showUploadProgress(true);
			uploadProgress.setIndeterminate(true);
		} else {
			showUploadProgress(false);
		}
	}

	@Subscribe
	public void onAnnouncementPosted(PostAnnouncementResponseEvent event) {
		// Hidden whether the post succeeded or failed.
		showUploadProgress(false);
		if (event.getRetrofitError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
			return;
		}
		// Reloads so that the new announcement appears.
		loadAnnouncements();
	}

	@Subscribe
	public void onUploadFailed(ImageUploadFailedEvent event) {
		// Failed chat uploads arrive here as well; only announcements are handled.
		if (!(event.getFailedAnnouncementEvent() instanceof SendAnnounceImageEvent)) {
			return;
		}
		// Only the last failure is kept; a newer one replaces it.
		failedUpload = (SendAnnounceImageEvent) event.getFailedAnnouncementEvent();
		showUploadProgress(false);
		failedUploadBar.setVisibility(View.VISIBLE);
	}

	private void showUploadProgress(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		uploadProgressContainer.setVisibility(visibility);
		uploadProgress.setVisibility(visibility);
		uploadProgressState.setVisibility(visibility);
	}

	private void editFailedUpload() {
		if (failedUpload == null || mListener == null) {
			return;
		}
		SendAnnounceImageEvent upload = failedUpload;
		// Cleared before the listener is called, so a second tap or a recreated view does not
		// offer the same failure again.
		failedUpload = null;
		failedUploadBar.setVisibility(View.GONE);
		// Hands the editor the announcement, the id list and the file list of the failed send.
		mListener.onEditFailedAnnouncement(this, selectedGroup,
				upload.getPostAnnouncementEvent().getAnnouncementEvent(),
				upload.getIdList(),
				upload.getAttachmentUriList());
	}

	private void updateScheduledBar() {
		if (scheduledBar == null) {
			return;
		}
		// Shown where the teacher writes announcements, not in the list of scheduled ones itself.
		int scheduled = fabButtonVisible() ? AnnounceEventRepo.getInstance().getNumberOfScheduleItems() : 0;
		if (scheduled > 0) {
			scheduledBar.setText(Constants.getString(R.string.announce_scheduled_bar, scheduled));
			scheduledBar.setVisibility(View.VISIBLE);
		} else {
			scheduledBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An upload may still run from before this screen was shown.
		if (selectedGroup != null) {
			// The answer comes back as IsUploadingResponseEvent and is handled by onIsUploading.
			BusProvider.getInstance().post(new IsUploadingEvent());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; any other result changes nothing.
		if (requestCode != 0 || resultCode != Activity.RESULT_OK) {
			return;
		}
		// An announcement with photos or files is sent from here, so its progress can be shown;
		// one without is already posted.
		if (data != null && data.getSerializableExtra(PHOTO_MESSAGE_EVENT) != null) {
			SendImageEvent sendImageEvent = (SendImageEvent) data.getSerializableExtra(PHOTO_MESSAGE_EVENT);
			// A new send replaces any kept failure, so the failure bar goes away.
			failedUpload = null;
			if (failedUploadBar != null) {
				failedUploadBar.setVisibility(View.GONE);
			}
			// The view may not exist when the result arrives, so the bar is only updated when it
			// does.
			if (uploadProgressContainer != null) {
				showUploadProgress(true);
				uploadProgress.setIndeterminate(true);
			}
			BusProvider.getInstance().post(sendImageEvent);
		} else {
			loadAnnouncements();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Matches setHasOptionsMenu in onCreate: only parents who have a group get these items.
		if (selectedGroup == null || Constants.isTeacher()) {
			return;
		}
		// The title names the action, so it reads as unmute while the member is muted.
		menu.add(Menu.NONE, MENU_MUTE, 1, Constants.getString(selectedGroup.isMemberMuted() ?
				R.string.announce_menu_unmute : R.string.announce_menu_mute));
		menu.add(Menu.NONE, MENU_LEAVE, 2, Constants.getString(R.string.leave_group_button));
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == MENU_MUTE) {
			// The group's current settings are copied, and only the muted flag is flipped.
			RGroupSettings groupSettings = GroupSettingsParentFragment.createGroupSettings(selectedGroup);
			groupSettings.setMuted(!selectedGroup.isMemberMuted());
			// Marks the coming response as belonging to this screen before the request is posted.
			settingsPending = true;
			BusProvider.getInstance().post(new PutGroupSettingsEvent(selectedGroup, groupSettings));
			return true;
		}
		if (item.getItemId() == MENU_LEAVE) {
			// The callback runs on confirmation and only sets the flags, so the settings response
			// handler treats the answer as a leave.
			GroupSettingsParentFragment.createLeaveGroupDialog(getContext(), selectedGroup, () -> {
				settingsPending = true;
				leavingGroup = true;
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onPutGroupSettingsResponse(PutGroupSettingsResponseEvent event) {
		if (!settingsPending) {
			return;
		}
		settingsPending = false;
		if (event.getRetrofitError() != null) {
			// A failed leave clears the flag, so a later mute is not taken for a leave.
			leavingGroup = false;
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
			return;
		}
		if (leavingGroup) {
			leavingGroup = false;
			// The group is marked archived before the listener receives it.
			selectedGroup.setMemberArchived(true);
			if (mListener != null) {
				mListener.onLeftGroup(this, selectedGroup);
			}
		} else if (getActivity() != null) {
			// The mute item shows the new state.
			getActivity().invalidateOptionsMenu();
		}
	}

	private void showAnnouncementMenu(View anchor, final RAnnouncementEventPrimer announcement) {
		// Anchored to the row's sender name, which the long-click handler passes in.
		PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
		popup.getMenu().add(Menu.NONE, MENU_EDIT, 1, Constants.getString(R.string.announce_menu_edit));
		popup.getMenu().add(Menu.NONE, MENU_REMIND, 2, Constants.getString(R.string.reminder_button));
		popup.getMenu().add(Menu.NONE, MENU_DELETE, 3, Constants.getString(R.string.announce_menu_delete));
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem menuItem) {
				if (menuItem.getItemId() == MENU_EDIT) {
					if (mListener != null) {
						mListener.onEditAnnouncement(AnnounceOverviewFragment.this, selectedGroup, announcement);
					}
					return true;
				}
				if (menuItem.getItemId() == MENU_REMIND) {
					// Posted at once, without a confirmation; the result arrives in
					// onAnnouncementReminded.
					BusProvider.getInstance().post(new RemindAnnouncementEvent(selectedGroup, announcement));
					return true;
				}
				if (menuItem.getItemId() == MENU_DELETE) {
					createDeleteDialog(announcement);
					return true;
				}
				return false;
			}
		});
		popup.show();
	}

	private void createDeleteDialog(final RAnnouncementEventPrimer announcement) {
		ParroTextDialog confirmDialog = new ParroTextDialog(getContext());
		confirmDialog.setTitle(Constants.getString(R.string.announce_delete_title));
		confirmDialog.setBody(Constants.getString(R.string.announce_delete_body));
		confirmDialog.setPositiveButton(Constants.getString(R.string.announce_menu_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Posted only after confirmation; onAnnouncementDeleted handles the answer.
				BusProvider.getInstance().post(new DeleteScheduledAnnouncementEvent(announcement));
				dialogInterface.dismiss();
			}
		});
		// The cancel button reuses the negative label of the leave-group dialog.
		confirmDialog.setNegativeButton(Constants.getString(R.string.leave_group_negative), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		confirmDialog.show();
	}

	private void toggleLike(RAnnouncementEventPrimer announcement) {
		// The repo reads the wanted state from the announcement, and the group from it as well.
		announcement.setLiked(!announcement.isLiked());
		if (announcement.getGroup() == null) {
			announcement.setGroup(selectedGroup);
		}
		// Rebinds right away so the new state shows before the server answers.
		adapter.notifyDataSetChanged();
		BusProvider.getInstance().post(new LikeAnnouncementEvent(announcement));
	}

	private void openAttachment(RAnnouncementAttachment attachment, RAttachmentEntry entry, View view) {
		// Only file entries carry a url; other entry types are not opened.
		if (!(entry instanceof RAttachmentFileEntry)) {
			return;
		}
		RAttachmentFileEntry fileEntry = (RAttachmentFileEntry) entry;
		if (attachment.getAttachmentType() == RAttachmentType.VIDEO && mListener != null) {
			// Only a document entry has a file name; for any other entry null is passed.
			String fileName = entry instanceof RAttachmentDocumentEntry ? ((RAttachmentDocumentEntry) entry).getFilename() : null;
			mListener.startVideo(fileEntry.getUrl(), fileName, view);
		} else {
			// Everything that is not a video is downloaded, and a snackbar says so.
			BusProvider.getInstance().post(new DownloadAppendixEvent(fileEntry));
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.announce_attachment_download));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Removed before the view goes, so the list no longer calls into the listeners of this
		// view.
		removeScrollListeners();
		super.onDestroyView();
	}

	@Override
	protected String getFragmentTitle() {
		// The title is empty when no group is chosen.
		return selectedGroup != null ? selectedGroup.getName() : "";
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_announce_overview;
	}

	@Override
	protected View getErrorView() {
		// Falls back to the base error view until the coordinator has been found.
		return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
	}

	@Override
	protected void setListener(BaseActivityRouter activityListener) {
		// The router must implement OnFragmentInteractionListener; any other router makes this
		// cast throw ClassCastException.
		mListener = (OnFragmentInteractionListener) activityListener;
	}

	@Override
	protected void detachListener() {
		mListener = null;
	}

	/**
	 * Een bericht met afzender, datum, tekst, foto's en bijlagen, en onderaan de vind-ik-leuk knop
	 * (ouders) of het aantal lezers (eigen berichten van de leerkracht).
	 */
	private class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {

		@Override
		public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announce_event, parent, false);
			return new AnnouncementViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final AnnouncementViewHolder holder, int position) {
			final RAnnouncementEventPrimer announcement = announcements.get(position);
			// A null realisation reason counts as not sent by the current user.
			final boolean ownAnnouncement = announcement.getRealisationReason() != null
					&& announcement.getRealisationReason().isSender();
			// Without self there is no id, so the item was never stored and gets no like, read
			// count or menu.
			final boolean stored = announcement.self() != null;

			holder.senderView.setText(getSenderName(announcement));
			// Unread rows get a bold sender; the unread dot below also requires a stored item.
			holder.senderView.setTypeface(null, announcement.getReadBy() == null ? Typeface.BOLD : Typeface.NORMAL);
			holder.unreadIndicator.setVisibility(announcement.getReadBy() == null && stored ? View.VISIBLE : View.GONE);
			holder.dateView.setText(announcement.getSortDate() != null ? dateFormatter.print(announcement.getSortDate()) : "");
			holder.editedView.setVisibility(announcement.getLastEditedAt() != null && !announcement.isDeleted() ? View.VISIBLE : View.GONE);

			// Rows are reused, so the attachment rows and the photo of the previous item are
			// cleared first.
			holder.attachmentsContainer.removeAllViews();
			holder.imageView.setVisibility(View.GONE);
			holder.imageCountView.setVisibility(View.GONE);

			// A deleted announcement keeps its place but shows placeholder text and offers no
			// actions; the early return skips attachments as well.
			if (announcement.isDeleted()) {
				holder.contentsView.setText(Constants.getString(R.string.announcement_deleted_contents));
				holder.contentsView.setTypeface(null, Typeface.ITALIC);
				holder.likeView.setVisibility(View.GONE);
				holder.readCountView.setVisibility(View.GONE);
				holder.itemView.setOnLongClickListener(null);
				return;
			}

			holder.contentsView.setTypeface(null, Typeface.NORMAL);
			holder.contentsView.setText(announcement.getContents());
			// Runs after setText, since Linkify scans the text already set.
			Linkify.addLinks(holder.contentsView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

			bindAttachments(holder, announcement, position);

			// Parents like the announcements of the teacher.
			if (stored && announcement.isLikeable() && !ownAnnouncement) {
				holder.likeView.setVisibility(View.VISIBLE);
				holder.likeView.setText(Constants.getString(announcement.isLiked() ? R.string.announce_liked : R.string.announce_like));
				holder.likeView.setSelected(announcement.isLiked());
				holder.likeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleLike(announcement);
					}
				});
			} else {
				holder.likeView.setVisibility(View.GONE);
			}

			// The teacher sees how many parents read the announcement and who they are.
			REventReadCount readCount = stored ? announcement.getAdditionalObjects(KEY_READCOUNT) : null;
			if (ownAnnouncement && readCount != null) {
				holder.readCountView.setVisibility(View.VISIBLE);
				holder.readCountView.setText(Constants.getString(R.string.announce_read_count, readCount.getRead(), readCount.getTotal()));
				holder.readCountView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onReadCountDetailsClicked(announcement, selectedGroup);
						}
					}
				});
			} else {
				holder.readCountView.setVisibility(View.GONE);
			}

			// The menu is only offered on the teacher's own stored announcements; other rows clear
			// it because views are reused.
			if (ownAnnouncement && stored && Constants.isTeacher()) {
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showAnnouncementMenu(holder.senderView, announcement);
						return true;
					}
				});
			} else {
				holder.itemView.setOnLongClickListener(null);
			}
		}

		private String getSenderName(RAnnouncementEventPrimer announcement) {
			// Uses the owner's name, else the first sender of a full event, else an empty string.
			if (announcement.getOwner() != null) {
				return announcement.getOwner().getName();
			}
			if (announcement instanceof RAnnouncementEvent && ((RAnnouncementEvent) announcement).getSenders() != null
					&& !((RAnnouncementEvent) announcement).getSenders().isEmpty()) {
				return ((RAnnouncementEvent) announcement).getSenders().get(0).getName();
			}
			return "";
		}

		/**
		 * The first photo is shown with the number of the others; every other attachment gets a
		 * row of its own.
		 */
		private void bindAttachments(AnnouncementViewHolder holder, RAnnouncementEventPrimer announcement, int position) {
			if (announcement.getAttachments() == null) {
				return;
			}
			// Copied so that the click listener below holds its own list to hand to the image
			// viewer.
			final ArrayList<RAnnouncementAttachment> attachments = new ArrayList<>(announcement.getAttachments());
			int images = 0;
			for (final RAnnouncementAttachment attachment : attachments) {
				// Attachments without entries are skipped and are not counted as images.
				if (attachment.getEntries() == null || attachment.getEntries().isEmpty()) {
					continue;
				}
				final RAttachmentEntry entry = attachment.getEntries().get(0);
				if (attachment.getAttachmentType() == RAttachmentType.IMAGE) {
					// An image whose entry is not a file entry is not shown but still counts.
					if (images == 0 && entry instanceof RAttachmentFileEntry) {
						holder.imageView.setVisibility(View.VISIBLE);
						// The name is unique per row, so the image viewer's transition starts from
						// the right picture.
						ViewCompat.setTransitionName(holder.imageView, "announcement_image_" + position);
						Picasso.with(getContext()).load(((RAttachmentFileEntry) entry).getUrl()).fit().centerCrop().into(holder.imageView);
						holder.imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.onImageSelected(attachments, v);
								}
							}
						});
					}
					images++;
					continue;
				}

				View attachmentView = LayoutInflater.from(getContext())
						.inflate(R.layout.item_announce_attachment, holder.attachmentsContainer, false);
				// A video row gets a fixed label, a document row its file name, and any other row
				// a no-title text.
				String name = entry instanceof RAttachmentDocumentEntry ? ((RAttachmentDocumentEntry) entry).getFilename() : null;
				if (attachment.getAttachmentType() == RAttachmentType.VIDEO) {
					name = Constants.getString(R.string.announce_video);
				} else if (name == null) {
					name = Constants.getString(R.string.attachment_no_title);
				}
				((TextView) attachmentView.findViewById(R.id.attachment_name)).setText(name);
				TextView iconView = (TextView) attachmentView.findViewById(R.id.attachment_icon);
				iconView.setTypeface(StaticValues.getParroFont());
				iconView.setText(AttachmentUtil.getAttachmentIcon(attachment.getAttachmentType()));
				// The video screen opens with a transition from this row, which needs a name.
				ViewCompat.setTransitionName(attachmentView, "announcement_attachment_" + position + "_" + holder.attachmentsContainer.getChildCount());
				attachmentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAttachment(attachment, entry, v);
					}
				});
				holder.attachmentsContainer.addView(attachmentView);
			}
			// Example: three images show the first picture with "+2", while a single image shows
			// no count.
			if (images > 1) {
				holder.imageCountView.setVisibility(View.VISIBLE);
				holder.imageCountView.setText("+" + (images - 1));
			}
		}

		@Override
		public int getItemCount() {
			return announcements.size();
		}

		class AnnouncementViewHolder extends RecyclerView.ViewHolder {
			TextView senderView;
			TextView dateView;
			TextView unreadIndicator;
			TextView contentsView;
			TextView editedView;
			ImageView imageView;
			TextView imageCountView;
			LinearLayout attachmentsContainer;
			TextView likeView;
			TextView readCountView;

			AnnouncementViewHolder(View itemView) {
				super(itemView);
				senderView = (TextView) itemView.findViewById(R.id.announcement_sender);
				dateView = (TextView) itemView.findViewById(R.id.announcement_date);
				unreadIndicator = (TextView) itemView.findViewById(R.id.announcement_unread);
				contentsView = (TextView) itemView.findViewById(R.id.announcement_contents);
				editedView = (TextView) itemView.findViewById(R.id.announcement_edited);
				imageView = (ImageView) itemView.findViewById(R.id.announcement_image);
				imageCountView = (TextView) itemView.findViewById(R.id.announcement_image_count);
				attachmentsContainer = (LinearLayout) itemView.findViewById(R.id.announcement_attachments);
				likeView = (TextView) itemView.findViewById(R.id.announcement_like);
				readCountView = (TextView) itemView.findViewById(R.id.read_count);
			}
		}
	}

	/**
	 * This interface must be implemented by the activity router of this fragment.
	 */
	public interface OnFragmentInteractionListener {
		void onCreateNewAnnouncement(Fragment fragment, RGroupPrimer selectedGroup);

		void onImageSelected(ArrayList<RAnnouncementAttachment> announcementImages, View view);

		void onScheduledAnnouncementsSelected(RGroupPrimer groupPrimer);

		void onReadCountDetailsClicked(RAnnouncementEventPrimer announcementPrimer, RGroupPrimer groupPrimer);

		void onEditAnnouncement(Fragment fragment, RGroupPrimer groupPrimer, RAnnouncementEventPrimer announcementPrimer);

		/**
		 * Receives the failed announcement with its bitmap ids and file attachments, so the editor
		 * can rebuild it.
		 */
		void onEditFailedAnnouncement(Fragment fragment, RGroupPrimer groupPrimer, RAnnouncementEvent announcementEvent,
				ArrayList<Integer> bitmapIds, ArrayList<FileAttachment> attachmentUris);

		void onLeftGroup(Fragment fragment, RGroupPrimer groupPrimer);

		void startVideo(String videoUri, String videoFilename, View sharedVideoView);
	}
}
