/*
 * Lists time ranges as from and until times, with a delete glyph on each row. One remove listener
 * and one edit listener are shared by all rows. Each reads the row position from the clicked
 * view's tag, which onBindViewHolder sets on every clickable view. Removal edits the given list in
 * place and then calls the onRangeRemoved hook, while an edit only calls onEditTimeRange. Both
 * hooks do nothing here.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;

public class SchedulerTimeRangeAdapter extends RecyclerView.Adapter<SchedulerTimeRangeAdapter.SchedulerTimeRangeViewHolder> {

    private List<ScheduleTimeRange> scheduleTimeRangeList = new ArrayList<>();

    private View.OnClickListener removeRangeOnClickListener;
    private View.OnClickListener onEditTimeRange;

    public SchedulerTimeRangeAdapter(Context context, List<ScheduleTimeRange> scheduleTimeRangeList) {
        // The list is stored by reference, so when SchedulerDateAdapter clears and refills its
        // list, the change shows up here.
        this.scheduleTimeRangeList = scheduleTimeRangeList;
        removeRangeOnClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int position = (Integer)view.getTag();
                // The range leaves the list before onRangeRemoved runs, so the hook sees the list
                // without it. The two notifications then animate the removal and rebind the later
                // rows so their tags shift down by one.
                scheduleTimeRangeList.remove(position);
                SchedulerTimeRangeAdapter.this.onRangeRemoved(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, scheduleTimeRangeList.size());
            }
        };

        onEditTimeRange = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int position = (Integer)view.getTag();
                SchedulerTimeRangeAdapter.this.onEditTimeRange(position);
            }
        };

    }

    @Override
    public SchedulerTimeRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_timerange, parent, false);

        View itemView = view.findViewById(R.id.schedule_timerange_container);

        View v = view.findViewById(R.id.delete_textview);
        v.setOnClickListener(removeRangeOnClickListener);

        SchedulerTimeRangeViewHolder schedulerTimeRangeViewHolder = new SchedulerTimeRangeViewHolder(itemView);

        // Clicking the row or either time field triggers the same edit hook.
        itemView.setOnClickListener(onEditTimeRange);
        schedulerTimeRangeViewHolder.fromEditText.setOnClickListener(onEditTimeRange);
        schedulerTimeRangeViewHolder.untilEditText.setOnClickListener(onEditTimeRange);

        return schedulerTimeRangeViewHolder;
    }

    @Override
    public void onBindViewHolder(SchedulerTimeRangeViewHolder holder, int position) {
        // Every clickable view carries the position, because the shared listeners read it from
        // whichever view was clicked.
        holder.itemView.setTag(position);
        holder.fromEditText.setTag(position);
        holder.untilEditText.setTag(position);
        holder.deleteTextView.setTag(position);

        // Joda's HH:mm pattern prints 24-hour time, such as 09:05 or 21:30.
        holder.fromEditText.setText(scheduleTimeRangeList.get(position).getFrom().toString("HH:mm"));
        holder.untilEditText.setText(scheduleTimeRangeList.get(position).getUntil().toString("HH:mm"));

    }

    @Override
    public int getItemCount() {
        return scheduleTimeRangeList.size();
    }


    protected void onRangeRemoved(int position) {
    }

    protected void onEditTimeRange(int position) {
    }

    public class SchedulerTimeRangeViewHolder extends RecyclerView.ViewHolder {
        public EditText fromEditText;
        public EditText untilEditText;
        public TextView deleteTextView;

        public SchedulerTimeRangeViewHolder(View itemView) {
            super(itemView);
            fromEditText = (EditText)itemView.findViewById(R.id.from_time_edittext);
            untilEditText = (EditText)itemView.findViewById(R.id.until_time_edittext);
            deleteTextView = (TextView) itemView.findViewById(R.id.delete_textview);
            // The delete label is a glyph from this font.
            deleteTextView.setTypeface(StaticValues.getParroFont());
            deleteTextView.setText("\ue61b");
        }
    }

}
