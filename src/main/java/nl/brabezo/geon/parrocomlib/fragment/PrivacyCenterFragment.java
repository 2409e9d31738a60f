/*
 * Lets a school user choose whether guardians may edit privacy settings: always, only within a
 * date range, or never. The current setting lives in a LiveData held by an activity-scoped
 * PrivacyCentreSettingsViewModel and is mirrored into the privacyCentreSetting field, which
 * showPrivacyState turns into button selection, date texts and the "last modified" line. Each of
 * the three buttons and each date picked writes the setting back into the LiveData and then posts
 * a PostPrivacyCentreSettingsEvent carrying the view model on the Otto bus. Dates come back from
 * DatePickerDialogFragment as bus events and are checked so that the start lies strictly before
 * the end. onResume posts a GetPrivacyCentreSettingsEvent with the same view model.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.DateRangeLayout;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetUntilResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacyCentreSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostPrivacyCentreSettingsEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.PrivacyCentreSettingsViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;

import org.joda.time.DateTime;

/**
 * This Fragment shows the current status of the privacy settings of the communicator
 */

public class PrivacyCenterFragment extends ParroBaseFragment {

    private OnFragmentInteractionListener mListener;

    private DateRangeLayout dateRangeLayout;
    private TextView lastModifiedByTextView;
    private Button instantOnCheckbox;
    private Button periodCheckBox;
    private Button neverTextView;

    private View.OnClickListener instantCheckChangeListener;
    private View.OnClickListener periodCheckChangeListener;

    private CoordinatorLayout coordinatorLayout;
    private TextView privacyInfoTextView;
    private InfoBar infoBar;

    /**
     * Local mirror of the LiveData value; it can still be null before the first observer callback,
     * so every handler below checks it or creates a fresh setting.
     */
    private RPrivacyCentreSetting privacyCentreSetting;
    private PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel;
    /**
     * Set by the first tap on any option and never cleared in this class; from then on
     * showPrivacyState stops driving the date range visibility, and the click handlers decide it
     * alone.
     */
    private boolean transitioning = false;

    public PrivacyCenterFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PrivacyCenterFragment.
     */
    public static PrivacyCenterFragment newInstance(BaseActivityRouter baseActivityRouter) {
        // The router is attached through setActivityRouter, which is expected to reach setListener
        // and cast the router to OnFragmentInteractionListener.
        PrivacyCenterFragment fragment = new PrivacyCenterFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so the same view model instance and its
        // LiveData are shared with anything else in that activity that asks for
        // PrivacyCentreSettingsViewModel.
        privacyCentreSettingsViewModel = ViewModelProviders.of(getActivity()).get(PrivacyCentreSettingsViewModel.class);

        // Reads the current value directly because observers only receive it once the fragment is
        // started, and onCreateParroView renders from this field before that.
        privacyCentreSetting = privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().getValue();

        // The observer is bound to this fragment, not the activity, so it ends with the fragment;
        // showPrivacyState still guards against a change that arrives before the view exists.
        privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().observe(this, new Observer<RPrivacyCentreSetting>() {
            @Override
            public void onChanged(RPrivacyCentreSetting rPrivacyCentreSetting) {
                privacyCentreSetting = rPrivacyCentreSetting;

                // A null value from the LiveData is replaced by a default that lets guardians
                // edit, which makes showPrivacyState select the "instant" button.
                if(privacyCentreSetting == null) {
                    privacyCentreSetting = new RPrivacyCentreSetting();
                    privacyCentreSetting.setEditableForGuardians(true);
                }

                showPrivacyState();
            }
        });
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinator);
        infoBar = view.findViewById(R.id.info_bar);

        // The info bar is configured but set to GONE, and nothing in this class makes it visible
        // again.
        infoBar.setText("Ouders mogen bewerken vanaf ..");
        infoBar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.parro_purple));
        infoBar.setTextColor(R.color.parro_white);
        infoBar.setCloseVisible(false);
        infoBar.setVisibility(View.GONE);

        // Both sections reuse an included header layout, so the inner R.id.header view is looked
        // up inside each section's container.
        TextView privacyHeaderText = view.findViewById(R.id.privacy_edit_header).findViewById(R.id.header);
        privacyHeaderText.setText(Constants.getString(R.string.privacy_parent_edit_header));

        TextView privacyMoreInfoHeaderText = view.findViewById(R.id.privacy_info_header).findViewById(R.id.header);
        privacyMoreInfoHeaderText.setText(Constants.getString(R.string.privacy_more_info_header));

        dateRangeLayout = view.findViewById(R.id.date_range_component);

        dateRangeLayout.setDateChangeListener(new DateRangeLayout.DatChangeListener() {
            @Override
            public void onStartDateChanged(DateTime dateTime) {
                // The picker opens on the stored start date, or on today when none is stored; the
                // dateTime argument from the layout is not used.
                DateTime startDate;
                if(privacyCentreSetting != null && privacyCentreSetting.getEditableFrom() != null) {
                    startDate = privacyCentreSetting.getEditableFrom();
                } else {
                    startDate = DateTime.now();
                }
                // The dialog is given an event already holding the same date; the chosen date
                // comes back through setStartDateResponseEvent, which subscribes to this event
                // type.
                DatePickerDialogFragment startDateFragment = DatePickerDialogFragment.newInstance(startDate);
                CalendarDateSetResponseEvent setDateEvent = new CalendarDateSetResponseEvent(startDate);
                startDateFragment.setResponseEvent(setDateEvent);
                startDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }

            @Override
            public void onEndDateChanged(DateTime dateTime) {
                DateTime endDate;
                if(privacyCentreSetting != null && privacyCentreSetting.getEditableTill() != null) {
                    endDate = privacyCentreSetting.getEditableTill();
                } else {
                    // With no stored end date, the picker opens one week from today; for example,
                    // opened on the 3rd it shows the 10th.
                    endDate = DateTime.now().plusDays(7);
                }

                DatePickerDialogFragment endDateFragment = DatePickerDialogFragment.newInstance(endDate);
                // This uses a distinct event type, so setEndDateResponseEvent and not the start
                // handler receives the result.
                CalendarDateSetUntilResponseEvent setDateEvent = new CalendarDateSetUntilResponseEvent(endDate);
                endDateFragment.setResponseEvent(setDateEvent);
                endDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        instantOnCheckbox = view.findViewById(R.id.privacy_setting_on);
        instantCheckChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before setValue, because setValue can call the observer at once and
                // showPrivacyState would otherwise reset the date range visibility.
                transitioning = true;
                instantOnCheckbox.setSelected(true);
                periodCheckBox.setSelected(false);
                neverTextView.setSelected(false);

                // Falls back to a fresh setting when neither the observer nor the initial value has
                // filled it in before the user can tap.
                if (privacyCentreSetting == null) {
                    privacyCentreSetting = new RPrivacyCentreSetting();
                }
                privacyCentreSetting.setEditableForGuardians(true);
                privacyCentreSetting.setEditableInPeriod(false);
                // The LiveData is updated first, so the posted event carries a view model that
                // already holds the change.
                privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().setValue(privacyCentreSetting);
                BusProvider.getInstance().post(new PostPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));

                // The delayed transition must start before the visibility change so that hiding
                // the date range is animated.
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                dateRangeLayout.setVisibility(View.GONE);
            }
        };
        instantOnCheckbox.setOnClickListener(instantCheckChangeListener);

        periodCheckBox = view.findViewById(R.id.period_checkbox);
        periodCheckChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instantOnCheckbox.setSelected(false);
                periodCheckBox.setSelected(true);
                neverTextView.setSelected(false);
                transitioning = true;

                // Only a complete, ordered range is saved. With the start on the 1st and the end
                // on the 8th, the setting switches to period mode and is posted. With a date
                // missing, or the start on or after the end, nothing is stored or posted, and only
                // the date range is shown so dates can be picked.
                if(privacyCentreSetting != null && privacyCentreSetting.getEditableFrom() != null &&
                        privacyCentreSetting.getEditableTill() != null &&
                        privacyCentreSetting.getEditableFrom().isBefore(privacyCentreSetting.getEditableTill())) {
                    privacyCentreSetting.setEditableInPeriod(true);
                    privacyCentreSetting.setEditableForGuardians(false);
                    privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().setValue(privacyCentreSetting);
                    BusProvider.getInstance().post(new PostPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
                }

                TransitionManager.beginDelayedTransition(coordinatorLayout);
                // The date range is shown even when nothing was saved, so the user can fill in the
                // missing or wrong dates; the date handlers then store period mode.
                dateRangeLayout.setVisibility(View.VISIBLE);
            }
        };
        periodCheckBox.setOnClickListener(periodCheckChangeListener);

        neverTextView = view.findViewById(R.id.privacy_setting_never);
        neverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instantOnCheckbox.setSelected(false);
                periodCheckBox.setSelected(false);
                neverTextView.setSelected(true);
                // As with the instant option, a missing setting is created so that the "never"
                // choice can still be stored.
                if (privacyCentreSetting == null) {
                    privacyCentreSetting = new RPrivacyCentreSetting();
                }
                privacyCentreSetting.setEditableInPeriod(false);
                privacyCentreSetting.setEditableForGuardians(false);
                privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().setValue(privacyCentreSetting);

                transitioning = true;
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                dateRangeLayout.setVisibility(View.GONE);
                // Unlike the other two handlers, this one posts after the transition starts; it
                // still runs after setValue, so the event sees the updated value.
                BusProvider.getInstance().post(new PostPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
            }
        });
        lastModifiedByTextView = view.findViewById(R.id.privacy_last_modified);

        privacyInfoTextView = view.findViewById(R.id.privacy_info);
        // The body text is highlighted in the given colour by Utils.getHighlightedString.
        privacyInfoTextView.setText(Utils.getHighlightedString(getContext(), Constants.getString(R.string.privacy_more_info_body), R.color.parro_avatar_blue_normal));

        view.findViewById(R.id.privacy_info_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zendesk is set up before the article view is opened, so the support SDK is ready
                // even if no other screen has opened it.
                Constants.initZendesk();

                ViewArticleActivity.startActivity(getActivity(),
                        new SimpleArticle(360005441071L, null));
            }
        });

        // Renders whatever was read in onCreate; later values arrive through the observer.
        showPrivacyState();
    }

    /**
     * Renders the setting into the views. It returns early in effect when the view is not built
     * yet (dateRangeLayout null), because the observer can fire before onCreateParroView.
     */
    private void showPrivacyState() {

        // When there is no setting but the view exists, the else branch falls back to "instant"
        // selected and the whole-school info text.
        if(privacyCentreSetting != null && dateRangeLayout != null) {
            if (privacyCentreSetting.getEditableFrom() != null) {
                dateRangeLayout.setStartDateText(privacyCentreSetting.getEditableFrom().toString("dd-MM-YY"));
            }

            if (privacyCentreSetting.getEditableTill() != null) {
                dateRangeLayout.setEndDateText(privacyCentreSetting.getEditableTill().toString("dd-MM-YY"));
            }

            // "Instant" is also selected when the setting has no state yet. "Never" is selected
            // only when both flags are false, so a setting with guardians allowed and no period
            // selects "instant" alone.
            instantOnCheckbox.setSelected(privacyCentreSetting.isEditableForGuardians() || privacyCentreSetting.getState() == null);
            periodCheckBox.setSelected(privacyCentreSetting.isEditableInPeriod());
            neverTextView.setSelected(!privacyCentreSetting.isEditableInPeriod() && !privacyCentreSetting.isEditableForGuardians());

            if (privacyCentreSetting.getLastEditedBy() != null) {
                lastModifiedByTextView.setText(Constants.getString(R.string.privacy_modified_by, privacyCentreSetting.getLastEditedBy()));
            } else {
                lastModifiedByTextView.setText(Constants.getString(R.string.privacy_entire_school_info));
            }

            // Until the user has tapped an option, the date range is shown exactly when the
            // setting is in period mode.
            if (!transitioning) {
                dateRangeLayout.setVisibility(privacyCentreSetting.isEditableInPeriod() ? View.VISIBLE : View.GONE);
            }
        } else {
            if(instantOnCheckbox != null) {
                instantOnCheckbox.setSelected(true);
            }

            if(lastModifiedByTextView != null) {
                lastModifiedByTextView.setText(Constants.getString(R.string.privacy_entire_school_info));
            }
        }
    }

    /**
     * Handles the start date chosen in the picker: it shows the date, stores period mode with the
     * new start in the LiveData, and posts the setting only if the range is valid.
     */
    @Subscribe
    public void setStartDateResponseEvent(CalendarDateSetResponseEvent calendarDateSetResponseEvent) {
        dateRangeLayout.resetErrorState();
        dateRangeLayout.setStartDateText(calendarDateSetResponseEvent.getDateTimeSet().toString("dd-MM-YY"));
        // The end date is taken from the field before setValue, because setValue can run the
        // observer and replace the field.
        DateTime editableTill = privacyCentreSetting == null ? null : privacyCentreSetting.getEditableTill();
        // This local name hides the field. It prefers the LiveData value, falls back to the field,
        // and finally to a new setting.
        RPrivacyCentreSetting privacyCentreSetting = privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().getValue();
        if (privacyCentreSetting == null) {
            privacyCentreSetting = this.privacyCentreSetting != null ? this.privacyCentreSetting : new RPrivacyCentreSetting();
        }
        privacyCentreSetting.setEditableForGuardians(false);
        privacyCentreSetting.setEditableInPeriod(true);
        privacyCentreSetting.setEditableFrom(calendarDateSetResponseEvent.getDateTimeSet());
        privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().setValue(privacyCentreSetting);

        // The start must be strictly before the stored end. With the end on the 10th, picking the
        // 10th or the 12th flags the start as an error and posts nothing, while picking the 9th
        // posts. With no end stored, the error is always shown, but the start is still kept in the
        // LiveData.
        if(editableTill == null || !calendarDateSetResponseEvent.getDateTimeSet().isBefore(editableTill)) {
            dateRangeLayout.setErrorStartDate();
        } else {
            BusProvider.getInstance().post(new PostPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
        }
    }

    @Subscribe
    public void setEndDateResponseEvent(CalendarDateSetUntilResponseEvent calendarDateSetUntilResponseEvent) {
        dateRangeLayout.resetErrorState();
        dateRangeLayout.setEndDateText(calendarDateSetUntilResponseEvent.getDateTimeSet().toString("dd-MM-YY"));
        DateTime editableFrom = privacyCentreSetting == null ? null : privacyCentreSetting.getEditableFrom();
        RPrivacyCentreSetting privacyCentreSetting = privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().getValue();
        if (privacyCentreSetting == null) {
            privacyCentreSetting = this.privacyCentreSetting != null ? this.privacyCentreSetting : new RPrivacyCentreSetting();
        }
        privacyCentreSetting.setEditableInPeriod(true);
        privacyCentreSetting.setEditableForGuardians(false);
        privacyCentreSetting.setEditableTill(calendarDateSetUntilResponseEvent.getDateTimeSet());
        privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().setValue(privacyCentreSetting);

        // The end must be strictly after the start. With the start on the 5th, an end on the 5th
        // is flagged and an end on the 6th is posted. A missing start always flags the end.
        if(editableFrom == null || !calendarDateSetUntilResponseEvent.getDateTimeSet().isAfter(editableFrom)) {
            dateRangeLayout.setErrorEnddate();
        } else {
            BusProvider.getInstance().post(new PostPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_privacy_center;
    }

    @Override
    protected void setListener(BaseActivityRouter listener) {
        mListener = (OnFragmentInteractionListener) listener;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_my_account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh settings on every resume and passes the shared view model, so a
        // subscriber can fill its LiveData; the result then reaches this fragment through the
        // observer.
        BusProvider.getInstance().post(new GetPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * An empty contract: the router given to setListener must implement it, or the cast in
     * setListener fails.
     */
    public interface OnFragmentInteractionListener {
    }
}
