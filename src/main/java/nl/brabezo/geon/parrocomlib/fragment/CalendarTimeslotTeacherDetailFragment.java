/*
 * Shows a teacher the details of one timeslot commitment and lets it be saved or deleted through
 * the event bus. newInstance packs the calendar item event and the timeslot resource into the
 * arguments. onCreate restores both, letting saved state override the arguments, and reads the
 * commitment out of the resource's additional objects. onCreateParroView binds the views, and
 * setFields formats the time range, builds the guardian list for teachers and shows the comment.
 * onResume posts a parent RSVP request whose response refills that list, and the action button
 * posts save or delete events whose responses either notify the router listener or show an error
 * snackbar.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.RsvpIdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Calendar Timeslot Resource fragment. Shows when a timeslot resource is
 * taking place, the comment of its commitment, and provides possibilities to
 * save or delete commitments. Comes to live through a factory method, an
 * RCalendarItemEvent and an RCalendarItemTimeslotResource. These data objects
 * represent the data currently being shown and modified during the activity lifetime.
 * An intercepting activity handles router actions through the listener.
 */
public class CalendarTimeslotTeacherDetailFragment extends ParroBaseFragment {

    /**
     * Argument key of the calendar item event this fragment is focused on.
     */
    private final static String CALENDARITEM = "CALENDAR_ITEM";

    /**
     * Argument key of the timeslot resource holding the commitment
     */
    private final static String COMMITMENT = "COMMITMENT";

    /**
     * Router cast to the interaction listener in setListener and cleared in detachListener; the
     * response handlers call it after a request succeeds.
     */
    private OnFragmentInteractionListener listener;

    /**
     * The commitment currently focused on
     */
    private RCalendarItemTimeslotResourceCommitment commitment;

    /**
     * The calendar item event this fragment is focused on.
     */
    private RCalendarItemEvent calendarItemEvent;
    /**
     * Timeslot resource passed under the COMMITMENT key; it carries the commitment as an
     * additional object and is what gets written back to saved state.
     */
    private RCalendarItemTimeslotResource resource;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Holds only the resource added in onCreate; the button handler deletes when this list is
     * empty and otherwise saves against its first entry.
     */
    private List<RCalendarItemTimeslotResource> selectedItems = new ArrayList<>();

    private TextView messageText;
    private TextView noMessageText;
    private RecyclerView guardianRecycler;
    private RsvpIdentityAdapter rsvpIdentityAdapter;
    /**
     * Backing list shared with rsvpIdentityAdapter, created in setFields only for teachers and
     * refilled in place on every RSVP response.
     */
    private List<RGuardianChildPrimer> guardianChildPrimers;

    /**
     * Both objects are serialized into a Bundle handed to the router setup, so they can be read
     * back through getArguments after recreation.
     */
    public static CalendarTimeslotTeacherDetailFragment newInstance(BaseActivityRouter router,
                                                                    RCalendarItemEvent calendarItemEvent,
                                                                    RCalendarItemTimeslotResource commitment) {
        CalendarTimeslotTeacherDetailFragment fragment = new CalendarTimeslotTeacherDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable(CALENDARITEM, calendarItemEvent);
        b.putSerializable(COMMITMENT, commitment);
        fragment.setActivityRouter(router, b);
        return fragment;
    }

    public CalendarTimeslotTeacherDetailFragment() {
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar_teacher_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(CALENDARITEM)) {
            this.calendarItemEvent = (RCalendarItemEvent) getArguments()
                .getSerializable(CALENDARITEM);
        }
        if (getArguments() != null && getArguments().containsKey(COMMITMENT)) {
            this.resource = (RCalendarItemTimeslotResource) getArguments()
                .getSerializable(COMMITMENT);
        }
        // Saved state is read after the arguments, so values kept in onSaveInstanceState win over
        // the ones the fragment was created with.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM)) {
            this.calendarItemEvent = (RCalendarItemEvent) savedInstanceState
                .getSerializable(CALENDARITEM);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(COMMITMENT)) {
            this.resource = (RCalendarItemTimeslotResource) savedInstanceState
                .getSerializable(COMMITMENT);
        }
        // The commitment is not stored on its own but read from the resource, which is
        // dereferenced here, so one of the two bundles has to have supplied it.
        this.commitment = resource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
        this.selectedItems.add(resource);
    }

    @Override
    protected void onCreateParroView(View root, Bundle savedInstanceState) {
        this.coordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.coordinator);

        this.messageText = (TextView) root.findViewById(R.id.messageText);
        this.noMessageText = (TextView) root.findViewById(R.id.message_no_text);
        this.guardianRecycler = (RecyclerView) root.findViewById(R.id.guardian_child_recycler);

        setFields();
    }

    @Override
    protected void setActionButtonVisibility(Button actionBtn) {
        actionBtn.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so returning to the fragment reloads the guardian RSVPs for this
        // calendar item and the commitment's child.
        BusProvider.getInstance().post(
            new GetParentRsvpEvent(calendarItemEvent.getCalendarItem(),
                commitment.getChild()));
    }

    @Subscribe
    public void onGetParentRsvpResponseEvent(GetParentRsvpResponseEvent event) {
        // Clearing and refilling the same list before notifying keeps the adapter bound to
        // guardianChildPrimers rather than swapping its data source.
        guardianChildPrimers.clear();
        guardianChildPrimers.addAll(event.getGuardianChildPrimers());
        rsvpIdentityAdapter.notifyDataSetChanged();
    }

    private void setFields() {
        DateTime start = calendarItemEvent.getCalendarItem().getStartDate();
        // The format only contains a time part when the event does not start at midnight.
        String startTimeFormat = Constants.getString(
            start.isAfter(start.withTimeAtStartOfDay())
                ? R.string.calendar_item_detail_format
                : R.string.calendar_item_detail_format_no_time);
        DateTimeFormatter startDateFormatter = DateTimeFormat.forPattern(startTimeFormat);

        // The pattern is chosen from the calendar item's start, but the printed value is the
        // resource's own start time.
        String textAppendix = startDateFormatter.print(resource.getStartTime());

        if (calendarItemEvent.getCalendarItem().getEndDate() != null) {
            // default end data format
            DateTimeFormatter endTextFormatter = DateTimeFormat.forPattern(
                Constants.getString(R.string.calendar_item_detail_end));

            // Dates are compared after truncating both to the start of their day, so only the
            // calendar day matters, not the time.
            if (!calendarItemEvent.getCalendarItem().getEndDate().withTimeAtStartOfDay().equals(
                calendarItemEvent.getCalendarItem().getStartDate().withTimeAtStartOfDay())) {
                // The end should be printed with the start format if the event ends on
                // another day than it starts
                endTextFormatter = startDateFormatter;
            }
            // The end text always uses the resource's end time, joined to the start text with " -
            // ".
            DateTime endDateTime = resource.getEndTime();
            textAppendix += " - " + endTextFormatter.print(endDateTime);
        }

        // Only teachers get the guardian RSVP list; its subheader is the time range text built
        // above.
        if (Constants.isTeacher()) {
            guardianChildPrimers = new ArrayList<>();

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.guardianRecycler.setLayoutManager(layoutManager);

            // Let the enclosing view handle scrolling
            this.guardianRecycler.setNestedScrollingEnabled(false);

            // The divider needs the activity context, so this runs only while the fragment is
            // attached.
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getActivity(), 1);

            this.guardianRecycler.addItemDecoration(mDividerItemDecoration);

            // Copied into a final local so the anonymous adapter subclass can capture it.
            final String eventSubTitle = textAppendix;
            rsvpIdentityAdapter = new RsvpIdentityAdapter<RGuardianChildPrimer>(
                getContext(), guardianChildPrimers) {
                @Override
                protected String getSubHeader() {
                    return eventSubTitle;
                }

                @Override
                protected boolean isRsvpRequired() {
                    // Read on each call, so it follows the current calendarItemEvent.
                    return calendarItemEvent.getCalendarItem().isRsvpRequired();
                }
            };
            this.guardianRecycler.setAdapter(rsvpIdentityAdapter);
        }

        // A null or empty comment shows the placeholder view instead of the message view.
        if (commitment.getComment() != null && !commitment.getComment().isEmpty()) {
            messageText.setText(commitment.getComment());
            messageText.setVisibility(View.VISIBLE);
            noMessageText.setVisibility(View.GONE);
        } else {
            noMessageText.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
        }
        setActionButtonText(Constants.getString(R.string.my_account_save));
        setActionButtonVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        listener = (CalendarTimeslotTeacherDetailFragment.OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both objects are written under the argument keys so onCreate can restore them from saved
        // state.
        outState.putSerializable(CALENDARITEM, calendarItemEvent);
        outState.putSerializable(COMMITMENT, resource);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void createButton(Button actionBtn) {
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing commitment without selected items is deleted
                if (commitment.self() != null && selectedItems.isEmpty()) {
                    BusProvider.getInstance().post(new DeleteTimeslotCommitmentEvent(
                        calendarItemEvent.getCalendarItem(),
                        commitment.getCalendarItemResource(),
                        commitment));
                }
                // Otherwise the commitment is saved with the first selected item
                else if (selectedItems.size() > 0) {

                    // The comment is taken from the message view's current text just before the
                    // save event is posted.
                    commitment.setComment(messageText.getText().toString());
                    BusProvider.getInstance().post(new SaveTimeslotCommitmentEvent(
                        calendarItemEvent.getCalendarItem(),
                        selectedItems.get(0),
                        commitment));
                }
            }
        });

    }

    /**
     * On success tells the router the commitment was saved; on failure shows the Retrofit error in
     * a snackbar anchored to the coordinator layout.
     */
    @Subscribe
    public void onSaveTimeslotCommitmentResponseEvent(SaveResourceCommitmentResponseEvent event) {
        event.getCommitmentPrimer();
        if (event.getRetrofitError() == null) {
            listener.onCommitmentSaved();
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Subscribe
    public void onDeleteTimeslotCommitmentResponseEvent(
        SaveResourceCommitmentResponseEvent event) {
        event.getCommitmentPrimer();
        if (event.getRetrofitError() == null) {
            listener.onCommitmentSaved();
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * Delete responses report onCommitmentDeleted to the router instead of onCommitmentSaved.
     */
    @Subscribe
    public void onDeleteTimeslotCommitmentResponseEvent(
        DeleteTimeslotCommitmentResponseEvent event) {
        if (event.getRetrofitError() == null) {
            listener.onCommitmentDeleted();
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    protected String getFragmentTitle() {
        return "Inschrijving details";
    }

    /**
     * Implemented by the router passed to newInstance; its methods are called only when a save or
     * delete response carries no error.
     */
    public interface OnFragmentInteractionListener {
        void onCommitmentSaved();

        void onCommitmentDeleted();
    }

}
