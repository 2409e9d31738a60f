/*
 * Builds a timeslot calendar-item detail that behaves exactly like its parent fragment: every
 * event handler here only forwards to the parent's implementation, and the only new code is the
 * factory. newInstance stores the calendar item in the arguments under the key the parent reads,
 * then hands router and arguments to setActivityRouter. Each Otto subscription is annotated again
 * in this class, so an instance of it still receives every response the parent screen reacts to.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PopCalendarItemFragmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

/**
 * Detail of a timeslot calendar item (parent-teacher meetings) as shown to parents, and to
 * teachers for V2 items. It replaces {@link CalendarItemTimeslotFragment} and shows the item the
 * same way; the bus handlers are declared again here because the bus only finds the handlers that
 * the registered class itself declares.
 */
public class CalendarItemTimeslotV2Fragment extends CalendarItemTimeslotFragment {

	// Same argument key as CalendarItemTimeslotFragment reads in onCreate.
	private static final String CALENDARITEM = "CALENDAR_ITEM";

	/**
	 * Create the fragment through this factory rather than the constructor, because the calendar
	 * item reaches the parent's onCreate only through the CALENDAR_ITEM argument set here.
	 */
	public static CalendarItemTimeslotV2Fragment newInstance(final BaseActivityRouter router,
			final RCalendarItemEvent calendarItemEvent) {
		CalendarItemTimeslotV2Fragment fragment = new CalendarItemTimeslotV2Fragment();
		Bundle args = new Bundle();
		args.putSerializable(CALENDARITEM, calendarItemEvent);
		fragment.setActivityRouter(router, args);
		return fragment;
	}

	@Subscribe
	@Override
	public void onDeleteTimeslotCommitmentEvent(DeleteTimeslotCommitmentResponseEvent event) {
		super.onDeleteTimeslotCommitmentEvent(event);
	}

	@Subscribe
	@Override
	public void onGetUncommittedChildrenResponseEvent(GetUncommittedChildrenResponseEvent event) {
		super.onGetUncommittedChildrenResponseEvent(event);
	}

	@Subscribe
	@Override
	public void onMarkReadResponse(MarkReadResponseEvent event) {
		super.onMarkReadResponse(event);
	}

	@Subscribe
	@Override
	public void onRefreshChildrenEvent(LoadGuardianChildResponseEvent event) {
		super.onRefreshChildrenEvent(event);
	}

	@Subscribe
	@Override
	public void onRSVPResponse(final SaveRsvpResponseEvent event) {
		super.onRSVPResponse(event);
	}

	@Subscribe
	@Override
	public void refreshCalendarOnNotification(final CalendarRefreshEvent event) {
		super.refreshCalendarOnNotification(event);
	}

	@Subscribe
	@Override
	public void onRefreshCalendarResponseEvent(final RetrieveSingleCalendarItemResponseEvent event) {
		super.onRefreshCalendarResponseEvent(event);
	}

	@Subscribe
	@Override
	public void onCalendarItemDeleted(final DeleteCalendarItemResponseEvent event) {
		super.onCalendarItemDeleted(event);
	}

	/**
	 * Forwarded like the others, so a pop request is handled exactly as the parent handles it.
	 */
	@Subscribe
	@Override
	public void onPopCalendarItemFragment(PopCalendarItemFragmentEvent event) {
		super.onPopCalendarItemFragment(event);
	}

	/**
	 * This interface must be implemented by the router that shows this fragment; it has the same
	 * callbacks as the screen it replaces.
	 */
	public interface OnFragmentInteractionListener extends CalendarItemTimeslotFragment.OnFragmentInteractionListener {
	}
}
