/*
 * Lists child guardians in pages and reports single or multiple selections to the host router.
 * getItems seeds the list from ChildGuardianRepo and requests the first page over the event bus.
 * onStartLoadMore requests further pages, pull-to-refresh asks for a reload, and every response
 * goes to the base class through onItemsLoaded. The adapter's selection callbacks deduplicate the
 * picks, enable the ready button once more than one is picked, and forward the list to
 * OnFragmentInteractionListener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.ChildGuardianAdapter;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChildGuardianEvent;
import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

public class ChildGuardianOverviewFragment extends AbstractOverviewFragment<RChildGuardianPrimer, RChildGuardianPrimer>
{
	private static String ADDING_MEMBER = "ADDING_MEMBER";

	private OnFragmentInteractionListener mListener;

	private ChildGuardianAdapter<RChildGuardianPrimer> childAdapter;

	/**
	 * True in add-member mode. The adapter reads it through isAdding, and it selects the
	 * add-participant title; it is restored from arguments, then from saved state.
	 */
	private boolean addingMember = false;


	//region Static newInstance
	public static ChildGuardianOverviewFragment newInstance(BaseActivityRouter activityRouter)
	{
		ChildGuardianOverviewFragment fragment = new ChildGuardianOverviewFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	public static ChildGuardianOverviewFragment newInstance(BaseActivityRouter activityRouter, Boolean addingMember, Boolean multipleSelect)
	{
		ChildGuardianOverviewFragment fragment = new ChildGuardianOverviewFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean(ADDING_MEMBER, addingMember);
		arguments.putBoolean("MULTIPLE_SELECT", multipleSelect);
		fragment.setActivityRouter(activityRouter, arguments);
		return fragment;
	}

	public static ChildGuardianOverviewFragment newInstance(BaseActivityRouter activityRouter, Long id)
	{
		ChildGuardianOverviewFragment fragment = new ChildGuardianOverviewFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ITEM_ID", id);
		fragment.setActivityRouter(activityRouter, arguments);
		return fragment;
	}
	//endregion

	//region LifeCycle

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(getArguments() != null && getArguments().containsKey(ADDING_MEMBER))
		{
			addingMember = getArguments().getBoolean(ADDING_MEMBER);
		}
		// Saved state is read after the arguments, so a restored value wins over the original
		// argument.
		if(savedInstanceState != null && savedInstanceState.containsKey(ADDING_MEMBER))
		{
			addingMember = savedInstanceState.getBoolean(ADDING_MEMBER);
		}
	}

	@Override
	protected void onCreateParroView(View view, Bundle savedInstanceState)
	{
		super.onCreateParroView(view, savedInstanceState);
		// The action button starts enabled only when more than one item is already selected.
		if(super.selectedItems != null && super.selectedItems.size() > 1)
		{
			setActionButtonEnabled(true);
		}
		else
		{
			setActionButtonEnabled(false);
		}
	}

	//endregion

	@Override
	protected RecyclerView.Adapter createNewAdapter()
	{
		// The adapter receives currentItems, the multi-select flag and the base selectedItems. Its
		// callbacks forward picks to the listener and keep the action button in step.
		childAdapter = new ChildGuardianAdapter<RChildGuardianPrimer>(getContext(), currentItems, isMultipleSelect, selectedItems)
		{
			@Override
			public void onChildSelected(RChildGuardianPrimer childGuardian)
			{
				if(mListener != null)
				{
					mListener.onChildGuardianSelected(childGuardian);
				}
			}

			@Override
			protected boolean isAdding()
			{
				return addingMember;
			}

			@Override
			protected void onGuardianSelectionChanged(List<RChildGuardianPrimer> selectedChildGuardians, RChildGuardianPrimer changedChildGuardian)
			{
				List<RChildGuardianPrimer> deduplicatedList = deduplicateList(selectedChildGuardians);
				// Counts distinct guardians only: two picks of the same id count as one and leave
				// the button disabled.
				if(deduplicatedList.size() > 1)
				{
					setActionButtonEnabled(true);
				}
				else
				{
					setActionButtonEnabled(false);
				}

				if(mListener != null)
				{
					mListener.onMultipleChildGuardiansSelected(deduplicatedList);
				}
			}
		};
		return childAdapter;
	}

	/**
	 * A later entry with the same self().getId() replaces an earlier one, so [A id 1, A' id 1, B
	 * id 2] yields A' and B. Order follows HashMap iteration.
	 */
	private List<RChildGuardianPrimer> deduplicateList(List<RChildGuardianPrimer> previousList)
	{
		HashMap<Long, RChildGuardianPrimer> map = new HashMap<>();
		for(RChildGuardianPrimer primer : previousList)
		{
			map.put(primer.self().getId(), primer);
		}

		return new ArrayList<>(map.values());
	}

	@Override
	protected void setSelectedItem(RChildGuardianPrimer item)
	{
		super.setSelectedItem(item);
		// In two-pane mode the adapter is told too, so the chosen row is marked next to the detail
		// pane.
		if(isTwoPane())
		{
			childAdapter.setSelectedItem(item);
		}
	}

	@Override
	protected ArrayList<RChildGuardianPrimer> getListFromRepo()
	{
		// A fresh list is built each time; a null or empty repo list leaves it empty, never null.
		currentItems = new ArrayList<>();

		List<RChildGuardianPrimer> pupils = ChildGuardianRepo.getInstance().getCurrentItems();
		if(pupils != null && !pupils.isEmpty())
		{
			currentItems.addAll(pupils);
		}
		return currentItems;
	}

	@Override
	protected void getItems()
	{
		super.getItems();
		// The first request asks for RequestRange(0, 100) on the current list; later pages use
		// onStartLoadMore.
		BusProvider.getInstance().post(new LoadChildGuardianEvent(currentItems, new RequestRange(0, 100), true));
	}

	@Override
	public void onStartPullToRefresh()
	{
		// Refresh reposts a load for the current list without an explicit range.
		BusProvider.getInstance().post(new LoadChildGuardianEvent(this.currentItems, true));
	}

	@Override
	public void onStartLoadMore(int range)
	{
		super.onStartLoadMore(range);
		// Each later page is requested with RequestRange(range, 10), starting from the range the
		// caller passes.
		BusProvider.getInstance().post(new LoadMoreChildGuardianEvent(currentItems, new RequestRange(range, 10)));
	}

	@Subscribe
	public void onChildGuardiansLoaded(LoadChildGuardianResponseEvent event)
	{
		// Initial, refresh and load-more responses all go to the shared base handling in
		// onItemsLoaded.
		this.onItemsLoaded(event);
	}

	@Override
	protected long getServerTotal()
	{
		// The total comes from the repo, so it reflects whatever the latest load stored there.
		return ChildGuardianRepo.getInstance().getServerTotal();
	}

	@Override
	protected void detachListener()
	{
		super.detachListener();
		mListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Read back in onCreate, where it overrides the argument value.
		outState.putBoolean(ADDING_MEMBER, addingMember);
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
		// The router must implement this fragment's OnFragmentInteractionListener, or the cast
		// throws ClassCastException.
		this.mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle()
	{
		// Multi-select and adding modes both show the add-participant title.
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
		// The ready button appears only when multiple selection is on.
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
				if(mListener != null)
				{
					// The null check makes a click after detachListener do nothing.
					mListener.onChildGuardianActionButtonClicked();
				}
			}
		});
	}

	public interface OnFragmentInteractionListener
	{
		void onChildGuardianSelected(RChildGuardianPrimer childGuardianPrimer);

		void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> childGuardianPrimer);

		void onChildGuardianActionButtonClicked();
	}
}
