/*
 * Timeslot variant of the first wizard step: the user enters a title, location and description and
 * sees the chosen recipient groups as coloured chips. Recipients are read from the event in
 * onCreate, the COLLEAGUES group is dropped from the displayed copy, and the chips are drawn into
 * the group field. Tapping that field asks the listener to choose recipients, and setRecipients
 * stores the new list on the event and redraws the chips. validateForm enables Next only when the
 * title is non-blank and the group field is not empty, so the chips' text stands for "recipients
 * chosen".
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

/**
 * Fragment that let the user pick naming and time for the event
 */
public class CalendarWizardOneTimeslotFragment extends CalendarBaseFragment {

   /**
    * Set from the activity router in setListener and cleared in detachListener; the group-field
    * click and onNext do nothing while it is null.
    */
   private OnFragmentInteractionListener mListener;

   /**
    * Controls for agenda-item
    */
   private TextView                      titleTextView;
   /**
    * Holds the chip text; validateForm treats its length as whether any recipient is chosen.
    */
   private TextView                      groupTextView;
   private TextView                      locationTextView;
   private TextView                      descriptionTextView;

   /**
    * Recipients of the calendar item
    */
   private List<REventRecipient>         eventRecipients;

   /**
    * Use this factory method to create a new instance of
    * this fragment using the provided parameters.
    *
    * @return A new instance of this fragment.
    */
   public static CalendarWizardOneTimeslotFragment newInstance(BaseActivityRouter activityRouter)
   {
      CalendarWizardOneTimeslotFragment fragment = new CalendarWizardOneTimeslotFragment();
      fragment.setActivityRouter(activityRouter);
      return fragment;
   }

   public static CalendarWizardOneTimeslotFragment newInstance(BaseActivityRouter activityRouter, RCalendarItemEvent not)
   {
      CalendarWizardOneTimeslotFragment fragment = new CalendarWizardOneTimeslotFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("CALENDAR_ITEM", not);
      fragment.setActivityRouter(activityRouter, bundle);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A null list becomes an empty one so the loops below need no null check; the empty list is
      // not stored back on the event.
      eventRecipients = calendaritemEvent.getRecipients();
      if (eventRecipients == null)
      {
         eventRecipients = new ArrayList<>();
      }
   }

   @Override
   protected void onCreateParroView(View rootView, Bundle savedInstanceState)
   {
      super.onCreateParroView(rootView, savedInstanceState);
      titleTextView = (TextView) rootView.findViewById(R.id.subject);
      titleTextView.setText(calendaritemEvent.getCalendarItem().getTitle());

      groupTextView = (TextView) rootView.findViewById(R.id.agenda_groups);
      groupTextView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            if (mListener != null)
            {
               // Passes the event's own recipients, which still include any COLLEAGUES group, not
               // the filtered display list.
               mListener.onSelectRecipients(calendaritemEvent.getRecipients(), calendaritemEvent);
            }
         }
      });
      locationTextView = (TextView) rootView.findViewById(R.id.agenda_location);
      locationTextView.setText(calendaritemEvent.getCalendarItem().getLocation());
      descriptionTextView = (TextView) rootView.findViewById(R.id.location);
      descriptionTextView.setText(calendaritemEvent.getCalendarItem().getDescription());

      groupTextView.setOnFocusChangeListener(this);
      // The group field gets its watcher once here, and its text changes then reach onTextChanged
      // like the other fields.
      groupTextView.addTextChangedListener(this);

      if (eventRecipients != null && !eventRecipients.isEmpty())
      {
         // the colleagues group is not shown as a recipient
         RGroupRecipient groupRecipientToRemove = null;
         for (REventRecipient er : eventRecipients)
         {
            // Every recipient must be an RGroupRecipient; any other type throws ClassCastException
            // here.
            RGroupRecipient groupRecipient = (RGroupRecipient) er;
            // Only the last COLLEAGUES group found is removed. It is removed from a copy of the
            // list, so the event itself keeps that recipient.
            if (groupRecipient.getGroup().getType().equals(RGroupType.COLLEAGUES))
            {
               groupRecipientToRemove = groupRecipient;
            }
         }
         if (groupRecipientToRemove != null)
         {
            eventRecipients = new ArrayList<>(eventRecipients);
            eventRecipients.remove(groupRecipientToRemove);
         }
         // Chips are drawn only for a non-empty list; otherwise the group field stays empty and
         // Next stays disabled.
         createSpannablesFromRecipientList(eventRecipients);
      }

      final RCalendarItemPrimer primer = getCalendarItemPrimer();
      titleTextView.setOnFocusChangeListener(this);
      titleTextView.setText(primer.getTitle());
      locationTextView.setOnFocusChangeListener(this);
      locationTextView.setText(primer.getLocation());
      descriptionTextView.setOnFocusChangeListener(this);
      descriptionTextView.setText(primer.getDescription());

      if (primer != null && primer.self() != null)
      {
         titleTextView.setText(primer.getTitle());
      }

      validateForm();
   }

   @Override
   protected int getStubbedLayout()
   {
      return R.layout.stubbed_agenda_timeslot_1;
   }

   @Override
   protected int getImageId()
   {
      // Only TIMESLOT has a header image; other types return 0.
      switch (getCalendarItemPrimer().getType())
      {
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
      else if (groupTextView == null || groupTextView.getText().length() == 0)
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
         setNextButtonEnabled(true);
         return true;
      }
   }

   /**
    * Stores the chosen list on the event as given, without the COLLEAGUES filter, and redraws the
    * chips from it.
    */
   public void setRecipients(List<REventRecipient> recipients)
   {
      calendaritemEvent.setRecipients(recipients);
      createSpannablesFromRecipientList(recipients);
   }

   private void createSpannablesFromRecipientList(List<REventRecipient> recipients)
   {
      SpannableStringBuilder builderstring = new SpannableStringBuilder();
      for (REventRecipient r : recipients)
      {
         SpannableString str = new SpannableString(r.getName());
         str.setSpan(new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(r.getName())), 0, r.getName()
                                                                                                                  .length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         builderstring.append(str)
                      .append(" ");
      }
      groupTextView.setText(builderstring);
   }

   /**
    * Implemented by the activity router; the cast in setListener throws ClassCastException
    * otherwise.
    */
   public interface OnFragmentInteractionListener
   {

      /**
       * Called when the user continues to the next step.
       */
      void onOneNext(RCalendarItemEvent not);

      /**
       * Called when the user wants to choose the recipients of the event.
       */
      void onSelectRecipients(List<REventRecipient> list, RCalendarItemEvent notification);
   }

   @Override
   public void onPause()
   {
      titleTextView.removeTextChangedListener(this);
      locationTextView.removeTextChangedListener(this);
      descriptionTextView.removeTextChangedListener(this);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // Re-added on each resume, matching the removal in onPause, so each field has one
      // registration.
      titleTextView.addTextChangedListener(this);
      locationTextView.addTextChangedListener(this);
      descriptionTextView.addTextChangedListener(this);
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

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      // Copies all three fields on any watched change, including chip updates in the group field.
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
         // Passes the event held by the base class, whose primer this step edited.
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
