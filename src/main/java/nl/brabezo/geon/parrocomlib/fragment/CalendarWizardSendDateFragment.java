/*
 * Runs the wizard step where the user sets when a calendar item is sent, an optional "multi child"
 * send date, a deadline and a reminder interval with a time of day. onCreate copies these five
 * values from the shared primer into tempCalendar, a working copy that survives recreation through
 * the saved state bundle. Clicks open date, time or number pickers; their results come back as
 * Otto events, and the @Subscribe handlers write them into tempCalendar and refresh the labels.
 * validateForm checks the dates against each other, against now and against the item's start date,
 * and turns the next button and info bar on or off. onNext copies the working values back to the
 * primer and passes the event to the listener's onSaveDates.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.IntervalTimeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnNumberSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotDeadlineDateResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendDateMultiChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendDateResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendTimeMultiChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendTimeResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A simple {@link Fragment} subclass. Use the {@link CalendarWizardSendDateFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class CalendarWizardSendDateFragment extends CalendarBaseFragment {
    /**
     * Bundle key for tempCalendar: onSaveInstanceState writes it and onCreate reads it back after
     * recreation.
     */
    private static final String TEMP_CALENDAR = "TEMP_CALENDAR";

    private TextView deadlineDateTextView;
    private TextView intervalTimeTextView;
    private TextView deadlineTimeTextView;
    private TextView intervalDayTextView;
    private EditText allDateTextView;
    private TextView allTimeTextView;
    private TextView multiChildDateTextView;
    private TextView multiChildTimeTextView;
    private TextView removeMultiChildDateView;
    private TextView removeStartDate;
    private TextView removeDeadline;
    private TextView removeReminder;
    /**
     * Working copy of the five scheduling values. Pickers and remove buttons change only this
     * object, and the primer sees the values only once onNext copies them back.
     */
    private RCalendarItemPrimer tempCalendar;
    /**
     * Result of the last validateForm run, kept so onCalendarItemPosted can put the next button
     * back to the validated state once a post finishes.
     */
    private boolean actionButtionEnabledState;

    /**
     * Both formatters are used for every row, not only the start row. This one prints the time
     * half of the schedule, multi child, deadline and reminder values, and the next prints the
     * date half; both patterns come from string resources.
     */
    private DateTimeFormatter startTimeFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_time_format));
    private DateTimeFormatter startDateFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_send_date_format));
    private OnFragmentInteractionListener mListener;

    public CalendarWizardSendDateFragment() {
        // Required empty public constructor
    }

    /**
     * Sets only the router and passes no arguments bundle.
     */
    public static CalendarWizardSendDateFragment newInstance(BaseActivityRouter router) {
        CalendarWizardSendDateFragment fragment = new CalendarWizardSendDateFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * The event goes into the arguments under "CALENDAR_ITEM" before the router setter receives
     * them.
     */
    public static CalendarWizardSendDateFragment newInstance(BaseActivityRouter router, RCalendarItemEvent calendarItemEvent) {
        CalendarWizardSendDateFragment fragment = new CalendarWizardSendDateFragment();
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_ITEM", calendarItemEvent);
        fragment.setActivityRouter(router, args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A first creation copies the values from the primer; a recreation takes the saved copy
        // instead, so unsaved edits survive without touching the primer.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            tempCalendar = new RCalendarItemPrimer();
            tempCalendar.setScheduleDate(getCalendarItemPrimer().getScheduleDate());
            tempCalendar.setMultiChildScheduleDate(getCalendarItemPrimer().getMultiChildScheduleDate());
            tempCalendar.setDeadlineDate(getCalendarItemPrimer().getDeadlineDate());
            tempCalendar.setReminderInterval(getCalendarItemPrimer().getReminderInterval());
            tempCalendar.setReminderIntervalTime(getCalendarItemPrimer().getReminderIntervalTime());
        } else {
            tempCalendar = (RCalendarItemPrimer) savedInstanceState.getSerializable(TEMP_CALENDAR);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        // Both builders read tempCalendar, which onCreate has already filled by the time the view
        // is built.
        super.onCreateParroView(view, savedInstanceState);
        createSendDateItems(view);
        createDeadlineDateItems(view);
    }

    /**
     * Wires the main and multi child send rows. Each row shows the date and time halves of one
     * DateTime, opens pickers seeded with the current value, and has a remove button.
     */
    private void createSendDateItems(View view) {
        allDateTextView = (EditText) view.findViewById(R.id.all_send_date);
        allTimeTextView = (TextView) view.findViewById(R.id.all_send_time);
        // With no schedule date both labels keep their layout text; otherwise both are filled from
        // the same DateTime.
        if (tempCalendar.getScheduleDate() != null) {
            allDateTextView.setText(startDateFormatter.print(tempCalendar.getScheduleDate()));
            allTimeTextView.setText(startTimeFormatter.print(tempCalendar.getScheduleDate()));
        }
        allDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker may receive null when no date is set. The response event type decides
                // the handler: onStartDateSet subscribes to TimeSlotSendDateResponseEvent.
                DatePickerDialogFragment newDateFragment = DatePickerDialogFragment.newInstance(tempCalendar.getScheduleDate());
                newDateFragment.setResponseEvent(new TimeSlotSendDateResponseEvent(DateTime.now()));
                newDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        allTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives as TimeSlotSendTimeResponseEvent and is handled by
                // onStartTimeSet, which ignores midnight.
                TimePickerDialogFragment newTimeFragment = TimePickerDialogFragment.newInstance(tempCalendar.getScheduleDate());
                newTimeFragment.setResponseEvent(new TimeSlotSendTimeResponseEvent(DateTime.now()));
                newTimeFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        removeStartDate = (TextView) view.findViewById(R.id.remove_start_date);
        removeStartDate.setTypeface(StaticValues.getParroFont());
        // The remove buttons draw this character in the font set on the line above.
        removeStartDate.setText("\uE621");
        removeStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the working copy; the primer keeps its schedule date until onNext.
                tempCalendar.setScheduleDate(null);
                allDateTextView.setText("");
                allTimeTextView.setText("");
            }
        });

        multiChildDateTextView = (TextView) view.findViewById(R.id.multiple_send_date);
        multiChildTimeTextView = (TextView) view.findViewById(R.id.multiple_send_time);
        // With no multi child date both strings are null, and TextView shows null as empty text.
        String mcsdString = tempCalendar.getMultiChildScheduleDate() != null ? startDateFormatter.print(tempCalendar.getMultiChildScheduleDate()) : null;
        String mcstString = tempCalendar.getMultiChildScheduleDate() != null ? startTimeFormatter.print(tempCalendar.getMultiChildScheduleDate()) : null;
        multiChildDateTextView.setText(mcsdString);
        multiChildTimeTextView.setText(mcstString);
        multiChildDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialogFragment newDateFragment = DatePickerDialogFragment.newInstance(tempCalendar.getMultiChildScheduleDate());
                // Handled by onMultiDateSet, which replaces the multi child date and refreshes
                // both of its labels.
                newDateFragment.setResponseEvent(new TimeSlotSendDateMultiChildResponseEvent(DateTime.now()));
                newDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        multiChildTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialogFragment newTimeFragment = TimePickerDialogFragment.newInstance(tempCalendar.getMultiChildScheduleDate());
                newTimeFragment.setResponseEvent(new TimeSlotSendTimeMultiChildResponseEvent(DateTime.now()));
                newTimeFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        removeMultiChildDateView = (TextView) view.findViewById(R.id.remove_multi_child_datetime);
        removeMultiChildDateView.setTypeface(StaticValues.getParroFont());
        removeMultiChildDateView.setText("\uE621");
        removeMultiChildDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the main row, this clears the working value and both labels together, so
                // label and data stay in step.
                tempCalendar.setMultiChildScheduleDate(null);
                multiChildDateTextView.setText("");
                multiChildTimeTextView.setText("");
            }
        });
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_send_date;
    }

    /**
     * Wires the deadline row and the reminder rows. The reminder row has an interval picker with
     * seven choices and a time field that is enabled only while a reminder time exists.
     */
    private void createDeadlineDateItems(View view) {
        deadlineDateTextView = (TextView) view.findViewById(R.id.deadline_date);
        deadlineTimeTextView = (TextView) view.findViewById(R.id.deadline_time);
        if (tempCalendar.getDeadlineDate() != null) {
            deadlineDateTextView.setText(startDateFormatter.print(tempCalendar.getDeadlineDate()));
            deadlineTimeTextView.setText(startTimeFormatter.print(tempCalendar.getDeadlineDate()));
        }
        deadlineDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialogFragment newDateFragment = DatePickerDialogFragment.newInstance(tempCalendar.getDeadlineDate());
                newDateFragment.setResponseEvent(new TimeSlotDeadlineDateResponseEvent(DateTime.now()));
                newDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");

            }
        });
        deadlineTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialogFragment newTimeFragment = TimePickerDialogFragment.newInstance(tempCalendar.getDeadlineDate());
                newTimeFragment.setResponseEvent(new TimeSlotDeadlineDateResponseEvent(DateTime.now()));
                newTimeFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        intervalDayTextView = (TextView) view.findViewById(R.id.interval_day);
        // The stored interval runs from 1 to 7 while label indexes run from 0 to 6, hence the
        // minus one. For example, interval 3 gives index 2, a plural label with count 3; interval
        // 7 gives index 6, the week label.
        if (tempCalendar.getReminderInterval() != null) {
            intervalDayTextView.setText(getIntervalTextForIndex(tempCalendar.getReminderInterval() - 1));
        }
        intervalDayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored interval, or on 1 when none is set yet.
                Integer twoDigitNumber = tempCalendar.getReminderInterval() != null ? tempCalendar.getReminderInterval() : 1;
                // One label for each of the seven picker values, built with the same rule as the
                // initial label.
                String[] numbers = new String[7];
                for (int i = 0; i <= 6; i++) {
                    numbers[i] = getIntervalTextForIndex(i);
                }
                // Range 1 to 7 with the labels above. The chosen number comes back as
                // OnNumberSelectedEvent and is handled in onIntervalSelected.
                NumberPickerDialogFragment fragment = NumberPickerDialogFragment.newInstance(1, 7, twoDigitNumber, numbers);
                fragment.setTitleInt(R.string.interval_title);
                fragment.setActionButtonInt(R.string.interval_action);
                fragment.show(getFragmentManager(), "fragment_edit_name");
            }
        });
        intervalTimeTextView = (TextView) view.findViewById(R.id.interval_time);
        if (tempCalendar.getReminderIntervalTime() != null) {
            intervalTimeTextView.setText(startTimeFormatter.print(tempCalendar.getReminderIntervalTime()));
        } else {
            // Stays disabled until onIntervalSelected sets a default time.
            intervalTimeTextView.setEnabled(false);
        }
        intervalTimeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The time picker takes a DateTime, so the stored LocalTime is placed on today's
                // date, or now is used when no time is stored.
                TimePickerDialogFragment newTimeFragment = TimePickerDialogFragment.newInstance(
                        tempCalendar.getReminderIntervalTime() == null ? DateTime.now() : tempCalendar.getReminderIntervalTime().toDateTimeToday());
                newTimeFragment.setResponseEvent(new IntervalTimeResponseEvent(DateTime.now()));
                newTimeFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        removeDeadline = (TextView) view.findViewById(R.id.remove_deadline);
        removeDeadline.setTypeface(StaticValues.getParroFont());
        removeDeadline.setText("\uE621");
        removeDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the working deadline and both of its labels.
                tempCalendar.setDeadlineDate(null);
                deadlineDateTextView.setText("");
                deadlineTimeTextView.setText("");
            }
        });
        removeReminder = (TextView) view.findViewById(R.id.remove_reminder);
        removeReminder.setTypeface(StaticValues.getParroFont());
        removeReminder.setText("\uE621");
        removeReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Interval and time are cleared together and the time field is disabled again, so
                // the user must pick an interval before setting a time.
                tempCalendar.setReminderInterval(null);
                tempCalendar.setReminderIntervalTime(null);
                intervalDayTextView.setText("");
                intervalTimeTextView.setText("");
                intervalTimeTextView.setEnabled(false);
            }
        });
    }

    /**
     * Maps a zero-based picker index to a label. Indexes 0 to 5 give the plural text with count
     * index+1, e.g. index 0 gives count 1 and index 5 gives count 6; index 6 or higher gives the
     * week text.
     */
    private String getIntervalTextForIndex(int index) {
        if (index < 6) {
            return Constants.getQuantityString(R.plurals.slot_remind_interval, index + 1, index + 1);
        } else {
            return Constants.getString(R.string.slot_remind_week);
        }
    }


    @Override
    protected int getImageId() {
        return R.drawable.agenda_bus_3;
    }

    @Override
    protected boolean initialEnabledState() {
        // The next button starts enabled; validateForm in onResume then sets its real state.
        return true;
    }

    @Override
    protected void onNext() {
        // Commits all five working values at once, nulls included, so a value removed in this step
        // also clears it in the primer.
        getCalendarItemPrimer().setScheduleDate(tempCalendar.getScheduleDate());
        getCalendarItemPrimer().setMultiChildScheduleDate(tempCalendar.getMultiChildScheduleDate());
        getCalendarItemPrimer().setDeadlineDate(tempCalendar.getDeadlineDate());
        getCalendarItemPrimer().setReminderInterval(tempCalendar.getReminderInterval());
        getCalendarItemPrimer().setReminderIntervalTime(tempCalendar.getReminderIntervalTime());
        mListener.onSaveDates(calendaritemEvent);
    }

    /**
     * Called with the result of posting the item. On success it tells the listener and posts
     * RefreshAccountEvent; on failure it shows the error in a snackbar on coordinatorView.
     */
    @Subscribe
    public void onCalendarItemPosted(PostCalendarItemResponseEvent event) {
        if (event.getRetrofitError() == null) {
            mListener.onSendAgendaItem(event.getCalendarEvent());
            BusProvider.getInstance().post(new RefreshAccountEvent());
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
        // Both branches restore the next button to the last validation result.
        setActionButtonEnabled(actionButtionEnabledState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment itself is passed as the TextWatcher for these seven fields while it is
        // resumed.
        allDateTextView.addTextChangedListener(this);
        allTimeTextView.addTextChangedListener(this);
        multiChildDateTextView.addTextChangedListener(this);
        multiChildTimeTextView.addTextChangedListener(this);
        deadlineDateTextView.addTextChangedListener(this);
        deadlineTimeTextView.addTextChangedListener(this);
        intervalDayTextView.addTextChangedListener(this);
        // Runs once on resume so the button and info bar match values restored from the bundle.
        validateForm();
    }

    @Override
    protected void setListener(BaseActivityRouter activity) {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected boolean validateForm() {
        // Every rule runs, and each failure overwrites the info bar text, so the message shown is
        // that of the last failing rule. A send date that is both after the start date and in the
        // past shows the future message.
        boolean validForm = true;
        actionButtionEnabledState = true;
        // The send date must not be later than the item's start date.
        if (tempCalendar.getScheduleDate() != null && tempCalendar.getScheduleDate().isAfter(getCalendarItemPrimer().getStartDate())) {
            infoBar.setText(R.string.date_validation_send);
            validForm = false;
        }
        // A multi child date needs a main send date.
        if (tempCalendar.getMultiChildScheduleDate() != null && tempCalendar.getScheduleDate() == null) {
            infoBar.setText(R.string.date_validation_send_fill);
            validForm = false;
        }
        // The multi child date must not be later than the main send date.
        if (tempCalendar.getMultiChildScheduleDate() != null && tempCalendar.getScheduleDate() != null && tempCalendar.getMultiChildScheduleDate().isAfter(tempCalendar.getScheduleDate())) {
            infoBar.setText(R.string.date_validation_send_multi);
            validForm = false;
        }
        // The deadline must not be earlier than the send date.
        if (tempCalendar.getDeadlineDate() != null && tempCalendar.getScheduleDate() != null && tempCalendar.getDeadlineDate().isBefore(tempCalendar.getScheduleDate())) {
            infoBar.setText(R.string.date_validation_deadline);
            validForm = false;
        }
        // The deadline must not be later than the item's start date.
        if (tempCalendar.getDeadlineDate() != null && tempCalendar.getDeadlineDate().isAfter(getCalendarItemPrimer().getStartDate())) {
            infoBar.setText(R.string.date_validation_deadline_before_start);
            validForm = false;
        }
        // && binds tighter than ||, so these are three null-guarded checks: any one of the three
        // dates that is set and already past fails the form.
        if (tempCalendar.getDeadlineDate() != null && tempCalendar.getDeadlineDate().isBeforeNow() ||
                tempCalendar.getScheduleDate() != null && tempCalendar.getScheduleDate().isBeforeNow() ||
                tempCalendar.getMultiChildScheduleDate() != null && tempCalendar.getMultiChildScheduleDate().isBeforeNow()) {
            infoBar.setText(R.string.date_validation_future);
            validForm = false;
        }
        if (validForm) {
            infoBar.setVisibility(View.GONE);
        } else {
            infoBar.setVisibility(View.VISIBLE);
        }
        // The same flag drives the next button now and is reused after a post completes.
        actionButtionEnabledState = validForm;
        setNextButtonEnabled(actionButtionEnabledState);
        return validForm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the working copy before the base class saves its own state.
        outState.putSerializable(TEMP_CALENDAR, tempCalendar);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getNavigationButtonText() {
        return R.string.wizard_hint_button_save;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.calendar_wizard_subscribe_title);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnFragmentInteractionListener {
        void onSetDeadLineDate(RCalendarItemEvent agendaItemEvent);

        void onSaveDates(RCalendarItemEvent agendaItemEvent);

        void onSendAgendaItem(RCalendarItemEvent agendaItemEvent);
    }

    @Override
    public void onPause() {
        // Removes the watchers added in onResume, so each resume registers each watcher only once.
        allDateTextView.removeTextChangedListener(this);
        allTimeTextView.removeTextChangedListener(this);
        multiChildDateTextView.removeTextChangedListener(this);
        multiChildTimeTextView.removeTextChangedListener(this);
        deadlineDateTextView.removeTextChangedListener(this);
        deadlineTimeTextView.removeTextChangedListener(this);
        intervalDayTextView.removeTextChangedListener(this);
        super.onPause();
    }

    /*
     * Receive events from the pickers
     */
    @Subscribe
    public void onStartDateSet(TimeSlotSendDateResponseEvent event) {
        // Replaces the whole schedule DateTime with the picker result and refreshes both labels.
        DateTime result = event.getDateTimeSet();
        tempCalendar.setScheduleDate(result);
        allDateTextView.setText(startDateFormatter.print(event.getDateTimeSet()));
        allTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
    }

    @Subscribe
    public void onStartTimeSet(TimeSlotSendTimeResponseEvent event) {
        // A result at exactly midnight equals the start of its own day, so isAfter is false and
        // the result is ignored: 00:00 leaves the stored date and label unchanged, while 00:01 is
        // stored.
        if (event.getDateTimeSet().isAfter(event.getDateTimeSet().withTimeAtStartOfDay())) {
            tempCalendar.setScheduleDate(event.getDateTimeSet());
            allTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
        }
    }

    @Subscribe
    public void onMultiDateSet(TimeSlotSendDateMultiChildResponseEvent event) {
        tempCalendar.setMultiChildScheduleDate(event.getDateTimeSet());
        multiChildDateTextView.setText(startDateFormatter.print(event.getDateTimeSet()));
        multiChildTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
    }

    @Subscribe
    public void onMultiTimeSet(TimeSlotSendTimeMultiChildResponseEvent event) {
        // Stores the event's full DateTime with no midnight check and refreshes only the time
        // label.
        tempCalendar.setMultiChildScheduleDate(event.getDateTimeSet());
        multiChildTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
    }

    @Subscribe
    public void onDeadlineDateSet(TimeSlotDeadlineDateResponseEvent event) {
        DateTime result = event.getDateTimeSet();
        // Replaces the whole deadline DateTime and refreshes both deadline labels.
        tempCalendar.setDeadlineDate(result);
        deadlineDateTextView.setText(startDateFormatter.print(event.getDateTimeSet()));
        deadlineTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
    }

    @Subscribe
    public void onDeadlineTimeSet(TimeSlotDeadlineDateResponseEvent event) {
        // The same midnight rule as onStartTimeSet: a result at exactly 00:00 is ignored.
        if (event.getDateTimeSet().isAfter(event.getDateTimeSet().withTimeAtStartOfDay())) {
            tempCalendar.setDeadlineDate(event.getDateTimeSet());
            deadlineTimeTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
        }
    }

    @Subscribe
    public void onIntervalTimeSet(IntervalTimeResponseEvent event) {
        // Keeps only the time of day; the date part of the result is dropped.
        LocalTime result = event.getDateTimeSet().toLocalTime();
        tempCalendar.setReminderIntervalTime(result);
        intervalTimeTextView.setText(startTimeFormatter.print(result));
    }

    @Subscribe
    public void onIntervalSelected(OnNumberSelectedEvent onNumberSelectedEvent) {
        tempCalendar.setReminderInterval(onNumberSelectedEvent.getSelectedNumber());
        // Values 1 to 6 give the plural text with that count, and 7 gives the week text, the same
        // labels getIntervalTextForIndex produces for indexes 0 to 6.
        if (onNumberSelectedEvent.getSelectedNumber() < 7) {
            intervalDayTextView.setText(Constants.getQuantityString(R.plurals.slot_remind_interval, onNumberSelectedEvent.getSelectedNumber(), onNumberSelectedEvent.getSelectedNumber()));
        } else {
            intervalDayTextView.setText(Constants.getString(R.string.slot_remind_week));
        }
        // The first interval choice also sets a reminder time of 17:00 and enables the time field;
        // a time that is already set is kept.
        if (tempCalendar.getReminderIntervalTime() == null) {
            LocalTime initial = new LocalTime(17, 0, 0);
            tempCalendar.setReminderIntervalTime(initial);
            intervalTimeTextView.setText(startTimeFormatter.print(initial));
            intervalTimeTextView.setEnabled(true);
        }
    }

}
