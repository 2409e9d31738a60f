/*
 * Renders one migration group as a coloured name chip followed by its count of unmatched
 * guardians. createViewHolder takes the group container from the inflated row, hooks up the
 * converter's click listener and builds the holder, whose fixed icon is set once in its
 * constructor. bindViewHolder then fills the name and count for each position.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

public class GroupMigrateItemModel extends ItemModel<RMigrationGroup, GroupMigrateItemModel.GroupMigrateViewHolder> {

    public GroupMigrateItemModel(boolean isSelectable, boolean isClickable, RMigrationGroup wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(GroupMigrateItemModel.GroupMigrateViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        RMigrationGroup group = getWrappedItem();

        SpannableString spannableString = new SpannableString(group.getName());

        // The chip colour comes only from the name, so unlike GroupItemModel there is no greyed
        // state here.
        int backgroundColor = StaticValues.getTextIndexColor(group.getName());

        // The count is a long shown as plain digits, e.g. a count of 4 shows as 4.
        viewHolder.amountTextView.setText(Long.toString(group.getUnmatchedGuardianCount()));

        ChipSpanBubble span = new ChipSpanBubble(viewHolder.groupTextView.getContext(), backgroundColor, true);

        spannableString.setSpan(span, 0, getWrappedItem().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannableString);

        viewHolder.groupTextView.setText(ssb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_group_migrate;
    }

    public static class GroupMigrateViewHolder extends DefaultViewHolder {
        public View containerView;
        public TextView groupTextView;
        public TextView iconTextView;

        public TextView amountTextView;

        public GroupMigrateViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            groupTextView = containerView.findViewById(R.id.group_name);

            iconTextView = containerView.findViewById(R.id.icon);
            // Icon text and font never change per group, so they are set once here rather than on
            // every bind.
            iconTextView.setTypeface(StaticValues.getParroFont());
            iconTextView.setText("\ue67d");

            amountTextView = containerView.findViewById(R.id.amount);
        }
    }

    @Override
    public int getViewHolderType() {
        // Row type 8; GroupItemModel returns 3 for its own holder.
        return 8;
    }

    @Override
    public GroupMigrateViewHolder createViewHolder(View view, ItemConverter converter) {
        View v = view.findViewById(R.id.group_container);
        v.setOnClickListener(converter.getOnCLickListener());

        return new GroupMigrateViewHolder(v);
    }
}
