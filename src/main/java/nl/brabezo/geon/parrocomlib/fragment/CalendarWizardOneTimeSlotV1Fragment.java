/*
 * First step of the calendar-item wizard: it edits the shared primer from CalendarBaseFragment
 * (title, location, description, start date, start time and end time) and enables the Next button
 * only when the values are complete. Tapping the date or a time opens a picker dialog, and the
 * @Subscribe handlers below take the matching response events and write them into the primer and
 * the labels. A start exactly at 00:00 means "date only", and the removal buttons, the handlers
 * and validateForm all rely on that. Text watchers are added in onResume and removed in onPause.
 * onNext flushes the typed text into the primer and hands calendaritemEvent to the router-supplied
 * listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarEndTimeSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStartTimeSetResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment that let the user pick naming and time for the calendaritem
 */
public class CalendarWizardOneTimeSlotV1Fragment extends CalendarBaseFragment {

   /**
    * Set from the activity router in setListener and cleared in detachListener; onNext does
    * nothing while it is null.
    */
   private OnFragmentInteractionListener mListener;

   /**
    * Controls for agenda-item
    */
   private TextView                      titleTextView;
   private TextView                      locationTextView;
   private TextView                      descriptionTextView;
   private TextView                      dateTextView;
   private TextView                      timeStartTextView;
   private TextView                      timeEndTextView;
   private TextView                      removeStarttimeView;
   private TextView                      removeEndtimeView;

   private View                          timeContainer;

   /**
    * Both patterns come from string resources; the date formatter prints the date label, and the
    * time formatter prints both the start and the end time.
    */
   private DateTimeFormatter             startDateFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_date_format));
   private DateTimeFormatter             startTimeFormatter = DateTimeFormat.forPattern(Constants.getString(R.string.calendar_time_format));

   /**
    * Use this factory method to create a new instance of
    * this fragment using the provided parameters.
    *
    * @return A new instance of this fragment.
    */
   public static CalendarWizardOneTimeSlotV1Fragment newInstance(BaseActivityRouter activityRouter)
   {
      CalendarWizardOneTimeSlotV1Fragment fragment = new CalendarWizardOneTimeSlotV1Fragment();
      fragment.setActivityRouter(activityRouter);
      return fragment;
   }

   /**
    * Puts the item in the argument bundle under "CALENDAR_ITEM", so the fragment opens on that
    * item; the overload above passes no bundle.
    */
   public static CalendarWizardOneTimeSlotV1Fragment newInstance(BaseActivityRouter activityRouter, RCalendarItemEvent not)
   {
      CalendarWizardOneTimeSlotV1Fragment fragment = new CalendarWizardOneTimeSlotV1Fragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("CALENDAR_ITEM", not);
      fragment.setActivityRouter(activityRouter, bundle);
      return fragment;
   }

   @Override
   protected void onCreateParroView(View rootView, Bundle savedInstanceState)
   {
      super.onCreateParroView(rootView, savedInstanceState);
      titleTextView = (TextView) rootView.findViewById(R.id.subject);
      locationTextView = (TextView) rootView.findViewById(R.id.agenda_location);
      descriptionTextView = (TextView) rootView.findViewById(R.id.location);
      dateTextView = (TextView) rootView.findViewById(R.id.agenda_date);
      timeContainer = rootView.findViewById(R.id.time_container);
      timeStartTextView = (TextView) rootView.findViewById(R.id.agenda_fromtime);

      timeEndTextView = (TextView) rootView.findViewById(R.id.agenda_endtime);
      removeStarttimeView = (TextView) rootView.findViewById(R.id.remove_starttime);
      removeEndtimeView = (TextView) rootView.findViewById(R.id.remove_endtime);

      final RCalendarItemPrimer primer = getCalendarItemPrimer();
      // For TIMESLOT items the date and time rows are hidden and location and description are
      // shown; every other type gets the reverse.
      boolean isMoment = RCalendarItemType.TIMESLOT.equals(primer.getType());
      titleTextView.setOnFocusChangeListener(this);
      titleTextView.setText(primer.getTitle());
      locationTextView.setOnFocusChangeListener(this);
      locationTextView.setText(primer.getLocation());
      descriptionTextView.setOnFocusChangeListener(this);
      descriptionTextView.setText(primer.getDescription());
      dateTextView.setVisibility(isMoment ? View.GONE : View.VISIBLE);
      timeContainer.setVisibility(isMoment ? View.GONE : View.VISIBLE);
      locationTextView.setVisibility(isMoment ? View.VISIBLE : View.GONE);
      descriptionTextView.setVisibility(isMoment ? View.VISIBLE : View.GONE);

      // ############## Start Date #################
      DateTime startDate = getCalendarItemPrimer().getStartDate();
      // Without a start date, the date and time labels keep their layout text.
      if (startDate != null)
      {
         dateTextView.setText(startDateFormatter.print(startDate));

         // there is a starttime set if it is after 00:00
         if (startDate.isAfter(startDate.withTimeAtStartOfDay()))
         {
            timeStartTextView.setText(startTimeFormatter.print(startDate));
            removeStarttimeView.setVisibility(View.VISIBLE);
         }
      }

      removeStarttimeView.setTypeface(StaticValues.getParroFont());
      // The character is a private-use code point, so it shows as the icon only through the font
      // set on the line above.
      removeStarttimeView.setText("\uE621");
      removeStarttimeView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Keeps the day but resets the time to midnight, which is the "no start time" marker;
            // the button only becomes visible once a start with a time exists, so the start date
            // is not null here.
            getCalendarItemPrimer().setStartDate(getCalendarItemPrimer().getStartDate().withTimeAtStartOfDay());
            timeStartTextView.setText("");
            view.setVisibility(View.GONE);
            // Re-checked because removing the start time can break a rule: with an end time still
            // set, a midnight start disables Next.
            validateForm();
         }
      });
      // ############## End Date #################
      if (getCalendarItemPrimer().getEndDate() != null)
      {
         // Only the time of the end is shown; its date follows the start through onStartDateSet.
         timeEndTextView.setText(startTimeFormatter.print(getCalendarItemPrimer().getEndDate()));
         removeEndtimeView.setVisibility(View.VISIBLE);
      }

      dateTextView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            DatePickerDialogFragment datePickerFragment = DatePickerDialogFragment.newInstance(getCalendarItemPrimer().getStartDate());
            // CalendarDateSetResponseEvent is the type onStartDateSet subscribes to, so the picked
            // date comes back through that handler.
            datePickerFragment.setResponseEvent(new CalendarDateSetResponseEvent(DateTime.now()));
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });

      timeStartTextView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            TimePickerDialogFragment timePickerFragment = TimePickerDialogFragment.newInstance(getCalendarItemPrimer().getStartDate());
            timePickerFragment.setResponseEvent(new CalendarStartTimeSetResponseEvent(DateTime.now()));
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });

      timeEndTextView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // The end picker is seeded one hour after the start, e.g. a 10:00 start suggests
            // 11:00; with no start it gets null.
            TimePickerDialogFragment timePickerFragment = TimePickerDialogFragment.newInstance(getCalendarItemPrimer().getStartDate() != null ? getCalendarItemPrimer().getStartDate()
                  .plusHours(1) : null);
            timePickerFragment.setResponseEvent(new CalendarEndTimeSetResponseEvent(DateTime.now()));
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
         }
      });

      removeEndtimeView.setTypeface(StaticValues.getParroFont());
      removeEndtimeView.setText("\uE621");
      removeEndtimeView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // A null end means "no end time", which every end-related check in validateForm skips.
            getCalendarItemPrimer().setEndDate(null);
            timeEndTextView.setText("");
            view.setVisibility(View.GONE);
            validateForm();
         }
      });

      // For an existing item, the stored values are replayed through the same handlers so the
      // labels and the removal buttons match them. Because the start is replayed onto itself, the
      // day shift in onStartDateSet is zero and the end stays put, and onStartTimeSet ignores a
      // midnight start.
      if (primer != null && primer.self() != null)
      {
         titleTextView.setText(primer.getTitle());
         onStartDateSet(new CalendarDateSetResponseEvent(primer.getStartDate()));
         onStartTimeSet(new CalendarStartTimeSetResponseEvent(primer.getStartDate()));
         if (primer.getEndDate() != null)
         {
            onEndTimeSet(new CalendarEndTimeSetResponseEvent(primer.getEndDate()));
         }
      }

      validateForm();
   }

   @Override
   protected int getStubbedLayout()
   {
      return R.layout.stubbed_agenda_1_v1;
   }

   @Override
   protected int getImageId()
   {
      // Picks the header image by item type; types without an image return 0.
      switch (getCalendarItemPrimer().getType())
      {
      case ACTIVITY:
         return R.drawable.agenda_bus;
      case VOLUNTEER:
         return R.drawable.agenda_option_organise;
      case TIMESLOT:
         return R.drawable.agenda_option_timeslot;
      default:
         return 0;
      }
   }

   @Override
   protected boolean validateForm()
   {
      final RCalendarItemPrimer primer = getCalendarItemPrimer();
      boolean isMoment = RCalendarItemType.TIMESLOT.equals(primer.getType());
      if (primer.getTitle() == null || primer.getTitle().trim().length() == 0)
      {
         setNextButtonEnabled(false);
         return false;
      }
      else if (isMoment)
      {
         setNextButtonEnabled(true);
         return true;
      }
      else
      {
         final DateTime startDate = primer.getStartDate();
         if (startDate == null || startDate.isBefore(startDate.withTimeAtStartOfDay()))
         {
            setNextButtonEnabled(false);
            return false;
         }
         else if (primer.getEndDate() != null && primer.getEndDate().isBefore(startDate))
         {
            setNextButtonEnabled(false);
            return false;
         }
         else if (primer.getEndDate() != null && primer.getStartDate().equals(primer.getStartDate().withTimeAtStartOfDay()))
         {
            setNextButtonEnabled(false);
            return false;
         }
         else
         {
            setNextButtonEnabled(true);
            return true;
         }
      }
   }

   /**
    * Implemented by the activity router; the cast in setListener throws ClassCastException if the
    * router does not implement it. onOneNext receives the event edited by this step.
    */
   public interface OnFragmentInteractionListener
   {

      /**
       * Called when the user continues to the next step.
       */
      void onOneNext(RCalendarItemEvent not);
   }

   @Override
   public void onPause()
   {
      titleTextView.removeTextChangedListener(this);
      locationTextView.removeTextChangedListener(this);
      descriptionTextView.removeTextChangedListener(this);
      dateTextView.removeTextChangedListener(this);
      timeStartTextView.removeTextChangedListener(this);
      timeEndTextView.removeTextChangedListener(this);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      titleTextView.addTextChangedListener(this);
      locationTextView.addTextChangedListener(this);
      descriptionTextView.addTextChangedListener(this);
      dateTextView.addTextChangedListener(this);
      timeStartTextView.addTextChangedListener(this);
      timeEndTextView.addTextChangedListener(this);
   }

   @Override
   protected void setListener(BaseActivityRouter activityRouter)
   {
      mListener = (OnFragmentInteractionListener) activityRouter;
   }

   @Override
   protected void detachListener()
   {
      mListener = null;
   }

   @Subscribe
   public void onStartDateSet(CalendarDateSetResponseEvent event)
   {
      // If no start time is shown, the picked date is moved to midnight so it stays a date-only
      // start.
      DateTime startdate = event.getDateTimeSet();
      // if there is no starttime set on the calendar item, set it to 0:00
      if (timeStartTextView.getText() == null || timeStartTextView.getText().length() == 0)
      {
         startdate = startdate.withTimeAtStartOfDay();
      }

      DateTime previousStart = getCalendarItemPrimer().getStartDate();
      getCalendarItemPrimer().setStartDate(startdate);
      // the end moves as many days as the start, so it stays after the start and an item over
      // more days keeps its length; without an earlier start it goes to the start's day
      DateTime enddate = getCalendarItemPrimer().getEndDate();
      if (enddate != null)
      {
         getCalendarItemPrimer().setEndDate(previousStart != null
               ? enddate.plusDays(Days.daysBetween(previousStart.toLocalDate(), startdate.toLocalDate()).getDays())
               : enddate.withDate(startdate.getYear(), startdate.getMonthOfYear(), startdate.getDayOfMonth()));
      }
      // Printed from the event value; it is the same day as the stored start whether or not the
      // time was reset.
      dateTextView.setText(startDateFormatter.print(event.getDateTimeSet()));
   }

   @Subscribe
   public void onStartTimeSet(CalendarStartTimeSetResponseEvent event)
   {
      // filter to ensure it is not 00:00
      if (event.getDateTimeSet().isAfter(event.getDateTimeSet().withTimeAtStartOfDay()))
      {
         // Picking exactly 00:00 is ignored, so the previous start and its label stay as they
         // were.
         getCalendarItemPrimer().setStartDate(event.getDateTimeSet());
         timeStartTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
         removeStarttimeView.setVisibility(View.VISIBLE);
      }
   }

   @Subscribe
   public void onEndTimeSet(CalendarEndTimeSetResponseEvent event)
   {
      // Stored without comparing it to the start; validateForm is where an end before the start is
      // rejected.
      getCalendarItemPrimer().setEndDate(event.getDateTimeSet());
      timeEndTextView.setText(startTimeFormatter.print(event.getDateTimeSet()));
      removeEndtimeView.setVisibility(View.VISIBLE);
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      getCalendarItemPrimer().setTitle(titleTextView.getText().toString());
      getCalendarItemPrimer().setLocation(locationTextView.getText().toString());
      getCalendarItemPrimer().setDescription(descriptionTextView.getText().toString());
   }

   @Override
   protected void onNext()
   {
      if (mListener != null)
      {
         // store the entered text before moving on
         onTextChanged(null, 0, 0, 0);
         // calendaritemEvent is the event held by the base class, whose primer this step has been
         // editing.
         mListener.onOneNext(calendaritemEvent);
      }
   }

   @Override
   protected String getFragmentTitle()
   {
      // A primer with self() set is an existing item, so the edit title is shown.
      if (getCalendarItemPrimer().self() != null)
      {
         return Constants.getString(R.string.calendar_wizard_one_title_edit);
      }
      return Constants.getString(R.string.calendar_wizard_one_title);
   }

}
