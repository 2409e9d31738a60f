/*
 * Base for the steps of a calendar-item wizard. It works out which PCalendarItemEvent the step
 * edits, builds the screen parts the steps share, and sends the navigation button through
 * validation. In onCreate the item comes from fragment arguments, the activity-scoped
 * CalendarItemViewModel or the CalendarRepo retained-item store, and on restore from the saved
 * Bundle. onCreateParroView then wires the info bar, progress bar, floating action button and
 * pull-to-refresh, and inflates the subclass layout into a ViewStub. Subclasses supply the layout,
 * validateForm and onNext: text edits re-run validateForm, and the button calls onNext only when
 * validateForm returns true. Progress and edit mode are written to the saved state and restored in
 * onCreate.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.model.CalendarItemViewModel;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public abstract class CalendarV3BaseFragment extends ParroBaseFragment implements View.OnFocusChangeListener, TextWatcher {
    protected static final String WIZARD_PROGRESS = "WIZARD_PROGRESS";
    protected static final String WIZARD_MAX_PROGRESS = "WIZARD_MAX_PROGRESS";
    private static final String WIZ_EDIT_MODE = "WIZ_EDIT_MODE";
    protected static final String CALENDARITEM = "CALENDAR_ITEM";
    protected static final String CALENDARITEM_ID = "CALENDAR_ITEM_ID";

    protected Set<View> focusedViewSet = new HashSet<>();
    private View containerView;
    private ProgressBar wizardProgress;
    private int progress;
    /**
     * Defaults to 1, so a wizard whose progress was never set shows 0 percent instead of dividing
     * by zero.
     */
    private int maxProgress = 1;
    protected boolean editMode = false;

    protected AppBarLayout appBarLayout;
    protected View coordinatorView;
    protected InfoBar infoBar;
    protected PCalendarItemEvent calendaritemEvent;
    protected FloatingActionButton addDayFab;
    protected PullToRefreshView pullToRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is scoped to the activity, so every wizard step hosted by the same activity
        // sees the same calendar item through it.
        CalendarItemViewModel model = ViewModelProviders.of(getActivity()).get(CalendarItemViewModel.class);

        // On fresh creation each later source overrides the earlier one: a retained repo id beats
        // the view model value, which beats a serialized argument.
        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(CALENDARITEM)) {
                calendaritemEvent = (PCalendarItemEvent) getArguments().getSerializable(
                        CALENDARITEM);
            }
            if (model != null && model.getCalendarItemEvent() != null && model.getCalendarItemEvent().getValue() != null) {
                calendaritemEvent = model.getCalendarItemEvent().getValue();
            }
            if (getArguments() != null && getArguments().containsKey(CALENDARITEM_ID)) {
                calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(getArguments().getLong(
                        CALENDARITEM_ID));
            }
        }

        // A serialized item from saved state is pushed back into the shared model unconditionally,
        // replacing whatever the model held.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM)) {
            calendaritemEvent = (PCalendarItemEvent) savedInstanceState.getSerializable(
                    CALENDARITEM);
            model.setCalendarItemEvent(calendaritemEvent);
        }

        // onSaveInstanceState writes only the repo id, so the item is looked up in CalendarRepo
        // here. The model is filled only when it holds no item yet, so an item another step
        // already set is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDARITEM_ID)) {
            calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(savedInstanceState.getLong(
                    CALENDARITEM_ID));
            if (model != null) {
                if (model.getCalendarItemEvent() == null || model.getCalendarItemEvent().getValue() == null) {
                    model.setCalendarItemEvent(calendaritemEvent);
                }
            }
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(WIZ_EDIT_MODE)) {
            editMode = savedInstanceState.getBoolean(WIZ_EDIT_MODE);
        }

        // Both keys must be present; otherwise progress stays 0 and maxProgress stays 1.
        if (savedInstanceState != null && savedInstanceState.containsKey(WIZARD_PROGRESS) && savedInstanceState.containsKey(WIZARD_MAX_PROGRESS)) {
            progress = savedInstanceState.getInt(WIZARD_PROGRESS);
            maxProgress = savedInstanceState.getInt(WIZARD_MAX_PROGRESS);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        containerView = view;
        coordinatorView = view.findViewById(R.id.coordinator);
        appBarLayout = view.findViewById(R.id.app_bar_layout);

        infoBar = view.findViewById(R.id.base_info_bar);
        // The grey background is set before the createInfoBar hook, so a subclass can restyle it;
        // the default hook hides the bar.
        infoBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.parro_grey));
        createInfoBar(infoBar);

        wizardProgress = view.findViewById(R.id.wizard_progress);
        initProgressBar(wizardProgress);

        addDayFab = view.findViewById(R.id.add_day_fab);
        addDayFab.setVisibility(hasFloatingActionButton() ? View.VISIBLE : View.GONE);

        pullToRefreshView = view.findViewById(R.id.pulltorefresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onStartPullToRefresh();
            }
        });
        // Pull-to-refresh stays disabled unless a subclass overrides isPullRefreshEnabled;
        // refreshes are routed to onStartPullToRefresh.
        pullToRefreshView.setEnabled(isPullRefreshEnabled());

        ViewStub stub = view.findViewById(R.id.stub);
        // The layout must be set before inflate, and a ViewStub can be inflated only once.
        stub.setLayoutResource(getStubbedLayout());
        stub.inflate();

        // With the default initialEnabledState the action button starts disabled until the
        // subclass enables it.
        setActionButtonEnabled(initialEnabledState());
    }

    protected boolean initialEnabledState() {
        return false;
    }

    protected boolean isPullRefreshEnabled() {
        return false;
    }

    protected void onStartPullToRefresh() {
    }

    /**
     * Only stores the values. The bar reads them in initProgressBar during view creation, so a
     * call made after the view exists does not move the bar.
     */
    public void setWizardProgress(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    protected abstract int getStubbedLayout();

    protected abstract boolean validateForm();

    protected void setNextButtonEnabled(boolean enabled) {
        setActionButtonEnabled(enabled);
    }

    protected boolean hasFloatingActionButton() {
        return false;
    }

    protected void createInfoBar(InfoBar infoBar) {
        infoBar.setVisibility(View.GONE);
    }

    @Override
    protected void setActionButtonVisibility(Button button) {
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Unwraps two levels and needs calendaritemEvent to have been resolved in onCreate.
     */
    protected final RCalendarItemPrimer getCalendarItemPrimer() {
        return calendaritemEvent.getCalendarItemEvent().getCalendarItem();
    }

    protected void initProgressBar(ProgressBar progressBar) {
        // Integer percentage: step 2 of 3 gives 2 * 100 / 3 = 66.
        progressBar.setProgress(progress * 100 / maxProgress);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // Only the repo id is stored, not the item itself; onCreate resolves it back through
        // CalendarRepo.
        b.putLong(CALENDARITEM_ID, calendaritemEvent.getRepoId());

        b.putBoolean(WIZ_EDIT_MODE, editMode);

        b.putInt(WIZARD_PROGRESS, progress);
        b.putInt(WIZARD_MAX_PROGRESS, maxProgress);

        super.onSaveInstanceState(b);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The boolean result is discarded here, so any visible effect of typing, such as enabling
        // the button, has to come from validateForm itself.
        validateForm();
    }

    protected abstract void onNext();

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar_v3;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.gp_title);
    }

    protected boolean getFloatingActionButtonVisibile() {
        return false;
    }

    @Override
    protected void createButton(Button button) {
        // The label is the save text in edit mode and the next text otherwise.
        button.setText(Constants.getString(getNavigationButtonText()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onNext runs only when the form validates; otherwise the click does nothing here.
                if (validateForm()) {
                    onNext();
                }

            }
        });
    }

    protected int getNavigationButtonText() {
        if (editMode)
            return R.string.wizard_hint_button_save;
        else
            return R.string.wizard_hint_button_next;
    }

    /**
     * Plans other than PRE_PILOT always allow sending. Under PRE_PILOT the loop stops at the first
     * recipient whose group type is NORMAL and returns false. For example, recipients with types X
     * and NORMAL give false, and an empty recipient list gives true. Every recipient is cast to
     * RGroupRecipient.
     */
    protected boolean isAllowedToSendCalendarItem() {
        if (Constants.getPricingPlan() != RPricingPlan.PRE_PILOT) {
            return true;
        } else {
            boolean preventedBecauseNormalGroup = false;
            for (REventRecipient recipient : calendaritemEvent.getCalendarItemEvent()
                    .getRecipients()) {
                if (((RGroupRecipient) recipient).getGroup()
                        .getType()
                        .equals(RGroupType.NORMAL)) {
                    preventedBecauseNormalGroup = true;
                    break;
                }
            }
            return !preventedBecauseNormalGroup;
        }
    }
}
