/*
 * Holds the item list and an optional shared selection list. Subclasses supply the row layout, the
 * container and checkbox ids, the view holder and the item binding. Every row container shares one
 * click listener, which reads the row position from the tag set at bind time and hands it to
 * onItemClicked. onItemClicked either reports a single pick or toggles the item in the selection
 * and redraws that row. After the subclass binds a row, checkSelected draws the row's flip
 * checkbox from the selection, using the item's colours.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;

/**
 * Adapter for a plain list of items whose rows can be selected. In single select mode a tap on a
 * row reports onItemSelected; in multiple select mode a tap toggles the item in the selected items
 * and reports onSelectionChanged.
 */
public abstract class AbstractAdapter<ITEMTYPE, VIEWHOLDERTYPE extends SelectableViewHolder> extends RecyclerView.Adapter<VIEWHOLDERTYPE> {

    protected Context context;
    protected List<ITEMTYPE> items;

    /**
     * Fixed at construction, and it chooses which of the two abstract callbacks a tap reaches.
     */
    private boolean multiSelect;
    /**
     * Kept, not copied, so the caller sees the selection change. May be null until something is
     * selected.
     */
    private List<ITEMTYPE> selectedItems;
    private View.OnClickListener itemClickListener;

    public AbstractAdapter(Context context, List<ITEMTYPE> items) {
        this(context, false, items);
    }

    public AbstractAdapter(Context context, boolean multiSelect, List<ITEMTYPE> items) {
        this(context, multiSelect, items, null);
    }

    public AbstractAdapter(Context context, boolean multiSelect, List<ITEMTYPE> items, List<ITEMTYPE> selectedItems) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.items = items;
        this.selectedItems = selectedItems;

        // The row position is read from the tag that onBindViewHolder puts on the row.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the adapter position written by the last onBindViewHolder for this
                // row.
                onItemClicked((int) v.getTag());
            }
        };
    }

    protected abstract int getItemViewId();

    protected abstract int getContainerViewId();

    protected abstract VIEWHOLDERTYPE finishViewHolder(View view, int viewType);

    protected abstract void onBindParroViewHolder(VIEWHOLDERTYPE holder, ITEMTYPE item, int position);

    protected abstract void onItemSelected(ITEMTYPE item);

    protected abstract void onSelectionChanged(List<ITEMTYPE> selectedItems, ITEMTYPE item, boolean selected);

    @Override
    public VIEWHOLDERTYPE onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemViewId(), parent, false);
        final View containerView = view.findViewById(getContainerViewId());
        // Set before finishViewHolder, so a subclass can put its own listener on the row.
        containerView.setOnClickListener(itemClickListener);

        // A tap on the checkbox itself counts as a tap on its row.
        View checkBox = containerView.findViewById(getCheckBoxId());
        if (checkBox != null) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the checkbox of a disabled row is not passed on to the row.
                    if (containerView.isEnabled()) {
                        containerView.performClick();
                    }
                    // The checkbox has toggled itself; it is redrawn from the selection.
                    if (containerView.getTag() instanceof Integer) {
                        notifyItemChanged((Integer) containerView.getTag());
                    }
                }
            });
        }

        // The holder is built on the container view, so holder.itemView is the container. The tag
        // set in onBindViewHolder therefore lands on the view whose click listener reads it.
        return finishViewHolder(containerView, viewType);
    }

    @Override
    public void onBindViewHolder(VIEWHOLDERTYPE holder, int position) {
        ITEMTYPE item = items.get(position);
        // Written on every bind, because the holder is reused for other positions.
        holder.itemView.setTag(position);
        onBindParroViewHolder(holder, item, position);
        // Runs after the subclass binding, so the checkbox state taken from the selection is the
        // one shown.
        checkSelected(item, holder, selectedItems);
    }

    /**
     * Shows on the row whether its item is selected.
     */
    protected void checkSelected(ITEMTYPE item, VIEWHOLDERTYPE holder, List<ITEMTYPE> selectedItems) {
        // Rows whose holder has no flip checkbox show no selection.
        if (holder.flipCheckbox != null) {
            holder.flipCheckbox.setChecked(isSelected(item), getSelectedColor(item), getUnselectedColor(item));
        }
    }

    private void onItemClicked(int position) {
        // Ignores an out-of-range tag, e.g. position 5 in a list that now has 3 items.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ITEMTYPE item = items.get(position);
        if (!isSelectable(item)) {
            return;
        }

        if (multiSelect) {
            // The new state is the opposite of the current one, so tapping a selected item
            // unselects it.
            boolean selected = !isSelected(item);
            if (selectedItems == null) {
                // Created on the first multi-select tap when none was given. A caller that passed
                // null only receives this list through onSelectionChanged.
                selectedItems = new ArrayList<>();
            }
            if (selected) {
                // The contains check keeps duplicates out of a list that may have been filled by
                // the caller.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }
            else {
                // Removal uses equals, so an equal item object is removed even if it is a
                // different instance.
                selectedItems.remove(item);
            }
            notifyItemChanged(position);
            onSelectionChanged(selectedItems, item, selected);
        }
        else {
            // Single select mode leaves the selection list untouched.
            onItemSelected(item);
        }
    }

    protected boolean isSelectable(ITEMTYPE item) {
        return true;
    }

    /**
     * Membership is decided by equals, through contains.
     */
    protected boolean isSelected(ITEMTYPE item) {
        return selectedItems != null && selectedItems.contains(item);
    }

    public void setSelectedItems(List<ITEMTYPE> selectedItems) {
        this.selectedItems = selectedItems;
        // Every row is rebound, since any row's checked state may have changed.
        notifyDataSetChanged();
    }

    /**
     * Id of the row's checkbox, whose taps count as taps on the row.
     */
    protected int getCheckBoxId() {
        return R.id.checkBox;
    }

    /**
     * A per-item hook, which by default returns the same selected colour for every item.
     */
    protected int getSelectedColor(ITEMTYPE item) {
        return getSelectedColor();
    }

    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_primary);
    }

    protected int getUnselectedColor(ITEMTYPE item) {
        return ContextCompat.getColor(context, R.color.parro_grey);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
