/*
 * Lets RecyclerView's DiffUtil work out which rows of the child/guardian list survive between two
 * snapshots, so only changed rows are animated and bound again. DiffUtil first asks for both
 * sizes, then calls areItemsTheSame on candidate pairs and areContentsTheSame only on pairs it has
 * matched. Both lists are kept by reference and read while the diff runs.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.adapter.AbstractHeaderAdapter;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

/**
 * DiffUtil callback for the child/guardian list: a header row per child, followed by the rows of
 * its guardians while the child is selected.
 */
public class StartChatChildGuardianDifUtil extends DiffUtil.Callback {

    /**
     * Kept by reference, not copied, so changing either list during the diff changes what DiffUtil
     * sees.
     */
    List<? extends AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem> oldList;
    List<? extends AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem> newList;

    public StartChatChildGuardianDifUtil(List<? extends AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem> oldList, List<? extends AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem> newList) {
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
        AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem oldItem = oldList.get(oldItemPosition);
        AbstractHeaderAdapter<? extends RChildGuardianPrimer, ?, ?>.ListItem newItem = newList.get(newItemPosition);

        // A header and a guardian row never match, even when they wrap the same primer, so a row
        // never swaps its view type in place.
        if (oldItem.isHeader() != newItem.isHeader()) {
            return false;
        }
        // A header carries the first guardian of its child, which can change, so headers are
        // matched by child.
        if (oldItem.isHeader()) {
            return oldItem.getListItem().getChildId().equals(newItem.getListItem().getChildId());
        }
        // Guardian rows compare their wrapped primers with equals, so what counts as the same
        // guardian depends on how the primer class defines equality.
        return oldItem.getListItem().equals(newItem.getListItem());
    }

    /**
     * Rebinds a matched row when either ListItem equality or the selection flag differs.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A header whose child was (de)selected is redrawn.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition))
                && oldList.get(oldItemPosition).isSelected() == newList.get(newItemPosition).isSelected();
    }
}
