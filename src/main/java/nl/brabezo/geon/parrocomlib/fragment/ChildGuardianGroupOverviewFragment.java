/*
 * Shows the user's normal groups in a list and lets the user open a group to load and pick its
 * child guardians. Picks are collected as colored chips in a text switcher above the list. Groups
 * arrive over the event bus: getItems and pull-to-refresh post LoadGroupEvent, and onGroupsLoaded
 * refills currentItems. Tapping a group posts GetChildGuardiansForGroupEvent, and
 * onGuardiansForGroupLoaded hands that group's guardians to the adapter. selectedRecipients is
 * shared by the adapter callbacks, the chip text and the saved state, so picks survive recreation,
 * and every pick goes to the host router through OnFragmentInteractionListener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.GroupChildGuardianAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public class ChildGuardianGroupOverviewFragment extends AbstractOverviewFragment<RGroupPrimer, RGroupPrimer>
{
	/**
	 * Bundle key used both in the fragment arguments and in the saved instance state, so the
	 * initial flag and its restored value share one name.
	 */
	private static String ADDING_MEMBER = "ADDING_MEMBER";

	/**
	 * Saved-state key for selectedRecipients, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static String RECIPIENT_LIST = "RECIPIENT_LIST";

	private OnFragmentInteractionListener mListener;

	private GroupChildGuardianAdapter<RGroupPrimer> groupChildGuardianAdapter;

	private RelativeLayout recipientContainer;

	private TextSwitcher recipientsTextView;

	/**
	 * Child guardians picked so far. It starts empty and is replaced by a deduplicated copy on
	 * every selection change. It is also passed to the adapter whenever a group's guardians load.
	 */
	private ArrayList<RChildGuardianPrimer> selectedRecipients = new ArrayList<>();

	/**
	 * True when the screen is used to add a member. The adapter reads it through isAdding, and it
	 * switches the title to the add-participant text.
	 */
	private boolean addingMember = false;

	private InfoPopupBar infoEndedBar;

	//region static newINstance
	public static ChildGuardianGroupOverviewFragment newInstance(BaseActivityRouter router)
	{
		// No arguments bundle is set, so addingMember keeps its default of false.
		ChildGuardianGroupOverviewFragment fragment = new ChildGuardianGroupOverviewFragment();
		fragment.setActivityRouter(router);
		return fragment;
	}

	public static ChildGuardianGroupOverviewFragment newInstance(BaseActivityRouter router, Boolean addingMember, Boolean multipleSelect)
	{
		ChildGuardianGroupOverviewFragment fragment = new ChildGuardianGroupOverviewFragment();
		Bundle arguments = new Bundle();
		// Both flags travel in the arguments bundle handed to setActivityRouter; ADDING_MEMBER is
		// read back in onCreate.
		arguments.putBoolean(ADDING_MEMBER, addingMember);
		arguments.putBoolean("MULTIPLE_SELECT", multipleSelect);
		fragment.setActivityRouter(router, arguments);
		return fragment;
	}

	public static ChildGuardianGroupOverviewFragment newInstance(BaseActivityRouter router, Long id)
	{
		ChildGuardianGroupOverviewFragment fragment = new ChildGuardianGroupOverviewFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ITEM_ID", id);
		fragment.setActivityRouter(router, arguments);
		return fragment;
	}
	//endregion

	//region LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arguments are read first and saved state second, so after recreation the saved value
		// overrides the one from the arguments.
		if(getArguments() != null && getArguments().containsKey(ADDING_MEMBER))
		{
			addingMember = getArguments().getBoolean(ADDING_MEMBER);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(ADDING_MEMBER))
		{
			addingMember = savedInstanceState.getBoolean(ADDING_MEMBER);
		}

		if(savedInstanceState != null && savedInstanceState.containsKey(RECIPIENT_LIST))
		{
			// The cast is unchecked; the value is the ArrayList that onSaveInstanceState stored
			// under RECIPIENT_LIST.
			selectedRecipients = (ArrayList<RChildGuardianPrimer>)savedInstanceState.getSerializable(RECIPIENT_LIST);
		}
	}

	@Override
	protected void onCreateParroView(View view, Bundle savedInstanceState)
	{
		super.onCreateParroView(view, savedInstanceState);

		recipientContainer = (RelativeLayout)view.findViewById(R.id.recipient_container);

		recipientsTextView = (TextSwitcher)view.findViewById(R.id.recipients);
		// A TextSwitcher needs a view factory before setText can be called; each view it makes is
		// a 16sp text view anchored top-center.
		recipientsTextView.setFactory(new ViewSwitcher.ViewFactory()
		{
			@Override
			public View makeView()
			{
				TextView textView = new TextView(getContext());
				textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				textView.setTextSize(16f);
				return textView;
			}
		});

		// These fades play when setText swaps the old chip text out and the new text in.
		Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

		recipientsTextView.setInAnimation(in);
		recipientsTextView.setOutAnimation(out);

		Fade fade = new Fade(Fade.IN);

		// Animates the next layout change inside recipientContainer with a fade-in.
		TransitionManager.beginDelayedTransition(recipientContainer, fade);

		// Rebuilds the chips from restored picks. Here each chip's color comes from the
		// recipient's own name, while onChildGuardiansChanged colors chips by group name.
		if(selectedRecipients != null)
		{
			SpannableStringBuilder builder = new SpannableStringBuilder();
			for(RChildGuardianPrimer recipient : selectedRecipients)
			{
				SpannableString recipientName = new SpannableString(recipient.getName());
				ChipSpanBubble spanBubble = new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(recipient.getName()));
				// The span covers the whole name, from 0 to its length, so it draws as one bubble;
				// the appended space separates one chip from the next.
				recipientName.setSpan(spanBubble, 0, recipient.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(recipientName);
				builder.append(" ");
			}
			recipientsTextView.setText(builder);
		}

		// The action button is enabled only when more than one item is selected: two selected
		// enables it, one or none leaves it disabled.
		if(super.selectedItems != null && super.selectedItems.size() > 1)
		{
			setActionButtonEnabled(true);
		}
		else
		{
			setActionButtonEnabled(false);
		}

		infoEndedBar = (InfoPopupBar) view.findViewById(R.id.info_ended_bar);
		RPricingPlan plan = Constants.getPricingPlan();
		// With an ended plan, the info bar is hidden. The empty view shows the ended title and
		// body, and a buy button opens a web page through an ACTION_VIEW intent.
		if(plan == RPricingPlan.ENDED)
		{
			infoEndedBar.setVisibility(View.GONE);

			((TextView)view.findViewById(R.id.empty_title)).setText(Constants.getString(R.string.pilot_ended_popup_title));
			TextView emptyBody = (TextView)view.findViewById(R.id.empty_body);
			emptyBody.setText(Constants.getString(R.string.pilot_ended_teacher)+"\n\n"+Constants.getString(R.string.pilot_ended_teacher_sub));

			view.findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
			View button_buy_parro = view.findViewById(R.id.buy_parro_button);
			button_buy_parro.setVisibility(View.VISIBLE);
			button_buy_parro.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://shop.example/forward/to=orderform"));
					getContext().startActivity(i);
				}
			});
		}
		else if(plan == RPricingPlan.FREE && Constants.isTeacher())
		{
			infoEndedBar.setVisibility(View.VISIBLE);
		}
		else
		{
			infoEndedBar.setVisibility(View.GONE);
		}
	}
	//endregion

	@Override
	protected boolean isPullRefreshEnabled()
	{
		// Matches getItems, which skips loading when the plan has ended, so the user cannot
		// trigger a refresh then either.
		return Constants.getPricingPlan() != RPricingPlan.ENDED;
	}

	@Override
	protected RecyclerView.Adapter createNewAdapter()
	{
		// The adapter gets currentItems and false. The anonymous subclass routes its callbacks to
		// the event bus, the fragment's flags and the listener.
		groupChildGuardianAdapter = new GroupChildGuardianAdapter<RGroupPrimer>(getContext(), currentItems, false)
		{
			@Override
			public void onGroupSelected(RGroupPrimer primer, int position)
			{
				// calls the base implementation only, not this class's override
				ChildGuardianGroupOverviewFragment.super.getItems();
				// The row position travels with the request so the response can tell the adapter
				// which group row to fill.
				BusProvider.getInstance().post(new GetChildGuardiansForGroupEvent(primer, position));
			}

			@Override
			protected boolean isMultipleSelectForInnerAdapter()
			{
				// Inner guardian lists follow the fragment's isMultipleSelect flag.
				return isMultipleSelect;
			}

			@Override
			protected boolean isAdding()
			{
				return addingMember;
			}

			@Override
			protected void onGuardianSelected(RChildGuardianPrimer primer)
			{
				if(mListener != null)
				{
					mListener.onChildGuardianSelected(primer);
				}
			}

			@Override
			protected void onChildGuardiansChanged(List<RChildGuardianPrimer> selectedChildGuardians, RGroupPrimer group, RChildGuardianPrimer changedChildGuardian)
			{
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// The deduplicated snapshot is stored before drawing, so the chips, the saved
				// state and the next guardian load all see the same list.
				selectedRecipients = deduplicateList(selectedChildGuardians, changedChildGuardian);
				for(RChildGuardianPrimer recipient : selectedRecipients)
				{
					SpannableString recipientName = new SpannableString(recipient.getName());
					String groupName = group.getName();
					// Every chip drawn in one update gets the color derived from the changed
					// group's name.
					ChipSpanBubble spanBubble = new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(groupName));
					recipientName.setSpan(spanBubble, 0, recipient.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(recipientName);
					builder.append(" ");
				}
				recipientsTextView.setText(builder);

				if(mListener != null)
				{
					// The host receives the whole deduplicated list after each change, not only
					// the changed guardian.
					mListener.onMultipleChildGuardiansSelected(selectedRecipients);
				}
			}
		};

		return groupChildGuardianAdapter;
	}

	/**
	 * Keys guardians by self().getId(), so a later entry with the same id replaces an earlier one.
	 * For example, [A id 1, B id 2, A' id 1] gives two entries, A' and B. The result follows
	 * HashMap iteration order, not input order.
	 */
	private ArrayList<RChildGuardianPrimer> deduplicateList(List<RChildGuardianPrimer> previousList, RChildGuardianPrimer changedChildGuardian)
	{
		HashMap<Long, RChildGuardianPrimer> map = new HashMap<>();
		for(RChildGuardianPrimer primer : previousList)
		{
			map.put(primer.self().getId(), primer);
		}

		return new ArrayList<>(map.values());
	}

	@Override
	protected void setSelectedItem(RGroupPrimer item)
	{
		super.setSelectedItem(item);
	}

	@Override
	protected void getItems()
	{
		// When the plan has ended, both the base loading and the group request are skipped, so the
		// ended notice stays in place of the list.
		if(Constants.getPricingPlan() != RPricingPlan.ENDED)
		{
			super.getItems();
			BusProvider.getInstance().post(new LoadGroupEvent());
		}
	}

	@Override
	public void onStartPullToRefresh()
	{
		// A refresh only reposts the group request; the base getItems is not called here.
		BusProvider.getInstance().post(new LoadGroupEvent());
	}

	@Override
	public void onStartLoadMore(int range)
	{
		// Paging is not used: all groups come in one response, and getServerTotal reports 0.
		return;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Groups are requested again on every resume.
		getItems();
	}

	@Subscribe
	public void onGroupsLoaded(final LoadGroupResponseEvent event)
	{
		// The refresh spinner is stopped through the view's message queue, on success and on error
		// alike.
		pullRefreshView.post(new Runnable()
		{
			@Override
			public void run()
			{
				pullRefreshView.setRefreshing(false);
			}
		});
		if(event.getRetrofitError() == null)
		{
			List<RGroupPrimer> itemWrappers = new ArrayList<RGroupPrimer>();
			// Only NORMAL groups are kept; groups of any other type are left out of the list.
			for(RGroupPrimer groupPrimer : event.getGroupWrapper().getItems())
			{
				if(groupPrimer.getType() == RGroupType.NORMAL)
				{
					itemWrappers.add(groupPrimer);
				}
			}
			// The list object passed to the adapter in createNewAdapter is cleared and refilled
			// rather than replaced, and then the adapter is notified.
			currentItems.clear();
			currentItems.addAll(itemWrappers);
			groupChildGuardianAdapter.notifyDataSetChanged();
		}
		else
		{
			// On failure, currentItems is left unchanged and the error is shown as a snackbar.
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	/**
	 * Create the correct layout manager for this fragment
	 *
	 * @return the layoutmanager for the recyclerview
	 */
	@Override
	protected LinearLayoutManager createLayoutManager()
	{
		return new LinearLayoutManagerWithSmoothScroller(getContext())
		{
			@Override
			public int getItemCount()
			{
				// When the adapter implements Headerable, the count comes from getActualItems;
				// otherwise the default count is used.
				return recyclerView.getAdapter() instanceof Headerable ? ((Headerable)recyclerView.getAdapter()).getActualItems() : super.getItemCount();
			}
		};
	}

	@Subscribe
	public void onGuardiansForGroupLoaded(final GetChildGuardiansForGroupResponseEvent event)
	{
		pullRefreshView.post(new Runnable()
		{
			@Override
			public void run()
			{
				pullRefreshView.setRefreshing(false);
			}
		});
		if(event.getRetrofitError() == null)
		{
			// The current picks are passed along so the adapter can mark earlier selections among
			// the newly loaded guardians; the list then scrolls to that group's row.
			groupChildGuardianAdapter.updateChildGuardianForGroup(event.getPosition(), event.getChildGuardianPrimers(), selectedRecipients);
			recyclerView.smoothScrollToPosition(event.getPosition());
		}
		else
		{
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	@Override
	protected long getServerTotal()
	{
		return 0L;
	}

	@Override
	protected void detachListener()
	{
		super.detachListener();
		// The listener is cleared after the base detaches, so the null checks in the adapter
		// callbacks and the button make later events no-ops.
		mListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(ADDING_MEMBER, addingMember);
		// Restored in onCreate together with addingMember.
		outState.putSerializable(RECIPIENT_LIST, selectedRecipients);
		super.onSaveInstanceState(outState);
	}

	/**
	 * @return layout id
	 */
	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_child_overview;
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter)
	{
		// The router must implement OnFragmentInteractionListener, or this cast throws
		// ClassCastException.
		this.mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle()
	{
		// Multi-select and adding modes share the add-participant title; otherwise the
		// start-conversation title is used.
		if(isMultipleSelect || addingMember)
		{
			return Constants.getString(R.string.add_participant);
		}
		else
		{
			return Constants.getString(R.string.start_conversation_title);
		}
	}

	@Override
	protected void setActionButtonVisibility(Button button)
	{
		// The ready button shows only in multi-select mode.
		if(isMultipleSelect)
		{
			button.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.GONE);
		}
	}

	@Override
	protected void createButton(Button button)
	{
		button.setText(R.string.button_ready);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks after detachListener are ignored because mListener is null by then.
				if(mListener != null)
				{
					mListener.onChildGuardianActionButtonClicked();
				}
			}
		});
	}

	/**
	 * Implemented by the host router. It gets a single pick, the full list after each multi-pick
	 * change, and the ready-button press.
	 */
	public interface OnFragmentInteractionListener
	{
		void onChildGuardianSelected(RChildGuardianPrimer recipient);

		void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> recipients);

		void onChildGuardianActionButtonClicked();
	}
}
