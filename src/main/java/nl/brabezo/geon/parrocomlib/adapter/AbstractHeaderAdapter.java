/*
 * Turns a subclass's items into one flat list of header and item rows, and binds those rows to
 * RecyclerView rows by view type. The constructor runs initSetup and then registerObserver, which
 * builds the first rows through transfromList. From then on the adapter listens to its own
 * notifications and rebuilds listItems from items each time, so rows and positions always come
 * from the latest transfromList. Every item row shares one click listener that finds the row's
 * current position and passes it to onItemClicked. That method toggles the item in selectedItems
 * or reports it, and isSelected sets the checkbox state in onBindViewHolder.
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
import nl.brabezo.geon.parrocomlib.component.Headerable;

/**
 * Adapter that shows a list of items with header rows in between. Subclasses turn the items into
 * list rows in transfromList; header rows carry the item they stand above. While the observer is
 * registered, every change notification rebuilds the rows from the items, so a subclass only
 * changes the items and notifies.
 * <p>
 * In single select mode a tap on a row reports onItemSelected and the row is only marked through
 * setSelectedItem. In multiple select mode a tap toggles the item in the selected items and reports
 * onSelectionChanged.
 */
public abstract class AbstractHeaderAdapter<ITEMTYPE, VIEWHOLDERTYPE extends SelectableViewHolder, HEADERVIEWHOLDERTYPE extends HeaderViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Headerable {

    /**
     * getItemViewType returns this for header rows, and onCreateViewHolder treats every other view
     * type as an item row, so extra types from getOtherViewType must differ from it.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    protected Context context;
    protected List<ITEMTYPE> items;
    /**
     * Starts empty and is swapped for a new list by registerObserver and by every observer
     * callback; all positions in this class index into it, so getItemCount counts header rows too.
     */
    protected List<ListItem> listItems = new ArrayList<>();
    /**
     * Adapter position of the row marked by setSelectedItem in single select mode, or NO_POSITION.
     */
    protected int selectedItem = RecyclerView.NO_POSITION;

    /**
     * Fixed at construction; it decides whether a tap toggles selectedItems or calls
     * onItemSelected, and whether isSelected reads selectedItems or selectedItem.
     */
    private boolean multiSelect;
    private List<ITEMTYPE> selectedItems;
    /**
     * Non-null exactly while this adapter rebuilds its rows on its own notifications;
     * registerObserver and unregisterObserver use it as their guard.
     */
    private RecyclerView.AdapterDataObserver listItemObserver;
    /**
     * One listener instance is shared by every item row that onCreateViewHolder creates.
     */
    private View.OnClickListener itemClickListener;

    public AbstractHeaderAdapter(Context context, List<ITEMTYPE> items) {
        this(context, false, items);
    }

    public AbstractHeaderAdapter(Context context, boolean multiSelect, List<ITEMTYPE> items) {
        this(context, multiSelect, items, null);
    }

    /**
     * The selected items list is kept, not copied, so the caller sees the selection change.
     */
    public AbstractHeaderAdapter(Context context, boolean multiSelect, List<ITEMTYPE> items, List<ITEMTYPE> selectedItems) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.items = items;
        // selectedItems is private and only assigned here, so onItemClicked and isSelected never
        // meet a null list.
        this.selectedItems = selectedItems != null ? selectedItems : new ArrayList<ITEMTYPE>();

        // The row's current adapter position is used: a row shifted by an insert above it keeps
        // the tag from its last bind. Outside a list the tag that onBindViewHolder puts on the row
        // is read.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(currentAdapterPosition(v));
            }
        };

        // Runs before the first transfromList, so subclasses can set up what it needs. Subclass
        // field initializers have not run yet at this point.
        initSetup();
        registerObserver();
    }

    /**
     * Hook for subclasses to set up fields that transfromList uses; called from the constructor.
     */
    protected void initSetup() {
    }

    /**
     * Rebuilds the rows and keeps them in step with the items from now on. Safe to call more than
     * once.
     */
    public void registerObserver() {
        if (listItemObserver == null) {
            // Built before the observer is registered, so the comparison sees the rows as they
            // were when observing stopped; on the call from the constructor hasObservers() is
            // false and nothing is notified.
            List<ListItem> rows = transform(items);
            // Rows that changed while no observer was registered are shown anew to a list that
            // already uses this adapter.
            boolean redraw = hasObservers() && !rows.equals(listItems);
            // Rows compare by header flag and item only, so a header whose text alone changed
            // counts as unchanged and does not cause the redraw below.
            listItems = rows;
            listItemObserver = new ListItemDataObserver();
            registerAdapterDataObserver(listItemObserver);
            if (redraw) {
                // This notification also reaches the observer registered just above, which
                // rebuilds the rows once more from the same items.
                notifyDataSetChanged();
            }
        }
    }

    public void unregisterObserver() {
        if (listItemObserver != null) {
            // After this, notifications no longer rebuild listItems, so rows and items can differ
            // until registerObserver runs again.
            unregisterAdapterDataObserver(listItemObserver);
            listItemObserver = null;
        }
    }

    @SuppressWarnings("unchecked")
    private List<ListItem> transform(List<ITEMTYPE> items) {
        // The cast only changes the static type; the list object that transfromList returned
        // becomes listItems itself.
        return (List<ListItem>) transfromList(items);
    }

    /**
     * Gets the whole item list, which may be null as getActualItems allows, and returns the
     * complete row list with headers in place; it runs on every notification while observing.
     */
    protected abstract List<? extends ListItem> transfromList(List<ITEMTYPE> items);

    protected abstract int getItemViewId();

    protected abstract int getHeaderItemViewId();

    protected abstract int getHeaderContainerViewId();

    protected abstract int getContainerViewId();

    /**
     * Receives the container view found inside the inflated item layout, which already has the
     * shared click listener.
     */
    protected abstract VIEWHOLDERTYPE finishViewHolder(View view, int viewType);

    protected abstract HEADERVIEWHOLDERTYPE finishHeaderViewHolder(View view, int viewType);

    protected abstract void onBindHeaderViewHolder(HEADERVIEWHOLDERTYPE holder, ListItem item, int position);

    protected abstract void onBindParroViewHolder(VIEWHOLDERTYPE holder, ITEMTYPE item, int position);

    protected abstract void onItemSelected(ITEMTYPE item);

    /**
     * Multiple select mode only: gets the shared selected list after it has been updated and the
     * row notified, together with the tapped item and its new state.
     */
    protected abstract void onSelectionChanged(List<ITEMTYPE> selectedItems, ITEMTYPE item, boolean selected);

    @Override
    public int getItemViewType(int position) {
        if (listItems.get(position).isHeader()) {
            return TYPE_HEADER;
        }
        return getOtherViewType(position);
    }

    /**
     * View type of a row that is not a header; subclasses return their own types for extra rows.
     */
    protected int getOtherViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * The adapter position of the list row that holds this view, which stays right when rows
     * moved without being rebound; outside a list, the position tag of the last bind.
     */
    public static int currentAdapterPosition(View view) {
        View child = view;
        // Walks up from the tapped view, for example a checkbox inside a row, until the parent is
        // the RecyclerView, so the position is that of the whole row; getChildAdapterPosition
        // gives NO_POSITION for a row being removed, which onItemClicked ignores.
        while (child.getParent() instanceof View) {
            if (child.getParent() instanceof RecyclerView) {
                return ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            child = (View) child.getParent();
        }
        // Reached when no RecyclerView is among the ancestors; the tag read is the one on the view
        // passed in, not on its outermost parent.
        return (int) view.getTag();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // Only the container view inside the inflated layout goes to the subclass, and header
            // rows get no click listener.
            View view = inflater.inflate(getHeaderItemViewId(), parent, false);
            View containerView = view.findViewById(getHeaderContainerViewId());
            return finishHeaderViewHolder(containerView, viewType);
        }

        View view = inflater.inflate(getItemViewId(), parent, false);
        View containerView = view.findViewById(getContainerViewId());
        // Set before finishViewHolder, so a subclass can put its own listener on the row.
        containerView.setOnClickListener(itemClickListener);
        final VIEWHOLDERTYPE holder = finishViewHolder(containerView, viewType);
        // Holders without a flipCheckbox skip the checkbox wiring.
        if (holder.flipCheckbox != null) {
            // A tap on the checkbox itself counts as a tap on its row.
            holder.flipCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the row's click listener, normally itemClickListener, so a
                    // checkbox tap takes the same path as a row tap; a disabled row ignores it.
                    if (holder.itemView.isEnabled()) {
                        holder.itemView.performClick();
                    }
                    // The checkbox has toggled itself; it is redrawn from the selection.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // In single select mode a tap does not change the mark, so this redraw
                        // puts the checkbox back to the state from setSelectedItem; NO_POSITION is
                        // skipped because there is no row to redraw.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = listItems.get(position);
        if (listItem.isHeader()) {
            // Header rows get the ListItem itself, so the subclass can read getHeaderText.
            onBindHeaderViewHolder((HEADERVIEWHOLDERTYPE) holder, listItem, position);
        }
        else {
            VIEWHOLDERTYPE viewHolder = (VIEWHOLDERTYPE) holder;
            // This position tag is what currentAdapterPosition falls back on when the row is used
            // outside a RecyclerView.
            viewHolder.itemView.setTag(position);
            onBindParroViewHolder(viewHolder, listItem.getListItem(), position);
            if (viewHolder.flipCheckbox != null) {
                // Set after the subclass bind, so the checkbox state and colors always follow
                // isSelected, whatever onBindParroViewHolder did to it.
                viewHolder.flipCheckbox.setChecked(isSelected(listItem.getListItem()),
                        getSelectedColor(listItem.getListItem()), getUnselectedColor(listItem.getListItem()));
            }
        }
    }

    private void onItemClicked(int position) {
        // Drops NO_POSITION (-1) and stale positions past the last row, for example position 7
        // after the rows shrank to 5.
        if (position < 0 || position >= listItems.size()) {
            return;
        }
        ITEMTYPE item = getCurrentItem(position);
        // isSelectable lets subclasses make rows ignore taps; by default every row reacts.
        if (!isSelectable(item)) {
            return;
        }

        if (multiSelect) {
            // The new state is the opposite of the current one: an item already in selectedItems
            // is removed, and onSelectionChanged gets selected == false.
            boolean selected = !isSelected(item);
            addOrRemove(item, selected, selectedItems);
            // Redraws the tapped row's checkbox; this notification also makes the observer rebuild
            // the rows.
            notifyItemChanged(position);
            onSelectionChanged(selectedItems, item, selected);
        }
        else {
            onItemSelected(item);
        }
    }

    /**
     * Adds the item to, or removes it from, the selected items after a tap in multiple select mode.
     */
    protected void addOrRemove(ITEMTYPE item, boolean add, List<ITEMTYPE> selectedItems) {
        if (add) {
            // The contains check keeps an item that is already selected from being listed twice.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        else {
            // List.remove(Object) drops the first equal entry and does nothing when the item is
            // absent.
            selectedItems.remove(item);
        }
    }

    protected boolean isSelectable(ITEMTYPE item) {
        return true;
    }

    protected boolean isSelected(ITEMTYPE item) {
        if (multiSelect) {
            return selectedItems.contains(item);
        }
        // selectedItem is a row position, and the item is compared with equals to the item in that
        // row as it is now; a position that is out of range or on a header counts as unselected,
        // so with 5 rows a selectedItem of 5 is false for every item.
        return selectedItem != RecyclerView.NO_POSITION && selectedItem < listItems.size()
                && !listItems.get(selectedItem).isHeader()
                && item != null && item.equals(listItems.get(selectedItem).getListItem());
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Marks the row of the item as the selected one; with null, or an item not in the list, no row
     * is marked.
     */
    public void setSelectedItem(ITEMTYPE item) {
        int oldSelected = selectedItem;
        // Cleared first, so a null item or one with no matching row leaves nothing marked.
        selectedItem = RecyclerView.NO_POSITION;
        if (item != null) {
            for (int i = 0; i < listItems.size(); i++) {
                // The first non-header row whose item is equal wins, so later duplicates are not
                // marked.
                if (!listItems.get(i).isHeader() && item.equals(listItems.get(i).getListItem())) {
                    selectedItem = i;
                    break;
                }
            }
        }

        // Both the old and the new row are redrawn, so one checkbox unmarks and the other marks;
        // when they are the same row it is notified only once.
        if (oldSelected != RecyclerView.NO_POSITION && oldSelected != selectedItem) {
            notifyItemChanged(oldSelected);
        }
        if (selectedItem != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedItem);
        }
    }

    /**
     * Per-item hook used by onBindViewHolder; by default every item gets the shared primary color.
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

    public ITEMTYPE getCurrentItem(int position) {
        // For a header row this is the item the header stands above.
        return listItems.get(position).getListItem();
    }

    @SuppressWarnings("unchecked")
    public <LISTITEMTYPE extends ListItem> LISTITEMTYPE getCurrentListItem(int position) {
        return (LISTITEMTYPE) listItems.get(position);
    }

    public List<ListItem> getListItems() {
        // Returns the live row list, which each rebuild replaces with a new one, so a reference a
        // caller keeps goes stale.
        return listItems;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * The number of items, without the header rows.
     */
    @Override
    public int getActualItems() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Rebuilds the rows from the items before each notification is handled.
     */
    private class ListItemDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Every kind of notification, ranged or not, rebuilds all rows; the positions in the
            // range are not used.
            listItems = transform(items);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            listItems = transform(items);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            listItems = transform(items);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            listItems = transform(items);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            listItems = transform(items);
        }
    }

    /**
     * One row of the list: an item, or the header standing above it.
     */
    public class ListItem {

        private ITEMTYPE listItem;
        private boolean header;
        private String headerText;
        /**
         * The adapter's own checkbox state comes from isSelected, not from this flag.
         */
        private boolean selected;

        /**
         * Takes any object, because rows are also rebuilt from the items of earlier rows.
         */
        @SuppressWarnings("unchecked")
        public ListItem(Object listItem, boolean header) {
            // Because of erasure the cast checks nothing here, so an object of the wrong type
            // fails only later, where it is read as ITEMTYPE.
            this.listItem = (ITEMTYPE) listItem;
            this.header = header;
        }

        public ITEMTYPE getListItem() {
            return listItem;
        }

        public boolean isHeader() {
            return header;
        }

        public String getHeaderText() {
            return headerText;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AbstractHeaderAdapter.ListItem)) {
                return false;
            }
            ListItem other = (ListItem) o;
            // Header text and selected are left out, so rows are equal when their header flag and
            // item match; registerObserver's row comparison relies on this.
            return header == other.header
                    && (listItem == null ? other.listItem == null : listItem.equals(other.listItem));
        }

        @Override
        public int hashCode() {
            int result = listItem != null ? listItem.hashCode() : 0;
            // Uses the same two fields as equals, so equal rows hash alike.
            result = 31 * result + (header ? 1 : 0);
            return result;
        }
    }
}
