/*
 * Builds the rows of the device-calendar list and keeps them in step with sync state. convert
 * groups calendars under section headers and marks as selected any calendar that matches this
 * account's stored local calendar. It then pushes the change to the adapter through a DiffUtil
 * diff. Later setSyncing and setProgress calls touch only selected non-header rows and notify only
 * their positions. Two shared click listeners map a view's position tag to the wrapped calendar
 * and forward it as either a selection or a delete request.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMeta;
import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.util.LocalCalendarUtil;

public class LocalCalendarItemConverter implements ItemConverter, LocalCalendarItemClickable
{
	public interface OnCalendarClickedListener
	{
		void onCalendarClicked(LocalCalendarItemModel localCalendarItemModel);
		void onDeleteItemsClicked(LocalCalendarItemModel localCalendarItemModel);
	}

	private List<ItemModel<LocalCalendarItemModel, ?>>		items	= new ArrayList<>();
	private View.OnClickListener					clickListener;
	private OnCalendarClickedListener				calendarClickedListener;
	private RecyclerView.Adapter					adapter;
	/**
	 * This sync flag applies to the selected row, and convert copies it into the new models, so it
	 * survives a rebuild.
	 */
	private boolean									syncing;
	private View.OnClickListener					deleteItemsClickListener;


	public LocalCalendarItemConverter(final OnCalendarClickedListener localCalendarItemClickableListener)
	{
		calendarClickedListener = localCalendarItemClickableListener;

		this.clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				Object item = items.get(position).getWrappedItem();
				if(item instanceof LocalCalendarItemModel)
					onLocalCalendarClicked((LocalCalendarItemModel) item);
			}
		};

		this.deleteItemsClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				Object item = items.get(position).getWrappedItem();
				if(item instanceof LocalCalendarItemModel)
					calendarClickedListener.onDeleteItemsClicked((LocalCalendarItemModel) item);
			}
		};
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter)
	{
		this.adapter = adapter;
	}

	public void setCalendarClickedListener(OnCalendarClickedListener calendarClickedListener)
	{
		this.calendarClickedListener = calendarClickedListener;
	}

	@Override
	public void onLocalCalendarClicked(LocalCalendarItemModel localCalendarItem)
	{
		calendarClickedListener.onCalendarClicked(localCalendarItem);
	}

	@Override
	public void convert(List... localCalendars)
	{
		List<ItemModel<LocalCalendarItemModel, ?>> newItems = new ArrayList<>();

		Long authRoleId = Constants.getAuthRoleId();
		// The value stays 0 when no metadata exists for the current auth role, and the selection
		// test below treats 0 and null alike.
		Long localCalendarId = 0L;
		PCalendarMeta calendarMeta = AccountRepo.getInstance().getCalendarMeta(authRoleId);
		if(calendarMeta != null)
		{
			localCalendarId = calendarMeta.getLocalCalendarId();
		}

		// Headers are added per calendar, not per group. For example, ids [5, null, -1] give six
		// rows: existing-header, 5, new-header, null, nosync-header, -1. A first calendar with a
		// null id gets both the existing and the new header.
		for(LocalCalendarItemModel localCalendar : (List<LocalCalendarItemModel>) localCalendars[0])
		{
			// Add 'existing'-header above the first calendar.
			if(newItems.size() == 0)
			{
				LocalCalendarHeaderModel headerModel = new LocalCalendarHeaderModel(true, false, localCalendar);
				headerModel.setHeaderText(Constants.getString(R.string.calendar_header_existing));
				newItems.add(headerModel);
			}

			//Add 'new'-header
			if(localCalendar.getCalendarId() == null)
			{
				LocalCalendarHeaderModel headerModel = new LocalCalendarHeaderModel(true, false, localCalendar);
				headerModel.setHeaderText(Constants.getString(R.string.calendar_header_new));
				newItems.add(headerModel);
			}

			//Add 'nosync'-header
			else if(localCalendar.getCalendarId().longValue() == -1L)
			{
				LocalCalendarHeaderModel headerModel = new LocalCalendarHeaderModel(true, false, localCalendar);
				headerModel.setHeaderText(Constants.getString(R.string.calendar_header_nosync));
				newItems.add(headerModel);
			}

			// A calendar is selected when its id equals the stored id, or when nothing is stored
			// (null or 0) and its id is -1. For example, stored 0 with ids 7 and -1 selects only
			// -1, while stored 7 selects only 7.
			boolean isDeviceWithPARROCalendar = localCalendarId != null && localCalendar.getCalendarId() != null && localCalendar.getCalendarId().equals(localCalendarId);
			boolean isDeviceWithoutPARROCalendar = (localCalendarId == null || localCalendarId.equals(0L)) && localCalendar.getCalendarId() != null && localCalendar.getCalendarId().equals(-1L);
			final boolean isPARROCalendarOfThisDevice = isDeviceWithPARROCalendar || isDeviceWithoutPARROCalendar;

			LocalCalendarModel calendarModel = new LocalCalendarModel(false, isPARROCalendarOfThisDevice, localCalendar);
			// Progress restarts at -1 on every rebuild, while syncing carries over, and only to
			// selected rows.
			calendarModel.setProgress(-1);
			if(isPARROCalendarOfThisDevice)
				calendarModel.setSyncing(syncing);
			else
				calendarModel.setSyncing(false);

			newItems.add(calendarModel);
		}

        // The diff compares the old and new lists. items is replaced before dispatch, so any
        // adapter reads triggered by the updates see the new rows. setAdapter must have been
        // called first.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new LocalCalendarUtil(items, newItems));
        items = newItems;
        diff.dispatchUpdatesTo(adapter);
	}



	private void update()
	{
		// Every selected non-header row gets the flag, but only the last such position is
		// notified; -1 means no such row was found.
		int positionChanged = -1;
		int position = 0;
		for(ItemModel<LocalCalendarItemModel, ?> currentItem : items)
		{
			if(currentItem.isSelected() && !currentItem.isHeader())
			{
				((LocalCalendarModel) currentItem).setSyncing(syncing);
				positionChanged = position;
			}
			position ++;
		}

		if(positionChanged > -1)
			adapter.notifyItemChanged(positionChanged);
	}

	private void updateProgress(Integer progress)
	{
		boolean progressUpdate = false;
		int position = 0;
		int positionChanged = -1;

		for(ItemModel currentItem : items)
		{
			if(currentItem.isSelected() && !currentItem.isHeader())
			{
				// Only the first selected non-header row is updated, and the adapter is told only
				// when setProgress returns true.
				progressUpdate = ((LocalCalendarModel) currentItem).setProgress(progress);
				positionChanged = position;
				break;
			}
			position ++;
		}
		if(positionChanged > -1 && progressUpdate)
			adapter.notifyItemChanged(positionChanged);
	}

	@Override
	public View.OnClickListener getOnCLickListener()
	{
		return clickListener;
	}

	public View.OnClickListener getDeleteItemsClickListener()
	{
		return deleteItemsClickListener;
	}

	@Override
	public ItemModel getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public int getSize()
	{
		return items.size();
	}

	public void setSyncing(boolean syncing)
	{
		// When the value is unchanged, the row walk and the notification are skipped.
		if(this.syncing != syncing)
		{
			this.syncing = syncing;
			update();
		}
	}

	/**
	 * Stores the flag for the next convert without touching the current rows or notifying the
	 * adapter.
	 */
	public void setSyncingWithoutUpdate(boolean syncing)
	{
		this.syncing = syncing;
	}

	public void setProgress(Integer progress)
	{
		updateProgress(progress);
	}

	@Override
	public int getActualItemsSize()
	{
		return items.size();
	}
}
