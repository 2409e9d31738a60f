/*
 * Runs the second step of a calendar item wizard. It shows the item's location and description in
 * two text views, plus a switch that marks the item as a volunteer type, all seeded from
 * getCalendarItemPrimer(). While the fragment is resumed, edits in either text view are copied
 * back into the primer through onTextChanged. onNext copies the text once more, sets the item type
 * from the switch and hands the shared calendaritemEvent to the listener that setListener takes
 * from the router.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class CalendarWizardTwoFragment extends CalendarBaseFragment {

    /**
     * Bundle key under which the second factory stores the event as a Serializable argument.
     */
    private static final String CALENDARITEM = "CALENDAR_ITEM";

    private TextView locationTextView;
    private TextView descriptionTextView;
    private SwitchCompat organiseSwitch;

    private OnFragmentInteractionListener mListener;

    /**
     * Attaches only the router; no event is put into the fragment's arguments.
     */
    public static CalendarWizardTwoFragment newInstance(BaseActivityRouter router) {
        CalendarWizardTwoFragment fragment = new CalendarWizardTwoFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    public static CalendarWizardTwoFragment newInstance(BaseActivityRouter router, RCalendarItemEvent calendaritemEvent) {
        CalendarWizardTwoFragment fragment = new CalendarWizardTwoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(CALENDARITEM, calendaritemEvent);

        fragment.setActivityRouter(router, bundle);
        return fragment;
    }

    public CalendarWizardTwoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle viewSavedInstanceState) {
        super.onCreateParroView(view, viewSavedInstanceState);
        RCalendarItemPrimer calendarItemPrimer = getCalendarItemPrimer();

        // The location text is bound to the view with id agenda_location, and the description text
        // to the view with id location.
        locationTextView = (TextView) view.findViewById(R.id.agenda_location);
        descriptionTextView = (TextView) view.findViewById(R.id.location);

        locationTextView.setOnFocusChangeListener(this);
        locationTextView.setText(calendarItemPrimer.getLocation());
        descriptionTextView.setText(calendarItemPrimer.getDescription());
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        // Lets the description scroll inside a scrolling parent. Each touch asks the parent not to
        // intercept, and ACTION_UP withdraws that request so later gestures reach the parent
        // again. Returning false leaves the event to the view itself, so the
        // ScrollingMovementMethod still scrolls the text.
        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.location) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Don't disallow intercept forever, let these events pass through to our scrollview too
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                return false;
            }
        });
        descriptionTextView.setOnFocusChangeListener(this);

        organiseSwitch = (SwitchCompat) view.findViewById(R.id.organise_switch);
        // The switch is hidden when self() of the calendar item is null. Its checked state is
        // still set below, and onNext reads it whether it is visible or not.
        boolean selfMissing = calendaritemEvent.getCalendarItem().self() == null;
        organiseSwitch.setVisibility(selfMissing ? View.GONE : View.VISIBLE);
        // Checked only when the primer type equals VOLUNTEER; any other type, including null,
        // leaves it unchecked.
        organiseSwitch.setChecked(RCalendarItemType.VOLUNTEER.equals(calendarItemPrimer.getType()));
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_agenda_2;
    }

    @Override
    protected int getImageId() {
        return R.drawable.agenda_bus_2;
    }

    /**
     * Does nothing while no listener is attached, for example after detachListener.
     */
    @Override
    protected void onNext() {
        if (null != mListener) {
            // Its arguments are ignored; the call copies the current text of both views into the
            // primer, even if no text watcher has fired.
            onTextChanged(null, 0, 0, 0);
            // Maps the switch to one of two types, so any other type the item had is replaced by
            // VOLUNTEER or ACTIVITY.
            if (organiseSwitch.isChecked()) {
                calendaritemEvent.getCalendarItem().setType(RCalendarItemType.VOLUNTEER);
            } else {
                calendaritemEvent.getCalendarItem().setType(RCalendarItemType.ACTIVITY);
            }
            mListener.onTwoNext(calendaritemEvent);
        }
    }

    @Override
    public void onPause() {
        // The watchers are removed here and added again in onResume, so each view has this
        // fragment attached once per resume.
        locationTextView.removeTextChangedListener(this);
        descriptionTextView.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationTextView.addTextChangedListener(this);
        descriptionTextView.addTextChangedListener(this);
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.calendar_wizard_two_title);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An edit to either view rewrites both the location and the description in the primer.
        getCalendarItemPrimer().setLocation(locationTextView.getText().toString());
        getCalendarItemPrimer().setDescription(descriptionTextView.getText().toString());
    }

    @Override
    protected boolean initialEnabledState() {
        // Together with validateForm returning true, Next is enabled from the start, and both
        // fields may be left empty.
        return true;
    }

    @Override
    protected boolean validateForm() {
        return true;
    }

    public interface OnFragmentInteractionListener {
        void onTwoNext(RCalendarItemEvent calendaritemEvent);
    }

}
