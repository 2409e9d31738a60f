/*
 * Base row model for the recycler, wrapping one source item together with header and selected
 * flags. Each subclass supplies its layout id, a view-type number, view-holder creation and
 * binding. DefaultViewHolder is the common holder base, so every subclass holder fits the generic
 * bound.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemModel<ITEMTYPE, VIEWHOLDERTYPE extends ItemModel.DefaultViewHolder> implements
		ModelHolderConnectable<VIEWHOLDERTYPE>
{
	private boolean		header;
	private boolean		selected;
	private ITEMTYPE	wrappedItem;

	public ItemModel(boolean header, boolean selected, ITEMTYPE item)
	{
		this.header = header;
		this.selected = selected;
		this.wrappedItem = item;
	}

	public ITEMTYPE getWrappedItem()
	{
		return wrappedItem;
	}

	public boolean isHeader()
	{
		return header;
	}

	public void setHeader(boolean header)
	{
		this.header = header;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public abstract void bindViewHolder(VIEWHOLDERTYPE holder, int position);

	public abstract VIEWHOLDERTYPE createViewHolder(View view, ItemConverter converter);

	public abstract int getLayoutId();

	/**
	 * Distinct row kinds need distinct numbers, such as 1 for identity rows and 902 for calendar
	 * headers.
	 */
	public abstract int getViewHolderType();

	public static class DefaultViewHolder extends RecyclerView.ViewHolder
	{

		public DefaultViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
