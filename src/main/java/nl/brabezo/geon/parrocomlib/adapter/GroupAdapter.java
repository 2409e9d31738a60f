/*
 * Binds group rows for a list that the base adapter manages. Each row shows the name as a coloured
 * chip, the children's avatars in a horizontal inner list, and an unread badge. A row that cannot
 * be selected gets a mask and a hidden checkbox. A single-select tap goes out through
 * onGroupSelected; multiple-select changes are not reported by this class. Every bind sets each
 * optional part to shown or hidden, so recycled rows never keep another group's state.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RChildAvatar;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * List of groups: each group's name as a chip in its own colour, the avatars of its children and
 * the number of unread messages. In single select mode a tap reports onGroupSelected; in multiple
 * select mode the groups are ticked. Groups that cannot be selected are masked.
 */
public class GroupAdapter<GROUPTYPE extends RGroupPrimer> extends AbstractAdapter<GROUPTYPE, GroupAdapter.ViewHolder> {

    /**
     * The key under which a group may carry its children's avatars among its additional objects.
     */
    private static final AdditionalObjectKey<LinkableWrapper<RChildAvatar>> KEY_CHILD_AVATARS =
            new AdditionalObjectKey<LinkableWrapper<RChildAvatar>>("childavatar");

    /**
     * On by default. setShowReadIndicator changes it and redraws all rows.
     */
    private boolean showReadIndicator = true;

    public GroupAdapter(Context context, List<GROUPTYPE> groups, boolean multiSelect, List<GROUPTYPE> selectedGroups) {
        // The parent takes multiSelect before the list, unlike this constructor's order.
        super(context, multiSelect, groups, selectedGroups);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_group;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.group_item_container;
    }

    @Override
    protected ViewHolder finishViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder holder, GROUPTYPE group, int position) {
        String name = group.getName();
        SpannableString chip = new SpannableString(name);
        // The span covers the whole name, and its colour is picked from the name text by
        // StaticValues.getTextIndexColor.
        chip.setSpan(new ChipSpanBubble(context, StaticValues.getTextIndexColor(name)), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupNameTextView.setText(chip);

        // The children's avatars, when the group came with them.
        LinkableWrapper<RChildAvatar> childAvatars = group.getAdditionalObjects(KEY_CHILD_AVATARS);
        // Missing objects, a null item list and an empty one all hide the avatar row.
        if (childAvatars != null && childAvatars.getItems() != null && !childAvatars.getItems().isEmpty()) {
            // A new inner adapter is made on every bind for the group's avatars.
            holder.childAvatarsRecycler.setAdapter(new ChildAvatarAdapter(childAvatars));
            holder.childAvatarsRecycler.setVisibility(View.VISIBLE);
        }
        else {
            holder.childAvatarsRecycler.setVisibility(View.GONE);
        }

        Integer unreadCount = group.getUnreadCount();
        // The badge shows only with the indicator on and a count above zero. Example: 3 shows "3";
        // 0 or null hides it.
        if (showReadIndicator && unreadCount != null && unreadCount > 0) {
            holder.unreadCountTextView.setText(Integer.toString(unreadCount));
            holder.unreadCountTextView.setVisibility(View.VISIBLE);
        }
        else {
            holder.unreadCountTextView.setVisibility(View.GONE);
        }

        boolean selectable = isSelectable(group);
        // Masked only when the group cannot be selected and shouldMaskGroup allows it; otherwise
        // the mask is cleared on this bind.
        holder.maskView.setVisibility(!selectable && shouldMaskGroup() ? View.VISIBLE : View.GONE);
        // The check allows a holder without a checkbox. INVISIBLE keeps the box's space, so names
        // stay aligned.
        if (holder.flipCheckbox != null) {
            holder.flipCheckbox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onItemSelected(GROUPTYPE group) {
        // Forwards the base adapter's single-select tap to the public hook.
        onGroupSelected(group);
    }

    @Override
    protected void onSelectionChanged(List<GROUPTYPE> selectedGroups, GROUPTYPE group, boolean selected) {
    }

    /**
     * Hook for the screen; a group was tapped in single select mode.
     */
    public void onGroupSelected(GROUPTYPE group) {
    }

    /**
     * Whether groups that cannot be selected are covered by a mask.
     */
    protected boolean shouldMaskGroup() {
        // Default is to mask; a subclass can return false to show such groups plainly.
        return true;
    }

    public void setShowReadIndicator(boolean showReadIndicator) {
        this.showReadIndicator = showReadIndicator;
        // All rows are redrawn, because the badge is only set during binding.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends SelectableViewHolder {
        public TextView groupNameTextView;
        public RecyclerView childAvatarsRecycler;
        public TextView unreadCountTextView;
        public View maskView;

        public ViewHolder(View view) {
            super(view);
            groupNameTextView = view.findViewById(R.id.group_name);
            childAvatarsRecycler = view.findViewById(R.id.child_avatars);
            // The avatars run horizontally inside the group row.
            childAvatarsRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            unreadCountTextView = view.findViewById(R.id.unread_count);
            // Every holder gets the same badge background.
            unreadCountTextView.setBackgroundResource(R.drawable.rect_background_purple);
            maskView = view.findViewById(R.id.group_mask);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            FlipCheckbox checkBox = view.findViewById(R.id.checkBox);
            // Each row colours its own checkbox, so it must not share the background with the
            // other rows.
            checkBox.getBackground().mutate();
            return checkBox;
        }
    }
}
