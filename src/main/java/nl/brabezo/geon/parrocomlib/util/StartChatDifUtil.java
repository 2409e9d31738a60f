/*
 * Acts as the DiffUtil callback for start-chat list items, where each item holds a group in its
 * other object, an identity in its content object, or neither. Items match when the ids of
 * whichever object they hold are equal and their header flags agree, and empty items match only
 * other empty items. Contents count as unchanged only when the items are equal and have not moved.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.adapter.AbstractMultiTypeHeaderAdapter;
import nl.brabezo.geon.parrocomlib.adapter.StartChatAdapter;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class StartChatDifUtil extends DiffUtil.Callback {

    /**
     * Both lists are held by reference, so the sizes and items DiffUtil sees are whatever the
     * lists contain when it runs.
     */
    List<AbstractMultiTypeHeaderAdapter<RIdentityPrimer, RGroupPrimer, StartChatAdapter.ViewHolder, StartChatAdapter.GroupViewHolder, StartChatAdapter.GroupHeaderViewHolder>.ListItem> oldList;
    List<AbstractMultiTypeHeaderAdapter<RIdentityPrimer, RGroupPrimer, StartChatAdapter.ViewHolder, StartChatAdapter.GroupViewHolder, StartChatAdapter.GroupHeaderViewHolder>.ListItem> newList;

    public StartChatDifUtil(List<AbstractMultiTypeHeaderAdapter<RIdentityPrimer, RGroupPrimer, StartChatAdapter.ViewHolder, StartChatAdapter.GroupViewHolder, StartChatAdapter.GroupHeaderViewHolder>.ListItem> oldList, List<AbstractMultiTypeHeaderAdapter<RIdentityPrimer, RGroupPrimer, StartChatAdapter.ViewHolder, StartChatAdapter.GroupViewHolder, StartChatAdapter.GroupHeaderViewHolder>.ListItem> newList) {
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

        // Items without other object and without content object are only the same as each other,
        // without comparing ids.
        boolean oldEmpty = oldList.get(oldItemPosition).getOtherObject()==null && oldList.get(oldItemPosition).getContentObject() == null;
        boolean newEmpty = newList.get(newItemPosition).getOtherObject()==null && newList.get(newItemPosition).getContentObject() == null;
        // If only one side is empty the result is false; if both are, it is true whatever their
        // header flags are.
        if(oldEmpty || newEmpty){
            return oldEmpty == newEmpty;
        }

        // Groups are kept in the other object, identities in the content object
        long oldId = oldList.get(oldItemPosition).getOtherObject() != null ? oldList.get(oldItemPosition).getOtherObject().self().getId() : oldList.get(oldItemPosition).getContentObject().self().getId();
        long newId = newList.get(newItemPosition).getOtherObject() != null ? newList.get(newItemPosition).getOtherObject().self().getId() : newList.get(newItemPosition).getContentObject().self().getId();

        // Only the numeric id and the header flag are compared, so it does not matter which object
        // supplied the id.
        return
                oldId
                ==
                newId
                &&
                (oldList.get(oldItemPosition) != null && newList.get(newItemPosition) != null)
                &&
                (oldList.get(oldItemPosition).isHeader() == newList.get(newItemPosition).isHeader());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The position check means an equal item that moved, say from 2 to 3, still counts as
        // changed and is rebound.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition)) && oldItemPosition == newItemPosition;
    }
}
