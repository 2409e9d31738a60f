/*
 * Specialises TimeSlotBaseAdapter for calendar timeslot resources by supplying layout and
 * container ids, holder factories and binding for headers and rows. Each row shows the slot's
 * start time and an icon whose glyph, color and description depend on whether the slot is
 * deletable, a coffee break or a plain available slot. The icon gets onTogglePauseClickListener
 * from the superclass when the holder is created, and binding tags it with the row position.
 * Adding days is turned off.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class TimeSlotAdapter<RESOURCETYPE extends RCalendarItemTimeslotResource>
        extends TimeSlotBaseAdapter<RESOURCETYPE, TimeSlotAdapter.ViewHolder> {
    public final static int TYPE_ADD_TIMESLOT = 212;

    /**
     * Static, so it is resolved once through Constants when the class is first loaded.
     */
    private static String headerFormatter = Constants.getString(R.string.scheduler_timeslot_date);

    /**
     * Coffee breaks are not choosable by default.
     */
    public TimeSlotAdapter(Context context, List<RESOURCETYPE> timeslots) {
        this(context, timeslots, false);
    }

    public TimeSlotAdapter(Context context, List<RESOURCETYPE> timeslots, boolean canChooseCoffeeBreaks) {
        super(context, timeslots, canChooseCoffeeBreaks);
    }

    public TimeSlotAdapter(Context context, List<RESOURCETYPE> timeslots, boolean canChooseCoffeeBreaks,
                           List<RESOURCETYPE> originalTimeslots) {
        super(context, timeslots, canChooseCoffeeBreaks, originalTimeslots);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_timeslot;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_edit_timeslot_resource_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.timeslot_item_container;
    }

    @Override
    protected void onBindHeaderViewHolder(DateHeaderViewHolder holder,
            AbstractHeaderAdapter<RESOURCETYPE, TimeSlotAdapter.ViewHolder, TimeSlotBaseAdapter.DateHeaderViewHolder>.ListItem listItem,
            int position) {
        // The header just shows the text held by its list item.
        holder.dateHeader.setText(listItem.getHeaderText());
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder holder, RESOURCETYPE item, int position) {
        holder.iconTextView.setText("\uE61B");
        // The tag lets the shared pause-toggle listener find which row's icon was tapped; it is
        // rewritten on every bind.
        holder.iconTextView.setTag(position);
        // Formats the start time as a 24-hour clock, e.g. 9:05 becomes "09:05".
        holder.timeTextView.setText(item.getStartTime().toString("HH:mm"));
        // Assumes the list item at this position is a TimeSlotListItem; any other type would throw
        // ClassCastException.
        if (((TimeSlotBaseAdapter.TimeSlotListItem) getCurrentListItem(position)).isDeletable()) {
            holder.iconTextView
                    .setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(),
                            R.color.parro_red));
            item.setCoffeeBreak(false);
            holder.descriptionTextView.setText(Constants.getString(R.string.gp_slot_available));
            holder.iconTextView.setText("\uE61B");
        } else if (item.isCoffeeBreak()) {
            // The description is cleared so the break text shows as a hint.
            holder.descriptionTextView.setText("");
            holder.descriptionTextView.setHint(Constants.getString(R.string.gp_slot_break));
            holder.iconTextView.setTextColor(ContextCompat
                    .getColor(holder.iconTextView.getContext(), R.color.parro_secundary));
            holder.iconTextView.setText("\uE673");
        } else {
            holder.iconTextView.setTextColor(ContextCompat
                    .getColor(holder.iconTextView.getContext(), R.color.parro_grey_dark));
            holder.descriptionTextView.setText(Constants
                    .getString(R.string.gp_slot_available));
            holder.iconTextView.setText("\uE672");
        }

    }

    @Override
    protected ViewHolder finishViewHolder(View view, int viewType) {
        // The listener is attached once per holder; the row is told apart by the tag set in
        // onBindParroViewHolder.
        view.findViewById(R.id.item_icon).setOnClickListener(onTogglePauseClickListener);
        return new ViewHolder(view);
    }

    @Override
    protected DateHeaderViewHolder finishHeaderViewHolder(View view, int viewType) {
        return new DateHeaderViewHolder(view);
    }

    @Override
    protected boolean canAddDay() {
        // Always false, so this adapter never allows adding a day.
        return false;
    }

    public static class ViewHolder extends SelectableViewHolder {

        public View containerView;
        public TextView timeTextView;
        public TextView iconTextView;
        public TextView descriptionTextView;

        public ViewHolder(View containerView) {
            super(containerView);

            this.containerView = containerView;
            this.timeTextView = (TextView) containerView.findViewById(R.id.item_time);
            this.iconTextView = (TextView) containerView.findViewById(R.id.item_icon);
            this.iconTextView.setTypeface(StaticValues.getParroFont());
            this.descriptionTextView = (TextView) containerView.findViewById(R.id.item_description);
        }

        /**
         * This row layout has no flip checkbox, so null is returned.
         */
        @Override
        protected FlipCheckbox getFlipCheckboxView(View containerView) {
            return null;
        }

    }

}
