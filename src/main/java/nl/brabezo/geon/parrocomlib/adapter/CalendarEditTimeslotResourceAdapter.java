/*
 * Lists timeslot resources under day headers by supplying AbstractHeaderAdapter with layout and
 * container ids, holder factories, binding and the grouping step. transfromList turns the
 * timeslots into ListItems and inserts a header whenever a slot starts on a different day from the
 * one before it. The header text comes from the formatter built in initSetup. Each row shows start
 * and end time and the length in minutes. Its remove icon drops the timeslot from items, refreshes
 * the whole list and calls the empty onItemsChanged hook.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarEditTimeslotResourceAdapter extends AbstractHeaderAdapter<RCalendarItemTimeslotResource, CalendarEditTimeslotResourceAdapter.TimeslotItemViewHolder, CalendarEditTimeslotResourceAdapter.DateHeaderViewHolder> {
    /**
     * Day-only formatter for header text; it is set in initSetup and read by transfromList, so it
     * must exist before the list is transformed.
     */
    private DateTimeFormatter itemDayFormatter;

    public CalendarEditTimeslotResourceAdapter(Context applicationContext, List<RCalendarItemTimeslotResource> timeslotItems) {
        super(applicationContext, false, timeslotItems);
    }

    @Override
    protected void initSetup() {
        // The pattern comes from a string resource, so the header date format follows the app's
        // resources.
        itemDayFormatter = DateTimeFormat.forPattern(context.getString(R.string.calendar_item_detail_format_no_time));
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_edit_timeslot_resource;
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
    protected void onBindHeaderViewHolder(DateHeaderViewHolder viewHolder, ListItem item, int position) {
        viewHolder.dateTextView.setText(item.getHeaderText());
    }

    @Override
    protected void onBindParroViewHolder(TimeslotItemViewHolder viewHolder, RCalendarItemTimeslotResource item, int position) {
        // The remove button later hands this position to getCurrentListItem.
        viewHolder.itemView.setTag(position);
        // HH:mm gives 24-hour times in each DateTime's own zone, for example "09:30 - 11:00".
        String startTime = item.getStartTime().toString("HH:mm");
        String endTime = item.getEndTime().toString("HH:mm");
        viewHolder.timeTextView.setText(startTime + " - " + endTime);
        // The duration in milliseconds is converted to whole minutes, independent of the default
        // zone. For example, 90 minutes shows "90 min".
        long differenceInMillis = item.getEndTime().getMillis() - item.getStartTime().getMillis();

        // Integer division truncates, so 150000 ms (2.5 minutes) shows "2 min"; an end before the
        // start gives a negative count.
        viewHolder.descriptionTextView.setText(differenceInMillis / DateTimeConstants.MILLIS_PER_MINUTE + " min");
    }

    @Override
    protected TimeslotItemViewHolder finishViewHolder(View view, int viewType) {
        return new TimeslotItemViewHolder(view);
    }

    @Override
    protected DateHeaderViewHolder finishHeaderViewHolder(View v, int viewType) {
        return new DateHeaderViewHolder(v);
    }

    @Override
    protected List<ListItem> transfromList(List<RCalendarItemTimeslotResource> calendarItems) {
        List<ListItem> listItems = new ArrayList<>();
        DateTime previousDate = null;
        for (RCalendarItemTimeslotResource calendarItemResource : calendarItems) {
            // Days are compared at the start of the day in the slot's own zone, so two slots on
            // the same day share one header.
            DateTime currentDate = calendarItemResource.getStartTime().withTimeAtStartOfDay();
            // Only the previous slot is compared, so days A, B, A produce three headers; the input
            // needs to be ordered by day for one header per day. The first slot always gets a
            // header because previousDate starts as null.
            if (!currentDate.equals(previousDate)) {
                // The header wraps the same timeslot as the row that follows it, flagged true.
                ListItem headerItem = new ListItem(calendarItemResource, true);
                headerItem.setHeaderText(itemDayFormatter.print(currentDate));
                listItems.add(headerItem);
            }
            listItems.add(new ListItem(calendarItemResource, false));
            previousDate = currentDate;
        }
        return listItems;
    }

    /**
     * Selection needs no handling in this adapter.
     */
    @Override
    protected void onItemSelected(RCalendarItemTimeslotResource item) {
    }

    @Override
    protected void onSelectionChanged(List<RCalendarItemTimeslotResource> selectedItems, RCalendarItemTimeslotResource item, boolean isSelected) {
    }

    /**
     * Empty hook called after a timeslot is removed; subclasses override it to react.
     */
    protected void onItemsChanged() {
    }

    public class TimeslotItemViewHolder extends SelectableViewHolder {
        public TextView timeTextView;
        public TextView descriptionTextView;
        public TextView removeView;

        public TimeslotItemViewHolder(View itemView) {
            super(itemView);

            timeTextView = (TextView) itemView.findViewById(R.id.item_time);
            descriptionTextView = (TextView) itemView.findViewById(R.id.item_description);
            removeView = (TextView) itemView.findViewById(R.id.item_remove);
            removeView.setTypeface(StaticValues.getParroFont());
            removeView.setText("\ue61b");
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (int) itemView.getTag();
                    // The removal is skipped when the stored position is larger than getItemCount.
                    if (getItemCount() < position) {
                        return;
                    }
                    ListItem listItem = getCurrentListItem(position);
                    // Removes the timeslot wrapped by that list item from items.
                    items.remove(listItem.getListItem());
                    // The whole list is refreshed rather than one row, since the removal shifts
                    // the positions, and so the tags, of every later row.
                    notifyDataSetChanged();
                    onItemsChanged();
                }
            });
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View itemView) {
            return null;
        }
    }

    /**
     * Holds the header container and the text view that shows the formatted day.
     */
    public static class DateHeaderViewHolder extends HeaderViewHolder {
        public View containerView;
        public TextView dateTextView;

        public DateHeaderViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            dateTextView = (TextView) containerView.findViewById(R.id.date_header);
        }
    }
}
