/*
 * Compares two snapshots of the parent's start-chat rows for DiffUtil. Rows match on view type,
 * header flag and an equal wrapped item. A matched row stays as it is only when its position,
 * wrapped object and selection are all unchanged. Both lists are kept by reference and read during
 * the diff.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.recycler.ItemModel;

/**
 * DiffUtil callback for the parent's start-chat list of children, groups and organisations, each
 * section with its header.
 */
public class StartChatParentUtil extends DiffUtil.Callback {

    List<ItemModel> oldList;
    List<ItemModel> newList;

    public StartChatParentUtil(List<ItemModel> oldList, List<ItemModel> newList) {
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

    /**
     * Wrapped items are compared with equals here, while areContentsTheSame uses ==, so an equal
     * but newly fetched object counts as the same row with changed content.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ItemModel oldItem = oldList.get(oldItemPosition);
        ItemModel newItem = newList.get(newItemPosition);

        // A header wraps the first item of its section, so the row type tells it from that item.
        return oldItem.getViewHolderType() == newItem.getViewHolderType()
                && oldItem.isHeader() == newItem.isHeader()
                && oldItem.getWrappedItem().equals(newItem.getWrappedItem());
    }

    /**
     * Example: an item moving from position 3 to 4 matches in areItemsTheSame but fails the
     * position test here, so DiffUtil reports both a move and a change.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Items that came again from the server may have changed, so only the same object with the
        // same selection keeps its row as it is; a row that moved is bound again, as its tag holds its position.
        return oldItemPosition == newItemPosition
                && oldList.get(oldItemPosition).getWrappedItem() == newList.get(newItemPosition).getWrappedItem()
                && oldList.get(oldItemPosition).isSelected() == newList.get(newItemPosition).isSelected();
    }
}
