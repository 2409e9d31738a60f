/*
 * Extends the child and guardian list for a teacher. Each child's header counts that child's
 * picked guardians. The count is recomputed on every header bind, and every selection change
 * redraws the headers of the affected child. The constructor always starts with an empty
 * selection. It can open chosen children up front through selectedChildId, which collapse later
 * shrinks.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

/**
 * The children of a group with their guardians, for a teacher who picks the guardians to talk to.
 * Each child's row tells how many of its guardians are picked.
 */
public class ChildGuardianDuoTeacherAdapter extends ChildGuardianDuoAdapter<RChildGuardianPrimer> {

    /**
     * @param expandedChildIds the ids of the children whose guardians are shown from the start
     */
    public ChildGuardianDuoTeacherAdapter(Context context, List<RChildGuardianPrimer> childGuardians, boolean isSelectable, List<Long> expandedChildIds) {
        // A fresh empty list is passed, so the adapter's selection never starts with, or shares, a
        // caller's list.
        super(context, childGuardians, isSelectable, new ArrayList<RChildGuardianPrimer>());
        if (expandedChildIds != null) {
            // With null, the parent's own selectedChildId stays. Otherwise the caller's list
            // object itself is used, so collapse removes ids from that same list.
            selectedChildId = expandedChildIds;
        }
    }

    /**
     * How many guardians of the item's child are picked.
     */
    protected int getNumberOfSelectedGuardians(RChildGuardianPrimer item) {
        // One pass over all items per call. Example: a child with three guardians, two of them
        // picked, gives 2.
        int count = 0;
        if (items != null) {
            for (RChildGuardianPrimer childGuardian : items) {
                if (childGuardian.getChildId().equals(item.getChildId()) && isSelected(childGuardian)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onBindHeaderViewHolder(HeaderViewHolder headerHolder, ListItem item, int position) {
        super.onBindHeaderViewHolder(headerHolder, item, position);

        int count = getNumberOfSelectedGuardians(item.getListItem());
        // With zero picks this method adds nothing and leaves the sub text as the parent's binding
        // set it.
        if (count > 0) {
            // The cast relies on the parent creating its header holders as MyHeaderViewHolder.
            MyHeaderViewHolder holder = (MyHeaderViewHolder) headerHolder;
            holder.subTextView.setText(Constants.getQuantityString(R.plurals.selected_guardians_count, count, count));
            holder.subTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The child's row is redrawn too, so its count follows the choice.
     */
    @Override
    protected void onSelectionChanged(List<RChildGuardianPrimer> selected, RChildGuardianPrimer item, boolean fromHeader) {
        super.onSelectionChanged(selected, item, fromHeader);

        // Every header row of the changed item's child is redrawn, so its count is recomputed in
        // onBindHeaderViewHolder.
        for (int i = 0; i < getItemCount(); i++) {
            ListItem listItem = listItems.get(i);
            if (listItem.isHeader() && listItem.getListItem().getChildId().equals(item.getChildId())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Folds the guardians of the identity's child away.
     */
    public void collapse(RChildGuardianPrimer identity) {
        selectedChildId.remove(identity.getChildId());
        // The rows are rebuilt from the same items after the id is removed.
        updateItems(items);
    }
}
