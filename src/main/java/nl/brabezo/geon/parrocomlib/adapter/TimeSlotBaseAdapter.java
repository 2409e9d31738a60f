/*
 * Turns a list of calendar timeslots into RecyclerView rows grouped by day, with a date header per
 * day and "add" rows that let the user insert a slot above or below existing ones. transfromList
 * decides which rows exist, which slots are deletable and which add rows are enabled, taking the
 * slot length from the first slot's duration. getOtherViewType and onCreateViewHolder give add
 * rows their own layout, and its click listener reads the row position from the view tag that
 * onBindDateViewHolder sets. Clicks on add rows and on the secondary button call overridable
 * hooks, then send row-level notifications for the rows that appear, disappear or change.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.component.IconTextViewLayout;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

import org.joda.time.Days;
import org.joda.time.Minutes;

/**
 * Subclasses supply the concrete resource and view holder types and override the hooks near the
 * end to react to add, remove and coffee-break clicks.
 */
public abstract class TimeSlotBaseAdapter<RESOURCETYPE extends RCalendarItemTimeslotResource, SELECTABLEVIEWHOLDERTYPE extends SelectableViewHolder> extends AbstractHeaderAdapter<RESOURCETYPE, SELECTABLEVIEWHOLDERTYPE, TimeSlotBaseAdapter.DateHeaderViewHolder>
{
    /**
     * Protected so subclass view holders can attach it; like the add listener, it expects the
     * clicked view's tag to be the Integer adapter position.
     */
    protected View.OnClickListener onTogglePauseClickListener;
    /**
     * Created in initClickListeners from every constructor, so it is set before any add row is
     * created and wired in setAddClickListeners.
     */
    private View.OnClickListener addTimeSlotClickListener;

    /**
     * Returned for rows that carry an add direction and matched again in onCreateViewHolder to
     * build an AddDateViewHolder.
     */
    public static final int TYPE_ADD_TIMESLOT = 212;
    @Override
    protected int getOtherViewType(int position)
    {
        // Only add rows get a direction in transfromList, so plain timeslot rows fall through to
        // the base view type.
        TimeSlotListItem listItem = (TimeSlotListItem) getCurrentListItem(position);

        if (listItem.canAddTimeSlot())
        {
            return TYPE_ADD_TIMESLOT;
        }

        return super.getOtherViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_ADD_TIMESLOT)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_timeslot, parent, false);

            // The holder and the listener work on this inner container, so date_header,
            // separator_dik and add_day must all be inside add_timeslot_item_container.
            view = view.findViewById(R.id.add_timeslot_item_container);
            setAddClickListeners(view);
            return new AddDateViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    protected void setAddClickListeners(View view)
    {
        // The listener finds its row through the tag that onBindDateViewHolder puts on this same
        // date_header view.
        view.findViewById(R.id.date_header).setOnClickListener(addTimeSlotClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof AddDateViewHolder)
        {
            TimeSlotListItem item = (TimeSlotListItem) getCurrentListItem(position);
            AddDateViewHolder addDateViewHolder = (AddDateViewHolder) holder;

            onBindDateViewHolder(addDateViewHolder, item, position);
        }
        else
        {
            super.onBindViewHolder(holder, position);
        }

    }

    // Builds the list per day: a date header, an "add above" row, the timeslots with "add" rows around gaps, and a closing "add below" row.
    @Override
    protected List<TimeSlotListItem> transfromList(List<RESOURCETYPE> items)
    {
        // A null or empty input gives an empty list, and the loop below then never runs.
        List<TimeSlotListItem> listItems = new ArrayList<>();

        if (items != null && items.size() > 0)
        {
            TimeSlotListItem lastItem = null;
            RCalendarItemTimeslotResource firstTimeSlot = items.get(0);

            // Every later gap test uses this single length, not each slot's own duration; for
            // example, a first slot from 09:00 to 09:30 makes it 30.
            int minutesTimeSlot = Minutes.minutesBetween(firstTimeSlot.getStartTime(), firstTimeSlot.getEndTime()).getMinutes();

            for (RESOURCETYPE timeslot : items)
            {
                boolean isFirst = false;

                // Dates are compared after truncating to midnight, so a slot at 23:30 followed by
                // one at 00:15 the next day starts a new day block.
                if (lastItem == null || Days.daysBetween(lastItem.getListItem().getStartTime().withTimeAtStartOfDay(), timeslot.getStartTime().withTimeAtStartOfDay()).getDays() > 0)
                {
                    // Closing the previous day: its last slot becomes deletable unless it is a
                    // coffee break, and gets a DOWN add row that is always enabled.
                    if (lastItem != null)
                    {
                        if (!lastItem.getListItem().isCoffeeBreak())
                        {
                            lastItem.setDeletable(true);
                        }

                        TimeSlotListItem timeSlotListItem = new TimeSlotListItem(lastItem.getListItem(), false);
                        timeSlotListItem.setAddTimeDirection(AddTimeDirection.DOWN, true);
                        listItems.add(timeSlotListItem);
                    }
                    TimeSlotListItem timeSlotListItem = new TimeSlotListItem(timeslot, true);
                    // headerFormatter is used as the Joda-Time pattern for the date header text.
                    timeSlotListItem.setHeaderText(timeslot.getStartTime().toString(headerFormatter));
                    listItems.add(timeSlotListItem);

                    TimeSlotListItem item = new TimeSlotListItem(timeslot, false);
                    // The UP row is enabled only if a whole slot fits between midnight and the
                    // first start; with 30-minute slots, 00:15 gives 15 and disables it, while
                    // 08:00 gives 480 and enables it.
                    boolean canAddUp = Minutes.minutesBetween(timeslot.getStartTime().withTimeAtStartOfDay(), timeslot.getStartTime()).getMinutes() >= minutesTimeSlot;
                    item.setAddTimeDirection(AddTimeDirection.UP, canAddUp);
                    item.setFirstItem(true);
                    listItems.add(item);
                    isFirst = true;
                }

                TimeSlotListItem listItem = new TimeSlotListItem(timeslot, false);

                // A gap exists when the start times are more than one slot length apart; with
                // 60-minute slots, 09:00 then 10:00 is contiguous (60), but 09:00 then 12:00 (180)
                // is a gap.
                if (lastItem == null || Minutes.minutesBetween(lastItem.getListItem().getStartTime(), timeslot.getStartTime()).getMinutes() > minutesTimeSlot)
                {
                    // Only slots that open a run (the first in the list, the first of a day, or
                    // the first after a gap) or close one become deletable. Slots in the middle of
                    // a contiguous run stay non-deletable, and coffee breaks are never marked.
                    if (!listItem.getListItem().isCoffeeBreak())
                    {
                        listItem.setDeletable(true);
                    }

                    if (lastItem != null)
                    {
                        // The first slot of a day already got its header and UP row above, so no
                        // DOWN/UP pair is added between days.
                        if (!isFirst)
                        {
                            if (!lastItem.getListItem().isCoffeeBreak())
                            {
                                lastItem.setDeletable(true);
                            }

                            // Both rows of the pair are enabled only if a full slot fits in the
                            // gap; with 60-minute slots, 10:00 to 12:00 gives 120 and enables
                            // them, 10:00 to 10:30 gives 30 and disables them.
                            boolean canAddTimeSlot = Minutes.minutesBetween(lastItem.getListItem().getEndTime(), timeslot.getStartTime()).getMinutes() >= minutesTimeSlot;
                            TimeSlotListItem timeSlotListItem = new TimeSlotListItem(lastItem.getListItem(), false);
                            timeSlotListItem.setAddTimeDirection(AddTimeDirection.DOWN, canAddTimeSlot);
                            listItems.add(timeSlotListItem);

                            timeSlotListItem = new TimeSlotListItem(timeslot, false);
                            timeSlotListItem.setAddTimeDirection(AddTimeDirection.UP, canAddTimeSlot);
                            listItems.add(timeSlotListItem);
                        }

                    }
                }

                listItems.add(listItem);
                // lastItem is the same object already added to the list, so setting it deletable
                // later changes that row too.
                lastItem = listItem;

            }

            // The input was non-empty, so the loop has set lastItem here.
            if (!lastItem.getListItem().isCoffeeBreak())
            {
                lastItem.setDeletable(true);
            }

            TimeSlotListItem timeSlotListItem = new TimeSlotListItem(lastItem.getListItem(), false);
            // The closing DOWN row is enabled only if another slot would end before the next
            // midnight; with 60-minute slots, an end at 22:30 gives 23:30 and enables it, while an
            // end at 23:00 gives exactly midnight, which is not before, and disables it.
            boolean canAddNewDayTimeSlot = lastItem.getListItem().getEndTime().plusMinutes(minutesTimeSlot).isBefore(lastItem.getListItem().getStartTime().plusDays(1).withTimeAtStartOfDay());
            timeSlotListItem.setAddTimeDirection(AddTimeDirection.DOWN, canAddNewDayTimeSlot);
            timeSlotListItem.setLastItem(true);
            listItems.add(timeSlotListItem);
        }

        return listItems;
    }

    /**
     * Read once when the class is loaded; used as the date pattern for header rows.
     */
    private static String headerFormatter = Constants.getString(R.string.scheduler_timeslot_date);

    public enum AddTimeDirection
    {
        UP,
        DOWN
    }

    /**
     * One class serves three row kinds: a header (header flag set), a timeslot row (no direction),
     * and an add row (direction set, wrapping the neighbouring slot).
     */
    public class TimeSlotListItem extends ListItem
    {
        private boolean deletable = false;
        private AddTimeDirection addTimeDirection;
        /**
         * Stays true unless setAddTimeDirection passes false, so only add rows can be disabled.
         */
        private boolean enabled = true;
        private boolean lastItem = false;
        private boolean firstItem = false;

        public TimeSlotListItem(RESOURCETYPE listItem, boolean header)
        {
            super(listItem, header);
        }

        public boolean isDeletable()
        {
            return deletable;
        }

        public void setDeletable(boolean deletable)
        {
            this.deletable = deletable;
        }

        public void setAddTimeDirection(AddTimeDirection addTimeDirection, boolean enabled)
        {
            this.addTimeDirection = addTimeDirection;
            this.enabled = enabled;
        }

        public AddTimeDirection getAddTimeDirection()
        {
            return addTimeDirection;
        }

        public boolean canAddTimeSlot()
        {
            return addTimeDirection != null;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public boolean isLastItem()
        {
            return lastItem;
        }

        public void setLastItem(boolean lastItem)
        {
            this.lastItem = lastItem;
        }

        public boolean isFirstItem()
        {
            return firstItem;
        }

        public void setFirstItem(boolean firstItem)
        {
            this.firstItem = firstItem;
        }

        @Override
        public boolean equals(Object o)
        {
            // Besides base equality, the first and last flags and the direction must match, so an
            // UP row and a DOWN row around the same slot differ. Deletable and enabled are not
            // compared.
            boolean be = super.equals(o);

            if (be )
            {
                TimeSlotListItem listItem = (TimeSlotListItem)o;
                return listItem.isFirstItem() == this.isFirstItem() && listItem.isLastItem() == this.isLastItem() && listItem.getAddTimeDirection() == this.getAddTimeDirection();
            }

            return be;
        }
    }

    @Override
    protected int getItemViewId()
    {
        return R.layout.item_timeslot;
    }

    @Override
    protected int getHeaderItemViewId()
    {
        return R.layout.item_edit_timeslot_resource_header;
    }

    @Override
    protected int getHeaderContainerViewId()
    {
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId()
    {
        return R.id.timeslot_item_container;
    }

    @Override
    protected void onBindHeaderViewHolder(DateHeaderViewHolder holder, ListItem item, int position)
    {
        // Shows the date text stored on the header row by transfromList.
        holder.dateHeader.setText(item.getHeaderText());
    }

    public static class AddDateViewHolder extends RecyclerView.ViewHolder
    {
        public TextView addDateTextView;
        public TextView separatorDik;
        public IconTextViewLayout addDayTextView;

        public AddDateViewHolder(View v)
        {
            super(v);
            // These views are looked up inside the container passed in from onCreateViewHolder,
            // and add_day must exist because its text sizes are set straight away.
            this.addDateTextView = v.findViewById(R.id.date_header);
            this.separatorDik = v.findViewById(R.id.separator_dik);
            this.addDayTextView = v.findViewById(R.id.add_day);
            this.addDayTextView.getLabelTextView().setTextSize(16f);
            this.addDayTextView.getIconTextView().setTextSize(20f);
        }
    }

    protected void onBindDateViewHolder(AddDateViewHolder holder, TimeSlotListItem item, int position)
    {
        // The add listener reads this tag back as an Integer, so every add row must be bound
        // before it can be clicked.
        holder.addDateTextView.setTag(position);
        holder.addDateTextView.setEnabled(item.isEnabled());

        if (canAddDay())
        {
            holder.addDayTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.addDayTextView.setVisibility(View.GONE);
        }

        // The separator shows under DOWN rows that end a gap or a day, but not under the final row
        // of the list.
        if (item.getAddTimeDirection() == AddTimeDirection.DOWN && !item.isLastItem()) {
            holder.separatorDik.setVisibility(View.VISIBLE);
        } else {
            holder.separatorDik.setVisibility(View.GONE);
        }
    }

    @Override
    protected DateHeaderViewHolder finishHeaderViewHolder(View itemView, int headerViewId)
    {
        return new DateHeaderViewHolder(itemView);
    }

    @Override
    protected void onItemSelected(RESOURCETYPE timeSlot)
    {

    }

    @Override
    protected void onSelectionChanged(List<RESOURCETYPE> selectedItems, RESOURCETYPE timeSlot, boolean isSelected)
    {

    }

    @Override
    protected boolean isSelected(RESOURCETYPE timeSlot)
    {
        // In single-select mode no slot is ever reported as selected.
        if (isMultiSelect())
        {
            return super.isSelected(timeSlot);
        }
        return false;
    }

    /**
     * Default hooks: add_day is shown, the coffee-break toggle is allowed, and add and remove
     * report success so that the row notifications run.
     */
    protected boolean canAddDay()
    {
        return true;
    }

    protected boolean hasCoffeeBreak(TimeSlotListItem item)
    {
        return true;
    }

    protected void onCoffeebreakChanged(RESOURCETYPE item, View v)
    {

    }

    protected boolean onAddTimeSlot(RESOURCETYPE item, AddTimeDirection direction)
    {
        return true;
    }

    protected boolean onRemovedTimeSlot(RESOURCETYPE item)
    {
        return true;
    }

    protected boolean onSecundaryButtonClicked(final int position, View v)
    {
        TimeSlotListItem item = (TimeSlotListItem) getCurrentListItem(position);

        // Deleting takes priority; the coffee-break toggle is tried only for rows that are not
        // deletable.
        if (isTimeSlotDeletable(item))
        {
            // If the hook refuses, the click still counts as handled but no rows are notified.
            if (!onRemovedTimeSlot(item.getListItem()))
            {
                return true;
            }

            // When no real items remain, every current row is reported as removed.
            if (getActualItems() == 0)
            {
                notifyItemRangeRemoved(0, getListItems().size());
            }
            else if (item.getAddTimeDirection() == AddTimeDirection.UP)
            {
                // An UP row removes only itself, and every row below is refreshed so that it
                // rebinds with its new position tag.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount() - position);
            }
            else
            {
                TimeSlotListItem before = (TimeSlotListItem) getCurrentListItem(position - 1);
                TimeSlotListItem after = (TimeSlotListItem) getCurrentListItem(position + 1);
                int toRemove = 1;
                int start = position;

                // When add rows sit on both sides, the slot stood alone between an UP and a DOWN
                // row, so all three go, starting one row above.
                if (before.canAddTimeSlot() && after.canAddTimeSlot())
                {
                    toRemove = 3;
                    start = position - 1;

                    // If the row two above is the date header, the day is now empty and the header
                    // goes too; for example, with a header at 5, UP at 6, slot at 7 and DOWN at 8,
                    // four rows are removed from 5.
                    if (((TimeSlotListItem) getCurrentListItem(position - 2)).isHeader())
                    {
                        toRemove++;
                        start--;
                    }
                }

                notifyItemRangeRemoved(start, toRemove);
                notifyItemRangeChanged(position - 2, getItemCount() - (position - 2));
            }

            return true;

        }
        else if (hasCoffeeBreak(item))
        {
            // Flips the flag on the resource itself, so the change persists in the underlying item
            // list.
            item.getListItem().setCoffeeBreak(!item.getListItem().isCoffeeBreak());

            notifyItemChanged(position);

            onCoffeebreakChanged(item.getListItem(), v);

            return true;
        }



        // Returns false when the row could neither be deleted nor toggled.
        return false;

    }

    public static class DateHeaderViewHolder extends HeaderViewHolder
    {

        public TextView dateHeader;
        public View containerView;

        public DateHeaderViewHolder(View containerView)
        {
            super(containerView);
            this.containerView = containerView;

            dateHeader = (TextView) containerView.findViewById(R.id.date_header);
        }
    }

    protected boolean isTimeSlotDeletable(TimeSlotListItem item)
    {
        // Subclasses can override this to widen or narrow what the secondary button deletes.
        return item.isDeletable();
    }

    public static class ViewHolder extends SelectableViewHolder
    {
        public View containerView;
        public TextView descriptionTextView;
        public TextView timeTextView;
        public TextView iconTextView;

        public ViewHolder(View containerView)
        {
            super(containerView);
            this.containerView = containerView;

            timeTextView = (TextView) containerView.findViewById(R.id.item_time);
            iconTextView = (TextView) containerView.findViewById(R.id.item_icon);
            // The icon view uses the font from StaticValues.
            iconTextView.setTypeface(StaticValues.getParroFont());

            descriptionTextView = (TextView) containerView.findViewById(R.id.item_description);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View v)
        {
            // No flip checkbox is provided for timeslot rows.
            return null;
        }
    }

    public TimeSlotBaseAdapter(Context context, List<RESOURCETYPE> items)
    {
        this(context, items, false);
    }

    public TimeSlotBaseAdapter(Context context, List<RESOURCETYPE> items, boolean multiSelect)
    {
        super(context, multiSelect, items);

        // Must run after the super call so that both listeners exist before any view holder is
        // created.
        initClickListeners();
    }

    private void initClickListeners()
    {
        this.addTimeSlotClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();

                // The position comes from the tag set at bind time, not from the holder, so it is
                // the position from the last bind.
                final int position = ((Integer) tag).intValue();

                TimeSlotListItem item = (TimeSlotListItem) getCurrentListItem(position);
                // The hook gets the slot the add row wraps and the direction; if it fails, no rows
                // are notified but the scroll is still posted.
                boolean success = onAddTimeSlot(item.getListItem(), item.getAddTimeDirection());

                if (item.getAddTimeDirection() == AddTimeDirection.UP && success)
                {
                    int newPosition = position;
                    int newToPosition = position - 1;

                    if (newToPosition >= 0)
                    {
                        TimeSlotListItem newTimeSlotListItem = (TimeSlotListItem) getCurrentListItem(newToPosition);

                        int minutes = Minutes.minutesBetween(item.getListItem().getStartTime(), item.getListItem().getEndTime()).getMinutes();
                        // If the row above is an add row and the gap above it is exactly one slot
                        // (this slot's own duration), the new slot closes that gap; for example,
                        // with 60-minute slots, a previous end of 10:00 and a start of 11:00 gives
                        // 60, so the gap closes.
                        if (newTimeSlotListItem != null && newTimeSlotListItem.canAddTimeSlot() && Minutes.minutesBetween(newTimeSlotListItem.getListItem().getEndTime(), item.getListItem().getStartTime()).getMinutes() == minutes)
                        {
                            // The closed gap's DOWN/UP pair, the row above and the clicked row, is
                            // reported as removed.
                            notifyItemRangeRemoved(newToPosition, 2);

                            newToPosition = newToPosition - 2;
                        }
                    }

                    // The new slot row appears just below the clicked row's old position, and rows
                    // from newToPosition down are refreshed so that their tags match again.
                    notifyItemInserted(newPosition + 1);

                    notifyItemRangeChanged(newToPosition, getItemCount() - newToPosition);


                }
                else if (success)
                {
                    int newPosition = position + 1;

                    // Mirrors the UP case: the row below is checked for a gap that the new slot
                    // would fill exactly.
                    if (getItemCount() > newPosition)
                    {
                        TimeSlotListItem newTimeSlotListItem = (TimeSlotListItem) getCurrentListItem(newPosition);

                        int minutes = Minutes.minutesBetween(item.getListItem().getStartTime(), item.getListItem().getEndTime()).getMinutes();
                        if (newTimeSlotListItem != null && newTimeSlotListItem.canAddTimeSlot() && Minutes.minutesBetween(item.getListItem().getEndTime(), newTimeSlotListItem.getListItem().getStartTime()).getMinutes() == minutes)
                        {
                            // The clicked DOWN row and the UP row below it, which framed the
                            // now-closed gap, are removed.
                            notifyItemRangeRemoved(position, 2);
                        }

                    }

                    // The new slot takes the clicked row's position; the row above is redrawn
                    // because its neighbours changed.
                    notifyItemInserted(position);
                    notifyItemChanged(position - 1);

                    notifyItemRangeChanged(newPosition, getItemCount() - newPosition);
                }

                // Posting defers the scroll until after the current notification pass;
                // scrollToPosition does nothing unless a subclass overrides it.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(position);
                    }
                });

            }
        };

        this.onTogglePauseClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();

                final int position = ((Integer) tag).intValue();

                // The result of the secondary-button handling is ignored here.
                onSecundaryButtonClicked(position, v);
            }
        };
    }


    public TimeSlotBaseAdapter(Context context, List<RESOURCETYPE> items, boolean multiSelect, List<RESOURCETYPE> selectedItems)
    {
        super(context, multiSelect, items, selectedItems);

        initClickListeners();
    }

    /**
     * Hook for subclasses with access to the RecyclerView; called after each add click.
     */
    protected void scrollToPosition(int position){}

}
