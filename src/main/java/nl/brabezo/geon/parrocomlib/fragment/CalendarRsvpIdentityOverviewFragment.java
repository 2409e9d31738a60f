/*
 * Shows the invitees of one calendar item together with their RSVP details. Loading posts a
 * GetRsvpDetailsEvent on the event bus. The reply arrives in onGetDetailsResponse, which replaces
 * currentItems and refreshes the adapter built over them. After recreation, the list is first
 * refilled from ChildGuardianRepo's data for the selected context. If the item's schedule date
 * lies in the future, a notice with that date is set up as the list's replacement view. Paging and
 * pull-to-refresh are both turned off.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.RsvpIdentityAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRsvpDetailsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRsvpDetailsResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A fragment showing the invitees of a calendar item together with their RSVP details.
 * When the calendar item is scheduled to be sent later, a notice with the send date is shown instead.
 */
public class CalendarRsvpIdentityOverviewFragment<IDENTITYTYPE extends RChildGuardianPrimer> extends AbstractOverviewFragment<RCalendarItemEvent, IDENTITYTYPE> {

    private OnFragmentInteractionListener mListener;
    private RsvpIdentityAdapter<IDENTITYTYPE> childAdapter;

    public CalendarRsvpIdentityOverviewFragment() {
    }

    /**
     * Puts the event into the arguments under the "CONTEXT" key and passes that bundle along with
     * the router.
     */
    public static CalendarRsvpIdentityOverviewFragment newInstance(BaseActivityRouter activityRouter, RCalendarItemEvent calendarItemEvent) {
        CalendarRsvpIdentityOverviewFragment fragment = new CalendarRsvpIdentityOverviewFragment<>();
        Bundle args = new Bundle();
        args.putSerializable("CONTEXT", calendarItemEvent);
        fragment.setActivityRouter(activityRouter, args);
    return fragment;
    }

    /**
     * Variant that passes the router without any arguments bundle, so no calendar item is supplied
     * here.
     */
    public static CalendarRsvpIdentityOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        CalendarRsvpIdentityOverviewFragment fragment = new CalendarRsvpIdentityOverviewFragment<>();
        fragment.setActivityRouter(activityRouter);
    return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);

        // On recreation, the items are appended from the repository for selectedContext; a null
        // result leaves the list as it is. This relies on childAdapter having been assigned by
        // createNewAdapter before this point.
        if (savedInstanceState != null) {
            if (currentItems == null) {
                currentItems = new ArrayList<IDENTITYTYPE>();
            }
            ArrayList child = ChildGuardianRepo.getInstance().getRsvpDetailsForCalendarItem(selectedContext);
            if (child != null) {
                currentItems.addAll(child);
            }

            childAdapter.notifyDataSetChanged();
        }

        // The action button is enabled only when more than one item is selected; with none or one
        // it is disabled.
        if (selectedItems != null && selectedItems.size() > 1) {
            setActionButtonEnabled(true);
        } else {
            setActionButtonEnabled(false);
        }

        // The conditions are checked left to right, so a null context or schedule date stops
        // evaluation. The notice appears only for a schedule date strictly after now, printed with
        // the pattern from the calendar_item_detail_format resource.
        if (selectedContext != null && selectedContext.getCalendarItem().getScheduleDate() != null && selectedContext.getCalendarItem().getScheduleDate().isAfterNow()) {
            recyclerView.setReplacementView(view.findViewById(R.id.not_send_yet));
            TextView notSent = (TextView) view.findViewById(R.id.not_send_info);
            final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_detail_format));
            notSent.setText(Constants.getString(R.string.calendar_no_invitees_send_date, dateFormatter.print(selectedContext.getCalendarItem().getScheduleDate())));
        }
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // Built over currentItems; the response handler and onCreateParroView change that list and
        // then call notifyDataSetChanged on this adapter.
        childAdapter = new RsvpIdentityAdapter<IDENTITYTYPE>(getContext(), currentItems);
        return childAdapter;
    }

    @Override
    protected void setSelectedItem(IDENTITYTYPE selected) {
        super.setSelectedItem(selected);
        // The adapter highlights the selection only in the two-pane layout.
        if (isTwoPane()){
            childAdapter.setSelectedItem(selected);
        }
    }

    @Override
    protected void getItems() {

        // Actually retrieve items from server
        BusProvider.getInstance().post(new GetRsvpDetailsEvent(selectedContext));
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_child_overview;
    }


    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.title_invitees);
    }

    @Override
    protected long getServerTotal() {
        return 0;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The cast throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onStartLoadMore(int currentOffset) {
        // Nothing to load; all items are retrieved at once
    }

    @Subscribe
    public void onGetDetailsResponse(GetRsvpDetailsResponseEvent replyEvent) {
        if (replyEvent.getError() == null) {
            currentItems.clear();
            currentItems.addAll(replyEvent.getIdentityPrimers());
            childAdapter.notifyDataSetChanged();
        } else {
            ErrorSnackbar.create(coordinatorLayout, replyEvent.getError());
        }
    }


    @Override
    protected void detachListener() {
        super.detachListener();

        // The listener is cleared after the base detach, so the fragment no longer references the
        // router.
        mListener = null;
    }


    @Override
    protected void setActionButtonVisibility(Button fabActionButton) {
        // The floating button is shown only while multiple selection is active and is removed from
        // the layout otherwise.
        if (isMultipleSelect) {
            fabActionButton.setVisibility(View.VISIBLE);
        } else {
            fabActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; a router only has to implement it to pass the cast in setListener.
     */
    public interface OnFragmentInteractionListener {
    }
}
