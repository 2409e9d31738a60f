/*
 * Lists the guardian-child entries for one announcement and lets the user start a chat from a
 * selected child. Entries first come from GuardianChildRepo, sorted with RChildPrimerComparator.
 * getItems and pull-to-refresh then post GetReadCountDetailsEvent, and onChildrenLoaded replaces
 * the list with the server's answer. Tapping a child opens either a guardian list dialog or a "no
 * parents" dialog; confirming posts PostChatRoomEvent, and onPostChatRoomResponseEvent hands the
 * created room to the hosting router. A single dialog field is shared, so opening one dialog
 * dismisses the previous one.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RChildPrimerComparator;
import nl.brabezo.geon.parrocomlib.adapter.DialogGuardianIdentityAdapter;
import nl.brabezo.geon.parrocomlib.adapter.GuardiansReadAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.ParroListDialog;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetReadCountDetailsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetReadCountDetailsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.GuardianChildRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

/**
 * The context type is the announcement being inspected and each list item is a guardian-child
 * primer.
 */
public class ParentsReadOverviewFragment
		extends AbstractOverviewFragment<RAnnouncementEventPrimer, RGuardianChildPrimer> {

	/**
	 * Implemented by the hosting router, which receives the room once the server has answered the
	 * creation request.
	 */
	public interface OnFragmentInteractionListener {
		void onStartConversation(RChatRoomPrimer room);
	}

	private OnFragmentInteractionListener mListener;
	/**
	 * The dialog currently shown by createDialog or createNoParentsDialog; each replaces it after
	 * dismissing the old one, and onPause dismisses it.
	 */
	private AlertDialog dialog;

	public static ParentsReadOverviewFragment newInstance(BaseActivityRouter router) {
		ParentsReadOverviewFragment fragment = new ParentsReadOverviewFragment();
		fragment.setActivityRouter(router);
		return fragment;
	}

	/**
	 * The announcement is stored under the "CONTEXT" key of the fragment arguments, despite the
	 * parameter name.
	 */
	public static ParentsReadOverviewFragment newInstance(BaseActivityRouter router,
			RAnnouncementEventPrimer className) {
		ParentsReadOverviewFragment fragment = new ParentsReadOverviewFragment();

		Bundle args = new Bundle();
		args.putSerializable("CONTEXT", className);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	@Override
	protected RecyclerView.Adapter createNewAdapter() {
		// The adapter is handed currentItems, and onChildrenLoaded later refills that same list in
		// place before notifying it.
		return new GuardiansReadAdapter<RGuardianChildPrimer>(getContext(), currentItems) {

			@Override
			public void onChildSelected(List<RGuardianChildPrimer> guardianSuggestions) {
				// A null or empty list of guardians means no parent is linked, so only an
				// informational dialog is shown.
				if (guardianSuggestions != null && !guardianSuggestions.isEmpty()) {
					createDialog(guardianSuggestions);
				} else {
					createNoParentsDialog();
				}
			}
		};
	}

	@Override
	protected ArrayList<RGuardianChildPrimer> getListFromRepo() {
		// Starts from an empty list so the caller gets a non-null result even when the repo
		// returns null or nothing.
		currentItems = new ArrayList<>();
		List<RGuardianChildPrimer> fromRepo = GuardianChildRepo.getInstance()
				.getRGuardianChildPrimerForAnnouncememt(selectedContext);

		if (fromRepo != null && !fromRepo.isEmpty()) {
			currentItems = new ArrayList<>(fromRepo);
			// Uses the same comparator as onChildrenLoaded, so the order does not change when
			// server data replaces local data.
			Collections.sort(currentItems, new RChildPrimerComparator());
		}
		return currentItems;
	}

	@Override
	protected void getItems() {
		super.getItems();
		// After the base loading, a fresh request goes to the server; the reply is handled in
		// onChildrenLoaded.
		BusProvider.getInstance().post(new GetReadCountDetailsEvent(selectedContext));
	}

	@Override
	protected long getServerTotal() {
		// Zero is returned because this list is not paged; onStartLoadMore does nothing.
		return 0;
	}

	@Override
	public void onStartPullToRefresh() {
		// A refresh only re-requests server data; the local list stays until the reply arrives.
		BusProvider.getInstance().post(new GetReadCountDetailsEvent(selectedContext));
	}

	@Override
	public void onStartLoadMore(int position) {
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes any open dialog so none stays up while the fragment is paused.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentItems != null && ! currentItems.isEmpty()) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onChildrenLoaded(GetReadCountDetailsResponseEvent event) {

		// The refresh indicator and load-more view are reset on both success and error.
		pullRefreshView.setRefreshing(false, 1);
		loadMoreView.setVisibility(View.GONE);

		if (event.getRetrofitError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		} else {
			itemsLoaded = true;
			// The list is cleared and refilled rather than reassigned, keeping the object the
			// adapter was built with.
			currentItems.clear();
			currentItems.addAll(event.getGuardianChildPrimers());
			Collections.sort(currentItems, new RChildPrimerComparator());
			adapter.notifyDataSetChanged();
		}
	}

	private AlertDialog createDialog(final List<RGuardianChildPrimer> guardianSuggestions) {
		if (dialog != null) {
			dialog.dismiss();
		}

		ParroListDialog<RGuardianChildPrimer> listDialog = new ParroListDialog<>(getContext());

		listDialog.setTitle(Constants.getString(R.string.start_chat_member_body));
		listDialog.setListAdapter(new DialogGuardianIdentityAdapter<>(getContext(), guardianSuggestions));
		listDialog.setPositiveButton(Constants.getString(R.string.start_chat_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						createChatRoom(guardianSuggestions.get(0));
						dialog.dismiss();
					}
				});

		listDialog.setNegativeButton(Constants.getString(R.string.start_chat_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		dialog = listDialog.show();
		return dialog;
	}

	/**
	 * Builds a room request with one child entry holding two links, the child's self link and its
	 * identity link, and posts it on the bus.
	 */
	private void createChatRoom(RChildPrimer child) {
		RChatRoomPrimer chatRoom = new RChatRoomPrimer();

		RChatRoomChildPrimer chatRoomChild = new RChatRoomChildPrimer();
		chatRoomChild.getLinks().add(child.self());
		chatRoomChild.getLinks().add(child.identiteit());
		chatRoom.getChildren().add(chatRoomChild);

		BusProvider.getInstance().post(new PostChatRoomEvent(chatRoom));
	}

	@Subscribe
	public void onPostChatRoomResponseEvent(PostChatRoomResponseEvent event) {

		// An error shows a snackbar; otherwise the created room is forwarded to the listener to
		// open the conversation.
		if (event.getRetrofitError() != null) {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		} else {
			mListener.onStartConversation(event.getChatRoomPrimer());
		}
	}

	/**
	 * Offers only a close button, since no guardian is available to chat with.
	 */
	private AlertDialog createNoParentsDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}

		ParroTextDialog listDialog = new ParroTextDialog(getContext());

		listDialog.setBody(Constants.getString(R.string.no_parents_connected_body));
		listDialog.setTitle(Constants.getString(R.string.no_parents_connected_title));

		listDialog.setPositiveButton(Constants.getString(R.string.dialog_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		dialog = listDialog.show();
		return dialog;
	}

	@Override
	protected void detachListener() {
		super.detachListener();
		mListener = null;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_parents_read;
	}

	@Override
	protected void setListener(BaseActivityRouter context) {
		// The router must implement OnFragmentInteractionListener, otherwise this cast throws
		// ClassCastException.
		mListener = (OnFragmentInteractionListener) context;
	}

	@Override
	protected String getFragmentTitle() {
		return Constants.getString(R.string.title_announce_read);
	}

	@Override
	protected void setActionButtonVisibility(Button fab) {
		// The action button is hidden because this screen offers no create action.
		fab.setVisibility(View.GONE);
	}
}
