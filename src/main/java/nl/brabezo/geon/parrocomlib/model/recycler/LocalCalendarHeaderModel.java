/*
 * Section header row for the calendar list, using view type 902. It wraps a calendar item so it
 * can sit in the same typed list as calendar rows, and it shows text supplied through
 * setHeaderText. Binding writes that text and stores the row position as a tag on the root view.
 * No click listener is attached here.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;

public class LocalCalendarHeaderModel extends ItemModel<LocalCalendarItemModel, LocalCalendarHeaderModel.CalendarViewHolder>
{
	private String	headerText;

	public LocalCalendarHeaderModel(boolean header, boolean selected, LocalCalendarItemModel item)
	{
		super(header, selected, item);
	}

	/**
	 * If this is never set, the header binds with no text.
	 */
	public void setHeaderText(String headerText)
	{
		this.headerText = headerText;
	}

	@Override
	public void bindViewHolder(CalendarViewHolder holder, int position)
	{
		holder.containerView.setTag(position);
		holder.header.setText(headerText);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.item_local_calendar_header;
	}

	@Override
	public CalendarViewHolder createViewHolder(View view, ItemConverter converter)
	{
		return new CalendarViewHolder(view);
	}

	@Override
	public int getViewHolderType()
	{
		return 902;
	}

	public static class CalendarViewHolder extends DefaultViewHolder
	{
		public TextView	header;
		public View		containerView;

		public CalendarViewHolder(View view)
		{
			super(view);

			this.containerView = view;
			this.header = (TextView) view.findViewById(R.id.header);
		}
	}

}
