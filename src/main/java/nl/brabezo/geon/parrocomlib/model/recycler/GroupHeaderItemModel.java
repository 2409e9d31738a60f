/*
 * Describes the section header row placed above group rows. It inflates item_header and finds the
 * header text view inside the header container. On bind it always shows the fixed
 * start_chat_parent_header string and ignores both the wrapped group and the position.
 * createViewHolder attaches no click listener.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GroupHeaderItemModel extends ItemModel<RGroupPrimer, GroupHeaderItemModel.GroupHeaderViewHolder> {


    public static class GroupHeaderViewHolder extends ItemModel.DefaultViewHolder {
        public TextView titleTextView;

        public GroupHeaderViewHolder(View containerView) {
            super(containerView);
            this.titleTextView = (TextView) containerView.findViewById(R.id.header);
        }
    }

    public GroupHeaderItemModel(boolean header, boolean selectable, RGroupPrimer itemData) {
        super(header, selectable, itemData);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_header;
    }

    @Override
    public GroupHeaderViewHolder createViewHolder(View view, ItemConverter converter) {
        View containerView = view.findViewById(R.id.header_item_container);
        return new GroupHeaderViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        // Returns a fixed view type id for this row kind, distinct from the chat room row's type.
        return 904;
    }

    @Override
    public void bindViewHolder(GroupHeaderViewHolder viewHolder, int position) {
        viewHolder.titleTextView.setText(R.string.start_chat_parent_header);
    }

}
