/*
 * Drives one step of the calendar-item wizard around a shared RCalendarItemEvent, which is taken
 * from the fragment arguments or, after recreation, from the saved state. On view creation it
 * fills the stub with the subclass's layout and image, and the action button starts disabled.
 * Pressing the button runs validateForm; only on success does it hide the keyboard and call
 * onNext. Focus changes collapse the app bar, and every text edit revalidates the form. Subclasses
 * supply the layout, image, validation and next-step behaviour.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.HashSet;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

/**
 * Abstract base class for fragments whose sole purpose is to guide the user
 * through the agenda wizard. The user input is placed in a
 * {@link RCalendarItemEvent} instance, which can be obtained after wizard
 * completion by calling {@link CalendarBaseFragment#getCalendarItemPrimer}.
 */
public abstract class CalendarBaseFragment extends ParroBaseFragment implements View.OnFocusChangeListener,
        TextWatcher {

    /**
     * Key under which the serialized event is stored, both in the fragment arguments and in the
     * saved instance state bundle.
     */
    protected static final String CALENDARITEM = "CALENDAR_ITEM";

    /**
     * Wizard state shared across steps. It must be set before getCalendarItemPrimer or
     * isAllowedToSendCalendarItem run, since both dereference it.
     */
    protected RCalendarItemEvent calendaritemEvent;
    /**
     * Views that currently report focus, kept up to date by onFocusChange.
     */
    protected Set<View> focusedViewSet = new HashSet<View>();
    protected InfoBar infoBar;
    protected AppBarLayout appBarLayout;
    protected View coordinatorView;
    private View containerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(CALENDARITEM)) {
            calendaritemEvent = (RCalendarItemEvent) getArguments().getSerializable(CALENDARITEM);
        }

        // Saved state is read after the arguments, so an event edited before recreation overrides
        // the one originally passed in.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM)) {
            calendaritemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDARITEM);
        }
    }

    @Override
    protected void createButton(Button actionButton) {
        actionButton.setText(Constants.getString(getNavigationButtonText()));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failing validateForm leaves the user on this step with the keyboard still
                // shown.
                if (validateForm()) {
                    hideKeyboard(getActivity());
                    onNext();
                }
            }
        });
    }

    protected int getNavigationButtonText() {
        return R.string.wizard_hint_button_next;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        this.containerView = view;

        coordinatorView = view.findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        infoBar = (InfoBar) view.findViewById(R.id.base_info_bar);
        // By default createInfoBar hides the bar; subclasses override it to configure and show it.
        createInfoBar(infoBar);

        ((ImageView) view.findViewById(R.id.image)).setImageResource(getImageId());
        // The stub is replaced by the subclass's layout; a ViewStub can be inflated only once.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
        stub.setLayoutResource(getStubbedLayout());
        stub.inflate();

        // The button is disabled unless initialEnabledState is overridden; subclasses enable it
        // later through setNextButtonEnabled.
        setActionButtonEnabled(initialEnabledState());
    }

    protected void setNextButtonEnabled(boolean enabled) {
        setActionButtonEnabled(enabled);
    }

    protected void createInfoBar(InfoBar infoBar) {
        infoBar.setVisibility(View.GONE);
    }

    @Override
    protected void setActionButtonVisibility(Button fabActionButton) {
        fabActionButton.setVisibility(View.VISIBLE);
    }

    protected abstract int getStubbedLayout();

    protected boolean initialEnabledState() {
        return false;
    }

    protected abstract void onNext();

    protected abstract boolean validateForm();

    protected abstract int getImageId();

    protected final RCalendarItemPrimer getCalendarItemPrimer() {
        return calendaritemEvent.getCalendarItem();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current event is written under the same key that onCreate reads back.
        outState.putSerializable(CALENDARITEM, calendaritemEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus adds the view and losing it removes it; because this is a set, repeated
        // gains of one view keep a single entry.
        if (hasFocus) {
            focusedViewSet.add(v);
        } else if (focusedViewSet.contains(v)) {
            focusedViewSet.remove(v);
        }

        if (focusedViewSet.size() > 0) {
        }

        if (hasFocus) {
            // The collapse is posted to the app bar instead of run inside the focus callback, so
            // it happens on a later pass of the UI thread with animation.
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit triggers validation; the returned boolean is discarded here, so only the side
        // effects of validateForm take effect.
        validateForm();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected boolean getFloatingActionButtonVisibile() {
        return false;
    }


    /**
     * On the pre-pilot pricing plan, calendar items may not be sent to normal groups.
     *
     * @return false if the plan is pre-pilot and a normal group is among the recipients, true otherwise
     */
    protected boolean isAllowedToSendCalendarItem() {
        // Any plan other than PRE_PILOT is allowed without inspecting the recipients.
        if (Constants.getPricingPlan() != RPricingPlan.PRE_PILOT) {
            return true;
        }

        boolean groupWithRoleSelected = false;

        // Each recipient is cast to RGroupRecipient, and the scan stops at the first NORMAL group.
        // For recipients [group of another type, NORMAL group], the flag becomes true on the
        // second and the method returns false. An empty recipient list returns true.
        for (REventRecipient recipient : calendaritemEvent.getRecipients()) {
            RGroupRecipient groupRecipient = (RGroupRecipient) recipient;
            if (groupRecipient.getGroup().getType().equals(RGroupType.NORMAL)) {
                groupWithRoleSelected = true;
                break;
            }
        }

        return !groupWithRoleSelected;

    }
}
