/*
 * Shows groups that fold open to the guardians of their children. The guardians are loaded per
 * group by the screen and held by group id. A tap closes an open group, or opens a closed one and
 * asks the screen for its guardians through onGroupSelected. updateChildGuardianForGroup then
 * stores the list and the ticked guardians and redraws that row. On each bind an open group with
 * stored guardians gets a new inner ChildGuardianAdapter. That adapter forwards picks and tick
 * changes to this adapter's hooks, together with the group.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Groups that fold open to the guardians of their children. A tap on a closed group opens it and
 * reports onGroupSelected, after which the screen loads the guardians and hands them over with
 * updateChildGuardianForGroup; a tap on an open group closes it. The guardians are chosen in a
 * ChildGuardianAdapter inside the group's row, one or several at a time.
 */
public class GroupChildGuardianAdapter<GROUPTYPE extends RGroupPrimer> extends AbstractHeaderAdapter<GROUPTYPE, GroupChildGuardianAdapter.ViewHolder, HeaderViewHolder> {

    // glyphs from the Parro font for the fold arrow
    private static final String ICON_EXPANDED = "\ue667";
    private static final String ICON_COLLAPSED = "\ue668";

    /**
     * Ids of groups marked open. A group shows its guardians only when its id is also a key in
     * childGuardiansPerGroup.
     */
    private Set<Long> expandedGroupIds;
    /**
     * The stored guardians per group id. Closing a group does not remove its entry, so on
     * reopening the stored list shows at once while the screen is asked again.
     */
    private Map<Long, List<RChildGuardianPrimer>> childGuardiansPerGroup;
    /**
     * One selection list shared by every inner adapter, replaced whole on each update.
     */
    private List<RChildGuardianPrimer> selectedChildGuardians;

    public GroupChildGuardianAdapter(Context context, List<GROUPTYPE> groups, boolean multiSelect) {
        super(context, multiSelect, groups);
    }

    @Override
    protected void initSetup() {
        // The collections are made in this hook; the fields have no initializers that could
        // replace them afterwards.
        expandedGroupIds = new HashSet<>();
        childGuardiansPerGroup = new HashMap<>();
        selectedChildGuardians = new ArrayList<>();
    }

    /**
     * One row per group, without headers.
     */
    @Override
    protected List<ListItem> transfromList(List<GROUPTYPE> groups) {
        // Every group is one plain row flagged false, so the header methods below are never used
        // for binding.
        List<ListItem> rows = new ArrayList<>();
        for (GROUPTYPE group : groups) {
            rows.add(new ListItem(group, false));
        }
        return rows;
    }

    /**
     * Shows the guardians of the group at the position, with the given guardians ticked.
     */
    public void updateChildGuardianForGroup(int position, List<RChildGuardianPrimer> childGuardians, List<RChildGuardianPrimer> selectedChildGuardians) {
        // A position outside the list makes the call do nothing.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        GROUPTYPE group = getCurrentItem(position);
        // A copy is stored, so later changes to the caller's list do not change the shown
        // guardians.
        childGuardiansPerGroup.put(group.self().getId(), new ArrayList<>(childGuardians));
        // The group is marked open even if it was closed after the request, so the loaded
        // guardians always show.
        expandedGroupIds.add(group.self().getId());
        // Null becomes an empty list. This selection is used by every group's inner adapter bound
        // afterwards.
        this.selectedChildGuardians = selectedChildGuardians != null ? selectedChildGuardians : new ArrayList<RChildGuardianPrimer>();
        // Only this row is redrawn, which builds its inner adapter with the new data.
        notifyItemChanged(position);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_group_childguardian;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.group_item_container;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected ViewHolder finishViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected HeaderViewHolder finishHeaderViewHolder(View view, int viewType) {
        return new HeaderViewHolder(view);
    }

    @Override
    protected void onBindHeaderViewHolder(HeaderViewHolder holder, ListItem item, int position) {
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder holder, final GROUPTYPE group, int position) {
        String name = group.getName();
        SpannableString chip = new SpannableString(name);
        chip.setSpan(new ChipSpanBubble(context, StaticValues.getTextIndexColor(name)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupNameTextView.setText(chip);

        List<RChildGuardianPrimer> childGuardians = childGuardiansPerGroup.get(group.self().getId());
        // Both must hold. Example: a group just opened, before its guardians arrive, still shows
        // the collapsed icon and no inner list.
        if (expandedGroupIds.contains(group.self().getId()) && childGuardians != null) {
            holder.expandIconTextView.setText(ICON_EXPANDED);
            // A new inner adapter is made on every bind, with the current shared selection.
            holder.childGuardiansRecycler.setAdapter(createChildGuardianAdapter(group, childGuardians));
            holder.childGuardiansRecycler.setVisibility(View.VISIBLE);
        }
        else {
            holder.expandIconTextView.setText(ICON_COLLAPSED);
            // Clearing the adapter lets a recycled row drop the inner list of the group it showed
            // before.
            holder.childGuardiansRecycler.setAdapter(null);
            holder.childGuardiansRecycler.setVisibility(View.GONE);
        }
    }

    private ChildGuardianAdapter<RChildGuardianPrimer> createChildGuardianAdapter(final GROUPTYPE group, List<RChildGuardianPrimer> childGuardians) {
        // The group is captured, so tick changes are reported together with the group they came
        // from.
        return new ChildGuardianAdapter<RChildGuardianPrimer>(context, childGuardians, isMultipleSelectForInnerAdapter(), selectedChildGuardians) {
            @Override
            protected void onChildSelected(RChildGuardianPrimer childGuardian) {
                onGuardianSelected(childGuardian);
            }

            @Override
            protected void onGuardianSelectionChanged(List<RChildGuardianPrimer> selected, RChildGuardianPrimer childGuardian) {
                onChildGuardiansChanged(selected, group, childGuardian);
            }

            @Override
            protected boolean isAdding() {
                // Qualified with the outer class, because the inner adapter has its own isAdding
                // and an unqualified call would loop back to itself.
                return GroupChildGuardianAdapter.this.isAdding();
            }
        };
    }

    /**
     * A tap on a closed group opens it and asks for its guardians; a tap on an open one closes it.
     */
    @Override
    protected void onItemSelected(GROUPTYPE group) {
        // Finds the row by equals, the first match. A group no longer in the list is ignored.
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (group.equals(getCurrentItem(i))) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }

        Long groupId = group.self().getId();
        // remove returns true only for an open group, which is then closed. Otherwise the group is
        // opened and the screen is asked for its guardians.
        if (expandedGroupIds.remove(groupId)) {
            notifyItemChanged(position);
        }
        else {
            expandedGroupIds.add(groupId);
            // The row is redrawn before the hook, so stored guardians from an earlier opening show
            // at once.
            notifyItemChanged(position);
            onGroupSelected(group, position);
        }
    }

    @Override
    protected void onSelectionChanged(List<GROUPTYPE> selectedGroups, GROUPTYPE group, boolean selected) {
    }

    /**
     * Hook for the screen; a group was opened and its guardians are needed.
     */
    public void onGroupSelected(GROUPTYPE group, int position) {
    }

    /**
     * Whether several guardians can be ticked, or one is chosen with a tap.
     */
    protected boolean isMultipleSelectForInnerAdapter() {
        // Default is single select, where a tap on a guardian chooses it.
        return false;
    }

    protected boolean isAdding() {
        // Default false; the value is handed on to every inner adapter.
        return false;
    }

    /**
     * Hook for the screen; a guardian was chosen with a tap.
     */
    protected void onGuardianSelected(RChildGuardianPrimer childGuardian) {
    }

    /**
     * Hook for the screen; a guardian of the group was ticked or unticked.
     */
    protected void onChildGuardiansChanged(List<RChildGuardianPrimer> selectedChildGuardians, GROUPTYPE group, RChildGuardianPrimer changedChildGuardian) {
    }

    public static class ViewHolder extends SelectableViewHolder {
        public TextView groupNameTextView;
        public TextView expandIconTextView;
        public RecyclerView childGuardiansRecycler;

        public ViewHolder(View view) {
            super(view);
            groupNameTextView = view.findViewById(R.id.group_name);
            expandIconTextView = view.findViewById(R.id.expand_icon);
            expandIconTextView.setTypeface(StaticValues.getParroFont());
            childGuardiansRecycler = view.findViewById(R.id.child_guardians);
            childGuardiansRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // The inner list does not scroll on its own; it scrolls as part of the outer list.
            childGuardiansRecycler.setNestedScrollingEnabled(false);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            // Groups are opened, not ticked.
            return null;
        }
    }
}
