/*
 * Turns a list of child privacy entries into one flat row list for a grid, with a header row
 * wherever the consent value changes. The rows are built only in update and are afterwards only
 * read. The view type, holder creation and binding all depend on whether a row carries a child or
 * only header text. Because a header is inserted only where the value changes, unsorted input
 * would repeat the same header.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.privacy.RChildPrivacy;

/**
 * The children of a privacy setting as a grid of avatars, under a header per consent: no consent,
 * consent, and not known. The children must come sorted in that order. Headers take the full
 * width of the grid.
 */
public class ChildPrivacyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types; a row without a child is a header.
     */
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_HEADER = 2;

    /**
     * Replaced as a whole by update, never edited in place.
     */
    private List<Row> rows = new ArrayList<>();

    public ChildPrivacyAdapter(List<RChildPrivacy> childPrivacies) {
        update(childPrivacies);
    }

    /**
     * Rebuilds the rows from the children; the caller notifies the change.
     */
    public void update(List<RChildPrivacy> childPrivacies) {
        List<Row> newRows = new ArrayList<>();
        // A Boolean, so null (not known) forms a group of its own next to true and false.
        Boolean lastConsent = null;
        // Forces a header before the first child even when its consent is null, because
        // lastConsent also starts as null and would otherwise look unchanged.
        boolean first = true;
        for (RChildPrivacy childPrivacy : childPrivacies) {
            Boolean consent = childPrivacy.getConsent();
            // A header goes in when the value differs from the previous child's: null against
            // non-null, or true against false. Example: consents false, false, true, null give
            // header no consent, child, child, header consent, child, header unknown, child.
            if (first || (consent == null ? lastConsent != null : !consent.equals(lastConsent))) {
                // A header row has no child, which getItemViewType uses to tell it apart.
                newRows.add(new Row(null, getHeaderText(consent)));
            }
            newRows.add(new Row(childPrivacy, null));
            lastConsent = consent;
            first = false;
        }
        // Empty input gives no rows at all, not even a header.
        rows = newRows;
    }

    private String getHeaderText(Boolean consent) {
        if (consent == null) {
            return Constants.getString(R.string.privacy_header_unknown);
        }
        return Constants.getString(consent ? R.string.privacy_header_consent : R.string.privacy_header_no_consent);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).childPrivacy == null ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_header, parent, false);
            // The holder is built around the inner container, so its lookups find the header text
            // and separator inside it.
            return new PrivacyHeaderViewHolder(view.findViewById(R.id.header_item_container));
        }
        View view = inflater.inflate(R.layout.item_child_privacy, parent, false);
        return new ChildViewHolder(view.findViewById(R.id.child_privacy_item_container));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        // Chosen by holder class, which matches the row kind because onCreateViewHolder makes
        // exactly one holder class per view type.
        if (holder instanceof PrivacyHeaderViewHolder) {
            PrivacyHeaderViewHolder headerViewHolder = (PrivacyHeaderViewHolder) holder;
            headerViewHolder.headerTextView.setText(row.headerText);
            // The first header has no separator above it.
            headerViewHolder.separator.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        else {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            String name = row.childPrivacy.getChild().getName();
            childViewHolder.nameTextView.setText(name);
            if (row.childPrivacy.getChild().getCachedAvatarUrl() != null) {
                childViewHolder.avatarView.setAvatar(row.childPrivacy.getChild().getCachedAvatarUrl());
            }
            else {
                // The avatar is cleared explicitly, so a recycled view does not keep the previous
                // child's picture, and the name is given in its place.
                childViewHolder.avatarView.setAvatar(null);
                childViewHolder.avatarView.setName(name);
            }
            // Asks the avatar view to redraw after its avatar or name was changed.
            childViewHolder.avatarView.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A header, with its text, or a child.
     */
    private static class Row {
        /**
         * Exactly one of these two is set by update: childPrivacy for a child row, headerText for
         * a header.
         */
        private final RChildPrivacy childPrivacy;
        private final String headerText;

        Row(RChildPrivacy childPrivacy, String headerText) {
            this.childPrivacy = childPrivacy;
            this.headerText = headerText;
        }
    }

    public static class PrivacyHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTextView;
        public View separator;

        public PrivacyHeaderViewHolder(View view) {
            super(view);
            headerTextView = view.findViewById(R.id.header);
            separator = view.findViewById(R.id.separator);
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView nameTextView;

        public ChildViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nameTextView = view.findViewById(R.id.name);
        }
    }
}
