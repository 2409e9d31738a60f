/*
 * Collects the title, location, description and length of a calendar item in the wizard.
 * onCreateParroView fills the fields from the inherited calendaritemEvent and prefills the title
 * from a recipient's name when a new item has none. It also sets up the length spinner, which is
 * locked in edit mode and otherwise clears existing slots when the length changes. Text watchers
 * are attached in onResume and removed in onPause; they copy all three fields into the item primer
 * on each change, and validateForm allows Next only with a non-blank title. In edit mode Next
 * posts the item and onCalendarItemPosted retains the server copy and notifies the router;
 * otherwise the router is notified at once.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;

/**
 * Wizard Fragment for entering the title, location, description and length of the calendar item.
 * Use the {@link WizardDetailsFragment#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class WizardDetailsFragment extends CalendarV3BaseFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * The item's recipient list, or a new empty list if it is null. That empty list is not put
     * back on the item, and the list is read only to prefill the title.
     */
    private List<REventRecipient> eventRecipients;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView locationTextView;

    private AppCompatSpinner spinner;

    public WizardDetailsFragment() {
        // Required empty public constructor
    }


    public static WizardDetailsFragment newInstance(final BaseActivityRouter router) {
        WizardDetailsFragment fragment = new WizardDetailsFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Passes only the id in the extras, under "CALENDAR_ITEM_ID".
     */
    public static WizardDetailsFragment newInstance(final BaseActivityRouter router, final Long calendarItemId) {
        WizardDetailsFragment fragment = new WizardDetailsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("CALENDAR_ITEM_ID", calendarItemId);
        fragment.setActivityRouter(router, extras);
        return fragment;
    }

    public static WizardDetailsFragment newInstance(final BaseActivityRouter router, final PCalendarItemEvent calendarItemEvent) {
        WizardDetailsFragment fragment = new WizardDetailsFragment();
        Bundle extras = new Bundle();
        // An item that already has a server id is passed by id only; an item not yet saved is
        // passed whole under "CALENDAR_ITEM".
        if (calendarItemEvent.getCalendarItemEvent().self() != null && calendarItemEvent.getCalendarItemEvent().self().getId() != null) {
            extras.putSerializable("CALENDAR_ITEM_ID", calendarItemEvent.getCalendarItemEvent().self().getId());
        } else {
            extras.putSerializable("CALENDAR_ITEM", calendarItemEvent);
        }
        fragment.setActivityRouter(router, extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventRecipients = calendaritemEvent.getCalendarItemEvent().getRecipients();
        if (eventRecipients == null) {
            eventRecipients = new ArrayList<>();
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        titleTextView = (TextView) view.findViewById(R.id.subject);
        String title = "";
        // Title order: in edit mode the stored title is used as is, a new item keeps a non-empty
        // title, and otherwise the title is prefilled.
        if (editMode) {
            title = calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle();
        } else if (calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle() != null
                && calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle().length() > 0) {
            title = calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle();
        } else {
            //pre-fill the title
            for (REventRecipient recipient : eventRecipients) {
                if (!(recipient instanceof RGroupChildRecipient)) {
                    title = Constants.getString(R.string.parent_meeting_detail_title, recipient.getName());
                }
            }
        }
        // The chosen title is stored on the item before it is shown, so validateForm checks the
        // same value.
        calendaritemEvent.getCalendarItemEvent().getCalendarItem().setTitle(title);
        titleTextView.setText(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle());

        spinner = (AppCompatSpinner) view.findViewById(R.id.agenda_location);
        final ArrayAdapter adapter =
                ArrayAdapter.createFromResource(this.getContext(), R.array.plan_times, R.layout.minutes_spinner);
        adapter.setDropDownViewResource(R.layout.minutes_spinner);
        spinner.setAdapter(adapter);

        // The current length is matched against the spinner entries by its string form.
        // ArrayAdapter.getPosition gives -1 when no entry matches.
        int selectedPosition = adapter.getPosition(calendaritemEvent.getGpLength().toString());
        spinner.setSelection(selectedPosition, true);
        // Length cannot be changed in edit mode, and no selection listener is set then.
        if (editMode) {
            spinner.setEnabled(false);
        } else {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    // The chosen entry is parsed as an int, so every plan_times entry must be
                    // numeric. Example: at length 30, choosing "45" sets 45 and clears any slots;
                    // choosing "30" again keeps them.
                    String newLength = ((CharSequence) adapter.getItem(position)).toString();
                    boolean lengthChanged = !newLength.equals(calendaritemEvent.getGpLength().toString());
                    calendaritemEvent.setGpLength(Integer.parseInt(newLength));
                    if (lengthChanged && !calendaritemEvent.getSlotList().isEmpty()) {
                        calendaritemEvent.getSlotList().clear();
                    }
                }
            });
        }

        descriptionTextView = (TextView) view.findViewById(R.id.agenda_description2);
        descriptionTextView.setText(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getDescription());

        locationTextView = (TextView) view.findViewById(R.id.location);
        locationTextView.setText(calendaritemEvent.getCalendarItemEvent().getCalendarItem().getLocation());


        // The primer's title and description are then written into the fields, after the values
        // set from the item above.
        final RCalendarItemPrimer calendarItemPrimer = getCalendarItemPrimer();


        titleTextView.setOnFocusChangeListener(this);
        titleTextView.setText(calendarItemPrimer.getTitle());
        descriptionTextView.setText(calendarItemPrimer.getDescription());
        if (calendarItemPrimer != null && calendarItemPrimer.self() != null) {
            titleTextView.setText(calendarItemPrimer.getTitle());
        }
        // Validates at once so the Next button matches a prefilled title.
        validateForm();
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_details;
    }

    @Override
    protected boolean validateForm() {
        final RCalendarItemPrimer calendarItemPrimer = getCalendarItemPrimer();
        final boolean forTimeslot = RCalendarItemType.TIMESLOT.equals(calendarItemPrimer.getType());
        // The only rule is a non-null title that is not blank after trimming; for example "   "
        // disables Next.
        if (calendarItemPrimer.getTitle() == null || calendarItemPrimer.getTitle().trim().length() == 0) {
            setNextButtonEnabled(false);
            return false;
        }
        if (forTimeslot) {
            setNextButtonEnabled(true);
            return true;
        } else {
            setNextButtonEnabled(true);
            return true;
        }
    }

    @Override
    protected void onNext() {
        // Nothing happens while no listener is attached.
        if (mListener != null) {
            if (editMode) {
                // In edit mode the item is saved straight away, and the router is told only when
                // onCalendarItemPosted gets a successful response.
                BusProvider.getInstance().post(new PostcalendarItemEvent(calendaritemEvent.getCalendarItemEvent(), true));
            } else {
                // Copies the current field texts into the primer before the event is handed on.
                onTextChanged(null, 0, 0, 0);
                mListener.onAfterDetailsWizard(calendaritemEvent);
            }
        }
    }

    @Subscribe
    public void onCalendarItemPosted(PostCalendarItemResponseEvent response) {
        // On success the wrapped item is replaced by the server's copy, retained in CalendarRepo
        // and passed to the router in a new wrapper. On failure an error snackbar is shown
        // instead, and the action button is re-enabled in both cases.
        if (response.getRetrofitError() == null) {
            calendaritemEvent.setCalendarItemEvent(response.getCalendarEvent());
            CalendarRepo.getInstance().setRetainedCalendarItemEvent(this.calendaritemEvent);
            mListener.onAfterDetailsWizard(new PCalendarItemEvent(response.getCalendarEvent()));
        } else {
            ErrorSnackbar.create(coordinatorView, response.getRetrofitError());
        }
        setActionButtonEnabled(true);

    }

    @Override
    public void onPause() {
        // Stores the event in CalendarRepo, then removes the watchers added in onResume, so field
        // edits reach the primer only while the fragment is resumed.
        CalendarRepo.getInstance().setRetainedCalendarItemEvent(this.calendaritemEvent);
        titleTextView.removeTextChangedListener(this);
        locationTextView.removeTextChangedListener(this);
        descriptionTextView.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTextView.addTextChangedListener(this);
        locationTextView.addTextChangedListener(this);
        descriptionTextView.addTextChangedListener(this);
    }

    @Override
    protected void setListener(BaseActivityRouter baseActivityRouter) {
        mListener = (OnFragmentInteractionListener) baseActivityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The arguments are ignored and all three fields are copied on any change, which lets
        // onNext call this with nulls and zeros.
        getCalendarItemPrimer().setTitle(titleTextView.getText().toString());
        getCalendarItemPrimer().setLocation(locationTextView.getText().toString());
        getCalendarItemPrimer().setDescription(descriptionTextView.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the router to be notified when the details step is finished.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Gets the edited event in create mode, or a new wrapper around the saved item in edit
         * mode.
         */
        void onAfterDetailsWizard(PCalendarItemEvent calendaritemEvent);
    }
}
