/*
 * Renders one group as a coloured chip in a recycler row. createViewHolder wraps the row's group
 * container and attaches the converter's click listener. bindViewHolder then fills that holder
 * from the wrapped group. The name becomes a ChipSpanBubble whose colour depends on whether
 * guardians may contact guardians in that group, and a separate indicator is shown only when they
 * may not.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GroupItemModel<GROUPTYPE extends RGroupPrimer> extends ItemModel<GROUPTYPE, GroupItemModel.GroupViewHolder> {

    public GroupItemModel(boolean isSelectable, boolean isClickable, GROUPTYPE wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(GroupItemModel.GroupViewHolder viewHolder, int position) {
        // Records on the row view the position this row was last bound to.
        viewHolder.itemView.setTag(position);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        GROUPTYPE group = getWrappedItem();

        SpannableString spannableString = new SpannableString(group.getName());
        int backgroundColor;
        // Allowed groups get a colour derived from the name, so the same name gets the same colour
        // on every bind; otherwise the chip is greyed and the indicator appears. Both branches set
        // the indicator's visibility because a recycled holder may still carry the other state.
        if(group.isAllowGuardianContactGuardians()) {
            backgroundColor = StaticValues.getTextIndexColor(group.getName());
            viewHolder.noConversationTextView.setVisibility(View.GONE);
        } else {
            backgroundColor = ContextCompat.getColor(viewHolder.groupTextView.getContext(), R.color.parro_grey_disabled);
            viewHolder.noConversationTextView.setText("\ue681");
            viewHolder.noConversationTextView.setVisibility(View.VISIBLE);
        }
        ChipSpanBubble span = new ChipSpanBubble(viewHolder.groupTextView.getContext(), backgroundColor, true);

        // The span runs from 0 to the name's length, so it covers the whole name; the exclusive
        // bounds keep text added at either edge outside the chip.
        spannableString.setSpan(span, 0, getWrappedItem().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannableString);

        viewHolder.groupTextView.setText(ssb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_group;
    }

    public static class GroupViewHolder extends DefaultViewHolder {
        public View containerView;
        public TextView groupTextView;
        public TextView noConversationTextView;


        public GroupViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            groupTextView = containerView.findViewById(R.id.group_name);

            noConversationTextView =  containerView.findViewById(R.id.no_conversation);
            noConversationTextView.setTypeface(StaticValues.getParroFont());
            noConversationTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getViewHolderType() {
        return 3;
    }

    @Override
    public GroupViewHolder createViewHolder(View view, ItemConverter converter) {
        // The holder and the click listener both use the group container, not the inflated view
        // passed in; the listener is attached once per new holder, not on each bind.
        View v = view.findViewById(R.id.group_container);
        v.setOnClickListener(converter.getOnCLickListener());

        return new GroupViewHolder(v);
    }
}
