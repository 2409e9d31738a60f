/*
 * Switches between the list and a replacement view based on the adapter's item count. An observer
 * on the current adapter re-counts after every change; by default an empty adapter shows the
 * replacement and hides the list. Subclasses change the rule through isConditionTrue and the
 * visibility actions through conditionTrue and conditionFalse. The observer does nothing until
 * setReplacementView supplies a view.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParroRecyclerView extends RecyclerView
{
	protected View replacementView;

	/**
	 * Every range notification is routed into onChanged, so any change leads to one full re-count.
	 */
	private AdapterDataObserver emptyObserver = new AdapterDataObserver()
	{

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount)
		{
			super.onItemRangeInserted(positionStart, itemCount);
			this.onChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount)
		{

			this.onChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
		{
			super.onItemRangeMoved(fromPosition, toPosition, itemCount);
			this.onChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount)
		{
			super.onItemRangeRemoved(positionStart, itemCount);
			this.onChanged();
		}

		@Override
		public void onChanged()
		{
			Adapter<?> rvAdapter = getAdapter();
			if (rvAdapter != null && replacementView != null)
			{
				int actualItems = 0;
				// Adapters implementing Headerable are counted with getActualItems instead of
				// getItemCount.
				if (rvAdapter instanceof Headerable)
				{
					Headerable adapter = (Headerable) rvAdapter;
					actualItems = adapter.getActualItems();
				} else
				{
					actualItems = rvAdapter.getItemCount();
				}
				if (isConditionTrue(actualItems)) conditionTrue();
				else
					conditionFalse();
			}
		}
	};

	public ParroRecyclerView(Context context)
	{
		super(context);
	}

	public ParroRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ParroRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	protected void conditionTrue()
	{
		// The change is posted to the view's queue, so it runs after the current notification;
		// when several are queued they run in order and the last one wins.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				replacementView.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			}
		});

	}

	protected void conditionFalse()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				replacementView.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
			}
		});

	}


	@Override
	public void setAdapter(Adapter adapter)
	{
		Adapter<?> oldAdapter = getAdapter();
		// Unregisters the observer from the previous adapter so that adapter no longer drives this
		// view.
		if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		super.setAdapter(adapter);

		// The observer is moved from any earlier adapter to the new one.
		if (adapter != null) adapter.registerAdapterDataObserver(emptyObserver);
		// Evaluated at once so visibility matches the new adapter; with a null adapter or no
		// replacement view, nothing changes.
		emptyObserver.onChanged();
	}

	public void setReplacementView(View view)
	{
		this.replacementView = view;
	}

	/**
	 * Default rule: the replacement view is shown only when there are zero items.
	 */
	protected boolean isConditionTrue(int actualItems)
	{
		return actualItems == 0;
	}
}
