/*
 * Edits the deadline and reminder settings of the calendar item primer held by the base wizard
 * fragment. onCreateParroView binds the views, shows any stored values and opens date, time or
 * number picker dialogs on click. The chosen values come back as Otto bus events to the @Subscribe
 * handlers, which write them to the primer and refresh the matching text. The remove buttons clear
 * those primer fields again. validateForm decides whether Next is enabled, and onResume and
 * onPause add and remove this fragment as a text watcher on three of the views.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.event.IntervalTimeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnNumberSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendDateResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotSendTimeResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarWizardDeadlineFragment extends CalendarBaseFragment {

   private TextView                         deadlineDateTextView;
   private TextView                         deadlineTimeTextView;
   private TextView intervalDayTextView;
   private TextView                         intervalTimeTextView;
   private TextView                         removeDeadline;
   private TextView                         removeReminder;

   /**
    * Built once per instance from resource patterns. Despite the names, these two formatters print
    * the deadline and reminder values, not a start date.
    */
   private DateTimeFormatter                startDateFormatter = DateTimeFormat
                                                                   .forPattern(Constants
                                                                         .getString(R.string.calendar_date_format));
   private DateTimeFormatter                startTimeFormatter = DateTimeFormat
                                                                   .forPattern(Constants
                                                                         .getString(R.string.calendar_time_format));
   /**
    * Non-null only between setListener and detachListener. onNext checks it before doing anything.
    */
   private OnFragmentInteractionListener    mListener;

   public static CalendarWizardDeadlineFragment newInstance(BaseActivityRouter router) {
      final CalendarWizardDeadlineFragment calendarWizardDeadlineFragment = new CalendarWizardDeadlineFragment();
      calendarWizardDeadlineFragment.setActivityRouter(router);
      return calendarWizardDeadlineFragment;
   }

   /**
    * Puts the existing event in the arguments under "CALENDAR_ITEM". The one-argument overload
    * passes no bundle.
    */
   public static CalendarWizardDeadlineFragment newInstance(BaseActivityRouter router, RCalendarItemEvent rCalendarItemEvent) {
      final CalendarWizardDeadlineFragment calendarWizardDeadlineFragment = new CalendarWizardDeadlineFragment();
      final Bundle bundle = new Bundle();
      bundle.putSerializable("CALENDAR_ITEM", rCalendarItemEvent);
      calendarWizardDeadlineFragment.setActivityRouter(router, bundle);
      return calendarWizardDeadlineFragment;
   }

   @Override
   protected void onCreateParroView(View castedView, Bundle savedInstanceState) {
      super.onCreateParroView(castedView, savedInstanceState);

      // Display comes from calendaritemEvent.getCalendarItem(), while the click handlers and event
      // handlers read and write getCalendarItemPrimer(). Without a deadline both fields stay
      // blank.
      deadlineDateTextView = (TextView) castedView.findViewById(R.id.deadline_date);
      deadlineTimeTextView = (TextView) castedView.findViewById(R.id.deadline_time);
      if (calendaritemEvent.getCalendarItem().getDeadlineDate() != null) {
         deadlineDateTextView.setText(startDateFormatter.print(calendaritemEvent
               .getCalendarItem().getDeadlineDate()));
         deadlineTimeTextView.setText(startTimeFormatter.print(calendaritemEvent
               .getCalendarItem().getDeadlineDate()));
      }
      deadlineDateTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The response event's type pairs this picker with onStartDateSet, which subscribes to
            // TimeSlotSendDateResponseEvent. The time picker below is paired with onStartTimeSet
            // the same way.
            DatePickerDialogFragment datePickerDialogFragment = DatePickerDialogFragment.newInstance(getCalendarItemPrimer().getDeadlineDate());
            datePickerDialogFragment.setResponseEvent(new TimeSlotSendDateResponseEvent(DateTime.now()));
            datePickerDialogFragment
                  .show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });
      deadlineTimeTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newInstance(getCalendarItemPrimer().getDeadlineDate());
            timePickerDialogFragment.setResponseEvent(new TimeSlotSendTimeResponseEvent(DateTime.now()));
            timePickerDialogFragment
                  .show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });
      intervalDayTextView = (TextView) castedView.findViewById(R.id.interval_day);

      // The stored interval is 1-based and the label helper is 0-based. For example, interval 3
      // gives index 2, which gives the plural with count 3. Interval 7 gives index 6, which gives
      // the week text.
      if (getCalendarItemPrimer().getReminderInterval() != null) {
         intervalDayTextView.setText(getIntervalTextForIndex(getCalendarItemPrimer()
               .getReminderInterval() - 1));
      }
      intervalDayTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // With no interval stored, the picker starts at 1.
            final int initialSelectionPosition = getCalendarItemPrimer()
                  .getReminderInterval() != null ? getCalendarItemPrimer()
                  .getReminderInterval() : 1;
            // There are seven labels, one per value in the picker's 1..7 range. Label i describes
            // value i+1.
            String[] possibleValues = new String[7];
            for (int i = 0; i <= 6; i++) {
               possibleValues[i] = getIntervalTextForIndex(i);
            }

            NumberPickerDialogFragment numberPickerDialogFragment = NumberPickerDialogFragment
                  .newInstance(1, 7, initialSelectionPosition, possibleValues);
            numberPickerDialogFragment.setTitleInt(R.string.interval_title);
            numberPickerDialogFragment.setActionButtonInt(R.string.interval_action);
            numberPickerDialogFragment.show(getFragmentManager(), "fragment_edit_name");
         }
      });

      intervalTimeTextView = (TextView) castedView.findViewById(R.id.interval_time);
      if (getCalendarItemPrimer().getReminderIntervalTime() != null) {
         intervalTimeTextView.setText(startTimeFormatter.print(getCalendarItemPrimer()
               .getReminderIntervalTime()));
      } else {
         // The reminder time stays disabled until an interval is chosen. onIntervalSelected
         // re-enables it once it assigns the default time.
         intervalTimeTextView.setEnabled(false);
      }
      intervalTimeTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The stored LocalTime is placed on today's date because the picker takes a DateTime.
            // Without a stored time it starts at the current moment.
            TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newInstance(getCalendarItemPrimer()
                  .getReminderIntervalTime() == null ? DateTime.now() : getCalendarItemPrimer()
                  .getReminderIntervalTime().toDateTimeToday());
            timePickerDialogFragment.setResponseEvent(new IntervalTimeResponseEvent(DateTime
                  .now()));
            timePickerDialogFragment
                  .show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });

      removeDeadline = (TextView)castedView.findViewById(R.id.remove_deadline);
      removeDeadline.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Only the deadline is cleared here. The reminder fields have their own remove button.
            getCalendarItemPrimer().setDeadlineDate(null);
            deadlineDateTextView.setText("");
            deadlineTimeTextView.setText("");
         }
      });
      removeReminder = (TextView)castedView.findViewById(R.id.remove_reminder);
      removeReminder.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Interval and time are cleared together. The time view is disabled, which matches the
            // state after onCreateParroView when no time is stored.
            getCalendarItemPrimer().setReminderInterval(null);
            getCalendarItemPrimer().setReminderIntervalTime(null);
            intervalDayTextView.setText("");
            intervalTimeTextView.setText("");
            intervalTimeTextView.setEnabled(false);
         }
      });
   }

   /**
    * Indices 0 to 5 give the plural string with count i+1, so 1 to 6. Any index of 6 or more gives
    * the single week string.
    */
   private String getIntervalTextForIndex(int i) {
      if (i < 6)
         return Constants.getQuantityString(R.plurals.slot_remind_interval, i + 1, i + 1);
      else
         return Constants.getString(R.string.slot_remind_week);
   }

   @Override
   protected int getStubbedLayout() {
      return R.layout.stubbed_deadline;
   }

   @Override
   protected int getImageId() {
      return R.drawable.agenda_option_timeslot;
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {

   }

   /**
    * Every path sets the Next button to match the returned value. A blank or whitespace-only title
    * always fails. TIMESLOT items pass without any date checks.
    */
   @Override
   protected boolean validateForm() {
      RCalendarItemPrimer calendarItemPrimer = getCalendarItemPrimer();
      boolean timeslot = RCalendarItemType.TIMESLOT.equals(calendarItemPrimer.getType());

      if (calendarItemPrimer.getTitle() == null || calendarItemPrimer.getTitle().trim().length() == 0) {
         setNextButtonEnabled(false);
         return false;
      }

      if (timeslot) {
         setNextButtonEnabled(true);
         return true;
      }


      DateTime startDate = calendarItemPrimer.getStartDate();
      if (startDate == null || startDate.isBefore(startDate.withTimeAtStartOfDay())) {
         setNextButtonEnabled(false);
         return false;
      }

      // A missing end date is accepted. An end date before the start fails. An end equal to the
      // start passes, because isBefore is strict.
      if (calendarItemPrimer.getEndDate() != null
            && calendarItemPrimer.getEndDate().isBefore(startDate)) {
         setNextButtonEnabled(false);
         return false;
      }

      setNextButtonEnabled(true);
      return true;
   }

   @Override
   protected void onNext() {
      // onTextChanged is empty here, so this only has an effect if a subclass overrides it.
      if (mListener != null) {
         onTextChanged(null, 0, 0, 0);
      }
   }

   @Override
   protected void setActionButtonVisibility(Button actionButton) {
      actionButton.setVisibility(View.GONE);
   }

   /**
    * Removal here mirrors addTextChangedListener in onResume, so the watcher is never added twice.
    * intervalTimeTextView is not watched.
    */
   @Override
   public void onPause() {
      deadlineDateTextView.removeTextChangedListener(this);
      deadlineTimeTextView.removeTextChangedListener(this);
      intervalDayTextView.removeTextChangedListener(this);
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();

      deadlineDateTextView.addTextChangedListener(this);
      deadlineTimeTextView.addTextChangedListener(this);
      intervalDayTextView.addTextChangedListener(this);
   }

   @Override
   protected void setListener(BaseActivityRouter router) {
      // The router must implement OnFragmentInteractionListener. Otherwise this cast throws
      // ClassCastException.
      mListener = (OnFragmentInteractionListener) router;
   }

   @Override
   protected void detachListener() {
      mListener = null;
   }

   @Subscribe
   public void onStartDateSet(TimeSlotSendDateResponseEvent timeSlotDateResponse) {
      DateTime dateTimeSet = timeSlotDateResponse.getDateTimeSet();
      // The full DateTime from the date picker becomes the deadline, time part included. A later
      // time pick can then replace it.
      getCalendarItemPrimer().setDeadlineDate(dateTimeSet);

      deadlineDateTextView.setText(startDateFormatter
            .print(timeSlotDateResponse.getDateTimeSet()));
   }

   @Subscribe
   public void onStartTimeSet(TimeSlotSendTimeResponseEvent timeSlotTimeReponse) {
      // Strict isAfter ignores a pick of exactly midnight. For example, 00:00 equals the start of
      // its day, so the deadline and text stay unchanged, while 00:01 is accepted.
      if (timeSlotTimeReponse.getDateTimeSet().isAfter(
            timeSlotTimeReponse.getDateTimeSet().withTimeAtStartOfDay())) {
         // The whole DateTime from the time picker replaces the deadline, not only its time of
         // day.
         getCalendarItemPrimer().setDeadlineDate(timeSlotTimeReponse.getDateTimeSet());
         deadlineTimeTextView.setText(startTimeFormatter.print(timeSlotTimeReponse
               .getDateTimeSet()));
      }
   }

   @Subscribe
   public void onIntervalTimeSet(IntervalTimeResponseEvent intervalTimeReponse) {
      // Only the time of day is kept. The date part of the picker's value is dropped.
      LocalTime reminderIntervalTime = intervalTimeReponse.getDateTimeSet().toLocalTime();
      getCalendarItemPrimer().setReminderIntervalTime(reminderIntervalTime);

      intervalTimeTextView.setText(startTimeFormatter.print(reminderIntervalTime));
   }

   @Subscribe
   public void onIntervalSelected(OnNumberSelectedEvent event) {

      getCalendarItemPrimer().setReminderInterval(event.getSelectedNumber());
      // Value n produces the same text as getIntervalTextForIndex(n - 1). For example, 7 shows the
      // week string and 2 shows the plural with count 2.
      if (event.getSelectedNumber() < 7) {
         intervalDayTextView.setText(Constants.getQuantityString(
               R.plurals.slot_remind_interval, event.getSelectedNumber(),
               event.getSelectedNumber()));
      } else {
         intervalDayTextView.setText(Constants.getString(R.string.slot_remind_week));
      }

      // Choosing an interval without a reminder time assigns 17:00:00 and enables the time view.
      // An existing time is kept.
      if (getCalendarItemPrimer().getReminderIntervalTime() == null) {
         LocalTime reminderIntervalTime = new LocalTime(17,0,0);
         getCalendarItemPrimer().setReminderIntervalTime(reminderIntervalTime);
         intervalTimeTextView.setText(startTimeFormatter.print(reminderIntervalTime));
         intervalTimeTextView.setEnabled(true);
      }

   }

   @Override
   protected String getFragmentTitle() {
      return Constants.getString(R.string.deadline_title);
   }

   /**
    * Has no methods. setListener only needs the router to implement it for the cast to succeed.
    */
   public interface OnFragmentInteractionListener {
   }

}
