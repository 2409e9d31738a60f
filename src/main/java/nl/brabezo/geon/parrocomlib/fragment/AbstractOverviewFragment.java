/*
 * Base list screen: a RecyclerView with pull-to-refresh, an infinite-scroll footer and an optional
 * selection. onCreate reads the arguments, then either builds a fresh list and adapter through
 * createCurrentItems or restores flags and selections from the saved bundle. onCreateParroView
 * wires the views and starts the first load unless the view is being rebuilt after a pause with
 * saved state. Subclasses supply createNewAdapter and getServerTotal and start their requests from
 * onStartRestCall or onStartPullToRefresh. Results come back through onItemsLoaded or onFailure,
 * which stop the indicators, copy items into currentItems and apply any pending selected id.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.AbstractHeaderAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfiniteScrollListener;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.RestCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

@SuppressWarnings({ "unchecked", "unused" })
public abstract class AbstractOverviewFragment<CONTEXTITEMTYPE extends Linkable, LISTITEMTYPE extends Linkable>
	extends ParroBaseFragment
	implements RestCallback<LISTITEMTYPE>
{
	// These keys serve both the arguments and the saved state. MULTIPLE_SELECT holds the boolean
	// flag in the arguments but the selectedItems list in the saved bundle.
	protected static final String SELECTED_ITEM = "ITEM";
	protected static final String SELECTED_ITEM_ID = "ITEM_ID";
	protected static final String SELECTED_CONTEXT = "CONTEXT";
	protected static final String RESTORED = "RESTORED";
	protected static final String ITEMSLOADED = "ITEMSLOADED";
	protected static final String MULTIPLE_SELECT = "MULTIPLE_SELECT";

	// Set in onPause, then read and cleared in onCreateParroView, so a view rebuilt after a pause
	// with saved state skips the initial load.
	protected boolean isRestored = false;
	// Becomes true after a successful load, is carried across saved state and is reset to false
	// each time the view is built.
	protected boolean itemsLoaded = false;
	protected boolean isMultipleSelect = false;

	protected CONTEXTITEMTYPE selectedContext;
	protected LISTITEMTYPE selectedItem;
	protected ArrayList<LISTITEMTYPE> selectedItems;
	// Pending id from the arguments, taken only on a fresh start; it is applied and cleared after
	// the first successful load.
	protected Long selectedItemId;
	protected ArrayList<LISTITEMTYPE> currentItems;

	protected TextView loadMoreView;
	protected CoordinatorLayout coordinatorLayout;
	protected ParroRecyclerView recyclerView;
	protected InfiniteScrollListener infiniteScrollListener;
	protected PullToRefreshView pullRefreshView;
	protected RecyclerView.Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The argument context is only a default; on restore it is overwritten from the saved
		// bundle below.
		if (getArguments() != null && getArguments().containsKey(SELECTED_CONTEXT)) {
			selectedContext = (CONTEXTITEMTYPE) getArguments().getSerializable(SELECTED_CONTEXT);
		}

		// Skipped on restore, so a recreated fragment does not repeat the initial preselection.
		if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(SELECTED_ITEM_ID)) {
			selectedItemId = getArguments().getLong(SELECTED_ITEM_ID);
		}

		if (getArguments() != null && getArguments().containsKey(MULTIPLE_SELECT)) {
			isMultipleSelect = getArguments().getBoolean(MULTIPLE_SELECT);
		}

		if (savedInstanceState == null)
		{
			createCurrentItems();
		}
		else
		{
			selectedContext = (CONTEXTITEMTYPE) savedInstanceState.getSerializable(SELECTED_CONTEXT);
			// Rebuilt from the repo hook, which returns an empty list unless a subclass overrides
			// it.
			currentItems = getListFromRepo();
			itemsLoaded = savedInstanceState.getBoolean(ITEMSLOADED, false);
			isRestored = savedInstanceState.getBoolean(RESTORED, false);
			selectedItem = (LISTITEMTYPE) savedInstanceState.getSerializable(SELECTED_ITEM);
			// Null when nothing was saved, because onSaveInstanceState stores the list only when
			// it is non-null.
			selectedItems = (ArrayList<LISTITEMTYPE>)savedInstanceState.getSerializable(MULTIPLE_SELECT);
			// The adapter must exist before onCreateParroView, which attaches it to the
			// RecyclerView.
			if (adapter == null)
			{
				adapter = createNewAdapter();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so the header adapter observes only while the
		// fragment is resumed.
		if (adapter != null && adapter instanceof AbstractHeaderAdapter)
			((AbstractHeaderAdapter) adapter).registerObserver();
	}

	@Override
	public void onPause()
	{
		isRestored = true;
		if (adapter instanceof AbstractHeaderAdapter)
			((AbstractHeaderAdapter) adapter).unregisterObserver();
		super.onPause();
	}

	@Override
	protected void onCreateParroView(View rootView, @Nullable Bundle savedInstanceState)
	{
		this.coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
		this.recyclerView = (ParroRecyclerView) rootView.findViewById(R.id.recycler);
		this.loadMoreView = (TextView) rootView.findViewById(R.id.loading_more);

		// A subclass can return null to have no divider.
		if (getItemDecoration() != null)
			recyclerView.addItemDecoration(getItemDecoration());

		LinearLayoutManager layoutManager = createLayoutManager();

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setReplacementView(rootView.findViewById(R.id.list_empty));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Reaching the end of the list calls onStartLoadMore with the page number, and the
		// listener asks the subclass for the server total.
		infiniteScrollListener = new InfiniteScrollListener()
		{
			@Override
			protected void onLoadMore(int page)
			{
				onStartLoadMore(page);
			}

			@Override
			protected long getServerTotal()
			{
				return AbstractOverviewFragment.this.getServerTotal();
			}
		};
		// Runs after the DefaultItemAnimator is set, because it configures whatever
		// getItemAnimator returns.
		setRecyclerAnimation();
		recyclerView.addOnScrollListener(infiniteScrollListener);

		pullRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pulltorefresh);
		pullRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				onStartPullToRefresh();
			}
		});
		pullRefreshView.setEnabled(isPullRefreshEnabled());
		// The load is skipped only when both hold: the fragment was paused (isRestored) and a
		// saved bundle exists. A first creation or a rebuild without a bundle still loads.
		if (!isRestored || savedInstanceState == null)
		{
			getItemsOnCreate();
		}
		// Both flags are cleared so that the next view creation loads unless onPause sets
		// isRestored again.
		isRestored = false;
		itemsLoaded = false;
	}

	protected void setRecyclerAnimation()
	{
		// Zero duration and no change animations stop notifyDataSetChanged in onItemsLoaded from
		// animating every row.
		recyclerView.getItemAnimator().setChangeDuration(0);
		RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator)
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
	}

	protected abstract long getServerTotal();

	// Hook for the first load; by default it only shows the refresh indicator through getItems.
	protected void getItemsOnCreate()
	{
		getItems();
	}

	protected LinearLayoutManager createLayoutManager()
	{
		// When the adapter is Headerable, the layout manager reports its getActualItems count
		// instead of the default item count.
		return new LinearLayoutManager(getContext())
		{
			@Override
			public int getItemCount()
			{
				return recyclerView.getAdapter() instanceof Headerable ?
					((Headerable) recyclerView.getAdapter()).getActualItems() :
					super.getItemCount();
			}
		};
	}

	protected boolean isPullRefreshEnabled()
	{
		return true;
	}

	// The list is created before the adapter so that createNewAdapter can use currentItems.
	// selectedItems exists only in multiple-select mode.
	protected void createCurrentItems()
	{
		this.currentItems = getListFromRepo();
		if (isMultipleSelect)
			selectedItems = new ArrayList<>();
		this.adapter = createNewAdapter();
	}

	protected abstract RecyclerView.Adapter createNewAdapter();

	protected ArrayList<LISTITEMTYPE> getListFromRepo()
	{
		return new ArrayList<LISTITEMTYPE>();
	}

	protected RecyclerView.ItemDecoration getItemDecoration()
	{
		return new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
	}

	protected void setSelectedItem(LISTITEMTYPE item)
	{
		this.selectedItem = item;
	}

	// Linear scan with no break, so if several items share the id the last match wins; with no
	// match the hook below runs.
	protected void setSelectedItem(Long selectedItemId)
	{
		LISTITEMTYPE itemFound = null;
		for (LISTITEMTYPE item : currentItems)
		{
			if (item.self().getId().equals(selectedItemId))
			{
				itemFound = item;
			}
		}

		if (itemFound != null)
			setSelectedItem(itemFound);
		else
			selectedItemIdNotInInitialList(selectedItemId);
	}

	protected void selectedItemIdNotInInitialList(Long selectedItemId)
	{
	}

	// Only turns the indicator on, posted so it runs on the view's message queue after the current
	// layout pass.
	protected void getItems()
	{
		pullRefreshView.post(new Runnable()
		{
			@Override
			public void run()
			{
				pullRefreshView.setRefreshing(true);
			}
		});
	}

	// The indicator and the load-more footer are cleared first, whether the load succeeded or
	// failed.
	public void onItemsLoaded(final AbstractLoadResponseEvent<LISTITEMTYPE> event)
	{
		pullRefreshView.post(new Runnable()
		{
			@Override
			public void run()
			{
				pullRefreshView.setRefreshing(false, 1);
			}
		});
		loadMoreView.setVisibility(View.GONE);

		if (event.getRetrofitError() != null)
		{
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
		else
		{
			itemsLoaded = true;

			// The list is refilled in place, so holders of the same reference see the new items.
			// The equality check also covers the case where the event returns this very list,
			// which clear would otherwise empty before addAll.
			if (!event.getItems().equals(currentItems))
			{
				currentItems.clear();
				currentItems.addAll(event.getItems());
			}

			adapter.notifyDataSetChanged();

			// The pending id is applied once, after the first successful load; on an error it
			// stays pending for the next result.
			if (selectedItemId != null)
			{
				setSelectedItem(selectedItemId);
				selectedItemId = null;
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The selected item is saved only in two-pane mode and only when one exists.
		outState.putBoolean(ITEMSLOADED, itemsLoaded);
		outState.putBoolean(RESTORED, isRestored);
		if (selectedContext != null)
			outState.putSerializable(SELECTED_CONTEXT, selectedContext);
		if (selectedItems != null)
			outState.putSerializable(MULTIPLE_SELECT, selectedItems);
		if (isTwoPane() && selectedItem != null)
			outState.putSerializable(SELECTED_ITEM, selectedItem);
		super.onSaveInstanceState(outState);
	}

	// Shows the footer, then delegates to onStartRestCall, which is empty here.
	public void onStartLoadMore(int page)
	{
		this.loadMoreView.setVisibility(View.VISIBLE);
		onStartRestCall();
	}

	public void onStartPullToRefresh()
	{
	}


	public void onStartRestCall()
	{
	}

	@Override
	public void onFailure(final RetrofitError error)
	{
		pullRefreshView.post(new Runnable()
		{
			@Override
			public void run()
			{
				pullRefreshView.setRefreshing(false);
			}
		});
		loadMoreView.setVisibility(View.GONE);
		ErrorSnackbar.create(coordinatorLayout, error);
	}

	// Clears the local list and refreshes the adapter before getItems shows the indicator. Null
	// checks let this run before onCreate has built them.
	@Override
	protected void resetLocalCache()
	{
		if (currentItems != null)
		{
			currentItems.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		getItems();
	}

	// Snackbars anchor to the coordinator once the view exists, otherwise to the parent's view.
	protected View getErrorView()
	{
		if (coordinatorLayout != null)
			return coordinatorLayout;
		return super.getErrorView();
	}

	@Override
	public void onDestroy()
	{
		// Null before onCreateParroView has run.
		if (recyclerView != null)
		{
			recyclerView.clearOnScrollListeners();
		}
		super.onDestroy();
	}

	@Override
	protected void setListener(BaseActivityRouter activityListener)
	{

	}

	@Override
	protected void detachListener()
	{
	}
}
