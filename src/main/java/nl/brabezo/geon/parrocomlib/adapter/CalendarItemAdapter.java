/*
 * Turns a list of calendar events into RecyclerView rows, adding month header rows and at most one
 * today row, then binds each row type to its own view holder. transfromList walks the events once
 * and compares each one with the previous event, or with the current time for the first. It
 * records where headers, the today row and day/date columns go as flags on CalendarListItem.
 * getItemViewType, onCreateViewHolder and onBindViewHolder pick the today layout for rows flagged
 * as today and pass other rows to the base adapter; onBindHeaderViewHolder and
 * onBindParroViewHolder fill the header and event rows. Delete and RSVP clicks are mapped back to
 * events through position tags and passed to overridable hooks that do nothing here.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.component.RsvpComponent;
import nl.brabezo.geon.parrocomlib.model.CalendarItemView;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements RsvpComponent.AttendingOptions so RSVP components can report answers here; the base
 * adapter is parameterised with the event type and the two holder types declared below.
 */
public class CalendarItemAdapter extends AbstractHeaderAdapter<RCalendarItemEventPrimer, CalendarItemAdapter.ViewHolder, CalendarItemAdapter.DateHeaderViewHolder> implements RsvpComponent.AttendingOptions {

    /**
     * Both header formatters are built from string resources and may be rebuilt by
     * reInitializeAfterRegisterObservers; headerYearFormatter labels headers that must also show
     * the year.
     */
    private DateTimeFormatter headerFormatter = DateTimeFormat
            .forPattern(Constants.getString(R.string.calendar_month_header_format));
    private DateTimeFormatter headerYearFormatter = DateTimeFormat
            .forPattern(Constants.getString(R.string.calendar_month_year_header_format));
    /**
     * Fill the day and day-of-month views of both event rows and the today row.
     */
    private DateTimeFormatter itemDayFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_day_format));
    private DateTimeFormatter itemFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_date_format));

    /**
     * One listener shared by every event row's delete view, attached in finishViewHolder; it finds
     * the event from the position stored in the clicked view's tag.
     */
    private View.OnClickListener deleteItemClickListener;
    /**
     * Read once from Constants during set-up and passed to CalendarItemUtil to work out each row's
     * view state.
     */
    private Long identityId;
    /**
     * Returned by getItemViewType for today rows and matched in onCreateViewHolder, so it must
     * differ from every view type the base adapter returns.
     */
    public final static int TYPE_TODAY = 234234;

    /**
     * simple, and selectedItems in the second constructor, go straight to the base adapter; setUp
     * always runs afterwards.
     */
    public CalendarItemAdapter(Context context, List<RCalendarItemEventPrimer> items, boolean simple) {
        super(context, simple, items);
        setUp(context);
    }


    public CalendarItemAdapter(Context context, List<RCalendarItemEventPrimer> items, boolean simple,
                               List<RCalendarItemEventPrimer> selectedItems) {
        super(context, simple, items, selectedItems);
        setUp(context);
    }

    /**
     * Stores the context, caches the identity id and creates the shared delete listener; every
     * constructor calls it after the base constructor has returned.
     */
    private void setUp(Context context) {
        this.context = context;
        this.identityId = Constants.getIdentityId();
        deleteItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold the adapter position as an Integer; onBindParroViewHolder sets
                // it on the delete view of cancelled events.
                int position = (int) v.getTag();
                onItemDelete(getCurrentItem(position));
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The cast relies on rows having been built by transfromList, which creates only
        // CalendarListItem entries.
        CalendarListItem item = (CalendarListItem) getCurrentListItem(position);
        if (item.isTodayIndator()) {
            return TYPE_TODAY;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Today rows are bound here; every other holder goes to the base adapter.
        if (holder instanceof CalendarItemAdapter.TodayViewHolder) {

            CalendarItemAdapter.CalendarListItem item = (CalendarItemAdapter.CalendarListItem)getCurrentListItem(position);
            // When the today row was made for an event dated today, its date comes from that event
            // and the no-items message is hidden.
            if (item.isTodayItemExists()) {
                CalendarItemAdapter.TodayViewHolder dateHolder = (CalendarItemAdapter.TodayViewHolder) holder;
                dateHolder.dayTextView.setText(itemDayFormatter.print(item.getListItem().getSortDate()));
                dateHolder.dateTextView.setText(itemFormatter.print(item.getListItem().getSortDate()));
                dateHolder.noItemsToday.setVisibility(View.GONE);
            } else {
                CalendarItemAdapter.TodayViewHolder dateHolder = (CalendarItemAdapter.TodayViewHolder) holder;
                // No event falls on today, so the row prints the current date and shows the
                // no-items message.
                dateHolder.dayTextView.setText(itemDayFormatter.print(DateTime.now()));
                dateHolder.dateTextView.setText(itemFormatter.print(DateTime.now()));
                dateHolder.noItemsToday.setVisibility(View.VISIBLE);
            }

        } else
            super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TODAY) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_today, parent, false);
            // The holder is built around the inner container view of the inflated layout, so its
            // lookups of the day, date and no-items views run within that container.
            View containerView = v.findViewById(R.id.calendar_item_container);
            return new TodayViewHolder((containerView));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Builds the row list in event order. Example, today 10 April 2024, events 2 Apr, 15 Apr, 15
     * Apr, 3 May: the first event gets an April header and shows its date; at 15 Apr a today row
     * is added with no event for today; the first 15 Apr row shows its date and the second hides
     * it; 3 May gets a May header and is marked afterHeader. Rows: April header, 2 Apr, today, 15
     * Apr, 15 Apr, May header, 3 May. todayIndicator makes sure only one today row is ever
     * inserted.
     */
    @Override
    protected List<CalendarListItem> transfromList(List<RCalendarItemEventPrimer> items) {
        boolean todayIndicator = false;
        RCalendarItemEventPrimer lastItem = null;
        List<CalendarListItem> resultList = new ArrayList<>();
        // Header text is printed further down, so the header formatters must be non-null before
        // the loop starts.
        reInitializeAfterRegisterObservers();
        for (RCalendarItemEventPrimer item : items) {
            // afterHeader ends true when a header row sits directly before this event's row; it
            // drives the spacing view in onBindParroViewHolder.
            boolean afterHeader = false;
            // true when a today indicator was added for an item that falls on today
            boolean showDate = false;
            // First event: a dummy header for the current period may come before it, and its own
            // month header always follows.
            if (lastItem == null) {
                // When there is no previous item, we are the first one, so check if we want to show an header
                afterHeader = createDummyHeaders(resultList, null, item, afterHeader);
                // A today row goes here only if a dummy header was just added and the first event
                // is today or later, which places it between that header and the event's own
                // header.
                if (afterHeader && todayIndicator == false
                        && ( ! item.getSortDate().withTimeAtStartOfDay().isBefore(DateTime.now().withTimeAtStartOfDay()))) {
                    todayIndicator = true;

                    showDate = createDummyTodayItem(resultList, item, afterHeader);
                }
                // We are the first one, always show the header
                CalendarListItem headerItem = new CalendarListItem(item, true);
                // Printed from the event's date, so this label names the event's month even when a
                // dummy header for the current month came first.
                headerItem.setHeaderText(headerFormatter.print(item.getSortDate()));
                resultList.add(headerItem);
                afterHeader = true;
            } else {

                // For later events the today row goes in at the first event dated today or later,
                // before any header for that event's month; afterHeader is still false, so the row
                // is not marked as following a header.
                if (todayIndicator == false
                        && ( ! item.getSortDate().withTimeAtStartOfDay().isBefore(DateTime.now().withTimeAtStartOfDay()))){
                    todayIndicator = true;
                    showDate = createDummyTodayItem(resultList, item, afterHeader);
                }

                // Check for headers between the last item (if any) and this item
                afterHeader = createDummyHeaders(resultList, lastItem, item, afterHeader);
            }

            // Only the first event can reach this with the condition true, when no dummy header
            // was added. The today row then follows the event's own header, and afterHeader is
            // cleared because the event row no longer sits directly under a header.
            if (todayIndicator== false &&
                        ( ! item.getSortDate().withTimeAtStartOfDay().isBefore(DateTime.now().withTimeAtStartOfDay()))) {
                todayIndicator = true;
                showDate = createDummyTodayItem(resultList, item, afterHeader);
                afterHeader = false;
                }


            // The first event shows its date unless the today row already shows it. Later events
            // show the date only when their day differs from the previous event's day and the
            // today row did not just show it.
            CalendarListItem newListItem = new CalendarListItem(item, false);

            if (lastItem != null) {
                if (!lastItem.getSortDate().withTimeAtStartOfDay().equals(item.getSortDate().withTimeAtStartOfDay())
                        && !showDate) {
                    newListItem.setShowDate(true);
                } else {
                    newListItem.setShowDate(false);
                }
            } else {
                newListItem.setShowDate(!showDate);
            }

            // Stored on the row because onBindParroViewHolder hides the spacing view for rows
            // placed directly under a header.
            newListItem.setAfterHeader(afterHeader);
            resultList.add(newListItem);
            lastItem = item;
        }
        return resultList;
    }

    /**
     * Adds a header when item is in a different year (a later one for the first event), or in a later
     * month of the same year, than the reference date. The reference is the previous event, or now for the first event. A later
     * year gives a month-plus-year header, for example December 2023 followed by January 2024. The
     * afteHeader argument comes back unchanged when no header is added.
     */
    private boolean createDummyHeaders(List<CalendarListItem> resultList, RCalendarItemEventPrimer lastItem,
			RCalendarItemEventPrimer item, boolean afteHeader) {
		// For the first event the reference is the current time; otherwise it is the previous
		// event's date.
		DateTime now = lastItem == null ? DateTime.now() : lastItem.getSortDate();
		
		// For the first event a different year counts only when the event lies in a later year
		// than now, so a first event from an earlier year gets no dummy header. For later events
		// any change of year adds one.
		if (now.getYear() != item.getSortDate().getYear() && (lastItem != null || now.getYear() < item.getSortDate().getYear())) {
			CalendarListItem headerItem = new CalendarListItem(item, true);
			// The first event's label is the current month with its year; a later event's label is
			// its own month with its year.
			headerItem.setHeaderText(headerYearFormatter
					.print( lastItem == null ? now : item
							.getSortDate()));
			resultList.add(headerItem);
			afteHeader = true;
		} else if (now.getYear() == item.getSortDate().getYear() && now.getMonthOfYear() < item.getSortDate().getMonthOfYear()) {
			CalendarListItem headerItem = new CalendarListItem(item, true);
			// The years are equal in this branch, so headerFormatter is the one applied.
			headerItem.setHeaderText((item.getSortDate().getYear() == now.getYear() ? headerFormatter
					: headerYearFormatter).print( lastItem == null ? now
					: item.getSortDate()));
			resultList.add(headerItem);
			afteHeader = true;
		}
		return afteHeader;
	}

    /**
     * Appends a header-flagged today row that carries item. It returns true only when item's day
     * is today, which tells the caller that the row already shows that date. Example with today on
     * 10 April: an event on 10 April returns true and sets todayItemExists; one on 12 April
     * returns false, and the row shows the current date with the no-items message.
     */
    private boolean createDummyTodayItem(List<CalendarListItem> resultList, RCalendarItemEventPrimer item
            , boolean afteHeader) {
        boolean result = false;
        CalendarListItem headerItem = new CalendarListItem(item, true);
        headerItem.setTodayIndator(true);
        if (item.getSortDate().withTimeAtStartOfDay().equals(DateTime.now().withTimeAtStartOfDay())) {
            result = true;
            headerItem.setTodayItemExists(true);
        } else {
            headerItem.setTodayItemExists(false);
        }

        headerItem.setAfterHeader(afteHeader);
        resultList.add(headerItem);
        return result;
    }

    /**
     * Compares only the year parts of the two sort dates.
     */
    private boolean notInSameYear(RCalendarItemEvent lastItem, RCalendarItemEvent item) {
        return lastItem.getSortDate().getYear() != item.getSortDate().getYear();
    }

    /**
     * Compares month numbers only, so March 2023 and March 2024 count as the same month.
     */
    private boolean notInSameMonth(RCalendarItemEvent lastItem, RCalendarItemEvent item) {
        return lastItem.getSortDate().getMonthOfYear() != item.getSortDate().getMonthOfYear();
    }

    /**
     * Row entry built by transfromList. It wraps an event, including header and today rows, which
     * carry the event they were made for, and adds four display flags that are read at bind time.
     */
    public class CalendarListItem extends AbstractHeaderAdapter<RCalendarItemEventPrimer, ViewHolder, DateHeaderViewHolder>.ListItem {

        public CalendarListItem(RCalendarItemEventPrimer item, boolean header) {
            super(item, header);
        }

        /**
         * todayIndator marks the today row; todayItemExists says whether the event that row
         * carries falls on today.
         */
        private boolean todayIndator;
        private boolean todayItemExists;
        /**
         * Defaults to true; transfromList sets it explicitly only on event rows, so header and
         * today rows keep the default.
         */
        private boolean showDate = true;
        private boolean afterHeader = false;

        public boolean isTodayIndator() {
            return todayIndator;
        }

        public void setTodayIndator(boolean todayIndator) {
            this.todayIndator = todayIndator;
        }

        public boolean isTodayItemExists() {
            return todayItemExists;
        }

        public void setTodayItemExists(boolean todayItemExists) {
            this.todayItemExists = todayItemExists;
        }

        public boolean isShowDate() {
            return showDate;
        }

        public void setShowDate(boolean showDate) {
            this.showDate = showDate;
        }

        public boolean isAfterHeader() {
            return afterHeader;
        }

        public void setAfterHeader(boolean afterHeader) {
            this.afterHeader = afterHeader;
        }

        @Override
        public int hashCode() {
            // Folds the four flags into the base hash so the hash covers the same fields that
            // equals compares.
            int result = super.hashCode();
            result = result * 37 + (todayIndator ? 0 : 1);
            result = result * 43 + (todayItemExists ? 0 : 1);
            result = result * 47 + (showDate ? 0 : 1);
            result = result * 53 + (!afterHeader ? 1 : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // After the base comparison succeeds, all four flags must also match; the cast runs
            // only once the base equals has returned true.
            boolean result = super.equals(obj);
            if (result) {
                CalendarListItem item = (CalendarListItem) obj;
                result = item.isAfterHeader() == this.afterHeader
                        && item.isShowDate() == this.showDate
                        && item.isTodayIndator() == this.todayIndator
                        && item.isTodayItemExists() == this.todayItemExists;
            }
            return result;
        }
    }

    /**
     * Delegates with simple set to false and no preselected items.
     */
    public CalendarItemAdapter(Context context, List<RCalendarItemEventPrimer> items) {
        this(context, items, false);
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_calendar_redesign;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_calendar_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.calendar_header_container;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.calendar_item_container;
    }

    /**
     * Resolved from the context stored in setUp each time it is called.
     */
    protected int getSelectedColor() {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    @Override
    protected void onBindHeaderViewHolder(DateHeaderViewHolder holder, ListItem item, int position) {
        // Header rows show only the text set in transfromList or createDummyHeaders.
        holder.headerTextView.setText(item.getHeaderText());
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder holder, RCalendarItemEventPrimer item, int position) {
        // Layout flags come from the CalendarListItem at the same position, because the event
        // itself carries no layout choices.
        CalendarListItem listItem = (CalendarListItem) getCurrentListItem(position);
        // The spacing view appears only on rows that start a new day and do not sit directly under
        // a header; rows that hide their date also hide it.
        if (listItem.isShowDate()) {
            holder.dayTextView.setText(itemDayFormatter.print(item.getSortDate()));
            holder.dateTextView.setText(itemFormatter.print(item.getSortDate()));
            holder.dayTextView.setVisibility(View.VISIBLE);
            holder.dateTextView.setVisibility(View.VISIBLE);
            if (listItem.isAfterHeader()) {
                holder.newItemView.setVisibility(View.GONE);
            } else {
                holder.newItemView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dayTextView.setVisibility(View.GONE);
            holder.dateTextView.setVisibility(View.GONE);
            holder.newItemView.setVisibility(View.GONE);
        }
        // A multi-day event shows which day it is, e.g. day 2 of 3 gives "Title (2/3)"; a day
        // number of 0 or less, or a one-day event, keeps the plain title.
        String title = item.getCalendarItem().getTitle();
        if (item.getDayNumber() > 0 && item.getNumberOfDays() > 1) {
            title = title + " (" + item.getDayNumber() + "/" + item.getNumberOfDays() + ")";
        }

        holder.titleTextView.setText(title);
        // Holders are reused, so the mask, indicator and strike-through that the cancelled branch
        // sets are reset before each bind.
        holder.deletedMask.setVisibility(View.GONE);
        holder.indicatorTextView.setVisibility(View.GONE);
        // Set to INVISIBLE rather than GONE when getReadBy is non-null, so the view keeps its
        // space in the layout.
        holder.readView.setVisibility(item.getReadBy() == null ? View.VISIBLE : View.INVISIBLE);

        holder.titleTextView.setPaintFlags(holder.titleTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        if (!item.isCancelled()) {
            // All status, RSVP, volunteer and progress views for a live event come from this
            // computed view state and identityId.
            CalendarItemView viewState = CalendarItemUtil.getViewStateForCalendarItem(item, identityId);

            // A negative progress value hides the bar.
            if (viewState.getResourceProgress() >= 0) {
                holder.resourceProgress.setProgress(viewState.getResourceProgress());
                holder.resourceProgress.setVisibility(View.VISIBLE);
            } else {
                holder.resourceProgress.setVisibility(View.GONE);
            }

            // Status text and icon appear for any known status; null or UNKNOWN hides both.
            if (viewState.getCalendarItemCommitmentStatus() != null &&
                    viewState.getCalendarItemCommitmentStatus() != RCalendarItemCommitmentStatus.UNKNOWN) {

                if (viewState.getCalendarItemCommitmentStatus() == RCalendarItemCommitmentStatus.CONCEPT) {
                    holder.eventStateTextView.setText(Constants.getString(R.string.calendar_item_state_concept));
                    holder.eventStateIconTextView.setText("\uE654");
                    holder.eventStateTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_gold));
                    holder.eventStateIconTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_gold));
                } else if (viewState.getCalendarItemCommitmentStatus() == RCalendarItemCommitmentStatus.OPEN) {
                        // An OPEN item whose subscription sub-state is SCHEDULED gets the planned
                        // label; any other sub-state gets the open label.
                        CalendarItemUtil.SubscriptionSubState subState = CalendarItemUtil.getSubscriptionState(item);
                        if (subState != CalendarItemUtil.SubscriptionSubState.SCHEDULED) {
                            holder.eventStateTextView.setText(Constants.getString(R.string.calendar_item_state_open));
                            holder.eventStateIconTextView.setText("\uE735");
                            holder.eventStateTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_secundary));
                            holder.eventStateIconTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_secundary));
                        } else {
                            holder.eventStateTextView.setText(Constants.getString(R.string.calendar_item_state_planned));
                            holder.eventStateIconTextView.setText("\uE614");
                            holder.eventStateTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_secundary));
                            holder.eventStateIconTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_secundary));
                        }
                } else if (viewState.getCalendarItemCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED) {
                    holder.eventStateTextView.setText(Constants.getString(R.string.calendar_item_state_closed));
                    holder.eventStateIconTextView.setText("\uE676");
                    holder.eventStateTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_primary));
                    holder.eventStateIconTextView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_primary));
                }


                holder.eventStateTextView.setVisibility(View.VISIBLE);
                holder.eventStateIconTextView.setVisibility(View.VISIBLE);
            } else {
                holder.eventStateTextView.setVisibility(View.GONE);
                holder.eventStateIconTextView.setVisibility(View.GONE);
            }

            if (viewState.getSecundaryText() != null) {
                holder.indicatorTextView.setText(viewState.getSecundaryText());
                holder.indicatorTextView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorTextView.setVisibility(View.GONE);
            }

            if (viewState.getActionText() != null) {
                holder.questionTextView.setText(viewState.getActionText());
                holder.questionTextView.setVisibility(View.VISIBLE);
            } else {
                holder.questionTextView.setVisibility(View.GONE);
            }

            // The RSVP bubble shows whenever an icon is present; ACCEPT, TENTATIVE and DECLINE
            // each choose their own text colour and background.
            if (viewState.getRsvpIcon() != null) {
                if (viewState.getRsvpType() == RCalendarItemRSVPType.ACCEPT) {
                    holder.rsvpView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_secundary));
                    holder.rsvpView.setBackgroundResource(R.drawable.bubble_rsvp_green);
                } else if (viewState.getRsvpType() == RCalendarItemRSVPType.TENTATIVE) {
                    holder.rsvpView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_gold));
                    holder.rsvpView.setBackgroundResource(R.drawable.bubble_background_gold);
                } else if (viewState.getRsvpType() == RCalendarItemRSVPType.DECLINE) {
                    holder.rsvpView.setTextColor(ContextCompat.getColor(this.context, R.color.parro_primary));
                    holder.rsvpView.setBackgroundResource(R.drawable.bubble_background_primary);
                }

                holder.rsvpView.setText(viewState.getRsvpIcon());
                holder.rsvpView.setVisibility(View.VISIBLE);
            } else {
                holder.rsvpView.setVisibility(View.GONE);
            }

            if (viewState.getVolunteerIcon() != null) {
                holder.resourceIconTextView.setText(viewState.getVolunteerIcon());
                holder.resourceIconTextView.setVisibility(View.VISIBLE);
            } else {
                holder.resourceIconTextView.setVisibility(View.GONE);
            }
        } else {
            // deleteItemClickListener reads this tag to find the event. Cancelled rows also get
            // the mask, the cancelled text and a struck-through title, and every status, RSVP and
            // progress view is hidden.
            holder.deleteView.setTag(position);
            holder.indicatorTextView.setText(R.string.calendar_item_cancelled);
            holder.indicatorTextView.setVisibility(View.VISIBLE);
            holder.deletedMask.setVisibility(View.VISIBLE);
            holder.titleTextView.setPaintFlags(holder.titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.resourceIconTextView.setVisibility(View.GONE);
            holder.rsvpView.setVisibility(View.GONE);
            holder.questionTextView.setVisibility(View.GONE);
            holder.resourceProgress.setVisibility(View.GONE);
            holder.eventStateTextView.setVisibility(View.GONE);
            holder.eventStateIconTextView.setVisibility(View.GONE);
        }
    }


    @Override
    protected ViewHolder finishViewHolder(View v, int viewType) {
        // Attached once when the holder is created; the event is resolved at click time from the
        // position tag, so a recycled view still reports its current row.
        v.findViewById(R.id.delete_calendar_item).setOnClickListener(deleteItemClickListener);
        return new ViewHolder(v);
    }

    @Override
    protected DateHeaderViewHolder finishHeaderViewHolder(View v, int viewType) {
        return new DateHeaderViewHolder(v);
    }


    /**
     * Returns true for every event; subclasses can override it.
     */
    protected boolean isSelectable(RCalendarItemEvent item) {
        return true;
    }

    /**
     * Returns false here; subclasses can override it.
     */
    protected boolean isAdding() {
        return false;
    }

    /**
     * Forwards to onCalendarItemSelected, an empty hook for subclasses.
     */
    @Override
    protected void onItemSelected(RCalendarItemEventPrimer item) {
        onCalendarItemSelected(item);
    }

    protected void onCalendarItemSelected(RCalendarItemEventPrimer item) {
    }

    protected void onItemDelete(RCalendarItemEventPrimer item) {


    }

    /**
     * Passes the full selected list to both hooks on every change, the guardian hook first; the
     * changed item and its new state are not passed on.
     */
    @Override
    protected void onSelectionChanged(List<RCalendarItemEventPrimer> selectedItems, RCalendarItemEventPrimer item, boolean isSelected) {
        onGuardianSelectionChanged(selectedItems);
        onAddChildSelected(selectedItems);
    }

    protected void onGuardianSelectionChanged(List<RCalendarItemEventPrimer> selectedItems) {
    }

    protected void onAddChildSelected(List<RCalendarItemEventPrimer> selectedItems) {
    }

    /**
     * Rebuilds the two header formatters if either is null. Field initializers run only after the
     * superclass constructor returns, so both would still be null if transfromList ran earlier.
     */
    private void reInitializeAfterRegisterObservers() {
        if (headerFormatter == null || headerYearFormatter == null) {
            headerFormatter = DateTimeFormat
                    .forPattern(Constants.getString(R.string.calendar_month_header_format));
            headerYearFormatter = DateTimeFormat
                    .forPattern(Constants.getString(R.string.calendar_month_year_header_format));
        }
    }

    /**
     * Looks up every event-row view once and sets the icon font and fixed glyph strings on the
     * icon views; per-row content is filled in onBindParroViewHolder.
     */
    public static class ViewHolder extends SelectableViewHolder {
        public TextView dayTextView;
        public TextView dateTextView;
        public TextView titleTextView;
        public View newItemView;
        public View readView;
        public View deletedMask;
        public TextView indicatorTextView;
        public TextView questionTextView;
        public TextView rsvpView;
        public TextView resourceIconTextView;
        public ProgressBar resourceProgress;
        public TextView deleteView;
        public TextView eventStateTextView;
        public TextView eventStateIconTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            newItemView = itemView.findViewById(R.id.new_item_margin);
            dayTextView = (TextView) itemView.findViewById(R.id.day);
            dateTextView = (TextView) itemView.findViewById(R.id.day_of_month);
            titleTextView = (TextView) itemView.findViewById(R.id.calendar_title);
            deletedMask = itemView.findViewById(R.id.deleted_mask);
            indicatorTextView = (TextView) itemView.findViewById(R.id.content_info);
            // The indicator colour is set once here; bind only changes its text and visibility.
            indicatorTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.parro_grey_dark));
            rsvpView = (TextView) itemView.findViewById(R.id.rsvp_icon);
            rsvpView.setTypeface(StaticValues.getParroFont());
            rsvpView.setText("\uE634");
            resourceIconTextView = (TextView) itemView.findViewById(R.id.resource_icon);
            resourceIconTextView.setTypeface(StaticValues.getParroFont());
            resourceProgress = (ProgressBar) itemView.findViewById(R.id.resource_progress);
            questionTextView = (TextView) itemView.findViewById(R.id.calendar_question);
            deleteView = (TextView) itemView.findViewById(R.id.delete_calendar_item);
            deleteView.setTypeface(StaticValues.getParroFont());
            deleteView.setText("\uE61B");
            readView = itemView.findViewById(R.id.is_read);
            eventStateTextView = (TextView) itemView.findViewById(R.id.event_state);
            eventStateIconTextView = (TextView) itemView.findViewById(R.id.event_state_icon);
            eventStateIconTextView.setTypeface(StaticValues.getParroFont());
        }

        /**
         * Lets the base holder find the selection checkbox inside the container view.
         */
        @Override
        protected FlipCheckbox getFlipCheckboxView(View containerView) {
            return (FlipCheckbox) containerView.findViewById(R.id.checkBox);
        }

    }

    /**
     * Keeps the inflated header view and its date label; onBindHeaderViewHolder sets the label
     * text.
     */
    public static class DateHeaderViewHolder extends HeaderViewHolder {

        public TextView headerTextView;
        public View containerView;

        public DateHeaderViewHolder(View v) {
            super(v);
            this.containerView = v;
            headerTextView = (TextView) containerView.findViewById(R.id.date_header);
        }
    }


    /**
     * Each RSVP callback reads the adapter position from the component's tag, finds the event that
     * row carries and passes it to onRsvpAnswered with the matching answer type.
     */
    @Override
    public void onYesClicked(RsvpComponent rsvpComponent) {
        int position = (int) rsvpComponent.getTag();
        onRsvpAnswered(getCurrentListItem(position).getListItem(), RCalendarItemRSVPType.ACCEPT);
    }

    @Override
    public void onMaybeClicked(RsvpComponent rsvpComponent) {
        int position = (int) rsvpComponent.getTag();
        onRsvpAnswered(getCurrentListItem(position).getListItem(), RCalendarItemRSVPType.TENTATIVE);
    }

    @Override
    public void onNoClicked(RsvpComponent rsvpComponent) {
        int position = (int) rsvpComponent.getTag();
        onRsvpAnswered(getCurrentListItem(position).getListItem(), RCalendarItemRSVPType.DECLINE);
    }

    /**
     * Clearing an answer is ignored here; onRsvpAnswered is not called.
     */
    @Override
    public void onNoAnswerClicked(RsvpComponent rsvpComponent) {

    }

    /**
     * Returns the index of the first row of any kind whose carried event is dated today or later,
     * or -1 when every row lies before today. A header or today row made for that event can be the
     * row that matches.
     */
    public int getPositionForToday(){
        int result = -1;
        for (ListItem item : getListItems()) {
            if (!item.getListItem().getSortDate().withTimeAtStartOfDay().isBefore(DateTime.now().withTimeAtStartOfDay())) {
                result = getListItems().indexOf(item);
                break;
            }
        }
        return result;
    }

    /**
     * Holder for the today row; onBindViewHolder fills the day and date views and toggles the
     * no-items message.
     */
    public static class TodayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayTextView;
        public TextView dateTextView;
        public TextView noItemsToday;

       public TodayViewHolder(View itemView) {
            super(itemView);

            dayTextView = (TextView) itemView.findViewById(R.id.day);
            dateTextView = (TextView) itemView.findViewById(R.id.day_of_month);
            noItemsToday = (TextView) itemView.findViewById(R.id.no_item_today);
        }
    }

    /**
     * Empty hook that subclasses override to act on an RSVP answer.
     */
    protected void onRsvpAnswered(RCalendarItemEventPrimer item, RCalendarItemRSVPType type){}

    /**
     * Returns the index of the first row whose carried event equals item, or -1. Header and today
     * rows carry events too, so a match can be a header placed before the event's own row.
     */
    public int getPositionForItem(RCalendarItemEvent item) {
        int result = -1;
        for (ListItem listItem : getListItems()) {
            if (listItem.getListItem().equals(item)) {
                result = getListItems().indexOf(listItem);
                break;
            }
        }
        return result;
    }

    /**
     * Public access to the event at an adapter position through the base adapter's getCurrentItem.
     */
    public RCalendarItemEventPrimer getItemForPosition(int position) {
        return getCurrentItem(position);
    }

}
