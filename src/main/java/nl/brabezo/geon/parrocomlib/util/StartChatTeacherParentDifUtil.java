/*
 * Acts as the DiffUtil callback for the teacher-and-parent chat member list. Items are matched by
 * the guardian id in the other object or else the teacher id in the content object, plus equal
 * header and checked flags. Contents are compared with equals alone, without a position check.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.adapter.AbstractMultiTypeHeaderAdapter;
import nl.brabezo.geon.parrocomlib.adapter.StartChatTeacherParentAdapter;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class StartChatTeacherParentDifUtil extends DiffUtil.Callback {

    List<StartChatTeacherParentAdapter.ChatMemberListItem> oldList;
    List<StartChatTeacherParentAdapter.ChatMemberListItem> newList;

    public StartChatTeacherParentDifUtil(List<AbstractMultiTypeHeaderAdapter<RTeacherPrimer, RGuardianPrimer, StartChatTeacherParentAdapter.ViewHolder, StartChatTeacherParentAdapter.GroupViewHolder, StartChatTeacherParentAdapter.GroupHeaderViewHolder>.ListItem> oldList, List<AbstractMultiTypeHeaderAdapter<RTeacherPrimer, RGuardianPrimer, StartChatTeacherParentAdapter.ViewHolder, StartChatTeacherParentAdapter.GroupViewHolder, StartChatTeacherParentAdapter.GroupHeaderViewHolder>.ListItem> newList) {
        // The raw casts are unchecked, so every element must really be a ChatMemberListItem or a
        // ClassCastException is thrown when the element is read.
        this.oldList = (List) oldList;
        this.newList = (List) newList;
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
        // Guardians are kept in the other object, teachers in the content object
        long oldId = oldList.get(oldItemPosition).getOtherObject() != null ? oldList.get(oldItemPosition).getOtherObject().self().getId() : oldList.get(oldItemPosition).getContentObject().self().getId();
        long newId = newList.get(newItemPosition).getOtherObject() != null ? newList.get(newItemPosition).getOtherObject().self().getId() : newList.get(newItemPosition).getContentObject().self().getId();

        return
                oldId
                        ==
                        newId
                        &&
                        (oldList.get(oldItemPosition) != null && newList.get(newItemPosition) != null)
                        &&
                        (oldList.get(oldItemPosition).isHeader() == newList.get(newItemPosition).isHeader())
                        &&
                        (oldList.get(oldItemPosition).isChecked() == newList.get(newItemPosition).isChecked());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // An equal item that moved position is treated as unchanged, unlike in the other
        // start-chat callbacks.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
