/*
 * Acts as the DiffUtil callback for the teacher start-chat list. getSeldId picks one id per item,
 * and items match when those ids are equal (two null ids included) and their header flags agree.
 * Contents count as unchanged only when the items are equal and still at the same position.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import nl.brabezo.geon.parrocomlib.adapter.TeacherStartChatAdapter;

public class StartChatTeacherDifUtil extends DiffUtil.Callback {

    List<TeacherStartChatAdapter.ListItem> oldList;
    List<TeacherStartChatAdapter.ListItem> newList;

    public StartChatTeacherDifUtil(List<TeacherStartChatAdapter.ListItem> oldList, List<TeacherStartChatAdapter.ListItem> newList) {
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
        TeacherStartChatAdapter.ListItem oldItem = oldList.get(oldItemPosition);
        TeacherStartChatAdapter.ListItem newItem = newList.get(newItemPosition);

        return
                Objects.equals(getSeldId(oldItem), getSeldId(newItem))
                &&
                (oldList.get(oldItemPosition) != null && newList.get(newItemPosition) != null)
                &&
                (oldList.get(oldItemPosition).isHeader() == newList.get(newItemPosition).isHeader());
    }

    /**
     * Looks first for a group, then for a guardian list, then for a teacher; an item with none of
     * these gives null.
     */
    protected Long getSeldId(TeacherStartChatAdapter.ListItem listItem)
    {
        Long result = null;
        if (listItem.getGroup() != null)
        {
            result = listItem.getGroup().self().getId();
        }
        else if (listItem.getGuardianPrimers() != null)
        {
            // An empty guardian list gives 0L, so any two items whose guardian lists are empty
            // share that id.
            result = listItem.getGuardianPrimers() == null || listItem.getGuardianPrimers().size() == 0 ? 0L : listItem.getGuardianPrimers().get(0).self().getId();
        }
        else if (listItem.getTeacher() != null)
        {
            result = listItem.getTeacher().self().getId();
        }
        return result;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Like the identity check, an equal item that moved position is still reported as changed.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition)) && oldItemPosition == newItemPosition;
    }
}
