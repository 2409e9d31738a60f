/*
 * Shows one child's timeslot commitment for a calendar item and lets the user pick one timeslot
 * resource and write a comment. onCreate takes the calendar item event and the commitment from the
 * arguments or saved state, onCreateParroView binds the views, and setFields fills them and builds
 * the resource adapter. Tapping a row in the adapter posts a save or delete event on the Otto bus
 * at once, and the action button posts the same events. pressedSaveButton decides whether the
 * response handlers report to the router listener or stay on screen and refresh. selectedItems is
 * shared with the adapter and holds the single chosen resource.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.CalendarDetailTimeslotResourceAdapter;
import nl.brabezo.geon.parrocomlib.adapter.RsvpIdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarTimeslotGuardianEditFragment extends ParroBaseFragment {
    /**
     * The router cast to the interface in setListener. It is told when a save or delete started
     * from the action button succeeds, and it is null after detachListener.
     */
    private OnFragmentInteractionListener listener;

    private EditText messageText;
    private RecyclerView resourceRecycler;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView bespreekHeaderTextView;
    private TextView pickTimeHeaderTextView;

    private RecyclerView guardianRecycler;
    private List<RGuardianChildPrimer> guardianChildPrimers;
    private RsvpIdentityAdapter rsvpIdentityAdapter;

    /**
     * The adapter gets this same list as its selection. The code clears it before every add, so it
     * holds zero or one resource, and element 0 is the resource sent with
     * SaveTimeslotCommitmentEvent.
     */
    private List<RCalendarItemTimeslotResource> selectedItems = new ArrayList<>();
    private PullToRefreshView pullRefreshView;
    /**
     * Read once, when the fragment is constructed. It is compared with a slot teacher's identity
     * id to choose the "own subscription" text.
     */
    private Long selfId = Constants.getIdentityId();

    /**
     * Set only in the action button's click handler and never reset. Responses to events that
     * subscribeParent posts from row taps arrive while it is false, so the fragment stays open and
     * refreshes. After a button press, a successful response goes to the listener instead.
     */
    private boolean pressedSaveButton = false;

    private RCalendarItemEvent calendarItemEvent;
    private RCalendarItemTimeslotResourceCommitment commitment;
    private CoordinatorLayout coordinatorLayout;
    private CalendarDetailTimeslotResourceAdapter resourceAdapter;
    private InfoBar infoBar;

    private static final String CALENDARITEM = "CALENDAR_ITEM";
    private static final String COMMITMENT = "COMMITMENT";
    /**
     * Both objects go into the bundle as Serializable values under the keys that onCreate and
     * onSaveInstanceState use.
     */
    public static CalendarTimeslotGuardianEditFragment newInstance(BaseActivityRouter router,
            RCalendarItemEvent calendarItemEvent,
            RCalendarItemTimeslotResourceCommitment commitment) {
        CalendarTimeslotGuardianEditFragment fragment = new CalendarTimeslotGuardianEditFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(CALENDARITEM, calendarItemEvent);
        bundle.putSerializable(COMMITMENT, commitment);
        fragment.setActivityRouter(router, bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first, and saved state below overrides them. After recreation, a
        // commitment replaced by a save response and stored in onSaveInstanceState therefore wins
        // over the one passed to newInstance.
        if (getArguments() != null) {
            if (getArguments().containsKey(CALENDARITEM)) {
                this.calendarItemEvent = (RCalendarItemEvent) getArguments().getSerializable(CALENDARITEM);
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey(CALENDARITEM)) {
                this.commitment = (RCalendarItemTimeslotResourceCommitment) getArguments().getSerializable(COMMITMENT);
            }
        }
        if (savedInstanceState!=null) {
            if (savedInstanceState.containsKey(CALENDARITEM)) {
                this.calendarItemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDARITEM);
            }
        }
        if (savedInstanceState!=null) {
            if (savedInstanceState.containsKey(COMMITMENT)) {
                this.commitment = (RCalendarItemTimeslotResourceCommitment) savedInstanceState.getSerializable(COMMITMENT);
            }
        }
    }

    /**
     * Must be implemented by the router given to setListener, because the cast there fails
     * otherwise.
     */
    public interface OnFragmentInteractionListener {
        void onCommitmentSaved();

        void onCommitmentDeleted();
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        infoBar = (InfoBar) view.findViewById(R.id.info_bar);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        titleTextView = (TextView) view.findViewById(R.id.calendar_commitment_title);
        dateTextView = (TextView) view.findViewById(R.id.calendar_commitment_date);
        resourceRecycler = (RecyclerView) view.findViewById(R.id.timeslot_recycler);
        messageText = (EditText) view.findViewById(R.id.messageText);
        guardianRecycler = (RecyclerView) view.findViewById(R.id.guardian_child_recycler);
        pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pulltorefresh);

        pullRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onStartPullToRefresh();
            }
        });

        // Both section layouts contain a view with the id header. Each lookup therefore first
        // finds its own section container and then searches inside it.
        bespreekHeaderTextView = (TextView)view.findViewById(R.id.calendar_commitment_description_title).findViewById(R.id.header);
        pickTimeHeaderTextView = (TextView)view.findViewById(R.id.calendar_commitment_child_title).findViewById(R.id.header);

        bespreekHeaderTextView.setText(Constants.getString(R.string.calendar_commitment_edit_comment));
        pickTimeHeaderTextView.setText(Constants.getString(R.string.calendar_commitment_edit_resource));

        // Must run after every view above is found. It also relies on calendarItemEvent and
        // commitment having been set in onCreate.
        setFields();
    }

    @Override public void onResume() {
        super.onResume();

        // Only teachers request the parents' RSVP list for the commitment's child. The guardian
        // list and its adapter are created only in the teacher branch of setFields, and the answer
        // is handled in onGetParentRsvpResponseEvent.
        if (Constants.isTeacher()) {
            BusProvider.getInstance()
                    .post(new GetParentRsvpEvent(
                            calendarItemEvent.getCalendarItem(), commitment.getChild()));
        }
    }

    /**
     * Reloads the whole calendar item. onRefreshCalendarResponseEvent stops the spinner and swaps
     * in the new resources.
     */
    private void onStartPullToRefresh() {
        BusProvider.getInstance().post(
                new RetrieveSingleCalendarItemEvent(calendarItemEvent));
    }

    /**
     * Refills the list in place instead of assigning a new one, because rsvpIdentityAdapter was
     * built around this exact list object in setFields.
     */
    @Subscribe
    public void onGetParentRsvpResponseEvent(GetParentRsvpResponseEvent getParentRsvpResponseEvent) {
        guardianChildPrimers.clear();
        guardianChildPrimers.addAll(getParentRsvpResponseEvent.getGuardianChildPrimers());
        rsvpIdentityAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the header by role: teachers get the guardian RSVP list, others get the child's name
     * and the date. It then builds the date text, enables the comment field, builds the resource
     * adapter with its overrides, preselects the existing slot and shows the save button.
     */
    private void setFields(){
        infoBar.setVisibility(View.GONE);
        if (Constants.isTeacher()) {
            titleTextView.setVisibility(View.GONE);
            dateTextView.setVisibility(View.GONE);

            guardianChildPrimers = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            guardianRecycler.setLayoutManager(layoutManager);
            guardianRecycler.setNestedScrollingEnabled(false);
            DividerItemDecoration lineDecorator = new DividerItemDecoration(getActivity(), 1);
            guardianRecycler.addItemDecoration(lineDecorator);
            rsvpIdentityAdapter = new RsvpIdentityAdapter<RGuardianChildPrimer>(getContext(), guardianChildPrimers) {
                @Override protected boolean isRsvpRequired() {
                    return calendarItemEvent.getCalendarItem().isRsvpRequired();
                }
            };
            guardianRecycler.setAdapter(rsvpIdentityAdapter);

        } else {
            titleTextView.setVisibility(View.VISIBLE);
            dateTextView.setVisibility(View.VISIBLE);

            titleTextView.setText(commitment.getChild().getName());
        }

        DateTime start = calendarItemEvent.getCalendarItem().getStartDate();
        // A start later than midnight of its own day uses the pattern with a time, while a start
        // of exactly 00:00 uses the pattern without time. For example, 09:30 picks
        // calendar_item_detail_format and 00:00 picks calendar_item_detail_format_no_time.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(Constants.getString(start.isAfter(start.withTimeAtStartOfDay())? R.string.calendar_item_detail_format: R.string.calendar_item_detail_format_no_time));
        if (calendarItemEvent.isCancelled()) {
            // The strike-through flag is ORed into the existing paint flags so the other flags
            // stay as they were.
            dateTextView.setPaintFlags(dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_grey_dark));
        }

        String singleDay = dateTimeFormatter.print(calendarItemEvent.getCalendarItem().getStartDate());
        String displayDate;

        // When the end falls on the same calendar day as the start, the end is printed with the
        // calendar_item_detail_end pattern; otherwise it uses the start's pattern. Both parts are
        // joined with " - ". Without an end date, only the start text is shown.
        if(calendarItemEvent.getCalendarItem().getEndDate() != null){
            DateTimeFormatter endDateTimeFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_detail_end));
            DateTimeFormatter dateFormat = (calendarItemEvent.getCalendarItem().getEndDate().withTimeAtStartOfDay().equals(calendarItemEvent.getCalendarItem().getStartDate().withTimeAtStartOfDay())? endDateTimeFormatter : dateTimeFormatter);
            displayDate = singleDay + " - " + dateFormat.print(calendarItemEvent.getCalendarItem().getEndDate());
        } else {
            displayDate = singleDay;
        }

        dateTextView.setText(displayDate);

        messageText.setText(commitment.getComment());
        // Teachers can always edit the comment. Others can edit only when the commitment has a
        // guardian or has no resource assigned yet.
        messageText.setEnabled(Constants.isTeacher() || ((!Constants.isTeacher() && commitment != null && commitment.getGuardian() != null) || (!Constants.isTeacher() && commitment.getCalendarItemResource() == null)));

        // The resource list is passed through a raw List cast, and the adapter gets the calendar
        // item's own list object. The refresh handler's in-place replacement therefore shows after
        // notifyDataSetChanged, and selectedItems is shared with this adapter.
        resourceAdapter = new CalendarDetailTimeslotResourceAdapter(getContext(), calendarItemEvent, false, (List) calendarItemEvent.getCalendarItem().getResources(), selectedItems) {
            @Override
            protected void onBindParroViewHolder(ResourceViewHolder holder, RCalendarItemTimeslotResource resource, int position) {
                super.onBindParroViewHolder(holder, resource, position);
                // The comment icon is hidden on every row, whether or not it is selected.
                holder.commentIconView.setVisibility(View.INVISIBLE);

                boolean isSelectedTimeslot = isSelected(resource);

                // The selected row shows the commitment's child. For a teacher, a non-empty
                // commitment stored under KEY_TIMESLOT_COMMITMENT with a teacher adds a
                // description. It reads as the own-subscription text when that teacher's id equals
                // selfId, and names the assigned teacher otherwise.
                if (isSelectedTimeslot) {
                    holder.avatarView.setAvatar(commitment.getChild().getCachedAvatarUrl());
                    holder.avatarView.setName(commitment.getChild().getName());
                    holder.titleTextView.setText(commitment.getChild().getName());
                    holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));

                    RCalendarItemTimeslotResourceCommitment resourceCommitment = resource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
                    if (this.isTeacher && resourceCommitment != null && resourceCommitment.getTeacher() != null && !resourceCommitment.isEmpty()) {
                        if (resourceCommitment.getTeacher().identiteit().getId().equals(selfId)) {
                            holder.descriptionTextView.setText(Constants.getString(R.string.slot_teacher_subscription));
                        } else {
                            holder.descriptionTextView.setText(Constants.getString(R.string.timeslot_assigned_teacher, resourceCommitment.getTeacher().getName()));
                        }

                        holder.descriptionTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.descriptionTextView.setVisibility(View.GONE);
                    }

                    holder.avatarView.invalidate();

                } else if (commitment != null && commitment.getCalendarItemResource() != null && commitment.getCalendarItemResource().equals(resource) && !isSelectedTimeslot) {
                    holder.avatarView.setAvatar("placeholder");
                    holder.avatarView.setName(Constants.getString(R.string.calendar_timeslotresource_free_slot));

                    holder.titleTextView.setText(R.string.calendar_timeslotresource_free_slot);
                    holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_avatar_blue_normal));

                    holder.descriptionTextView.setVisibility(View.GONE);

                    holder.avatarView.invalidate();
                }
            }

            // The commitment parameter hides the fragment field of the same name, which is why the
            // body qualifies the field with the outer class.
            @Override
            protected void onItemSelected(RCalendarItemTimeslotResource resource,
                                          RCalendarItemTimeslotResourceCommitment commitment,
                                          boolean canUnsubscribe) {

                // When the calendar item is cancelled, the tap only shows the cancelled message
                // and disables the button. The selection stays unchanged and nothing is posted.
                if (calendarItemEvent.isCancelled()) {
                    ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.calendar_item_cancelled));

                    setActionButtonEnabled(false);
                    return;
                }

                CalendarTimeslotGuardianEditFragment.this.commitment.self();

                // Tapping the selected row empties the selection. The old position is read before
                // it is reset to NO_POSITION, so that row can be redrawn, and onBind then paints
                // it as free. Tapping another row replaces the single selection.
                if (isSelected(resource)){
                    int previouslySelectedIndex = this.selectedItem;
                    CalendarTimeslotGuardianEditFragment.this.selectedItems.clear();
                    this.selectedItem = RecyclerView.NO_POSITION;
                    notifyItemChanged(previouslySelectedIndex);
                } else {
                    CalendarTimeslotGuardianEditFragment.this.selectedItems.clear();
                    CalendarTimeslotGuardianEditFragment.this.selectedItems.add(resource);
                    setSelectedItem(resource);
                }

                // Enabled when a commitment already exists, so it can be deleted, or when a slot
                // is selected.
                setActionButtonEnabled(CalendarTimeslotGuardianEditFragment.this.commitment.self() != null || CalendarTimeslotGuardianEditFragment.this.selectedItems.size()>0);
                // Saves or deletes straight away on each tap. subscribeParent then disables the
                // button again, and a response handler re-enables it later.
                subscribeParent();
            }

            @Override
            protected boolean isSelectable(RCalendarItemTimeslotResource resource) {
                // A committed slot is selectable only when its self id equals the id of the
                // commitment's current resource. Any uncommitted slot is selectable, and coffee
                // breaks never are.
                boolean draggable = !resource.isCommitted() || (CalendarTimeslotGuardianEditFragment.this.commitment.getCalendarItemResource() != null && CalendarTimeslotGuardianEditFragment.this.commitment.getCalendarItemResource().self().getId().equals(resource.self().getId()));
                return draggable && !resource.isCoffeeBreak();
            }

            @Override
            protected boolean isItemMaskVisible(RCalendarItemTimeslotResource calendarItemResource) {
                // The row is masked when its start time has passed, when the item is cancelled, or
                // when it cannot be selected.
                return calendarItemResource.getStartTime().isBeforeNow() || calendarItemEvent.isCancelled() || !isSelectable(calendarItemResource);
            }

            @Override
            protected boolean canAssign() {
                return true;
            }
        };

        // The existing resource is marked in the adapter and in selectedItems. A save without a
        // new tap therefore sends the same resource.
        RCalendarItemTimeslotResource previousSelectedResource = (RCalendarItemTimeslotResource) this.commitment.getCalendarItemResource();
        if (previousSelectedResource != null) {
            resourceAdapter.setSelectedItem(previousSelectedResource);
            selectedItems.add(previousSelectedResource);

            // The deadline falls back to the start date when there is no deadline date. The button
            // is enabled only while that moment is still ahead, and only for teachers or for a
            // commitment with a guardian. For example, with no deadline and a start tomorrow, a
            // teacher gets an enabled button.
            DateTime deadline = !(calendarItemEvent.getCalendarItem().getDeadlineDate() != null) ? calendarItemEvent.getCalendarItem().getStartDate() : calendarItemEvent.getCalendarItem().getDeadlineDate();
            setActionButtonEnabled(deadline.isAfterNow() && (Constants.isTeacher() || (Constants.isTeacher() || commitment != null && commitment.getGuardian() != null)));
        } else {
            setActionButtonEnabled(false);
        }

        resourceRecycler.setVisibility(View.VISIBLE);
        resourceRecycler.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration lineDecorators = new DividerItemDecoration(getActivity(), 1);
        resourceRecycler.addItemDecoration(lineDecorators);
        resourceRecycler.setLayoutManager(layoutManager);
        resourceRecycler.setAdapter(resourceAdapter);

        // Shown in both roles, with the label taken from the my_account_save string.
        setActionButtonText(Constants.getString(R.string.my_account_save));
        setActionButtonVisibility(View.VISIBLE);
    }


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar_commitment_guardian;
    }

    /**
     * The cast throws ClassCastException if the router does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    protected void setListener(BaseActivityRouter listener) {
        this.listener = (OnFragmentInteractionListener) listener;
    }

    @Override
    protected void detachListener() {
        this.listener = null;
    }

    /**
     * Both objects are stored so onCreate can restore them, including a commitment replaced by a
     * save response, after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(CALENDARITEM, calendarItemEvent);
        outState.putSerializable(COMMITMENT, commitment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getFragmentTitle() {
        // Uses the child's first name, so commitment must already be set.
        return commitment.getChild().getFirstname();
    }

    /**
     * Uses the same branching as subscribeParent but sets pressedSaveButton first, so a successful
     * response closes the screen through the listener. If there is no existing commitment and
     * nothing is selected, nothing is posted, but the button is still disabled.
     */
    @Override
    protected void createButton(Button actionButton) {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedSaveButton = true;
                if (commitment.self() != null && selectedItems.isEmpty()){
                    BusProvider.getInstance().post(new DeleteTimeslotCommitmentEvent(calendarItemEvent.getCalendarItem(), commitment.getCalendarItemResource(), commitment));
                } else if (selectedItems.size()>0) {
                    commitment.setComment(messageText.getText().toString());
                    BusProvider.getInstance().post(new SaveTimeslotCommitmentEvent(calendarItemEvent.getCalendarItem(), selectedItems.get(0), commitment));
                }
                setActionButtonEnabled(false);
            }
        });
    }

    /**
     * An existing commitment with an empty selection means the user deselected their slot, so a
     * delete is posted. Otherwise the typed comment is copied into the commitment and the single
     * selected resource is saved with it.
     */
    private void subscribeParent() {
        if (commitment.self() != null && selectedItems.isEmpty()){
            BusProvider.getInstance().post(new DeleteTimeslotCommitmentEvent(calendarItemEvent.getCalendarItem(), commitment.getCalendarItemResource(), commitment));
        } else if (selectedItems.size()>0) {
            commitment.setComment(messageText.getText().toString());
            BusProvider.getInstance().post(new SaveTimeslotCommitmentEvent(calendarItemEvent.getCalendarItem(), selectedItems.get(0), commitment));
        }
        setActionButtonEnabled(false);
    }

    /**
     * On success after a button press, the listener is told. On success from a row tap, a returned
     * timeslot commitment replaces the field, a confirmation with the slot's start time in dd MMM,
     * HH:mm form is shown, and the item is refreshed. On failure, the error is shown, the
     * selection is dropped and the item is reloaded. The button is re-enabled in all three cases.
     */
    @Subscribe
    public void onSaveTimeslotCommitmentResponseEvent(SaveResourceCommitmentResponseEvent saveResourceCommitmentResponseEvent){
        saveResourceCommitmentResponseEvent.getCommitmentPrimer();

        if(saveResourceCommitmentResponseEvent.getRetrofitError() == null && pressedSaveButton){
            listener.onCommitmentSaved();
        } else if(saveResourceCommitmentResponseEvent.getRetrofitError() == null) {
            if (saveResourceCommitmentResponseEvent.getCommitmentPrimer() instanceof RCalendarItemTimeslotResourceCommitment){
                commitment = (RCalendarItemTimeslotResourceCommitment)saveResourceCommitmentResponseEvent.getCommitmentPrimer();
            }
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.parent_subscribed_confirm, ((RCalendarItemTimeslotResource) saveResourceCommitmentResponseEvent.getCommitmentPrimer().getCalendarItemResource()).getStartTime().toString("dd MMM, HH:mm")));

            onStartPullToRefresh();
        } else {
            ErrorSnackbar.create(coordinatorLayout, saveResourceCommitmentResponseEvent.getRetrofitError());

            // The selection is cleared in both the list and the adapter, so no row stays marked
            // for a slot the server refused.
            selectedItems.clear();
            this.resourceAdapter.setSelectedItem(null);
            BusProvider.getInstance().post(
                    new RetrieveSingleCalendarItemEvent(calendarItemEvent));
        }

        setActionButtonEnabled(true);
    }

    /**
     * On success after a button press, the listener is told. On success from a row tap, the local
     * commitment's links and resource are cleared, a confirmation is shown and the item is
     * refreshed. The button is re-enabled here only on failure.
     */
    @Subscribe
    public void onDeleteTimeslotCommitmentResponseEvent(DeleteTimeslotCommitmentResponseEvent deleteTimeslotCommitmentResponseEvent){
        if(deleteTimeslotCommitmentResponseEvent.getRetrofitError() == null && pressedSaveButton){
            listener.onCommitmentDeleted();
        } else if(deleteTimeslotCommitmentResponseEvent.getRetrofitError() == null) {
            // The link list and the resource are cleared together, so this commitment is no longer
            // tied to a slot.
            commitment.setLinks(new ArrayList<>());
            commitment.setCalendarItemResource(null);
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.parent_unsubscribed_confirm));

            onStartPullToRefresh();
        } else {
            ErrorSnackbar.create(coordinatorLayout, deleteTimeslotCommitmentResponseEvent.getRetrofitError());

            setActionButtonEnabled(true);
        }
    }

    @Subscribe
    public void onRefreshCalendarResponseEvent(RetrieveSingleCalendarItemResponseEvent refreshCalendarResponseEvent) {
        // Posting to the view queues the spinner reset on the view's message queue, after the work
        // in progress.
        pullRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.setRefreshing(false, 1);
            }
        });

        if (refreshCalendarResponseEvent.getRetrofitError() == null) {
            // The current list is cleared and then refilled with the refreshed resources, sorted
            // by ascending getIndex. The adapter keeps the same list object and sees the new
            // contents after notifyDataSetChanged.
            calendarItemEvent.getCalendarItem().getResources()
                    .clear();

            // Sort by index:
            Collections.sort(refreshCalendarResponseEvent.getCalendarItemEvent().getCalendarItem()
                    .getResources(), new Comparator<RCalendarItemResourcePrimer>() {
                @Override
                public int compare(RCalendarItemResourcePrimer lhs, RCalendarItemResourcePrimer rhs) {
                    return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
                }
            });

            // Replace old items with new items:
            calendarItemEvent.getCalendarItem().getResources()
                    .addAll(refreshCalendarResponseEvent.getCalendarItemEvent().getCalendarItem()
                            .getResources());

            resourceAdapter.notifyDataSetChanged();
        } else {
            // On failure the old resources stay in place, and only the spinner reset above and
            // this error message take effect.
            ErrorSnackbar.create(coordinatorLayout, refreshCalendarResponseEvent.getRetrofitError());
        }
    }
}
