/*
 * Merges two item lists into one row list with headers, and binds each row according to the kind
 * of object it holds. The constructor runs init and builds the rows once, passing them through
 * transformList and then transformOtherList. It then registers an observer on its own
 * notifications that repeats that two-step build every time, so subclasses change contentItems or
 * otherItems and notify. View types are chosen from each row's fields, and onCreateViewHolder and
 * onBindViewHolder dispatch on them to the subclass's header, content and other hooks.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.component.Headerable;

/**
 * Adapter for a list of two kinds of items, content items and other items, with header rows in
 * between. Subclasses build the rows in transformList and transformOtherList, each of which gets
 * the current rows and returns the new ones. While the observer is registered, every change
 * notification rebuilds the rows.
 * <p>
 * A row holds a content object, an other object, or neither; a row with neither gets a negative
 * view type, which subclasses turn into their own row.
 */
public abstract class AbstractMultiTypeHeaderAdapter<CONTENTTYPE, OTHERTYPE, CONTENTVIEWHOLDERTYPE extends nl.brabezo.geon.parrocomlib.adapter.SelectableViewHolder, OTHERVIEWHOLDERTYPE extends RecyclerView.ViewHolder, HEADERVIEWHOLDERTYPE extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Headerable {

    /**
     * getItemViewType chooses among these through checks in a fixed order; onCreateViewHolder
     * gives TYPE_HEADER and TYPE_OTHER their own layouts and sends every other type, TYPE_CONTENT
     * and TYPE_NONE included, to the content layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_NONE = -1;

    protected Context context;
    /**
     * Null until the first transform, which is why getItemCount checks for null; every rebuild
     * replaces it.
     */
    protected List<ListItem> listItems;

    private List<CONTENTTYPE> contentItems;
    private List<OTHERTYPE> otherItems;
    private RecyclerView.AdapterDataObserver listItemObserver;

    public AbstractMultiTypeHeaderAdapter(Context context, List<CONTENTTYPE> contentItems, List<OTHERTYPE> otherItems) {
        this.context = context;
        this.contentItems = contentItems;
        this.otherItems = otherItems;

        // Runs before the first transformList; subclass field initializers have not run yet.
        init();
        // The rows are built here, before observing starts, because registerObserver itself builds
        // none.
        transform();
        registerObserver();
    }

    /**
     * Hook for subclasses to set up fields that the transform methods or binding use; called from
     * the constructor.
     */
    protected void init() {
    }

    /**
     * Keeps the rows in step with the items from now on. Safe to call more than once.
     */
    public void registerObserver() {
        // Registering leaves listItems as they are; they change at the next notification.
        if (listItemObserver == null) {
            listItemObserver = new ListItemDataObserver();
            registerAdapterDataObserver(listItemObserver);
        }
    }

    private void transform() {
        // On the first build the current rows are null; later builds get the previous row list,
        // which the subclass may reuse or ignore.
        listItems = transformList(contentItems, listItems);
        // Runs on the output of transformList, so the other items are placed into the rows the
        // content step produced; swapping the two calls would change what each step receives.
        listItems = transformOtherList(otherItems, listItems);
    }

    /**
     * The list returned here and by transformOtherList is indexed by getItemViewType and
     * onBindViewHolder without a null check once rows are shown.
     */
    protected abstract List<ListItem> transformList(List<CONTENTTYPE> contentItems, List<ListItem> listItems);

    protected abstract List<ListItem> transformOtherList(List<OTHERTYPE> otherItems, List<ListItem> listItems);

    protected abstract int getHeaderItemViewId();

    protected abstract int getHeaderContainerViewId();

    protected abstract int getContentItemViewId();

    protected abstract int getContainerViewId();

    protected abstract int getOtherItemViewId();

    protected abstract int getOtherContainerViewId();

    protected abstract HEADERVIEWHOLDERTYPE finishHeaderViewHolder(View view, int viewType);

    protected abstract CONTENTVIEWHOLDERTYPE finishContentViewHolder(View view, int viewType);

    protected abstract OTHERVIEWHOLDERTYPE finishOtherViewHolder(View view, int viewType);

    protected abstract void onBindHeaderViewHolder(HEADERVIEWHOLDERTYPE holder, ListItem item, int position);

    protected abstract void onBindContentViewHolder(CONTENTVIEWHOLDERTYPE holder, CONTENTTYPE item, int position);

    protected abstract void onBindOtherViewHolder(OTHERVIEWHOLDERTYPE holder, OTHERTYPE item, int position);

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = listItems.get(position);
        // Checked in order: a header wins over its objects, and a row with both objects counts as
        // content; a row with only an other object gets TYPE_OTHER (2).
        if (listItem.isHeader()) {
            return TYPE_HEADER;
        }
        else if (listItem.getContentObject() != null) {
            return TYPE_CONTENT;
        }
        else if (listItem.getOtherObject() != null) {
            return TYPE_OTHER;
        }
        return TYPE_NONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(getHeaderItemViewId(), parent, false);
            return finishHeaderViewHolder(view.findViewById(getHeaderContainerViewId()), viewType);
        }
        else if (viewType == TYPE_OTHER) {
            View view = inflater.inflate(getOtherItemViewId(), parent, false);
            return finishOtherViewHolder(view.findViewById(getOtherContainerViewId()), viewType);
        }
        // Also reached for TYPE_NONE and any other type, so subclasses that use such types tell
        // them apart by the viewType passed to finishContentViewHolder.
        View view = inflater.inflate(getContentItemViewId(), parent, false);
        return finishContentViewHolder(view.findViewById(getContainerViewId()), viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = listItems.get(position);
        // Follows the same order as getItemViewType, so each cast matches the holder created for
        // that type; rows with neither object are not bound here.
        if (listItem.isHeader()) {
            onBindHeaderViewHolder((HEADERVIEWHOLDERTYPE) holder, listItem, position);
        }
        else if (listItem.getContentObject() != null) {
            onBindContentViewHolder((CONTENTVIEWHOLDERTYPE) holder, listItem.getContentObject(), position);
        }
        else if (listItem.getOtherObject() != null) {
            onBindOtherViewHolder((OTHERVIEWHOLDERTYPE) holder, listItem.getOtherObject(), position);
        }
    }

    public CONTENTTYPE getCurrentItem(int position) {
        // Null for header rows without a content object and for other rows.
        return listItems.get(position).getContentObject();
    }

    public OTHERTYPE getCurrentOtherItem(int position) {
        return listItems.get(position).getOtherObject();
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    @Override
    public int getItemCount() {
        return listItems != null ? listItems.size() : 0;
    }

    /**
     * The number of content and other items, without the header rows.
     */
    @Override
    public int getActualItems() {
        // Counts only the source lists: 3 content and 2 other items give 5, however many header
        // rows there are, and a null list counts as 0.
        int count = 0;
        if (contentItems != null) {
            count += contentItems.size();
        }
        if (otherItems != null) {
            count += otherItems.size();
        }
        return count;
    }

    /**
     * Rebuilds the rows from the items before each notification is handled.
     */
    private class ListItemDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Every notification, whatever its range, reruns the full two-step build.
            transform();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            transform();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            transform();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            transform();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            transform();
        }
    }

    /**
     * Holder for the content and other rows of subclasses.
     */
    public abstract static class SelectableViewHolder extends nl.brabezo.geon.parrocomlib.adapter.SelectableViewHolder {

        /**
         * Shares its simple name with the package's SelectableViewHolder; inside this class the
         * bare name means this nested class, which is why the type bound spells the package class
         * out in full.
         */
        public SelectableViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row of the list: a content object, an other object, or the header above them.
     */
    public class ListItem {

        private CONTENTTYPE contentObject;
        private OTHERTYPE otherObject;
        private boolean header;
        private String headerText;

        public ListItem(CONTENTTYPE contentObject, OTHERTYPE otherObject, boolean header) {
            this.contentObject = contentObject;
            this.otherObject = otherObject;
            this.header = header;
        }

        public CONTENTTYPE getContentObject() {
            return contentObject;
        }

        public OTHERTYPE getOtherObject() {
            return otherObject;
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

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AbstractMultiTypeHeaderAdapter.ListItem)) {
                return false;
            }
            ListItem other = (ListItem) o;
            // Compares the header flag and both objects; header text is left out.
            return header == other.header
                    && (contentObject == null ? other.contentObject == null : contentObject.equals(other.contentObject))
                    && (otherObject == null ? other.otherObject == null : otherObject.equals(other.otherObject));
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal rows hash alike.
            int result = contentObject != null ? contentObject.hashCode() : 0;
            result = 31 * result + (otherObject != null ? otherObject.hashCode() : 0);
            result = 31 * result + (header ? 1 : 0);
            return result;
        }
    }
}
