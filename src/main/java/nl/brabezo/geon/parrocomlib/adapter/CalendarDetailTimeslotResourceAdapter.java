/*
 * Shows the timeslots of one calendar event as a list grouped by day, with a date header row
 * before the first slot of each day. It builds on a generic header adapter base class, which
 * supplies layouts, view holders and selection handling through the overridden hooks.
 * transfromList sorts the slots by start time and interleaves the headers. onBindParroViewHolder
 * decides for each slot whether it shows a child, a taken state or a free state, names the
 * assigned teacher, and sets whether a mask covers the row. Selecting a slot looks up its
 * commitment and forwards it to a three-argument onItemSelected hook, which, like canAssign,
 * subclasses can override.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarDetailTimeslotResourceAdapter extends AbstractHeaderAdapter<RCalendarItemTimeslotResource, CalendarDetailTimeslotResourceAdapter.ResourceViewHolder, CalendarDetailTimeslotResourceAdapter.DateHeaderViewHolder> {

    private RCalendarItemEvent calendarItemEvent;
    private RCalendarItemPrimer calendarItemPrimer;


    /**
     * Both values are read once, when the adapter is built; selfId is compared with the assigned
     * teacher's identity id to recognise the current user.
     */
    protected boolean isTeacher = Constants.isTeacher();
    private Long selfId = Constants.getIdentityId();

    /**
     * Built by initSetup from a string resource pattern; transfromList prints the headers with it,
     * so initSetup has to run before the list is transformed.
     */
    private DateTimeFormatter itemDayFormatter;

    public CalendarDetailTimeslotResourceAdapter(Context context, RCalendarItemEvent item) {
        // Uses every resource of the event as the options list, with mutable sections and no top
        // section; the raw List cast lets the generic resource list pass as timeslot resources.
        this(context, item, false, (List) item.getCalendarItem().getResources(), null);
    }

    public CalendarDetailTimeslotResourceAdapter(Context context,
                                                 RCalendarItemEvent item,
                                                 boolean immutableSections,
                                                 List<RCalendarItemTimeslotResource> optionsList,
                                                 List<RCalendarItemTimeslotResource> topSection) {
        super(context, immutableSections, optionsList, topSection);

        this.calendarItemEvent = item;
        this.calendarItemPrimer = item.getCalendarItem();
    }

    @Override
    protected void initSetup() {
        itemDayFormatter = DateTimeFormat.forPattern(context.getString(R.string.calendar_item_detail_format_no_time));
    }


    @Override
    protected int getItemViewId() {
        return R.layout.item_resource_timeslot;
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
    protected int getContainerViewId() {
        return R.id.resource_item_container;
    }

    @Override
    protected void onBindHeaderViewHolder(DateHeaderViewHolder holder, ListItem listItem, int position) {
        // Only the header at adapter position 0 drops its separator, so no line appears above the
        // first day.
        if (position == 0) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.dateTextView.setText(listItem.getHeaderText());
    }

    @Override
    protected void onBindParroViewHolder(CalendarDetailTimeslotResourceAdapter.ResourceViewHolder holder, RCalendarItemTimeslotResource timeslotResource, int position) {
        // The slot's commitment, if there is one, is kept in the resource's additional objects; it
        // may be null.
        RCalendarItemTimeslotResourceCommitment timeslot = timeslotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

        // The adapter position is stored on the row view as its tag.
        holder.itemView.setTag(position);
        holder.flipCheckbox.setVisibility(View.VISIBLE);

        // A teacher line appears only for a non-empty commitment that has a teacher. If that
        // teacher's identity id equals selfId, the own-subscription text is used; otherwise the
        // teacher's name fills the format string.
        if (timeslot != null && timeslot.getTeacher() != null && !timeslot.isEmpty()) {
            if (timeslot.getTeacher().identiteit().getId().equals(selfId)) {
                holder.descriptionTextView.setText(Constants.getString(R.string.slot_teacher_subscription));
            } else {
                holder.descriptionTextView.setText(Constants.getString(R.string.timeslot_assigned_teacher, timeslot.getTeacher().getName()));
            }
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        // Reset first because holders are recycled; the branches below turn the icon on where a
        // comment exists.
        holder.commentIconView.setVisibility(View.INVISIBLE);

        holder.amountTextView.setText(timeslotResource.getStartTime().toString("HH:mm") + " - " + timeslotResource.getEndTime().toString("HH:mm"));

        // Three states are checked in order. A commitment with a child shows that child. Otherwise
        // a committed slot or a coffee break shows a taken placeholder. Anything else is free,
        // labelled as a choice in blue when canAssign is true.
        if (timeslot != null && timeslot.getChild() != null) {
            holder.avatarView.setAvatar(timeslot.getChild().getCachedAvatarUrl());
            holder.avatarView.setName(timeslot.getChild().getName());
            holder.titleTextView.setText(timeslot.getChild().getName());
            holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
            if (timeslot.getComment() != null && !timeslot.getComment().isEmpty()) {
                holder.commentIconView.setVisibility(View.VISIBLE);
            } else {
                holder.commentIconView.setVisibility(View.INVISIBLE);
            }

        } else if (timeslotResource.isCommitted() || timeslotResource.isCoffeeBreak()) {
            holder.avatarView.setAvatar("placeholder");
            holder.avatarView.setName(Constants.getString(R.string.calendar_timeslotresource_taken_slot));
            holder.titleTextView.setText(R.string.calendar_timeslotresource_taken_slot);
            holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
            if (timeslot == null || timeslot.getComment() != null && !timeslot.getComment().isEmpty()) {
                holder.commentIconView.setVisibility(View.VISIBLE);
            } else {
                holder.commentIconView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.avatarView.setAvatar("placeholder");
            holder.avatarView.setName(Constants.getString(R.string.calendar_timeslotresource_free_slot));
            if (canAssign()) {
                holder.titleTextView.setText(R.string.calendar_timeslotresource_choose_slot);
                holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_avatar_blue_normal));
            } else {
                holder.titleTextView.setText(R.string.calendar_timeslotresource_free_slot);
                holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
            }
            holder.commentIconView.setVisibility(View.INVISIBLE);
        }

        // Asks the avatar to redraw after its image and name were replaced.
        holder.avatarView.invalidate();

        // The mask covers slots that have already started, and every slot of a cancelled event.
        int freeMaskViewState = isItemMaskVisible(timeslotResource) ? View.VISIBLE : View.GONE;
        holder.freeItemMaskView.setVisibility(freeMaskViewState);
    }

    /**
     * True when a commitment exists but has no guardian; a null commitment gives false.
     */
    protected boolean subscribedByYou(RCalendarItemTimeslotResourceCommitment timeslot) {
        return timeslot != null && timeslot.getGuardian() == null;
    }

    @Override
    protected CalendarDetailTimeslotResourceAdapter.ResourceViewHolder finishViewHolder(View listItem, int viewType) {
        return new CalendarDetailTimeslotResourceAdapter.ResourceViewHolder(listItem);
    }

    @Override
    protected DateHeaderViewHolder finishHeaderViewHolder(View listItem, int viewType) {
        return new DateHeaderViewHolder(listItem);
    }

    @Override
    protected List<ListItem> transfromList(List<RCalendarItemTimeslotResource> itemList) {
        // Sorts the caller's list in place by start time, so the day headers come out in
        // chronological order.
        Collections.sort(itemList, new Comparator<RCalendarItemTimeslotResource>() {
            @Override
            public int compare(RCalendarItemTimeslotResource lhs, RCalendarItemTimeslotResource rhs) {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });

        List<ListItem> transformedList = new ArrayList<>();
        // pDate starts null and equals(null) is false, so the first slot always gets a header.
        // Example: slots at 09:00 and 10:00 on one day and 09:00 on the next give header, slot,
        // slot, header, slot.
        DateTime pDate = null;
        for (RCalendarItemTimeslotResource resource : itemList) {
            DateTime cDate = resource.getStartTime().withTimeAtStartOfDay();
            if (!cDate.equals(pDate)) {
                // The header item carries the first slot of its day together with the formatted
                // date.
                ListItem header = new ListItem(resource, true);
                header.setHeaderText(itemDayFormatter.print(cDate));
                transformedList.add(header);
            }
            transformedList.add(new ListItem(resource, false));
            pDate = cDate;
        }
        return transformedList;
    }

    protected boolean isItemMaskVisible(RCalendarItemTimeslotResource item) {
        if (item.getStartTime().isBeforeNow() || calendarItemEvent.isCancelled()) {
            return true;
        }
        return false;
    }

    @Override
    protected final void onItemSelected(RCalendarItemTimeslotResource item) {
        // Final so that subclasses override the three-argument form instead, which also receives
        // the commitment and whether it counts as subscribed by you.
        RCalendarItemTimeslotResourceCommitment timeslot = item.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
        onItemSelected(item, timeslot, subscribedByYou(timeslot));
    }

    @Override
    public void setSelectedItem(RCalendarItemTimeslotResource item) {
        // A null item clears the selection: the inherited index is set to -1 and only the row that
        // was selected is refreshed. With nothing selected, it does nothing. Non-null items go to
        // the base implementation.
        if (item == null) {
            if (selectedItem > -1) {
                int oldSelected = selectedItem;
                selectedItem = -1;
                notifyItemChanged(oldSelected);
            }
        } else {
            super.setSelectedItem(item);
        }
    }

    /**
     * Returns true here; when a subclass returns false, free slots show the plain free label in
     * black instead of the blue choose prompt.
     */
    protected boolean canAssign() {
        return true;
    }

    /**
     * Empty hooks; subclasses react to slot selection through these.
     */
    protected void onItemSelected(RCalendarItemTimeslotResource item, RCalendarItemTimeslotResourceCommitment timeslot, boolean ours) {
    }

    @Override
    protected void onSelectionChanged(List<RCalendarItemTimeslotResource> selectedItems, RCalendarItemTimeslotResource item, boolean wasSelected) {
    }

    /**
     * Holds the day label and the separator line that onBindHeaderViewHolder hides for the first
     * header.
     */
    public static class DateHeaderViewHolder extends HeaderViewHolder {
        public View containerView;
        public TextView dateTextView;
        public View separator;

        public DateHeaderViewHolder(View v) {
            super(v);
            containerView = v;
            dateTextView = (TextView) v.findViewById(R.id.header);
            separator = v.findViewById(R.id.separator);
        }
    }

    /**
     * Looks up the row's views once; the comment icon gets the app font so its icon text renders
     * as a glyph, and the selection checkbox is found by id for the base holder.
     */
    public static class ResourceViewHolder extends SelectableViewHolder {

        public AvatarView avatarView;
        public TextView titleTextView;
        public TextView descriptionTextView;
        public TextView amountTextView;
        public TextView commentIconView;
        public View freeItemMaskView;

        public ResourceViewHolder(View v) {
            super(v);
            avatarView = (AvatarView) v.findViewById(R.id.avatar);
            titleTextView = (TextView) v.findViewById(R.id.title);
            descriptionTextView = (TextView) v.findViewById(R.id.description);
            amountTextView = (TextView) v.findViewById(R.id.amount);
            commentIconView = (TextView) v.findViewById(R.id.comment_icon);
            commentIconView.setTypeface(StaticValues.getParroFont());
            commentIconView.setText("\ue703");
            freeItemMaskView = v.findViewById(R.id.free_item_mask);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View listItem) {
            return (FlipCheckbox) listItem.findViewById(R.id.checkBox);
        }
    }


}
