/*
 * Lists guardian-child entries for one calendar event. Each row shows the child's name and avatar
 * plus one of three lines: the child's timeslot time range, an expired note, or a not-assigned
 * note. A separate indicator appears when the child's commitment has a non-empty comment.
 * transfromList turns the items into a flat list with no header entries and records a text colour
 * for each position in positionColorMap. initSetup creates that map, so it must run before
 * transfromList. Every row is selectable, and both selection hooks do nothing.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GuardianChildTimeslotAdapter<IDENTITYTYPE extends RGuardianChildPrimer> extends AbstractHeaderAdapter<IDENTITYTYPE, GuardianChildTimeslotAdapter.ViewHolder, GuardianChildTimeslotAdapter.MyHeaderViewHolder> {
    /**
     * Start-time format read from a string resource; it builds itemDayFormatter and also formats
     * the slot start when a row is bound.
     */
    private String pattern = Constants.getString(R.string.slot_assign_start_format);
    private final RCalendarItemEvent calendarItemEvent;
    private DateTimeFormatter itemDayFormatter;
    /**
     * Maps a position in the transformed list to a colour derived from the item's name. It has no
     * field initializer, so if the base constructor calls initSetup, the map created there is not
     * overwritten once this constructor's field initializers run.
     */
    private Map<Integer, Integer> positionColorMap;

    public GuardianChildTimeslotAdapter(Context context, RCalendarItemEvent calendarItemEvent, List<IDENTITYTYPE> items, boolean isMultiselect) {
        super(context, isMultiselect, items);
        this.context = context;
        this.calendarItemEvent = calendarItemEvent;
        itemDayFormatter = DateTimeFormat.forPattern(pattern);
    }

    /**
     * Every item is wrapped as a non-header ListItem, so this adapter produces no header rows. The
     * key is the item's index in the new list; for example, the third item gets key 2.
     */
    @Override
    protected List<ListItem> transfromList(List<IDENTITYTYPE> items) {
        List<ListItem> newData = new ArrayList<>();
        // Create list of items without headers
        for(IDENTITYTYPE item : items) {
            //Add item
            positionColorMap.put(newData.size(), StaticValues.getTextIndexColor(item.getName()));
            newData.add(new ListItem(item, false));
        }
        return newData;
    }

    /**
     * Single-select variant.
     */
    public GuardianChildTimeslotAdapter(Context context, RCalendarItemEvent calendarItemEvent, List<IDENTITYTYPE> items) {
        this(context, calendarItemEvent, items, false);
    }

    @Override
    protected void initSetup(){
        positionColorMap = new HashMap<>();
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_resource_timeslot;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_child_header;
    }

    @Override
    protected int getHeaderContainerViewId(){
        return R.id.header_item_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.resource_item_container;
    }

    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    @Override
    protected void onBindHeaderViewHolder(MyHeaderViewHolder headerViewHolder, ListItem listHeaderItem, int position) {
        headerViewHolder.textView.setText(listHeaderItem.getListItem().getGuardianName());
        headerViewHolder.avatarView.setName(listHeaderItem.getListItem().getGuardianName());
        headerViewHolder.avatarView.setAvatar(listHeaderItem.getListItem().getGuardianCachedAvatarUrl());
        headerViewHolder.avatarView.invalidate();
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder viewHolder, IDENTITYTYPE item, int position) {
        viewHolder.textView.setText(item.getName());
        viewHolder.avatarView.setName(item.getName());
        viewHolder.avatarView.setAvatar(item.getCachedAvatarUrl());
        viewHolder.avatarView.invalidate();
        // Looks up the child's timeslot and its commitment in this event; either may be null.
        RCalendarItemTimeslotResource timeslot = CalendarItemUtil.getTimeslot(calendarItemEvent, item);
        RCalendarItemTimeslotResourceCommitment timeslotCommitment = CalendarItemUtil.getTimeslotCommitment(this.calendarItemEvent, item);
        RCalendarItemCommitmentStatus commitmentStatus = this.calendarItemEvent.getCalendarItem().getCommitmentStatus();
        // Three cases, in order: an assigned slot shows its time range; otherwise an expired note;
        // otherwise a blue not-assigned note.
        if (timeslot != null){
            // Start uses the resource pattern, end uses a fixed "HH:mm"; an end at 14:30 prints as
            // "14:30".
            viewHolder.subTextView.setText(timeslot.getStartTime().toString(pattern) + " - " + timeslot.getEndTime().toString("HH:mm"));
            viewHolder.subTextView.setVisibility(View.VISIBLE);
            viewHolder.subTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
        } else if (calendarItemEvent.getCalendarItem().getStartDate().isBeforeNow() && commitmentStatus == RCalendarItemCommitmentStatus.UNKNOWN || calendarItemEvent.getCalendarItem().getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED) {
            viewHolder.subTextView.setVisibility(View.VISIBLE);
            viewHolder.subTextView.setText(R.string.slots_expired);
            viewHolder.subTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
        } else {
            viewHolder.subTextView.setVisibility(View.VISIBLE);
            viewHolder.subTextView.setText(R.string.slot_child_not_assigned);
            viewHolder.subTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_avatar_blue_normal));
        }
        // The comment indicator appears only for a non-null, non-empty comment; an empty string
        // hides it.
        if (timeslotCommitment != null && timeslotCommitment.getComment() != null && !timeslotCommitment.getComment().isEmpty()) {
            viewHolder.infoTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoTextView.setVisibility(View.GONE);
        }
        // Set explicitly on every bind so that recycled holders never keep these views visible.
        viewHolder.commentIconView.setVisibility(View.GONE);
        // Don't display that this item is free
        viewHolder.freeItemMaskView.setVisibility(View.GONE);
    }

    @Override
    protected GuardianChildTimeslotAdapter.ViewHolder finishViewHolder(View v, int viewType) {
        return new ViewHolder(v);
    }

    @Override
    protected MyHeaderViewHolder finishHeaderViewHolder(View v, int viewType) {
        return new MyHeaderViewHolder(v);
    }

    /**
     * Every entry can be selected, whatever its slot state.
     */
    @Override
    protected boolean isSelectable(IDENTITYTYPE object) {
        return true;
    }

    @Override
    protected void onItemSelected(IDENTITYTYPE child){

    }

    @Override
    protected void onSelectionChanged(List<IDENTITYTYPE> selectedItems, IDENTITYTYPE child, boolean selected) {

    }



    /**
     * Holder for a child row; the view with id amount is reused as the comment indicator, with the
     * icon font, a fixed glyph and a 24sp size set once at creation.
     */
    public static class ViewHolder extends SelectableViewHolder {
        public AvatarView avatarView;
        public TextView textView;
        public TextView subTextView;
        public TextView infoTextView;
        public TextView commentIconView;
        public View freeItemMaskView;
        public ViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            textView = v.findViewById(R.id.title);
            subTextView = v.findViewById(R.id.description);
            infoTextView = v.findViewById(R.id.amount);
            infoTextView.setTypeface(StaticValues.getParroFont());
            infoTextView.setText("\ue703");
            infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            commentIconView = v.findViewById(R.id.comment_icon);
            freeItemMaskView = v.findViewById(R.id.free_item_mask);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View v) {
            return v.findViewById(R.id.checkBox);
        }
    }

    /**
     * Header holder with only an avatar and a name view.
     */
    public static class MyHeaderViewHolder extends HeaderViewHolder {
        public AvatarView avatarView;
        public TextView textView;
        public MyHeaderViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            textView = v.findViewById(R.id.name);
        }
    }
}
