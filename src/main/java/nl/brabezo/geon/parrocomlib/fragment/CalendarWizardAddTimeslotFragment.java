/*
 * Collects timeslot settings in a wizard step (duration, optional break, day, start time and
 * count) and turns them into a list of consecutive timeslot resources. The day and time fields
 * open picker dialogs whose response events, received through Otto subscriptions, overwrite the
 * shared date field and fill the text fields. Text watchers are attached in onResume and removed
 * in onPause, and validateForm enables the next button only when the inputs parse within range.
 * onNext then generates the slots starting from date and hands them to the router listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStartTimeSetResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarWizardAddTimeslotFragment extends CalendarBaseFragment {

    private static final String SAVED_DATE = "saved_date";

    private OnFragmentInteractionListener mListener;
    private EditText durationTextView;
    private EditText breakTextView;
    private EditText dayTextView;
    private EditText timeTextView;
    private EditText amountTextView;
    /**
     * Start of the first slot; both pickers overwrite it, so the latest picker result decides it,
     * and it is kept across recreation under SAVED_DATE.
     */
    private DateTime date;

    /**
     * Built once per instance from string resources when the fragment object is created.
     */
    private DateTimeFormatter dayFormatter = DateTimeFormat.forPattern(
        Constants.getString(R.string.appendix_ttl_format));
    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern(
        Constants.getString(R.string.calendar_time_format));

    public static CalendarWizardAddTimeslotFragment newInstance(BaseActivityRouter router) {
        final CalendarWizardAddTimeslotFragment fragment = new CalendarWizardAddTimeslotFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only saved state is read, so a new fragment has no date until a picker answers.
            this.date = (DateTime) savedInstanceState.getSerializable(SAVED_DATE);
        }
    }

    @Override
    protected void onCreateParroView(View root, Bundle savedInstanceState) {
        super.onCreateParroView(root, savedInstanceState);

        this.durationTextView = (EditText) root.findViewById(R.id.agenda_timeslots_duration);
        // The fragment itself is the focus listener for each of the five fields.
        this.durationTextView.setOnFocusChangeListener(this);
        this.breakTextView = (EditText) root.findViewById(R.id.agenda_timeslots_break);
        this.breakTextView.setOnFocusChangeListener(this);
        this.dayTextView = (EditText) root.findViewById(R.id.agenda_timeslots_day);
        this.dayTextView.setOnFocusChangeListener(this);
        this.dayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current date and reports its choice as a
                // CalendarDateSetResponseEvent, which onStartDateSet receives.
                DatePickerDialogFragment datePickerDialogFragment = DatePickerDialogFragment.newInstance(
                    date);
                datePickerDialogFragment.setResponseEvent(
                    new CalendarDateSetResponseEvent(DateTime.now()));
                datePickerDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "datePicker");
            }
        });
        this.timeTextView = (EditText) root.findViewById(R.id.agenda_timeslots_time);
        this.timeTextView.setOnFocusChangeListener(this);
        this.timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker reports through CalendarStartTimeSetResponseEvent, which
                // onStartTimeSet receives.
                TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newInstance(
                    date);
                timePickerDialogFragment.setResponseEvent(new CalendarStartTimeSetResponseEvent(DateTime.now()));
                timePickerDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "datePicker");
            }
        });
        this.amountTextView = (EditText) root.findViewById(R.id.agenda_timeslots_amount);
        this.amountTextView.setOnFocusChangeListener(this);

        // Validated once at view creation so the next button starts in a state that matches any
        // restored text.
        validateForm();
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_agenda_add_timeslots;
    }

    @Override
    protected int getImageId() {
        return R.drawable.agenda_option_timeslot;
    }

    @Override
    protected boolean validateForm() {
        // Duration, day, time and amount are required; break may be empty and then counts as zero.
        boolean result = true;

        if (durationTextView.getText() == null || durationTextView.getText().toString().trim().isEmpty()) {
            result = false;
        }
        if (dayTextView.getText() == null || dayTextView.getText().toString().trim().isEmpty()) {
            result = false;
        }
        if (timeTextView.getText() == null || timeTextView.getText().toString().trim().isEmpty()) {
            result = false;
        }
        if (amountTextView.getText() == null || amountTextView.getText().toString().trim().isEmpty()) {
            result = false;
        }
        // Only parse the numbers when all required fields are filled in
        if (result) {
            try {
                int duration = Integer.parseInt(durationTextView.getText().toString().trim());
                // Allowed ranges are duration 5 to 180 minutes, break 0 to 180 and amount 1 to 30;
                // for example duration 200 or amount 0 disables next.
                if (duration < 5 || duration > 180) {
                    result = false;
                }
                int breakDuration = 0;
                if (breakTextView.getText() != null && breakTextView.getText().toString().trim().length() > 0) {
                    breakDuration = Integer.parseInt(breakTextView.getText().toString().trim());
                }
                if (breakDuration < 0 || breakDuration > 180) {
                    result = false;
                }
                int amount = Integer.parseInt(amountTextView.getText().toString().trim());
                if (amount < 1 || amount > 30) {
                    result = false;
                }
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        setNextButtonEnabled(result);
        return result;
    }

    @Subscribe
    public void onStartDateSet(final CalendarDateSetResponseEvent datePickerEvent) {
        // The picker's value replaces date and is shown with the day pattern.
        this.date = datePickerEvent.getDateTimeSet();
        this.dayTextView.setText(dayFormatter.print(this.date));
    }

    @Subscribe
    public void onStartTimeSet(final CalendarStartTimeSetResponseEvent timePickerEvent) {
        this.date = timePickerEvent.getDateTimeSet();
        // Shown with the time pattern; since it replaces date as well, the slots start at this
        // value.
        this.timeTextView.setText(timeFormatter.print(this.date));
    }

    @Override
    protected void onNext() {
        if (mListener != null) {
            onTextChanged(null, 0, 0, 0);
            ArrayList<RCalendarItemTimeslotResource> resources = new ArrayList<>();
            // Same rule as validateForm: an empty break means zero minutes.
            int breakMinutes = breakTextView.getText() != null && breakTextView.getText().toString().trim().length() > 0
                ? Integer.parseInt(breakTextView.getText().toString().trim())
                : 0;
            int duration = Integer.parseInt(durationTextView.getText().toString().trim());
            int amount = Integer.parseInt(amountTextView.getText().toString().trim());
            // Each slot starts at the previous end, plus the break only from the second slot on;
            // start 09:00, duration 10, break 5, amount 3 gives 09:00-09:10, 09:15-09:25 and
            // 09:30-09:40.
            DateTime lastEndTime = this.date;
            for (int i = 0; i < amount; ++i) {
                RCalendarItemTimeslotResource item = new RCalendarItemTimeslotResource();
                DateTime startTime = lastEndTime.plusMinutes(i == 0 ? 0 : breakMinutes);
                item.setStartTime(startTime);
                DateTime endTime = startTime.plusMinutes(duration);
                item.setEndTime(endTime);
                lastEndTime = endTime;
                resources.add(item);
            }
            mListener.onTimeslotResourcesAdded(resources);
        }
    }

    @Override
    public void onPause() {
        // Watchers are removed while paused and added back in onResume, so paired calls keep a
        // single registration per field.
        durationTextView.removeTextChangedListener(this);
        breakTextView.removeTextChangedListener(this);
        dayTextView.removeTextChangedListener(this);
        timeTextView.removeTextChangedListener(this);
        amountTextView.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTextView.addTextChangedListener(this);
        breakTextView.addTextChangedListener(this);
        dayTextView.addTextChangedListener(this);
        timeTextView.addTextChangedListener(this);
        amountTextView.addTextChangedListener(this);
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.calendar_wizard_add_timeslots);
    }

    @Override
    protected int getNavigationButtonText() {
        return R.string.wizard_hint_button_add;
    }

    @Override
    protected boolean initialEnabledState() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the chosen start so onCreate can restore it after recreation.
        outState.putSerializable(SAVED_DATE, this.date);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the router; receives the generated slots from onNext.
     */
    public interface OnFragmentInteractionListener {
        void onTimeslotResourcesAdded(ArrayList<RCalendarItemTimeslotResource> timeslotResources);
    }
}
