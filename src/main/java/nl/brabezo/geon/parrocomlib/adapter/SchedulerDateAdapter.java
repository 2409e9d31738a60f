/*
 * Shows schedule dates, each row with its formatted date, a nested SchedulerTimeRangeAdapter for
 * that date's time ranges, and a button that adds a range after the last one. The list given to
 * the constructor is edited in place: ranges are added to and removed from its ScheduleDate
 * objects, and a date that loses its last range is removed from the list. Click handlers find
 * their date through the row tag, which holds the bound position. Subclasses react through
 * dateRangeAdded, onChangeDate and onEditTimeRange.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SchedulerDateAdapter extends RecyclerView.Adapter<SchedulerDateAdapter.SchedulerDateViewHolder> {

    private List<ScheduleDate> scheduleDateList = new ArrayList<>();
    private DateTimeFormatter itemFormatter;

    public SchedulerDateAdapter(Context context, List<ScheduleDate> scheduleDateList) {
        // The list is stored, not copied, so the caller's list sees every change made here.
        this.scheduleDateList = scheduleDateList;
        itemFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.scheduler_timeslot_date));
    }

    @Override
    public SchedulerDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_scheduler_date, parent, false);

        view = view.findViewById(R.id.announcement_item_container);

        SchedulerDateViewHolder schedulerDateViewHolder = new SchedulerDateViewHolder(view);
        return schedulerDateViewHolder;
    }

    @Override
    public void onBindViewHolder(SchedulerDateViewHolder holder, final int position) {
        // The click handlers are made once per holder, so the tag must be reset on each bind to
        // follow position changes.
        holder.itemView.setTag(position);

        // The nested adapter keeps a reference to this holder list, so it is refilled in place. It
        // is a copy, separate from the date's own range list.
        holder.timeRangeList.clear();
        holder.timeRangeList.addAll(scheduleDateList.get(position).getTimeRangeList());
        holder.timeRangeAdapter.notifyDataSetChanged();

        holder.dateTextView.setText(itemFormatter.print(scheduleDateList.get(position).getScheduleDate()));
        setAddDatePartButtonState(holder, position);
    }

    /**
     * The button is enabled while the last range ends before 23:00 of the date, so an end of 22:30
     * enables it and 23:00 disables it. With no ranges the method returns early and leaves the
     * button as it was.
     */
    private void setAddDatePartButtonState(SchedulerDateViewHolder holder, final int position) {
        if (scheduleDateList.isEmpty() || scheduleDateList.get(position).getTimeRangeList().size() == 0) {
            return;
        }
        int lastPosition = scheduleDateList.get(position).getTimeRangeList().size() - 1;
        DateTime maxDateTime = scheduleDateList.get(position).getScheduleDate().withTimeAtStartOfDay().plusHours(23);
        if (lastPosition >= 0 && scheduleDateList.get(position).getTimeRangeList().get(lastPosition).getUntil().isBefore(maxDateTime)) {
            holder.addDatePartTextView.setEnabled(true);
        } else {
            holder.addDatePartTextView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return scheduleDateList.size();
    }

    protected void dateRangeAdded() {}

    protected void onChangeDate(int animalPosition) {

    }
    protected void onEditTimeRange(int rangePosition, int animalPosition) {

    }

    public class SchedulerDateViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView timeRangeRecycler;
        public SchedulerTimeRangeAdapter timeRangeAdapter;
        public TextView addDatePartTextView;
        public TextView dateTextView;
        private List<ScheduleTimeRange> timeRangeList = new ArrayList<>();

        public SchedulerDateViewHolder(View itemView) {
            super(itemView);
            timeRangeRecycler = (RecyclerView) itemView.findViewById(R.id.time_range_recycler);
            timeRangeAdapter = new SchedulerTimeRangeAdapter(itemView.getContext(), timeRangeList) {

                @Override
                protected void onRangeRemoved(int position) {
                    int animalPosition = (Integer) SchedulerDateViewHolder.this.itemView.getTag();
                    // The nested adapter has already dropped the range from the holder's copy, and
                    // this drops the same index from the date's own list.
                    if (scheduleDateList.get(animalPosition).getTimeRangeList().size() > position) {
                        scheduleDateList.get(animalPosition).getTimeRangeList().remove(position);
                        setAddDatePartButtonState(SchedulerDateViewHolder.this, animalPosition);
                        // A date left without ranges is removed, and the rows after it are rebound
                        // so their tags match their shifted positions.
                        if (scheduleDateList.get(animalPosition).getTimeRangeList().isEmpty()) {
                            scheduleDateList.remove(animalPosition);
                            SchedulerDateAdapter.this.notifyItemRemoved(animalPosition);

                            if (scheduleDateList.size() > animalPosition) {
                                SchedulerDateAdapter.this.notifyItemRangeChanged(animalPosition, scheduleDateList.size());
                            }

                        }
                        // This is called after removals too, not only after additions.
                        dateRangeAdded();
                    }
                }

                @Override
                protected void onEditTimeRange(int position) {
                    SchedulerDateAdapter.this.onEditTimeRange(position, (Integer) SchedulerDateViewHolder.this.itemView.getTag());
                }
            };


            timeRangeRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL ,false));
            timeRangeRecycler.setAdapter(timeRangeAdapter);

            addDatePartTextView = (TextView)itemView.findViewById(R.id.add_datepart_textview);
            addDatePartTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int animalPosition = (Integer)itemView.getTag();
                    ScheduleDate scheduleDate = scheduleDateList.get(animalPosition);
                    // This needs at least one range on the date. Dates whose last range is removed
                    // leave the list in onRangeRemoved.
                    ScheduleTimeRange lastTimeRange = scheduleDate.getTimeRangeList().get(scheduleDate.getTimeRangeList().size() - 1);

                    // The new range starts one hour after the last one ends and ends two hours
                    // after it, capped at 23:59 of the date once that end passes midnight. After
                    // 14:00 the new range is 15:00–16:00, and after 22:30 it is 23:30–23:59. An
                    // end of exactly midnight is kept, so after 22:00 it is 23:00–00:00.
                    DateTime tmpDateTime = lastTimeRange.getUntil().plusHours(2);
                    if(tmpDateTime.isAfter(scheduleDate.getScheduleDate().plusDays(1).withTimeAtStartOfDay())) {
                        tmpDateTime = scheduleDate.getScheduleDate().plusDays(1).withTimeAtStartOfDay().minusMinutes(1);
                    }
                    scheduleDate.addScheduleRange(new ScheduleTimeRange(lastTimeRange.getUntil().plusHours(1), tmpDateTime));
                    // Rebinding refills the nested list and recomputes the button state.
                    notifyItemChanged(animalPosition);
                    dateRangeAdded();
                }
            });

            dateTextView = (TextView)itemView.findViewById(R.id.schedule_date);
            dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int animalPosition = (Integer)itemView.getTag();
                    onChangeDate(animalPosition);
                }
            });

        }


    }

}
