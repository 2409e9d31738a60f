/*
 * Changes the rule of ParroRecyclerView so that the list and its replacement view are both shown
 * when the adapter has items and both hidden when it has none.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ParroMaskedRecyclerView extends ParroRecyclerView
{
	public ParroMaskedRecyclerView(Context context)
	{
		super(context);
	}

	public ParroMaskedRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ParroMaskedRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void conditionTrue()
	{
		// This runs at once on the calling thread, while the base class posts its visibility
		// changes.
		replacementView.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	protected void conditionFalse()
	{
		replacementView.setVisibility(View.GONE);
		this.setVisibility(View.GONE);
	}

	@Override
	protected boolean isConditionTrue(int count)
	{
		return count > 0;
	}
}
