/*
 * Shows the system news list by posting load requests on the Otto bus and rebuilding its rows when
 * the response event arrives. getListFromRepo copies the repo's current items into currentItems,
 * and createNewAdapter runs a new converter over that list and builds the adapter around it. The
 * first load, pull to refresh and load more each post an event that carries the same currentItems
 * list. onSystemNewsLoaded hands the response to the base class first and then runs the converter
 * over currentItems again, so the rows match the list.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreSystemNewsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadSystemNewsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadSystemNewsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetSystemNewsCounterEvent;
import nl.brabezo.geon.parrocomlib.model.recycler.SystemNewsConverter;
import nl.brabezo.geon.parrocomlib.repo.SystemNewsEventRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

/**
 * Lijst met systeemnieuws. Het eerste item is altijd het onboard-item; na het laden wordt de
 * teller van ongelezen nieuws van de actieve rol op 0 gezet.
 */
public class SystemNewsFragment extends AbstractOverviewFragment<RSystemNewsEvent, RSystemNewsEvent>
{
	private OnFragmentInteractionListener mListener;

	private SystemNewsConverter itemConverter;

	/**
	 * setListener casts the router it receives to OnFragmentInteractionListener, so a router that
	 * does not implement it fails there with a ClassCastException.
	 */
	public static SystemNewsFragment newInstance(BaseActivityRouter activityRouter)
	{
		SystemNewsFragment fragment = new SystemNewsFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	@Override
	protected ArrayList<RSystemNewsEvent> getListFromRepo()
	{
		// A new list is built on each call, so the repo's own list is never changed through
		// currentItems. A null from the repo gives an empty list rather than a null one.
		currentItems = new ArrayList<>();
		List<RSystemNewsEvent> fromRepo = SystemNewsEventRepo.getInstance().getCurrentItems();
		if (fromRepo != null)
		{
			currentItems.addAll(fromRepo);
		}
		return currentItems;
	}

	@Override
	protected RecyclerView.Adapter createNewAdapter()
	{
		// The converter is kept in a field because onSystemNewsLoaded runs it again on every
		// response. The convert call here only fills the rows from what currentItems holds at this
		// moment.
		itemConverter = new SystemNewsConverter();
		GenericMultiTypeAdapter genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);
		itemConverter.convert(currentItems);
		return genericAdapter;
	}

	@Override
	protected RecyclerView.ItemDecoration getItemDecoration()
	{
		// The news items are cards, so no dividers are drawn between them.
		return null;
	}

	@Override
	protected void getItems()
	{
		// The base class step runs before the request is posted. The event carries the fragment's
		// own currentItems list.
		super.getItems();
		BusProvider.getInstance().post(new LoadSystemNewsEvent(currentItems));
	}

	@Override
	public void onStartPullToRefresh()
	{
		// Pull to refresh posts the same event as the first load, without calling the base method.
		BusProvider.getInstance().post(new LoadSystemNewsEvent(currentItems));
	}

	@Override
	public void onStartLoadMore(int lastVisibleItem)
	{
		super.onStartLoadMore(lastVisibleItem);
		// The range is built from the last visible position and a fixed 20, so the last visible
		// item 40 gives RequestRange(40, 20).
		BusProvider.getInstance().post(new LoadMoreSystemNewsEvent(currentItems, new RequestRange(lastVisibleItem, 20L)));
	}

	@Subscribe
	public void onSystemNewsLoaded(LoadSystemNewsResponseEvent event)
	{
		// This order matters: the base class handles the response first, and only then is the
		// converter rebuilt from currentItems, so the rows show the result.
		onItemsLoaded(event);
		itemConverter.convert(currentItems);

		// The news has been shown, so the unread counter of the active role is cleared.
		if (event.getRetrofitError() == null)
		{
			// This is reached only when the response has no Retrofit error, so a failed load
			// leaves the counter as it was.
			BusProvider.getInstance().post(new ResetSystemNewsCounterEvent());
		}
	}

	@Override
	protected long getServerTotal()
	{
		// The total is read from the repo singleton, not from the response event.
		return SystemNewsEventRepo.getInstance().getServerTotal();
	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_system_news;
	}

	@Override
	protected String getFragmentTitle()
	{
		return getResources().getString(R.string.title_system_news);
	}

	@Override
	protected void setListener(BaseActivityRouter activityRouter)
	{
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected void detachListener()
	{
		mListener = null;
	}

	/**
	 * This interface must be implemented by the activity router of this fragment. The news screen
	 * only shows items, so it has no callbacks.
	 */
	public interface OnFragmentInteractionListener
	{
	}
}
