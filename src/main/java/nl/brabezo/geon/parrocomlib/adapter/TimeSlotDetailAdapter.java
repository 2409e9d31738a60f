/*
 * Adapter that lists the timeslot resources of a calendar item, with rows whose look depends on
 * whether a child is committed to the slot, whether it is a break, and whether it can be deleted.
 * Date rows get an add-day control on the first day and a remove-day control on the last. Binding
 * stores each row's adapter position as a view tag, and the click listeners read that tag back to
 * find the item and call protected hooks that do nothing here, so a subclass supplies the real
 * actions. The removeDayAllowed flag is read both when binding date rows and when binding slot
 * rows.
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
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;

public class TimeSlotDetailAdapter extends TimeSlotBaseAdapter<RCalendarItemTimeslotResource, TimeSlotDetailAdapter.ViewHolder> {

    public static final int TYPE_ADD_TIMESLOT = 212;
    private static String headerFormatter = Constants.getString(R.string.scheduler_timeslot_date);

    private View.OnClickListener addDateSlotClickListener;
    private View.OnClickListener selectUncommitedChildClickListener;
    private View.OnClickListener showInfoClickListener;
	/**
	 * Defaults to true. When false, the last day's remove control is disabled and greyed, and so
	 * is the delete icon of the only remaining available slot.
	 */
	private boolean removeDayAllowed = true;

    public TimeSlotDetailAdapter(Context context, List<RCalendarItemTimeslotResource> items, boolean widthFix, List<RCalendarItemTimeslotResource> notifications) {
        super(context, items, widthFix, notifications);
    }

    /**
     * The two-argument constructor delegates here. The click listeners are wired in the instance
     * initializer below, which runs for every constructor, including the one that takes
     * notifications.
     */
    public TimeSlotDetailAdapter(Context context, List<RCalendarItemTimeslotResource> items, boolean widthFix){
    	super(context, items, widthFix);
    }

    {
        // Every listener in this initializer casts the view tag to int, so the view must have been
        // tagged with its position during binding, or the cast fails. This one acts only on the
        // first date row (add) or the last (remove); other date rows do nothing.
        addDateSlotClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                TimeSlotListItem listItem  = (TimeSlotListItem)getCurrentListItem(position);

                if(listItem.isFirstItem())
                {
                    onAddDate(listItem.getListItem());
                }
                else if(listItem.isLastItem())
                {
                    onRemoveDate(listItem.getListItem());
                }
            }
        };

        // Bound to the whole row in finishViewHolder; the row's tag is set in
        // onBindParroViewHolder.
        selectUncommitedChildClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                RCalendarItemTimeslotResource listItem  = getCurrentItem(position);
                TimeSlotDetailAdapter.this.onSelectUncommitedChild(listItem,position);
            }
        };

        // Fires from the note icon, which is tagged only when the commitment has a non-empty
        // comment.
        showInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                TimeSlotListItem listItem  = getCurrentListItem(position);
                TimeSlotDetailAdapter.this.onShowInfo(listItem.getListItem());
            }
        };
    }

    public TimeSlotDetailAdapter(Context context, List<RCalendarItemTimeslotResource> items){
        // Two-argument form; width fix is off by default.
        this(context,items,false);
    }

    @Override
    protected TimeSlotDetailAdapter.ViewHolder finishViewHolder(View itemView, int viewType) {
        // The slot icon reuses the base class's pause-toggle listener, the row selects the slot,
        // and the note icon opens its info.
        itemView.findViewById(R.id.item_icon).setOnClickListener(onTogglePauseClickListener);
        itemView.setOnClickListener(selectUncommitedChildClickListener);
        itemView.findViewById(R.id.notitie_icon).setOnClickListener(showInfoClickListener);
        return new TimeSlotDetailAdapter.ViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderViewHolder(TimeSlotBaseAdapter.DateHeaderViewHolder holder, ListItem item, int identifier) {
        // All date headers are hidden in this adapter, whatever the item or identifier.
        holder.itemView.setVisibility(View.GONE);
    }

    @Override
    protected void onBindDateViewHolder(TimeSlotBaseAdapter.AddDateViewHolder dateViewHolder, TimeSlotListItem listItem, int position) {
        super.onBindDateViewHolder(dateViewHolder,listItem,position);
        // Only the first and last date rows show the day control. The position tag set here is
        // what addDateSlotClickListener reads back.
        if((listItem.isLastItem() || listItem.isFirstItem()))
        {
            dateViewHolder.addDayTextView.setVisibility(View.VISIBLE);
            dateViewHolder.addDayTextView.setTag(position);
            if(listItem.isLastItem())
            {
	            if(removeDayAllowed)
	            {
		            dateViewHolder.addDayTextView.setTextColor(R.color.parro_red);
	            }
	            else
	            {
		            dateViewHolder.addDayTextView.setTextColor(R.color.parro_grey_dark);
	            }
                dateViewHolder.addDayTextView.setIconText("\uE670");
                dateViewHolder.addDayTextView.setLabelText(Constants.getString(R.string.gpv3_delete_day));
	            // Disabling the view stops addDateSlotClickListener from firing, so a disallowed
	            // removal cannot reach onRemoveDate.
	            dateViewHolder.addDayTextView.setEnabled(removeDayAllowed);
            }
            else {
                dateViewHolder.addDayTextView.setTextColor(R.color.parro_secundary);
                dateViewHolder.addDayTextView.setIconText("\uE671");
                dateViewHolder.addDayTextView.setLabelText(Constants.getString(R.string.gpv3_add_day));
	            dateViewHolder.addDayTextView.setEnabled(true);
            }
        }
        else
        {
            // Hidden, so middle date rows get no add or remove action.
            dateViewHolder.addDayTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAddClickListeners(View itemView)
    {
        super.setAddClickListeners(itemView);
        // The add_day view receives the listener that dispatches to onAddDate or onRemoveDate by
        // the row's first/last flags.
        itemView.findViewById(R.id.add_day).setOnClickListener(addDateSlotClickListener);
    }

    @Override protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.timeslot_item_container;
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_timeslot_detail;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_edit_timeslot_resource_header;
    }

    @Override
    protected void onBindParroViewHolder(final ViewHolder holder, RCalendarItemTimeslotResource timeSlotResource, int position) {
        // Both tags are set on every bind, because recycled views would otherwise keep an earlier
        // row's position.
        holder.iconTextView.setText("\uE61B");
        holder.iconTextView.setTag(position);
        holder.containerView.setTag(position);

        // Start and end times are joined as, for example, "09:00 - 09:15".
        holder.timeTextView.setText(timeSlotResource.getStartTime().toString("HH:mm") + " - " + timeSlotResource.getEndTime().toString("HH:mm"));
        RCalendarItemTimeslotResourceCommitment commitment = timeSlotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

        // Committed slot: shows the child's avatar or name on a light grey background. The note
        // icon appears only when a comment exists.
        if(commitment != null && commitment.getChild() != null) {

	        // Uses the cached avatar URL when present; otherwise the avatar view is given the
	        // child's name and a smaller icon size of 24.
	        if(commitment.getChild().getCachedAvatarUrl() != null) {
		        holder.avatarView.setAvatar(commitment.getChild().getCachedAvatarUrl());
	        } else {
		        holder.avatarView.setName(commitment.getChild().getName());
                holder.avatarView.setIconSize(24);
	        }

            holder.descriptionTextView.setText(commitment.getChild().getName());
            holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.parro_grey_light));
            holder.iconTextView.setText("\uE60C");
            holder.iconTextView.setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_secundary));

            if(commitment.getComment() != null && !commitment.getComment().isEmpty()) {
                holder.notitieIconTextView.setTag(position);
                holder.notitieIconTextView.setVisibility(View.VISIBLE);
            } else {
                holder.notitieIconTextView.setVisibility(View.GONE);
            }
        } else {
            holder.notitieIconTextView.setVisibility(View.GONE);
            holder.avatarView.setName(null);
            holder.avatarView.setIcon("\uE66A","yo", ContextCompat.getColor(context, R.color.parro_secundary),true);
	        holder.avatarView.setIconSize(32);
            holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.parro_white));
            TimeSlotListItem timeSlotListItem = (TimeSlotListItem) getCurrentListItem(position);
            if(timeSlotListItem.isDeletable()) {
                holder.descriptionTextView.setText(Constants.getString(R.string.gp_slot_available));

                // With a count of at most 1 from getActualItems and day removal disallowed,
                // deletion is blocked. For example, one slot left and removeDayAllowed false gives
                // a grey, disabled icon; two slots, or removal allowed, gives a red, enabled one.
                if(getActualItems() <= 1 && !removeDayAllowed)
                {
                    holder.iconTextView.setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_grey_dark));
                    holder.iconTextView.setEnabled(false);
                }
                else
                {
                    holder.iconTextView.setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_red));
                    holder.iconTextView.setEnabled(true);
                }
                timeSlotResource.setCoffeeBreak(false);
                holder.iconTextView.setText("\uE61B");
            } else if(timeSlotResource.isCoffeeBreak()){
                holder.descriptionTextView.setText(Constants.getString(R.string.gp_slot_break));
                holder.iconTextView.setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_secundary));
                holder.iconTextView.setText("\uE673");
                holder.avatarView.setTextBackground(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_grey));
                holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.parro_grey_light));
                holder.iconTextView.setEnabled(true);
            } else {
                holder.descriptionTextView.setText(Constants.getString(R.string.gp_slot_available));
                holder.iconTextView.setTextColor(ContextCompat.getColor(holder.iconTextView.getContext(), R.color.parro_grey_dark));
                holder.iconTextView.setText("\uE672");
                holder.iconTextView.setEnabled(true);
            }
        }

        // Forces the avatar to redraw after the name, icon, size or background changes above.
        holder.avatarView.invalidate();
    }

    @Override
    protected boolean isTimeSlotDeletable(TimeSlotListItem listItem) {
        RCalendarItemTimeslotResourceCommitment commitment = listItem.getListItem().getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
        return listItem.isDeletable() && commitment == null;
    }

    @Override
    protected boolean hasCoffeeBreak(TimeSlotListItem listItem) {
        RCalendarItemTimeslotResourceCommitment commitment = listItem.getListItem().getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

        return commitment == null;
    }

    /**
     * If the base class does not handle the press, the resource options are shown instead. The
     * method always reports the click as consumed.
     */
    protected boolean onSecundaryButtonClicked(int position, View v) {
        if(!super.onSecundaryButtonClicked(position, v))
        {
            RCalendarItemTimeslotResource timeSlotResource = getCurrentListItem(position).getListItem();
            onShowResourceOptions(timeSlotResource,position, v);
        }

        return true;
    }

    @Override
    protected void onCoffeebreakChanged(RCalendarItemTimeslotResource timeSlotResource, View v) {
        // Toggling a break is passed to the base class only for uncommitted slots; for committed
        // ones the options are opened, with -1 because no row position is known here.
        RCalendarItemTimeslotResourceCommitment commitment = timeSlotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
        if(commitment == null)
        {
            super.onCoffeebreakChanged(timeSlotResource, v);
        }
        else
        {
            onShowResourceOptions(timeSlotResource, -1, v);
        }
    }

    /**
     * These hooks have empty bodies here; the listeners above and onSecundaryButtonClicked call
     * them, and a subclass overrides them to act.
     */
    protected void onAddDate(RCalendarItemTimeslotResource resource){}

    protected void onRemoveDate(RCalendarItemTimeslotResource resource){}

    protected void onSelectUncommitedChild(RCalendarItemTimeslotResource resource, int position){}

    protected void onShowInfo(RCalendarItemTimeslotResource resource) {}

    protected void onShowResourceOptions(RCalendarItemTimeslotResource resource, int position, View v) {}

    /**
     * Holds the row views looked up once per inflated row; the icon views get the app's icon font
     * before any glyph text is set.
     */
    public static class ViewHolder extends SelectableViewHolder {

        public View containerView;
        public AvatarView avatarView;
        public TextView timeTextView;
        public TextView descriptionTextView;
        public TextView iconTextView;
        public TextView notitieIconTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The row root doubles as the container whose background and tag are set on bind.
            containerView = itemView;
            avatarView = (AvatarView)itemView.findViewById(R.id.avatarView);
            timeTextView = (TextView)itemView.findViewById(R.id.item_time);
            iconTextView = (TextView)itemView.findViewById(R.id.item_icon);
            iconTextView.setTypeface(StaticValues.getParroFont());
            notitieIconTextView = (TextView)itemView.findViewById(R.id.notitie_icon);
            notitieIconTextView.setTypeface(StaticValues.getParroFont());
            notitieIconTextView.setText("\uE703");
            descriptionTextView = (TextView)itemView.findViewById(R.id.item_description);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View itemView) {
            return null;
        }
    }

    /**
     * Builds a fresh list item around the resource and searches with List.indexOf, so the result
     * depends on TimeSlotListItem equality. It returns -1 when no list item matches.
     */
    public int getNotificationPosition( RCalendarItemTimeslotResource item) {
        TimeSlotListItem listItem = new TimeSlotListItem(item, false);

        return getListItems().indexOf(listItem);
    }

	/**
	 * Only stores the flag; rows already on screen keep their old state until they are bound
	 * again.
	 */
	public void setRemoveDayAllowed(boolean removeDayAllowed)
	{
		this.removeDayAllowed = removeDayAllowed;
	}
}
