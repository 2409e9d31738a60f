/*
 * Compares two lists of phone calendar rows for DiffUtil. A calendar is matched by its header
 * flag, id and account name, with null ids or names matching only each other. Every matched row is
 * rebound.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;
import nl.brabezo.geon.parrocomlib.model.recycler.ItemModel;

/**
 * DiffUtil callback for the phone calendar list: calendars with their section headers.
 */
public class LocalCalendarUtil extends DiffUtil.Callback {

    /**
     * The lists are held as given, so they must not change while the diff runs.
     */
    List<ItemModel<LocalCalendarItemModel, ?>> oldList;
    List<ItemModel<LocalCalendarItemModel, ?>> newList;

    public LocalCalendarUtil(List<ItemModel<LocalCalendarItemModel, ?>> oldList, List<ItemModel<LocalCalendarItemModel, ?>> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ItemModel<LocalCalendarItemModel, ?> oldItem = oldList.get(oldItemPosition);
        ItemModel<LocalCalendarItemModel, ?> newItem = newList.get(newItemPosition);
        // The wrapped calendar is read for header rows too, so every row must wrap a non-null
        // model.
        LocalCalendarItemModel oldCalendar = oldItem.getWrappedItem();
        LocalCalendarItemModel newCalendar = newItem.getWrappedItem();

        // The list is built anew from the calendar provider each time, so calendars are matched by
        // id; the options without an id (new calendar, don't sync) by their account name.
        return oldItem.isHeader() == newItem.isHeader()
                && (oldCalendar.getCalendarId() == null ? newCalendar.getCalendarId() == null : oldCalendar.getCalendarId().equals(newCalendar.getCalendarId()))
                && (oldCalendar.getAccountName() == null ? newCalendar.getAccountName() == null : oldCalendar.getAccountName().equals(newCalendar.getAccountName()));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Every convert makes new rows with a fresh sync state, so matched rows are redrawn.
        return false;
    }
}
