/*
 * Shows the commitments made against calendar item resources as a list grouped by resource, with a
 * header row before each run of commitments that share a resource. transfromList turns the
 * commitment list into header and item entries. Header binding shows the resource title plus, for
 * amount resources, its committed and required amounts; item binding shows who committed, how much
 * and with which icon. Each item row has a start-conversation button whose shared click listener
 * reads the row position from the button tag. It passes the guardian, or failing that the teacher,
 * to onStartConversation, an empty protected hook that subclasses can override.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.component.IconTextViewLayout;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemEquipmentResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVolunteerResource;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;

public class ResourceCommitmentAdapter
        extends AbstractHeaderAdapter<RCalendarItemResourceCommitmentPrimer, ResourceCommitmentAdapter.ViewHolder, ResourceCommitmentAdapter.MyHeaderViewHolder> {

    /**
     * One listener serves every row. It relies on onBindParroViewHolder having stored the row
     * position as an Integer tag, which happens only when the button is made visible. If the
     * commitment has neither a guardian nor a teacher, the click does nothing.
     */
    private View.OnClickListener startConversationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickedItemPosition = (Integer) v.getTag();
            if (getCurrentItem(clickedItemPosition).getGuardian() != null) {
                onStartConversation(getCurrentItem(clickedItemPosition).getGuardian());
            }
            else if (getCurrentItem(clickedItemPosition).getTeacher() != null) {
                onStartConversation(getCurrentItem(clickedItemPosition).getTeacher());
            }
        }
    };

    @Override
    protected List<ListItem> transfromList(List<RCalendarItemResourceCommitmentPrimer> values) {
        List<ListItem> newValues = new ArrayList<>();

        RCalendarItemResourceCommitmentPrimer last = null;
        for (RCalendarItemResourceCommitmentPrimer item : values) {

            // A header is emitted for the first commitment and whenever the resource differs by
            // equals from the previous one, so the input must already be grouped by resource. For
            // example, resources A, A, B, A yield header A, A, A, header B, B, header A, A.
            if (last == null || !item.getCalendarItemResource().equals(last.getCalendarItemResource()))
                newValues.add(new ListItem(item, true));

            newValues.add(new ListItem(item, false));
            last = item;
        }

        return newValues;
    }

    public ResourceCommitmentAdapter(Context context, List<RCalendarItemResourceCommitmentPrimer> values) {
        super(context, values);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_resource_commitment;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.resource_item_container;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    @Override
    protected boolean isSelectable(RCalendarItemResourceCommitmentPrimer item) {
        // Every commitment row may be selected, but selection triggers nothing further because
        // onItemSelected and onSelectionChanged are empty.
        return true;
    }

    @Override
    protected void onItemSelected(RCalendarItemResourceCommitmentPrimer item) {

    }

    @Override
    protected void onBindHeaderViewHolder(MyHeaderViewHolder holder, ListItem item, int position) {
        // Position 0 is always the first header produced by transfromList, so the separator is
        // hidden only above the very first group.
        if (position == 0) {
            holder.separator.setVisibility(View.GONE);
        }
        else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        String resourceFulfilled = "";
        RCalendarItemResourcePrimer calendarItemResourcePrimer = item.getListItem().getCalendarItemResource();
        // Only amount resources get a fulfilment text, formatted from the committed and required
        // amounts, for example 3 committed of 5. Other resource types leave it empty, so their
        // header becomes the title followed by a single space.
        if (calendarItemResourcePrimer instanceof RCalendarItemAmountResource) {
            RCalendarItemAmountResource calItemAmountRes = (RCalendarItemAmountResource) calendarItemResourcePrimer;
            resourceFulfilled = Constants.getString(R.string.resource_fulfilled,
                    calItemAmountRes.getAmountCommitted(), calItemAmountRes.getAmount());
        }
        holder.headerTextView.setText(
                item.getListItem().getCalendarItemResource().getTitle()
                        + " " + resourceFulfilled);
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder holder, RCalendarItemResourceCommitmentPrimer item, int position) {
        String name = "";
        String avatarUrl = null;
        boolean self = false;
        // The guardian takes priority over the teacher for the name, the avatar and the self
        // check. self is true when that identity's id equals the current identity id from
        // Constants.
        if (item.getGuardian() != null) {
            name = item.getGuardian().getName();
            avatarUrl = item.getGuardian().getCachedAvatarUrl();
            self = item.getGuardian().identiteit().getId().equals(Constants.getIdentityId());
        }
        else if (item.getTeacher() != null) {
            name = item.getTeacher().getName();
            avatarUrl = item.getTeacher().getCachedAvatarUrl();
            self = item.getTeacher().identiteit().getId().equals(Constants.getIdentityId());
        }

        // A commitment whose self() is null is shown as a placeholder row in which only the
        // no-commitments text is visible.
        if (item.self() == null) {
            holder.avatarView.setVisibility(View.GONE);
            holder.iconTextViewLayout.setVisibility(View.GONE);
            holder.nameTextView.setVisibility(View.GONE);
            holder.noResourceCommitmentTextView.setVisibility(View.VISIBLE);
            holder.startConversationTextView.setVisibility(View.GONE);
        }
        else {

            holder.noResourceCommitmentTextView.setVisibility(View.GONE);
            // Without an avatar URL the avatar is cleared and given the name instead, so a
            // recycled row does not keep the previous person's picture.
            if (avatarUrl != null) {
                holder.avatarView.setAvatar(avatarUrl);
            }
            else {
                holder.avatarView.setAvatar(null);
                holder.avatarView.setName(name);
            }

            holder.nameTextView.setText(name);

            // The amount label is set only for amount commitments. The icon glyph is chosen per
            // resource type, either volunteer or equipment.
            if (item instanceof RCalendarItemAmountResourceCommitment) {
                RCalendarItemAmountResourceCommitment rCalendarItemAmountResourceCommitment = (RCalendarItemAmountResourceCommitment) item;
                int amount = rCalendarItemAmountResourceCommitment.getAmount();
                holder.iconTextViewLayout.setLabelText(Integer.toString(amount));
            }

            if (item.getCalendarItemResource() instanceof RCalendarItemVolunteerResource) {
                holder.iconTextViewLayout.setIconText("\ue62a");
            }
            else if (item.getCalendarItemResource() instanceof RCalendarItemEquipmentResource) {
                holder.iconTextViewLayout.setIconText("\ue8be");
            }

            holder.avatarView.setVisibility(View.VISIBLE);
            holder.iconTextViewLayout.setVisibility(View.VISIBLE);
            holder.nameTextView.setVisibility(View.VISIBLE);
            // The conversation button is hidden on the user's own commitment. The position tag
            // that the click listener reads is written only when the button is shown.
            if (self) {
                holder.startConversationTextView.setVisibility(View.GONE);
            }
            else {
                holder.startConversationTextView.setVisibility(View.VISIBLE);
                holder.startConversationTextView.setTag(position);
            }
        }

        // Forces the avatar to redraw after its URL or name has changed.
        holder.avatarView.invalidate();
    }

    @Override
    protected void onSelectionChanged(List<RCalendarItemResourceCommitmentPrimer> selectedItems, RCalendarItemResourceCommitmentPrimer item, boolean selected) {

    }

    @Override
    protected ViewHolder finishViewHolder(View itemView, int viewType) {
        // The shared listener is attached once per inflated row, not on every bind. The position
        // it needs comes from the tag set during binding.
        itemView.findViewById(R.id.start_conversation).setOnClickListener(startConversationClickListener);
        return new ViewHolder(itemView);
    }

    @Override
    protected MyHeaderViewHolder finishHeaderViewHolder(View headerItemView, int viewType) {
        return new MyHeaderViewHolder(headerItemView);
    }

    /**
     * Empty hook that receives the guardian or teacher of a clicked row; override it to open a
     * conversation.
     */
    protected void onStartConversation(RIdentityLinkedPrimer identity) {

    }

    public static class ViewHolder extends SelectableViewHolder {

        public View containerView;

        public AvatarView avatarView;
        public TextView nameTextView;
        public IconTextViewLayout iconTextViewLayout;
        public TextView noResourceCommitmentTextView;
        public TextView startConversationTextView;

        public ViewHolder(View view) {
            super(view);
            avatarView = (AvatarView) view.findViewById(R.id.avatar);
            nameTextView = (TextView) view.findViewById(R.id.name);
            iconTextViewLayout = (IconTextViewLayout) view.findViewById(R.id.resource_amount);
            noResourceCommitmentTextView = (TextView) view.findViewById(R.id.no_resource_commitments);
            startConversationTextView = (TextView) view.findViewById(R.id.start_conversation);
            // The button shows a fixed glyph drawn in the app font from StaticValues.
            startConversationTextView.setTypeface(StaticValues.getParroFont());
            startConversationTextView.setText("\ue632");
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            return (FlipCheckbox) view.findViewById(R.id.checkBox);
        }

    }

    public static class MyHeaderViewHolder extends HeaderViewHolder {
        public View containerView;
        public TextView headerTextView;
        public View separator;

        public MyHeaderViewHolder(View headerItemView) {
            super(headerItemView);
            this.containerView = headerItemView;

            headerTextView = (TextView) headerItemView.findViewById(R.id.header);
            separator = headerItemView.findViewById(R.id.separator);
        }
    }
}
