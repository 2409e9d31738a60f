/*
 * Builds the last step of starting a teacher group chat: an editable title plus a read-only member
 * list whose rows come from the chat-member view model. In onCreate the view model's current
 * selection and its initial members are merged and sorted into initialSelection, which the adapter
 * displays. A LiveData observer keeps selectedRecipients in step with the view model, refreshing
 * the member count header and enabling the action button only while at least one recipient is
 * selected. Pressing the action button hands a new chat room with the typed title and those
 * recipients to the activity router. Pressing back clears the view model's initial members.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.IdentityComparator;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.IdentitySelectAdapter;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherStartChatTitleMemberOverviewFragment
    extends AbstractOverviewFragment<RIdentityPrimer, RIdentityPrimer>
{
	public static final String NEW_CHATROOM = "NEW_CHATROOM";

	/**
	 * Rows shown by the adapter: the view model's selection plus its initial members, sorted once
	 * in onCreate.
	 */
	private List<RIdentityPrimer> initialSelection = new ArrayList<>();
	/**
	 * Recipients as last pushed by the view model observer; isSelected and the create button both
	 * read this list.
	 */
	private List<RIdentityPrimer> selectedRecipients = new ArrayList<>();
	private IdentitySelectAdapter<RIdentityPrimer> startChatAdapter;
	private OnFragmentInteractionListener mListener;
	private List<RGroupPrimer> groups;
	private EditText titleTextView;
	private TextView memberHeaderTextView;
	private String childName = null;
	private SelectedChatMemberListViewModel selectedChatMemberListViewModel;

	/**
	 * Fragment with no arguments; the title field starts empty unless childName is set.
	 */
	public static TeacherStartChatTitleMemberOverviewFragment newInstance(BaseActivityRouter activityRouter)
	{
		TeacherStartChatTitleMemberOverviewFragment fragment = new TeacherStartChatTitleMemberOverviewFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	/**
	 * Stores itemId under "ITEM_ID"; itemId is unboxed, so passing null throws a
	 * NullPointerException.
	 */
	public static TeacherStartChatTitleMemberOverviewFragment newInstance(
	    BaseActivityRouter activityRouter,
	    Long itemId)
	{
		TeacherStartChatTitleMemberOverviewFragment fragment = new TeacherStartChatTitleMemberOverviewFragment();
		Bundle args =  new Bundle();
		args.putLong("ITEM_ID", itemId);
		fragment.setActivityRouter(activityRouter, args);
		return fragment;
	}

	public static int getUnreadCount(PRole selectedRole)
	{
		return selectedRole.getUnreadChatrooms();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		selectedChatMemberListViewModel = ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);


		//Combine contacts and recipients to show on the overview page
		initialSelection = new ArrayList<>(selectedChatMemberListViewModel.getSelectedMemberLiveData().getValue());
		// Copy of the view model's initial members, so the addAll below does not depend on that
		// list later.
		List<RIdentityPrimer> contacts = new ArrayList<>(selectedChatMemberListViewModel.getInitialSelectedMembers());
		if(contacts.size() > 0) {
			// Nothing is de-duplicated, so an identity present in both the live selection and the
			// initial members appears twice.
			initialSelection.addAll(contacts);
		}
		// For example, a live selection [A, C] plus initial members [B] becomes [A, C, B], then is
		// reordered by IdentityComparator.
		Collections.sort(initialSelection, new IdentityComparator());
		// initialSelection is filled before the base setup runs, because createNewAdapter passes
		// this list to the adapter.
		super.onCreate(savedInstanceState);

		selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>()
		{
			@Override
			public void onChanged(List<RIdentityPrimer> newIdentities)
			{
				// The list is refilled in place rather than replaced, so the adapter's isSelected
				// and the create button keep reading the same instance.
				selectedRecipients.clear();
				selectedRecipients.addAll(newIdentities);
				memberHeaderTextView.setText(Constants.getString(R.string.chat_member_header, selectedRecipients.size()));
				// An empty selection disables the action button, so a chat cannot be started
				// without members; for example, 0 recipients gives a disabled button, and 1 or
				// more enables it.
				if (selectedRecipients.size() > 0)
				{
					setActionButtonEnabled(true);
				} else {
					setActionButtonEnabled(false);
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onCreateParroView(View view, Bundle savedInstanceState)
	{
		super.onCreateParroView(view, savedInstanceState);

		View child =  view.findViewById(R.id.header_chat_subject);
		TextView textView = child.findViewById(R.id.header);

		textView.setText(Constants.getString(R.string.header_group_subject));

		// Gives the coordinator the transition name used by a shared-element transition into this
		// screen.
		ViewCompat.setTransitionName(coordinatorLayout, "expand_new_chat");

		titleTextView = view.findViewById(R.id.title);
		// When childName is set, the title is prefilled as a fixed prefix plus the child's name;
		// otherwise the user starts from an empty title.
		if(childName!=null) {
			titleTextView.setText("Ouders van " + childName);
		} else {
            titleTextView.setText("");
		}
		memberHeaderTextView = view.findViewById(R.id.members_header).findViewById(R.id.header);
		// Shows the size of initialSelection until the observer replaces it with the count of
		// selectedRecipients.
		memberHeaderTextView.setText(Constants.getString(R.string.chat_member_header, initialSelection.size()));

	}

	@Override
	protected boolean isPullRefreshEnabled()
	{
		return false;
	}

	@Override
	protected boolean showShoftBackButton()
	{
		return true;
	}

	@Subscribe
	public void onChatRoomsLoaded(LoadChatRoomResponseEvent event) {

	}

	@Override
	protected void getItems()
	{

	}

	@Override
	protected void getItemsOnCreate()
	{

	}

	@Override
	protected ArrayList<RIdentityPrimer> getListFromRepo()
	{
		// The repository list is reset to empty; the rows come from initialSelection, which is
		// handed to the adapter directly.
		currentItems =  new ArrayList<>();
		return currentItems;
	}

	@Override
	protected RecyclerView.Adapter createNewAdapter()
	{
		// The rows cannot be toggled and show no checkbox, so this list only displays members; the
		// empty second list is passed as the adapter's other list argument.
		startChatAdapter = new IdentitySelectAdapter<RIdentityPrimer>(getContext(), initialSelection, new ArrayList<RIdentityPrimer>())
		{

			@Override
			protected boolean isSelectable(
			    RIdentityPrimer RIdentityPrimer)
			{
				return false;
			}

			@Override
			protected boolean isCheckBoxVisible()
			{
				return false;
			}

			@Override
			protected void setEmailAddress(ViewHolder holder, RIdentityPrimer item)
			{
				// Teachers get a fixed role label and guardians get a label built from their
				// child's name; for any other type the text view keeps whatever text it already
				// had, but is still made visible.
				if (item instanceof RTeacherPrimer)
				{
					holder.emailAddressTextView.setText("Leerkracht");
				} else if(item instanceof RChildGuardianPrimer) {
					holder.emailAddressTextView.setText("Ouder van " + ((RChildGuardianPrimer) item).getChildName());
				}
				holder.emailAddressTextView.setVisibility(View.VISIBLE);
			}

			@Override
			protected boolean isSelected(
			    RIdentityPrimer item)
			{
				// Membership uses contains, which compares with equals, so a row counts as
				// selected only if an equal identity is in selectedRecipients.
				if (selectedRecipients.contains(item))
				{
					return true;

				}
				return false;
			}

			@Override
			protected void onItemSelected(
                    RIdentityPrimer item)
			{
				super.onItemSelected(item);

			}

			@Override
			protected void onSelectionChanged(
                    List<RIdentityPrimer> selectedItems, RIdentityPrimer item, boolean isChecked)
			{
				if (isChecked)
				{
					// Adds or removes the toggled item, then sends the whole list to the view
					// model; remove drops only the first equal entry.
					selectedRecipients.add(item);
				} else {
					selectedRecipients.remove(item);
				}

				selectedChatMemberListViewModel.updateAndSaveDifference(selectedRecipients);

			}

		};
		return startChatAdapter;
	}

	@Override
	protected void setSelectedItem(RIdentityPrimer item)
	{
		super.setSelectedItem(item);
	}

	@Override
	protected long getServerTotal()
	{
		return 0;
	}

	@Override
	public void onStartLoadMore(int offset)
	{

	}

	@Override
	public void onStartPullToRefresh()
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK and a non-null intent is handled; any other result is
		// ignored after the base handling.
		if (requestCode == 0
		    && resultCode == Activity.RESULT_OK
		    && data != null)
		{
			if (data.getSerializableExtra(NEW_CHATROOM) != null)
			{
				// A created chat room returned in the NEW_CHATROOM extra is posted on the event
				// bus as a PostChatRoomEvent.
				RChatRoomPrimer chatRoomPrimer = (RChatRoomPrimer) data.getSerializableExtra(NEW_CHATROOM);
				PostChatRoomEvent addChatRoomEvent = new PostChatRoomEvent(chatRoomPrimer);
				BusProvider.getInstance().post(addChatRoomEvent);
			}

		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void detachListener()
	{
		super.detachListener();
		// Clearing the listener makes the create button do nothing after detach.
		mListener = null;

	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_teacher_chat_member_title;
	}

	@Override
	protected void setListener(
	    BaseActivityRouter activityRouter)
	{
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle()
	{
		return Constants.getString(R.string.duo_chat_start_title);
	}

	/**
	 * This interface must be implemented by the activity router of this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener
	{
		void onStartGroupChatRoom(RChatRoomPrimer chatRoom, List<RIdentityPrimer> members);
	}

	@Override
	protected void createButton(Button actionButton)
	{
		actionButton.setText(R.string.action_create);
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// With no listener attached, a click does nothing.
				if (mListener != null)
				{
					RChatRoomPrimer newChatRoomPrimer = new RChatRoomPrimer();
					// The title is copied only when the field has text; otherwise the new chat
					// room's title is left unset.
					if (titleTextView.getText() != null)
					{
						newChatRoomPrimer.setTitle(titleTextView.getText().toString());
					}

					// The listener receives the fragment's own selectedRecipients list, not a
					// copy.
					mListener.onStartGroupChatRoom(newChatRoomPrimer, selectedRecipients);
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// Clears the list returned by getInitialSelectedMembers before the base back handling
		// runs.
		selectedChatMemberListViewModel.getInitialSelectedMembers().clear();
		return super.onBackPressed();
	}

}
