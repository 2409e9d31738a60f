/*
 * Edits a calendar item's scheduling dates: an optional multi-child date, a schedule date for all
 * parents, an optional reminder and a deadline, or a new deadline when reopening. onCreate copies
 * these dates and the status into one RCalendarItemCommitmentStatusObject, and every later step
 * reads and writes that shared object. The SendOptionsFlowView calls back into the on*Clicked
 * methods, which slide in one of four scenes and rebind that scene's checkbox and DateTimeEditView
 * once the transition ends. Each picked date is clamped by getValidDate, stored, mirrored to the
 * flow view and re-checked by the constraint methods to enable the action button. Saving posts a
 * CalendarStateChangeEvent on the bus, and the response event either hands the object to the
 * listener or shows an error.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.Scene;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.DateTimeEditView;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.SendOptionsFlowView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Runs in two modes chosen by initialState. When it is null, a wizard walks through the steps with
 * a Next button that turns into Save on the deadline step. When it is set, one step is edited and
 * the button saves straight away.
 */
public class GPV3ChangeDatesBottomSheetFragment extends ParroBaseFragment implements SendOptionsFlowView.OnSendOptionsListener, DateTimeEditView.OnDateTimeSelected {
    private SendOptionsFlowView sendOptionsFlowView;
    /**
     * Widgets of the scene on screen, reassigned by the set*State methods after every transition
     * and then used by onDateTimeSelected and the checkbox listeners.
     */
    private CheckBox checkBox;
    private DateTimeEditView editView;
    /**
     * All four scenes are built on the same scene_root frame, so only one is on screen at a time
     * and its views must be looked up again after each switch.
     */
    private Scene multiChildScene, allParentScene, remindScene, endScene;
    /**
     * Both checked flags are overwritten in onCreate, so these defaults never survive creation.
     */
    private boolean multiChildChecked = true;
    /**
     * True while the reminder step is switched on. It decides whether the reminder acts as a bound
     * in the other steps and whether it is kept on save.
     */
    private boolean remindDateChecked = true;
    /**
     * Working copy of the dates and status. Every step edits it, it is saved across recreation, it
     * is posted on save, and on success it is handed to the listener.
     */
    private RCalendarItemCommitmentStatusObject statusObject;
    /**
     * Set by setListener from the activity router and cleared in detachListener.
     */
    private OnFragmentInteractionListener mListener;

    // Will be null when running the full wizard
    private SendOptionsFlowView.CurrentDateState initialState;
    /**
     * Only filled from saved state, so it stays null on first creation. onCreateParroView uses it
     * to put the flow back on the step that was showing.
     */
    private SendOptionsFlowView.CurrentDateState currentState;
    /**
     * Furthest step reached so far, kept by setMaxState. It is saved and passed back to the flow
     * view when a wizard is restored.
     */
    private SendOptionsFlowView.CurrentDateState maxState;

    // Set when editing and entire flow or from a single state.
    private RCalendarItemEvent calendarItemEvent;

    private static String CALENDAR_ITEM = "calendar_item";
    private static String INITIAL_STATE = "initial_state";
    private static String STATE_OBJECT = "state_object";
    private static final String CURRENT_STATE = "current_state";
    private static final String MAX_STATE = "max_state";
    private static final String MULTI_CHILD_CHECKED = "multi_child_checked";
    private static final String REMIND_DATE_CHECKED = "remind_date_checked";

    private TextView startRangeTextView;
    private TextView itemTitleTextView;
    private TextView titleTextView;
    private CoordinatorLayout coordinator;
    /**
     * Counts back presses made in the wizard while the current step is invalid. The second such
     * press leaves.
     */
    private int backPress = 0;


    /**
     * The event and initial state travel as serializable arguments that onCreate reads back on
     * first creation. Passing a null initialState starts the full wizard.
     */
    public static GPV3ChangeDatesBottomSheetFragment newInstance(BaseActivityRouter activityRouter, RCalendarItemEvent calendarItemEvent, SendOptionsFlowView.CurrentDateState initialState) {
        GPV3ChangeDatesBottomSheetFragment fragment = new GPV3ChangeDatesBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(CALENDAR_ITEM, calendarItemEvent);
        args.putSerializable(INITIAL_STATE, initialState);

        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh start: the five values are copied from the event's calendar item into a new status
        // object. currentState and maxState stay null because only the restore branch sets them.
        if (savedInstanceState == null) {
            calendarItemEvent = (RCalendarItemEvent) getArguments().getSerializable(CALENDAR_ITEM);
            initialState = (SendOptionsFlowView.CurrentDateState) getArguments().getSerializable(INITIAL_STATE);
            statusObject = new RCalendarItemCommitmentStatusObject();
            statusObject.setDeadlineDate(calendarItemEvent.getCalendarItem().getDeadlineDate());
            statusObject.setMultiChildScheduleDate(calendarItemEvent.getCalendarItem().getMultiChildScheduleDate());
            statusObject.setScheduleDate(calendarItemEvent.getCalendarItem().getScheduleDate());
            statusObject.setReminderDate(calendarItemEvent.getCalendarItem().getReminderScheduleDate());
            statusObject.setStatus(calendarItemEvent.getCalendarItem().getCommitmentStatus());
        } else {
            statusObject = (RCalendarItemCommitmentStatusObject) savedInstanceState.getSerializable(STATE_OBJECT);
            initialState = (SendOptionsFlowView.CurrentDateState) savedInstanceState.getSerializable(INITIAL_STATE);
            calendarItemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDAR_ITEM);
            currentState = (SendOptionsFlowView.CurrentDateState) savedInstanceState.getSerializable(CURRENT_STATE);
            maxState = (SendOptionsFlowView.CurrentDateState) savedInstanceState.getSerializable(MAX_STATE);
        }
        // On first creation a step counts as switched on exactly when its date exists. A missing
        // multi-child or reminder date starts that checkbox unchecked. After recreation the saved
        // checkbox states are used.
        multiChildChecked = statusObject.getMultiChildScheduleDate() != null;
        remindDateChecked = statusObject.getReminderDate() != null;
        if (savedInstanceState != null) {
            multiChildChecked = savedInstanceState.getBoolean(MULTI_CHILD_CHECKED, multiChildChecked);
            remindDateChecked = savedInstanceState.getBoolean(REMIND_DATE_CHECKED, remindDateChecked);
        }

    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        ConstraintLayout buttonContainer = (ConstraintLayout) rootView.findViewById(R.id.button_container);
        coordinator = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        sendOptionsFlowView = (SendOptionsFlowView) rootView.findViewById(R.id.sendOptionsFlowView);
        sendOptionsFlowView.setSelectedPointerVisibility(true);
        // The first flag is true only in wizard mode. The second is true only when nothing was
        // restored, so the flow view can tell a new wizard from a resumed one.
        sendOptionsFlowView.setWizardMode(initialState == null, currentState == null);
        sendOptionsFlowView.setOnSendOptionsListener(this);
        // The flow view gets the four dates in the order multi-child, schedule, reminder,
        // deadline, so it shows which steps already have a value.
        sendOptionsFlowView.setOptionsProgress(statusObject.getMultiChildScheduleDate(), statusObject.getScheduleDate(), statusObject.getReminderDate(), statusObject.getDeadlineDate());
        FrameLayout root = (FrameLayout) rootView.findViewById(R.id.scene_root);

        // The scenes are created here, once the root frame exists. They are entered later from the
        // on*Clicked callbacks.
        multiChildScene = Scene.getSceneForLayout(root, R.layout.scene_multi_child_date, getActivity());
        allParentScene = Scene.getSceneForLayout(root, R.layout.scene_all_parent_date, getActivity());
        remindScene = Scene.getSceneForLayout(root, R.layout.scene_remind_date, getActivity());
        endScene = Scene.getSceneForLayout(root, R.layout.scene_deadline_date, getActivity());
        titleTextView = (TextView) rootView.findViewById(R.id.state_title);
        startRangeTextView = (TextView) rootView.findViewById(R.id.start_range_title);
        DateTime startDateTime = calendarItemEvent.getCalendarItem().getStartDate();
        DateTime endDateTime = calendarItemEvent.getCalendarItem().getEndDate();
        // The start date is formatted as day and short month, and the month name follows the
        // device locale.
        String rangeString = startDateTime.toString("d MMM");
        // The end date is appended only when the item spans at least one whole day. Example: 3 Mar
        // 10:00 to 4 Mar 09:00 is 0 days and shows only the start; 3 Mar 10:00 to 4 Mar 10:00 is 1
        // day and shows both dates.
        if (Days.daysBetween(startDateTime, endDateTime).getDays() > 0) {
            rangeString = rangeString + " - " + endDateTime.toString("d MMM");
        }
        startRangeTextView.setText(rangeString);
        itemTitleTextView = (TextView) rootView.findViewById(R.id.item_title);
        itemTitleTextView.setText(calendarItemEvent.getCalendarItem().getTitle());
        sendOptionsFlowView.setSelectedPointerVisibility(true);

        // A fresh start hands over initialState, which is null in the wizard. A restored wizard
        // also passes maxState so the steps already reached stay reachable. A restored single-step
        // edit only needs the current step.
        if (currentState == null) {
            sendOptionsFlowView.setInitialState(initialState);
        } else {
            if (initialState == null) {
                sendOptionsFlowView.setInitialState(currentState, maxState);
            } else {
                sendOptionsFlowView.setInitialState(currentState);
            }
        }

    }

    @Override
    protected void setListener(BaseActivityRouter listener) {
        // The cast throws ClassCastException when the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) listener;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_bottom_gpv3_date_wizard;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything onCreate's restore branch reads is written here under the same keys.
        outState.putSerializable(INITIAL_STATE, initialState);
        outState.putSerializable(CALENDAR_ITEM, calendarItemEvent);
        outState.putSerializable(STATE_OBJECT, statusObject);
        // The current step is read from the flow view, not from the currentState field, so it
        // reflects where the user actually is. It needs the view to have been created.
        outState.putSerializable(CURRENT_STATE, sendOptionsFlowView.getCurrentDateState());
        outState.putSerializable(MAX_STATE, maxState);
        outState.putBoolean(MULTI_CHILD_CHECKED, multiChildChecked);
        outState.putBoolean(REMIND_DATE_CHECKED, remindDateChecked);
        super.onSaveInstanceState(outState);
    }


    // Start the MultiChild setup
    @Override
    public void onMultiChildClicked() {
        // The button is disabled when the slide starts, so it can't be pressed mid-animation. The
        // new scene's views are bound only in onTransitionEnd, once they exist.
        Transition slide = new Slide();
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                setSceneTitle(Constants.getString(R.string.scene_multi_child_title));
                setActionButtonEnabled(false);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The enable check reads only the status object and flags, not the scene's views,
                // so it can run before setMultiChildState.
                if (isNextStateAllowed(SendOptionsFlowView.CurrentDateState.MULTI_CHILD)) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }

                setMultiChildState();
                // Runs after the scene is bound, so the furthest step is recorded only once the
                // step is actually shown.
                setMaxState();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.go(multiChildScene, slide);
    }


    // Start the AllParents setup
    @Override
    public boolean onAllParentsClicked() {
        // Unlike the other steps, setAllParentState runs before the enable check. It may generate
        // the schedule date, and allChildConstraintsValid fails while that date is null.
        Transition slide = new Slide();
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                setSceneTitle(Constants.getString(R.string.scene_all_parent_title));
                setActionButtonEnabled(false);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                setAllParentState();

                if (isNextStateAllowed(SendOptionsFlowView.CurrentDateState.ALL_PARENTS)) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }

                setMaxState();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.go(allParentScene, slide);
        // Always reports true once the scene switch has started.
        return true;
    }


    // Start the Remind setup
    @Override
    public boolean onRemindClicked() {
        // Same pattern as the multi-child step: disable the button and set the title at the start,
        // then evaluate and bind at the end.
        Transition slide = new Slide();
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                setActionButtonEnabled(false);
                setSceneTitle(Constants.getString(R.string.scene_remind_title));

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (isNextStateAllowed(SendOptionsFlowView.CurrentDateState.REMIND)) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }

                setRemindState();
                setMaxState();

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.go(remindScene, slide);
        return true;
    }


    // Start the Deadline (or Reopen) setup
    @Override
    public void onEndClicked() {
        // Deadline and reopen share endScene. Only the title, the explanation text and the button
        // rules differ, depending on whether the flow view is on REOPEN.
        Transition slide = new Slide();
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                if (sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
                    setSceneTitle(Constants.getString(R.string.scene_reopen_title));
                } else {
                    setSceneTitle(Constants.getString(R.string.scene_deadline_title));
                }

                setActionButtonEnabled(false);
                if (sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
                    // The explanation view is found through the shared scene root, and its text is
                    // replaced only for reopen.
                    TextView reopenExplanation = (TextView) endScene.getSceneRoot().findViewById(R.id.scene_explanation);
                    reopenExplanation.setText(Constants.getString(R.string.reopen_explanation));
                }
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // setEndState runs first because it can write a new deadline that the check below
                // reads.
                setEndState();
                // Reopen enables the button without checking constraints. setActionButtonEnabled
                // still decides the final state.
                if (isNextStateAllowed(SendOptionsFlowView.CurrentDateState.DEADLINE) || sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                setMaxState();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.go(endScene, slide);
    }

    // Logic for updating the MultiChild screen. Since the current screen will be destroyed when a new scene is set we must
    // set all the ui elements and listeners again.
    private void setMultiChildState() {
        // The checkbox id is shared with the reminder scene, so the field always points at the
        // step that was bound last.
        checkBox = (CheckBox) multiChildScene.getSceneRoot().findViewById(R.id.checkBox2);
        editView = (DateTimeEditView) multiChildScene.getSceneRoot().findViewById(R.id.date_time_edit);
        editView.setOnDateTimeSelected(this);

        if (checkBox != null) {
            // The listener is removed before the saved state is applied, so restoring the checkbox
            // does not run the handler and generate a new date.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(multiChildChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    multiChildChecked = isChecked;
                    // Checking reuses a stored date or creates a default one. Unchecking only
                    // clears the editor and the flow view, and keeps the date in the status object
                    // so checking again brings it back. The date is dropped from the object only
                    // on save.
                    if (isChecked) {
                        if (statusObject.getMultiChildScheduleDate() != null) {
                            editView.setDateAndTime(statusObject.getMultiChildScheduleDate());
                            sendOptionsFlowView.setMultiDate(statusObject.getMultiChildScheduleDate());
                        } else {
                            DateTime newDate = generateNextDateTime();
                            editView.setDateAndTime(newDate);
                            statusObject.setMultiChildScheduleDate(newDate);
                            sendOptionsFlowView.setMultiDate(newDate);
                        }

                    } else {
                        editView.setDateAndTime(null);
                        sendOptionsFlowView.setMultiDate(null);
                    }
                    // The button follows the constraints of whichever step the flow view reports.
                    updateActionState(null, sendOptionsFlowView.getCurrentDateState());
                }
            });
        }
        if (editView != null && checkBox != null) {
            // The editor is filled only while the step is switched on, so an unchecked step shows
            // no date.
            if (multiChildChecked) {
                editView.setDateAndTime(statusObject.getMultiChildScheduleDate());
            }

            // When shouldDisableView locks the step, the checkbox and editor are both locked
            // together.
            if (!shouldDisableView(SendOptionsFlowView.CurrentDateState.MULTI_CHILD)) {

                editView.setEnabled(true);
                checkBox.setEnabled(true);

            } else {

                editView.setEnabled(false);
                checkBox.setEnabled(false);
            }
        }
    }

    // Add default calendar state specific times.
    private DateTime generateNextDateTime() {
        // The default depends on the flow view's current step, so this must be called while the
        // flow is on the step the date is for.
        SendOptionsFlowView.CurrentDateState currentState = sendOptionsFlowView.getCurrentDateState();
        DateTime newDate = null;
        switch (currentState) {
            case MULTI_CHILD:
                int hour = DateTime.now().getHourOfDay();
                boolean add = false;
                // Two hours from now on the hour. Example: at 14:xx this gives 16:00 today, at
                // 21:xx it gives 23:00 today, and at 22:xx (22+2 reaches 24) the hour becomes 16,
                // giving 18:00 tomorrow.
                if (hour + 2 >= 24) {
                    hour = 16;
                    add = true;
                }

                newDate = DateTime.now().withTime(hour + 2, 0, 0, 0).plusDays(add ? 1 : 0);
                break;

            case ALL_PARENTS:
                // If multi child is used there is no default and will be next day same time.
                if (statusObject.getMultiChildScheduleDate() != null && multiChildChecked) {
                    // When a multi-child date is in use, the schedule default is the same time one
                    // day later.
                    newDate = statusObject.getMultiChildScheduleDate().plusDays(1);
                    break;
                } else {
                    // Otherwise add four hours, rolling over to the next day when needed.
                    int allParentHour = DateTime.now().getHourOfDay();
                    boolean addExtra = false;
                    // Four hours from now on the hour. Example: at 15:xx this gives 19:00 today,
                    // and at 20:xx (20+4 reaches 24) the hour becomes 17, giving 21:00 tomorrow.
                    if (allParentHour + 4 >= 24) {
                        allParentHour = 17;
                        addExtra = true;
                    }
                    newDate = DateTime.now().withTime(allParentHour + 4, 0, 0, 0).plusDays(addExtra ? 1 : 0);
                    break;
                }
            case REMIND:
                // Just next day.
                newDate = statusObject.getScheduleDate().plusDays(1);
                if (statusObject.getDeadlineDate() != null && statusObject.getDeadlineDate().isBefore(newDate)) {
                    newDate = statusObject.getDeadlineDate().minusHours(1);
                }
                break;
            case REOPEN:
                // Reopen default: the item's start when there is no deadline, tomorrow at this
                // time when the deadline has passed, and otherwise the existing deadline.
                if (statusObject.getDeadlineDate() == null) {
                    newDate = calendarItemEvent.getCalendarItem().getStartDate();
                    break;
                }
                if (statusObject.getDeadlineDate().isBeforeNow()) {
                    newDate = DateTime.now().plusDays(1);
                    break;
                }
                newDate = statusObject.getDeadlineDate();
                break;

            case DEADLINE:
                DateTime afterDate;
                // Deadline default: start from the item's start date, then compare it with the
                // reminder (if checked) or the schedule date. That bound moves to tomorrow when it
                // is missing or already past.
                if (statusObject.getDeadlineDate() == null) {
                    newDate = calendarItemEvent.getCalendarItem().getStartDate();
                }
                if (remindDateChecked && statusObject.getReminderDate() != null) {
                    afterDate = statusObject.getReminderDate();
                } else {
                    afterDate = statusObject.getScheduleDate();
                }

                // If for some reason that previous logic fell through and is before we add a day
                // - because deadline is checked after.
                if (afterDate == null || afterDate.isBefore(DateTime.now())) {
                    afterDate = DateTime.now().plusDays(1);
                }
                // If the start date of item is way in the past just add a day.
                if (newDate.isBefore(afterDate)) {
                    newDate = afterDate.plusDays(1);
                }

                break;


        }
        return newDate;
    }

    // Logic for updating the AllParent screen. Since the current screen will be destroyed when a new scene is set we must
    // set all the ui elements and listeners again.
    private void setAllParentState() {
        // All scenes share one root frame, so this lookup finds the editor of whichever scene is
        // showing.
        editView = (DateTimeEditView) multiChildScene.getSceneRoot().findViewById(R.id.date_time_edit);
        editView.setOnDateTimeSelected(this);
        DateTime allDate = statusObject.getScheduleDate();

        // The schedule date is mandatory, so this step has no checkbox. A missing date is filled
        // with the default and written to both the status object and the flow view.
        if (allDate == null) {
            allDate = generateNextDateTime();
            statusObject.setScheduleDate(allDate);
            sendOptionsFlowView.setAllDate(allDate);
        }

        editView.setDateAndTime(allDate);
        if (!shouldDisableView(SendOptionsFlowView.CurrentDateState.ALL_PARENTS)) {

            editView.setEnabled(true);

        } else {

            editView.setEnabled(false);
        }
    }


    // See if date time used for comparison is in the future.
    private boolean shouldDisableView(SendOptionsFlowView.CurrentDateState currentState) {

        // A closed item locks every step except reopen, and reopen itself is never locked. The
        // full wizard never locks a step.
        if (calendarItemEvent.getCalendarItem().getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED && currentState != SendOptionsFlowView.CurrentDateState.REOPEN) {
            return true;
        } else if (currentState == SendOptionsFlowView.CurrentDateState.REOPEN) {
            return false;
        }
        if (initialState == null) {
            return false;
        }

        // In single-step edit, a step locks once its reference time is now or past. The
        // multi-child step falls back to the schedule date, and the reminder step to the deadline
        // when no reminder is in use.
        DateTime disableTime = null;
        switch (currentState) {
            case MULTI_CHILD:
                disableTime = statusObject.getMultiChildScheduleDate() != null ? statusObject.getMultiChildScheduleDate() : statusObject.getScheduleDate();
                break;
            case ALL_PARENTS:
                disableTime = statusObject.getScheduleDate();
                break;
            case REMIND:
                disableTime = remindDateChecked && statusObject.getReminderDate() != null ? statusObject.getReminderDate() : statusObject.getDeadlineDate();
                break;
            case REOPEN:
                disableTime = statusObject.getDeadlineDate();
                break;
            case DEADLINE:
                disableTime = statusObject.getDeadlineDate();
                break;
        }
        // A step with no reference time stays editable. Example: a deadline of 1 Mar checked on 2
        // Mar is not after now, so the step is locked.
        return disableTime != null && !disableTime.isAfterNow();

    }

    // Logic for updating the Remind screen. Since the current screen will be destroyed when a new scene is set we must
    // set all the ui elements and listeners again.
    private void setRemindState() {
        // Binds the reminder scene in the same way as the multi-child scene, using
        // remindDateChecked and the reminder date.
        checkBox = (CheckBox) remindScene.getSceneRoot().findViewById(R.id.checkBox2);
        editView = (DateTimeEditView) remindScene.getSceneRoot().findViewById(R.id.date_time_edit);
        editView.setOnDateTimeSelected(this);

        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(remindDateChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    remindDateChecked = isChecked;
                    if (isChecked) {
                        // A stored reminder is reused only if it is not earlier than the schedule
                        // date. Otherwise a fresh default replaces it in the status object.
                        if (statusObject.getReminderDate() != null && !statusObject.getReminderDate().isBefore(statusObject.getScheduleDate())) {
                            editView.setDateAndTime(statusObject.getReminderDate());
                            sendOptionsFlowView.setRemindDate(statusObject.getReminderDate());
                        } else {
                            DateTime newDate = generateNextDateTime();
                            editView.setDateAndTime(newDate);
                            statusObject.setReminderDate(newDate);
                            sendOptionsFlowView.setRemindDate(newDate);
                        }

                    } else {
                        editView.setDateAndTime(null);
                        sendOptionsFlowView.setRemindDate(null);
                    }

                    // Toggling re-checks only the reminder rules, which pass at once when the step
                    // is switched off.
                    if (remindConstraintsValid()) {
                        setActionButtonEnabled(true);
                    } else {
                        setActionButtonEnabled(false);
                    }
                }
            });
        }

        // Runs outside the checkbox null check, so the editor is filled even when that lookup
        // fails.
        if (remindDateChecked) {
            editView.setDateAndTime(statusObject.getReminderDate());
        }
        if (checkBox != null && editView != null) {
            if (!shouldDisableView(SendOptionsFlowView.CurrentDateState.REMIND)) {

                checkBox.setEnabled(true);
                editView.setEnabled(true);
            } else {

                checkBox.setEnabled(false);
                editView.setEnabled(false);
            }
        }
    }

    // Logic for updating the Deadline screen. Since the current screen will be destroyed when a new scene is set we must
    // set all the ui elements and listeners again.
    private void setEndState() {
        // Binds the deadline scene, which also serves reopen.
        editView = (DateTimeEditView) endScene.getSceneRoot().findViewById(R.id.date_time_edit);
        editView.setOnDateTimeSelected(this);
        DateTime endDate = statusObject.getDeadlineDate();
        // Reopen always replaces the stored deadline with the REOPEN default, so the user starts
        // from tomorrow when the old deadline has passed.
        if (endDate == null || sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
            endDate = generateNextDateTime();
            statusObject.setDeadlineDate(endDate);
            sendOptionsFlowView.setCloseDate(endDate);
        }

        editView.setDateAndTime(endDate);

        // Locking uses the real current step, so on reopen the editor is never locked.
        if (!shouldDisableView(sendOptionsFlowView.getCurrentDateState())) {

            editView.setEnabled(true);

        } else {

            editView.setEnabled(false);

        }
    }

    private void setSceneTitle(String sceneTitle) {
        titleTextView.setText(sceneTitle);
    }


    // Callback for a selected DateTime selected from the date picker and time picker.
    @Override
    public void onDateTimeSelected(DateTime dateTime) {
        // Each pick is clamped to its step's bounds, shown back in the editor, stored in the
        // status object and mirrored to the flow view before the button is re-evaluated.
        switch (sendOptionsFlowView.getCurrentDateState()) {
            case MULTI_CHILD:
                dateTime = getValidDate(SendOptionsFlowView.CurrentDateState.MULTI_CHILD, dateTime, editView);
                editView.setDateAndTime(dateTime);
                statusObject.setMultiChildScheduleDate(dateTime);
                sendOptionsFlowView.setMultiDate(dateTime);
                // A pick switches the step on. Because the checkbox listener is attached,
                // setChecked runs it when the state changes, and it shows the stored date again.
                multiChildChecked = dateTime == null ? false : true;
                checkBox.setChecked(multiChildChecked);
                break;

            case ALL_PARENTS:
                dateTime = getValidDate(SendOptionsFlowView.CurrentDateState.ALL_PARENTS, dateTime, editView);
                editView.setDateAndTime(dateTime);
                statusObject.setScheduleDate(dateTime);
                sendOptionsFlowView.setAllDate(dateTime);
                break;

            case REMIND:
                dateTime = getValidDate(SendOptionsFlowView.CurrentDateState.REMIND, dateTime, editView);
                editView.setDateAndTime(dateTime);
                statusObject.setReminderDate(dateTime);
                sendOptionsFlowView.setRemindDate(dateTime);
                remindDateChecked = true;
                checkBox.setChecked(remindDateChecked);
                break;

            case DEADLINE:
            case REOPEN:
                // Reopen is validated with the deadline bounds, as both share one case in
                // getValidDate.
                dateTime = getValidDate(SendOptionsFlowView.CurrentDateState.DEADLINE, dateTime, editView);
                editView.setDateAndTime(dateTime);
                statusObject.setDeadlineDate(dateTime);
                sendOptionsFlowView.setCloseDate(dateTime);
                break;
        }
        updateActionState(dateTime, sendOptionsFlowView.getCurrentDateState());
    }

    /**
     * afterDate is the lower bound and is never earlier than now. minDate is an exclusive upper
     * bound, and null means none. A date that is too early becomes the lower bound plus 10
     * minutes. A date at or past the upper bound becomes one minute before it. Either correction
     * shakes the view.
     */
    private DateTime getValidDate(SendOptionsFlowView.CurrentDateState currentState, DateTime dateTime, View view) {
        DateTime afterDate = null;
        DateTime minDate = null;
        switch (currentState) {
            case MULTI_CHILD:
                // A multi-child date must come after now and before the schedule date.
                afterDate = DateTime.now();
                minDate = statusObject.getScheduleDate() != null ? statusObject.getScheduleDate() : null;
                break;

            case ALL_PARENTS:
                // The schedule date must follow the multi-child date when one is in use, and
                // precede the reminder if checked, otherwise the deadline.
                afterDate = multiChildChecked && statusObject.getMultiChildScheduleDate() != null ? statusObject.getMultiChildScheduleDate() : DateTime.now();
                minDate = remindDateChecked && statusObject.getReminderDate() != null ? statusObject.getReminderDate() : statusObject.getDeadlineDate() != null ? statusObject.getDeadlineDate() : null;
                break;

            case REMIND:
                // A reminder must follow the schedule date and precede the deadline if there is
                // one. The deadline has no upper bound.
                afterDate = statusObject.getScheduleDate();
                minDate = statusObject.getDeadlineDate() != null ? statusObject.getDeadlineDate() : null;
                break;

            case DEADLINE:
            case REOPEN:
                afterDate = remindDateChecked && statusObject.getReminderDate() != null ? statusObject.getReminderDate() : statusObject.getScheduleDate();
                break;
        }

        if (afterDate.isBeforeNow()) {
            afterDate = DateTime.now();
        }
        // The lower bound wins when both apply. Example: schedule 10 Mar 09:00 and deadline 12 Mar
        // 18:00, assuming now is earlier than both. Picking 10 Mar 08:00 for the reminder gives 10
        // Mar 09:10; picking 12 Mar 18:00 gives 12 Mar 17:59.
        if (dateTime.isBefore(afterDate)) {
            dateTime = afterDate.plusMinutes(10);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        } else if (minDate != null && !dateTime.isBefore(minDate)) {
            dateTime = minDate.minusMinutes(1);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        }

        return dateTime;
    }

    // Until all state constraints are correct disable action button.
    private void updateActionState(DateTime dateTime, SendOptionsFlowView.CurrentDateState currentState) {
        // Maps the step to its constraint check. Any step not listed gets a disabled button.
        switch (currentState) {
            case MULTI_CHILD:
                if (multiChildConstraintsValid()) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                break;

            case ALL_PARENTS:
                if (allChildConstraintsValid()) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                break;

            case REMIND:
                if (remindConstraintsValid()) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                break;

            case REOPEN:
                if (deadlineConstraintsValid()) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                break;

            case DEADLINE:
                if (deadlineConstraintsValid()) {
                    setActionButtonEnabled(true);
                } else {
                    setActionButtonEnabled(false);
                }
                break;
            default:
                setActionButtonEnabled(false);
                break;
        }
    }


    // Logic to see if multi child constraints are correct:
    // Multi child date can be null
    // Must be after now
    // Must be before all parents.
    // Must be before deadline or remind
    private boolean multiChildConstraintsValid() {
        // An unchecked step is valid, and a checked step without a date is invalid. Otherwise the
        // date must be strictly after now and strictly before the first non-null of schedule,
        // reminder, deadline and item start. Example: a multi-child date of 9 Mar with a schedule
        // date of 8 Mar fails.
        boolean remindTimeValid = false;

        if (multiChildChecked) {
            if (multiChildChecked && statusObject.getMultiChildScheduleDate() != null) {
                DateTime verifyMulti = statusObject.getScheduleDate() != null ? statusObject.getScheduleDate() :
                        statusObject.getReminderDate() != null ? statusObject.getReminderDate() : statusObject.getDeadlineDate() != null ? statusObject.getDeadlineDate() :
                                calendarItemEvent.getCalendarItem().getStartDate();

                if (statusObject.getMultiChildScheduleDate().isAfterNow() && statusObject.getMultiChildScheduleDate().isBefore(verifyMulti)) {
                    remindTimeValid = true;
                }
            }
        } else {
            remindTimeValid = true;
        }
        return remindTimeValid;
    }

    // Logic to see if all parent constraints are correct:
    // all parent time cannot be null
    // Must be after now
    // Must be after multi child
    // Must be before deadline or remind
    private boolean allChildConstraintsValid() {
        // The schedule date must be strictly after the multi-child date, or after now when none is
        // in use. It must also be strictly before the checked reminder, else the deadline, else
        // face no upper limit. Example: multi-child 10 Mar 18:00, schedule 11 Mar 18:00 and
        // deadline 11 Mar 12:00 fail.
        boolean allParentTimeValid = false;

        if (statusObject.getScheduleDate() == null) {
            return false;
        }

        DateTime afterDate = multiChildChecked && statusObject.getMultiChildScheduleDate() != null ? statusObject.getMultiChildScheduleDate() : DateTime.now();
        if (statusObject.getScheduleDate().isAfter(afterDate)) {
            DateTime verifyAllParent = null;
            if (statusObject.getReminderDate() != null && remindDateChecked) {
                verifyAllParent = statusObject.getReminderDate();
            } else if (statusObject.getDeadlineDate() != null) {
                verifyAllParent = statusObject.getDeadlineDate();
            }
            if (verifyAllParent == null || statusObject.getScheduleDate().isBefore(verifyAllParent)) {
                allParentTimeValid = true;
            }
        }
        return allParentTimeValid;
    }

    // Logic to determine if remind constraints are correct:
    // Remind can be null
    // Must be after all parents
    // Must be before deadline if deadline is present 
    private boolean remindConstraintsValid() {
        // Passes at once while the reminder step is off. Otherwise the reminder must be strictly
        // after the schedule date and strictly before the deadline when there is one.
        if (!remindDateChecked) {
            return true;
        }

        boolean remindTimeValid = false;
        DateTime allParentDate = statusObject.getScheduleDate();

        if (statusObject.getReminderDate().isAfter(allParentDate)) {
            DateTime verifyRemindDate = null;
            if (statusObject.getDeadlineDate() != null) {
                verifyRemindDate = statusObject.getDeadlineDate();
            }
            if (verifyRemindDate == null || verifyRemindDate.isAfter(statusObject.getReminderDate())) {
                remindTimeValid = true;
            }
        }
        return remindTimeValid;
    }

    // Logic to determine if deadline constraints are correct:
    // Deadline can't be null
    // Must be after all parents
    // Must be after remind if present
    private boolean deadlineConstraintsValid() {
        // The deadline must exist and be strictly after the checked reminder, or else after the
        // schedule date. Example: a reminder of 12 Mar with a deadline of 12 Mar at the same
        // instant fails.
        boolean deadTimeValid = false;
        if (statusObject.getDeadlineDate() == null) {
            deadTimeValid = false;
            return deadTimeValid;
        }

        DateTime afterDate = remindDateChecked && statusObject.getReminderDate() != null ? statusObject.getReminderDate() : statusObject.getScheduleDate();

        if (statusObject.getDeadlineDate().isAfter(afterDate)) {
            deadTimeValid = true;
        }
        return deadTimeValid;
    }


    @Override
    protected void createButton(Button actionButton) {

        // In the wizard, Next moves the flow view's pointer to the next step, and on the deadline
        // step the same button saves.
        if (initialState == null) {
            actionButton.setText(Constants.getString(R.string.next));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.DEADLINE) {
                        // Unchecked optional dates are dropped from the status object only now, at
                        // save time. Until then unchecking keeps them so they can come back.
                        if (!multiChildChecked) {
                            statusObject.setMultiChildScheduleDate(null);
                        }
                        if (!remindDateChecked) {
                            statusObject.setReminderDate(null);
                        }
                        statusObject.setStatus(RCalendarItemCommitmentStatus.OPEN);
                        // Posts the item and the edited object on the bus. The outcome returns
                        // through onChangeDateResponse.
                        BusProvider.getInstance().post(new CalendarStateChangeEvent(calendarItemEvent.getCalendarItem(), statusObject));
                    } else {
                        sendOptionsFlowView.setPointerToNextIcon();

                    }
                }
            });

        } else {
            actionButton.setText(Constants.getString(R.string.wizard_hint_button_save));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reopen clears the multi-child and schedule dates and drops the reminder only
                    // if it has already passed. It keeps the deadline chosen in setEndState and
                    // sets the status to OPEN.
                    if (sendOptionsFlowView != null && sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
                        statusObject.setMultiChildScheduleDate(null);
                        statusObject.setScheduleDate(null);
                        if (statusObject.getReminderDate() != null && statusObject.getReminderDate().isBeforeNow()) {
                            statusObject.setReminderDate(null);
                        }
                        statusObject.setStatus(RCalendarItemCommitmentStatus.OPEN);
                        BusProvider.getInstance().post(new CalendarStateChangeEvent(calendarItemEvent.getCalendarItem(), statusObject));
                    } else {
                        // Saving any other single step cleans up in the same way as the wizard's
                        // final save.
                        if (!multiChildChecked) {
                            statusObject.setMultiChildScheduleDate(null);
                        }
                        if (!remindDateChecked) {
                            statusObject.setReminderDate(null);
                        }
                        statusObject.setStatus(RCalendarItemCommitmentStatus.OPEN);
                        BusProvider.getInstance().post(new CalendarStateChangeEvent(calendarItemEvent.getCalendarItem(), statusObject));

                    }
                }
            });
        }

    }

    /**
     * Bus callback. With no Retrofit error, the same status object goes to the listener. With an
     * error, a snackbar appears in the coordinator and the fragment stays open so the user can try
     * again.
     */
    @Subscribe
    public void onChangeDateResponse(CalendarStateChangeResponseEvent event) {
        if (event.getRetrofitError() == null) {
            mListener.onSaveDates(statusObject);
        } else {
            ErrorSnackbar.create(coordinator, event.getRetrofitError());
        }
    }

    @Override
    protected String getFragmentTitle() {

        return Constants.getString(R.string.title_open_subscription);
    }

    @Override
    public boolean onBackPressed() {
        // When editing the status call onBackPressed from ParroBaseFragment to close the dialog.
        if (initialState != null) {
            // Single-step edit goes straight to the base behaviour.
            return super.onBackPressed();
        }

        // If the previous state can be taken emulate back pressed and remain on this fragment until we get to a state
        // where we can use the regular super.onBackPressed() - thus when multi child state is not checked and visible.
        // then we are back to the regular onBackPressed()
        if (sendOptionsFlowView.gotoPreviousState()) {
            return super.onBackPressed();
        } else {
            // The current step is read after gotoPreviousState, so this check applies to the step
            // the flow is now on.
            if (!isNextStateAllowed(sendOptionsFlowView.getCurrentDateState())) {
                // Leaving from an invalid step needs two presses. The first press shows a toast
                // and sets the counter to 1, and the next press while still invalid goes to the
                // base behaviour.
                if (backPress == 1) {
                    return super.onBackPressed();
                }
                Toast.makeText(getActivity(), Constants.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                backPress++;
            } else {
                // A valid step resets the counter, so a later invalid step asks for confirmation
                // again.
                backPress = 0;
            }

        }
        return false;
    }

    @Override
    public void setActionButtonEnabled(boolean enabled) {
        boolean enable = enabled;
        // A closed item keeps the button disabled on every step except reopen, whatever the caller
        // asked for. A null flow view counts as not reopen.
        if (calendarItemEvent.getCalendarItem().getCommitmentStatus() == RCalendarItemCommitmentStatus.CLOSED && (sendOptionsFlowView == null || sendOptionsFlowView.getCurrentDateState() != SendOptionsFlowView.CurrentDateState.REOPEN)) {
            enable = false;
        }
        super.setActionButtonEnabled(enable);
        
        // In the wizard the label tracks the step: Save on the deadline, Next elsewhere. In
        // single-step edit only reopen changes the label, and other steps keep the text from
        // createButton.
        if (initialState == null && sendOptionsFlowView != null) {
            if (sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.DEADLINE) {
                setActionButtonText(Constants.getString(R.string.wizard_hint_button_save));
            } else {
                setActionButtonText(Constants.getString(R.string.next));
            }
        } else if (sendOptionsFlowView != null && sendOptionsFlowView.getCurrentDateState() == SendOptionsFlowView.CurrentDateState.REOPEN) {
            setActionButtonText(Constants.getString(R.string.subscription_reopen));
        }
    }

    // Used for the action button and for handling onBackPressed.
    @Override
    public boolean isNextStateAllowed(SendOptionsFlowView.CurrentDateState currentDateState) {
        // Reopen never counts as allowed, so its button relies on onEndClicked and the back
        // handling treats it as an invalid step.
        if (currentDateState == SendOptionsFlowView.CurrentDateState.REOPEN) {
            return false;
        }
        if (currentDateState == SendOptionsFlowView.CurrentDateState.MULTI_CHILD) {
            // A locked step counts as allowed, so a past, read-only date doesn't block the button
            // or back navigation. Otherwise the step's own constraint check decides. Steps not
            // listed are not allowed.
            if (shouldDisableView(currentDateState)) {
                return true;
            } else {
                return multiChildConstraintsValid();
            }
        } else if (currentDateState == SendOptionsFlowView.CurrentDateState.ALL_PARENTS) {
            if (shouldDisableView(currentDateState)) {
                return true;
            } else {
                return allChildConstraintsValid();
            }
        } else if (currentDateState == SendOptionsFlowView.CurrentDateState.REMIND) {
            if (shouldDisableView(currentDateState)) {
                return true;
            } else {
                return remindConstraintsValid();
            }
        } else if (currentDateState == SendOptionsFlowView.CurrentDateState.DEADLINE) {
            if (shouldDisableView(currentDateState)) {
                return true;
            } else {
                return deadlineConstraintsValid();
            }
        }
        return false;
    }

    // Remember the furthest state reached in the flow.
    private void setMaxState() {
        // The flow view's current step replaces maxState when none is stored yet or when its
        // hierarchy is higher. Going back to an earlier step leaves maxState unchanged.
        if (maxState != null && sendOptionsFlowView.getCurrentDateState().getHierarchy() > maxState.getHierarchy()) {
            maxState = sendOptionsFlowView.getCurrentDateState();
        } else if (maxState == null) {
            maxState = sendOptionsFlowView.getCurrentDateState();
        }
    }

    /**
     * Implemented by the activity router that setListener receives. onSaveDates gets the edited
     * status object once the save response arrives without an error.
     */
    public interface OnFragmentInteractionListener {
        public void onSaveDates(RCalendarItemCommitmentStatusObject statusObject);
    }

}
