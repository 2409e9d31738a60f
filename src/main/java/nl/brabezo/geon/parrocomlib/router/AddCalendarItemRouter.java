/*
 * Keeps the item being built in one field and moves the wizard to its next screen as each step
 * fragment calls back through its listener. start chooses the first screen from whether an item
 * was given and what type it has. Most callbacks store the item they are handed and then replace
 * the master fragment with the next step. Saving only posts PostcalendarItemEvent on the bus;
 * onSendAgendaItem later returns the item to the calling activity and finishes it. gpv3 steps go
 * through showGpv3Step, which also shares the item through the view model and sets the progress
 * bar.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardAddTimeslotFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardDeadlineFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOneTimeSlotV1Fragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOneTimeslotFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOptionsFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOrganiseFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardSendDateFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardTwoFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.CalendarV3BaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardAddDateFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardChildrenSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardDetailsFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardRecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardTimeSlotsFragment;
import nl.brabezo.geon.parrocomlib.model.CalendarItemViewModel;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;

/**
 * Router for the wizard that creates a calendar item, or edits one when an item is given.
 * <p>
 * An activity or volunteer item goes: options, title and date, recipients, location (and for a
 * volunteer item the things to organise), then the send and deadline dates, where it is saved. A
 * timeslot item goes through the gpv3 wizard: details, group, children, dates and the timeslots,
 * where it is saved. An older timeslot item is edited with its first step, timeslots are added
 * when it has none, and it is saved with the send dates.
 * <p>
 * The saved item goes back as the "SAVED_CALENDAR_ITEM" result extra.
 */
public class AddCalendarItemRouter extends BaseActivityRouter<ParroBaseActivity>
        implements CalendarWizardOptionsFragment.OnFragmentInteractionListener,
        CalendarWizardOneTimeSlotV1Fragment.OnFragmentInteractionListener,
        CalendarWizardOneTimeslotFragment.OnFragmentInteractionListener,
        RecipientSelectFragment.OnFragmentInteractionListener,
        CalendarWizardTwoFragment.OnFragmentInteractionListener,
        CalendarWizardOrganiseFragment.OnFragmentInteractionListener,
        CalendarWizardAddTimeslotFragment.OnFragmentInteractionListener,
        CalendarWizardDeadlineFragment.OnFragmentInteractionListener,
        CalendarWizardSendDateFragment.OnFragmentInteractionListener,
        WizardDetailsFragment.OnFragmentInteractionListener,
        WizardRecipientSelectFragment.OnFragmentInteractionListener,
        WizardChildrenSelectFragment.OnFragmentInteractionListener,
        WizardAddDateFragment.OnFragmentInteractionListener,
        WizardTimeSlotsFragment.OnFragmentInteractionListener {

    /**
     * Back stack name of the recipient screen, so it can be popped by name.
     */
    private static final String RECIPIENT_SELECT_STACK = "recipient_select";

    /**
     * Number of steps of the gpv3 timeslot wizard, for its progress bar.
     */
    private static final int GPV3_STEPS = 5;

    /**
     * The item the wizard works on; every step changes this same instance.
     */
    private RCalendarItemEvent calendarItemEvent;

    /**
     * Without an item, the field stays null until the options screen reports the item it created.
     */
    public AddCalendarItemRouter(ParroBaseActivity activity) {
        super(activity);
    }

    public AddCalendarItemRouter(ParroBaseActivity activity, RCalendarItemEvent calendarItemEvent) {
        super(activity);
        this.calendarItemEvent = calendarItemEvent;
    }

    @Override
    public void start() {
        // No item opens the options screen. A given TIMESLOT item opens the older timeslot first
        // step, and any other item opens the activity first step.
        if (calendarItemEvent == null) {
            getContainerActivity().replaceInitialMasterFragment(CalendarWizardOptionsFragment.newInstance(this));
        } else if (RCalendarItemType.TIMESLOT.equals(calendarItemEvent.getCalendarItem().getType())) {
            getContainerActivity().replaceInitialMasterFragment(CalendarWizardOneTimeslotFragment.newInstance(this, calendarItemEvent));
        } else {
            getContainerActivity().replaceInitialMasterFragment(CalendarWizardOneTimeSlotV1Fragment.newInstance(this, calendarItemEvent));
        }
    }

    // ----- options -----

    @Override
    public void onCreateCalendarActivity(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
        // Activity and volunteer items share this first step. The item's type decides later, in
        // onTwoNext, whether the organise screen follows.
        getContainerActivity().replaceMasterFragment(CalendarWizardOneTimeSlotV1Fragment.newInstance(this, calendarItemEvent));
    }

    @Override
    public void onCreateOrganiseActivity(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
        getContainerActivity().replaceMasterFragment(CalendarWizardOneTimeSlotV1Fragment.newInstance(this, calendarItemEvent));
    }

    @Override
    public void onCreateTimeSlotActivity(PCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent.getCalendarItemEvent();
        // Step 1 of the 5 gpv3 steps.
        showGpv3Step(WizardDetailsFragment.newInstance(this, calendarItemEvent), calendarItemEvent, 1);
    }

    @Override
    public void onShowPilotInfo() {
        // This opens a separate activity rather than a wizard step, so the wizard stays
        // underneath, unchanged.
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new PilotActivityRouter(getContainerActivity()));
        getContainerActivity().startActivity(intent);
    }

    // ----- activity and volunteer items -----

    @Override
    public void onOneNext(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
        if (RCalendarItemType.TIMESLOT.equals(calendarItemEvent.getCalendarItem().getType())) {
            // A timeslot item without timeslots gets them first; the recipients were chosen on
            // its first step.
            List<RCalendarItemResourcePrimer> resources = calendarItemEvent.getCalendarItem().getResources();
            // A null or empty resource list means there are no timeslots yet. For example, an item
            // with 0 resources goes to the add timeslot screen, and one with 2 goes straight to
            // the send dates.
            if (resources == null || resources.isEmpty()) {
                getContainerActivity().replaceMasterFragment(CalendarWizardAddTimeslotFragment.newInstance(this));
            } else {
                getContainerActivity().replaceMasterFragment(CalendarWizardSendDateFragment.newInstance(this, calendarItemEvent));
            }
        } else {
            // The recipient screen is added under RECIPIENT_SELECT_STACK, so onRecipientsSelected
            // can pop it by name.
            getContainerActivity().replaceMasterFragment(RecipientSelectFragment.newInstance(this, getRecipients(calendarItemEvent)), RECIPIENT_SELECT_STACK);
        }
    }

    @Override
    public void onSelectRecipients(List<REventRecipient> list, RCalendarItemEvent notification) {
        this.calendarItemEvent = notification;
        getContainerActivity().replaceMasterFragment(RecipientSelectFragment.newInstance(this, getRecipients(notification)), RECIPIENT_SELECT_STACK);
    }

    @Override
    public void onRecipientsSelected(ArrayList<REventRecipient> selectedRecipients) {
        // The branch uses the stored item's type, so this callback depends on the field set by the
        // step that opened the recipient screen.
        if (RCalendarItemType.TIMESLOT.equals(calendarItemEvent.getCalendarItem().getType())) {
            // Chosen from the first step of a timeslot item: back to that step with the choice.
            getContainerActivity().getSupportFragmentManager().popBackStackImmediate(RECIPIENT_SELECT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            for (Fragment fragment : getContainerActivity().getSupportFragmentManager().getFragments()) {
                // Only the first visible CalendarWizardOneTimeslotFragment receives the
                // recipients; if none is visible, the choice is dropped.
                if (fragment != null && fragment.isVisible() && fragment instanceof CalendarWizardOneTimeslotFragment) {
                    ((CalendarWizardOneTimeslotFragment) fragment).setRecipients(selectedRecipients);
                    break;
                }
            }
        } else {
            // For other items, the choice is written onto the stored item before step two opens.
            calendarItemEvent.setRecipients(selectedRecipients);
            getContainerActivity().replaceMasterFragment(CalendarWizardTwoFragment.newInstance(this, calendarItemEvent));
        }
    }

    @Override
    public void onTwoNext(RCalendarItemEvent calendaritemEvent) {
        this.calendarItemEvent = calendaritemEvent;
        // Only VOLUNTEER items go through the organise screen; every other type goes straight to
        // the send date screen.
        if (RCalendarItemType.VOLUNTEER.equals(calendaritemEvent.getCalendarItem().getType())) {
            getContainerActivity().replaceMasterFragment(CalendarWizardOrganiseFragment.newInstance(this, calendaritemEvent));
        } else {
            getContainerActivity().replaceMasterFragment(CalendarWizardSendDateFragment.newInstance(this, calendaritemEvent));
        }
    }

    @Override
    public void onOrganiseNext(RCalendarItemEvent rCalendarItemEvent) {
        this.calendarItemEvent = rCalendarItemEvent;
        getContainerActivity().replaceMasterFragment(CalendarWizardSendDateFragment.newInstance(this, rCalendarItemEvent));
    }

    @Override
    public void onTimeslotResourcesAdded(ArrayList<RCalendarItemTimeslotResource> timeslotResources) {
        // A null resource list is replaced before addAll. For example, 0 existing resources plus 3
        // new timeslots leaves 3.
        if (calendarItemEvent.getCalendarItem().getResources() == null) {
            calendarItemEvent.getCalendarItem().setResources(new ArrayList<RCalendarItemResourcePrimer>());
        }
        calendarItemEvent.getCalendarItem().getResources().addAll(timeslotResources);
        getContainerActivity().replaceMasterFragment(CalendarWizardSendDateFragment.newInstance(this, calendarItemEvent));
    }

    @Override
    public void onSetDeadLineDate(RCalendarItemEvent agendaItemEvent) {
        // Opens the deadline screen with the item it is handed; the stored field is not updated
        // here.
        getContainerActivity().replaceMasterFragment(CalendarWizardDeadlineFragment.newInstance(this, agendaItemEvent));
    }

    /**
     * The send date screen waits for the save response and then calls onSendAgendaItem.
     */
    @Override
    public void onSaveDates(RCalendarItemEvent agendaItemEvent) {
        // This only posts the save request; it neither changes the stored item nor moves to
        // another screen.
        BusProvider.getInstance().post(new PostcalendarItemEvent(agendaItemEvent));
    }

    @Override
    public void onSendAgendaItem(RCalendarItemEvent agendaItemEvent) {
        Intent result = new Intent();
        // setResult comes before finish, so the caller receives RESULT_OK with the saved item.
        result.putExtra(CalendarItemFragment.SAVED_CALENDAR_ITEM, agendaItemEvent);
        getContainerActivity().setResult(Activity.RESULT_OK, result);
        getContainerActivity().finish();
    }

    // ----- gpv3 timeslot items -----

    @Override
    public void onAfterDetailsWizard(PCalendarItemEvent calendaritemEvent) {
        // Step 2 of 5.
        showGpv3Step(WizardRecipientSelectFragment.newInstance(this, calendaritemEvent), calendaritemEvent, 2);
    }

    @Override
    public void onRecipientsSelected(PCalendarItemEvent calendaritemEvent) {
        // Step 3 of 5.
        showGpv3Step(WizardChildrenSelectFragment.newInstance(this, calendaritemEvent), calendaritemEvent, 3);
    }

    @Override
    public void onChildrenSelected(PCalendarItemEvent calendaritemEvent) {
        // Step 4 of 5.
        showGpv3Step(WizardAddDateFragment.newInstance(this, calendaritemEvent), calendaritemEvent, 4);
    }

    @Override
    public void onTimeslotResourcesAdded(PCalendarItemEvent pCalendarItemEvent) {
        // Step 5, the last gpv3 step, where the item is saved.
        showGpv3Step(WizardTimeSlotsFragment.newInstance(this, pCalendarItemEvent), pCalendarItemEvent, 5);
    }

    @Override
    public void onImportSelected(Fragment fragment) {
        Intent intent = new Intent(getContainerActivity(), SinglePaneActivity.class);
        intent.putExtra("router", new AdminActivityRouter(getContainerActivity()));
        // The admin screens open in their own activity, with request code 0, started on behalf of
        // the given fragment.
        startActivityForResult(fragment, intent, 0);
    }

    /**
     * The gpv3 steps read their item from the activity-scoped view model before their arguments,
     * so the item is put there before each step is shown.
     */
    private void showGpv3Step(CalendarV3BaseFragment fragment, PCalendarItemEvent calendaritemEvent, int step) {
        // Updating the field here keeps it in step with the gpv3 steps too, not only the older
        // ones.
        this.calendarItemEvent = calendaritemEvent.getCalendarItemEvent();
        // The item is set before the fragment is added, so the new step finds it when it is
        // created.
        ViewModelProviders.of(getContainerActivity()).get(CalendarItemViewModel.class).setCalendarItemEvent(calendaritemEvent);
        // The progress is set before the fragment is shown, for example 3 of 5 for the children
        // step.
        fragment.setWizardProgress(step, GPV3_STEPS);
        getContainerActivity().replaceMasterFragment(fragment);
    }

    private ArrayList<REventRecipient> getRecipients(RCalendarItemEvent calendarItemEvent) {
        // A null list becomes an empty one; otherwise a copy is made, so the recipient screen does
        // not change the item's own list until the choice comes back.
        if (calendarItemEvent.getRecipients() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(calendarItemEvent.getRecipients());
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
