/*
 * Lets the user manage three account preferences: a do-not-disturb schedule (teachers only), how
 * often notification mail is sent (daily at a chosen hour, directly or never), and a link to the
 * system notification settings for the app. Talks to the backend only through the Otto bus. Each
 * change is posted as a request event, and the matching response event is handled by the
 * @Subscribe methods. The accountSettings field is shared by the click handlers and those
 * subscribers. The mail choice is reloaded on every resume, while the do-not-disturb settings are
 * loaded once when the fragment is first created.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.DndComponent;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DailyDigestSetTimeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetDoNotDisturbEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveDoNotDisturbEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.identity.RDigestSetting;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Mail-digest buttons update the selection at once and send the change to the backend; responses
 * only add an error snackbar on failure or resync from the server.
 */
public class SilentModeFragment extends ParroBaseFragment {

    /**
     * Holds the router cast to the listener interface; the interface declares no methods, so the
     * field is only set and cleared.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Last settings received from the backend, or a blank instance created by the first digest
     * click. Click handlers change it in place before sending a copy.
     */
    private RAccountSettings accountSettings;

    private DndComponent dndComponent;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Hour used when the settings carry no digest hour, both when choosing daily mail and when
     * opening the hour picker.
     */
    private static final Integer DEFAULT_DIGEST_HOUR = 1;

    private TextView dailySelectTextView;
    private TextView directlySelectTextView;
    private TextView noMailTextView;
    /**
     * Only visible after setDailySelected ran with non-null accountSettings; its click handler
     * relies on that to read the digest hour without a null check.
     */
    private EditText dailyTimeTextView;

    public SilentModeFragment() {
        // Required empty public constructor
    }

    public static SilentModeFragment newInstance(BaseActivityRouter activityRouter) {
        SilentModeFragment fragment = new SilentModeFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinator);
        dndComponent = view.findViewById(R.id.dnd_component);
        View uservoice_item_container = view.findViewById(R.id.uservoice_item_container);


        //DND
        View dnd_header = view.findViewById(R.id.silent_mode_header);
        TextView dnd_header_tv = dnd_header.findViewById(R.id.header);
        dnd_header_tv.setText(Constants.getString(R.string.silent_mode_header));

        // Daily digest
        View digest_header = view.findViewById(R.id.digest_header);
        TextView digest_header_tv = digest_header.findViewById(R.id.header);
        digest_header_tv.setText(Constants.getString(R.string.digest_header));

        // notification settings
        View notification_settings = view.findViewById(R.id.notification_settings);
        TextView notification_tv = notification_settings.findViewById(R.id.header);
        notification_tv.setText(Constants.getString(R.string.notification_setting_header));

        // Teachers get the do-not-disturb section with its expandable info text; everyone else has
        // that section's header, container and component hidden.
        if (Constants.isTeacher()) {
            uservoice_item_container.setVisibility(View.VISIBLE);

            final TextView showMoreTextView = view.findViewById(R.id.show_more);
            showMoreTextView.setText(Constants.getString(R.string.show_more));

            final TextView dndSecondaryTextView = view.findViewById(R.id.dnd_info_secundary);
            dndSecondaryTextView.setVisibility(View.GONE);

            ((TextView)view.findViewById(R.id.show_more)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dndSecondaryTextView.getVisibility() == View.VISIBLE) {
                        dndSecondaryTextView.setVisibility(View.GONE);
                        showMoreTextView.setText(Constants.getString(R.string.show_more));
                        TransitionManager.beginDelayedTransition(coordinatorLayout);
                    } else {
                        dndSecondaryTextView.setVisibility(View.VISIBLE);
                        showMoreTextView.setText(Constants.getString(R.string.show_less));
                        TransitionManager.beginDelayedTransition(coordinatorLayout);
                    }
                }
            });

            // Both a released pin and a changed day send the whole current schedule from the
            // component to the backend.
            dndComponent.setDndListener(new DndComponent.DndListener() {
                @Override
                public void onPinReleased() {
                    saveDndSetting();
                }

                @Override
                public void onDaySettingChanged() {
                    saveDndSetting();
                }
            });


            // Only load when fragment is new
            if (savedInstanceState == null) {
                // Hide the do not disturb component until the backend
                // returned the current settings
                dndComponent.setVisibility(View.INVISIBLE);

                BusProvider.getInstance().post(new GetDoNotDisturbEvent());
            }
        } else {
            dnd_header_tv.setVisibility(View.GONE);
            uservoice_item_container.setVisibility(View.GONE);
            dndComponent.setVisibility(View.GONE);
        }

        dailySelectTextView = view.findViewById(R.id.select_daily);
        directlySelectTextView = view.findViewById(R.id.select_direct);
        noMailTextView = view.findViewById(R.id.no_mail);
        dailyTimeTextView = view.findViewById(R.id.daily_time);
        dailyTimeTextView.setVisibility(View.GONE);

        // The three digest handlers follow the same order: create settings if none were loaded
        // yet, set the choice, update the selection views, then post a copy of the digest fields
        // as a put request.
        dailySelectTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accountSettings == null) {
                    accountSettings = new RAccountSettings();
                }
                accountSettings.setDigestSetting(RDigestSetting.DAILY);
                // Daily mail needs an hour, so a missing one becomes DEFAULT_DIGEST_HOUR before
                // the text field shows it and before it is sent.
                if (accountSettings.getDigestHour() == null) {
                    accountSettings.setDigestHour(DEFAULT_DIGEST_HOUR);
                }

                setDailySelected();
                RAccountSettings settings = getMutationSettings(accountSettings);
                BusProvider.getInstance().post(new PutAccountSettingsEvent(settings));
            }
        });
        directlySelectTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accountSettings == null) {
                    accountSettings = new RAccountSettings();
                }
                accountSettings.setDigestSetting(RDigestSetting.HOURLY);
                setDirectlySelected();
                RAccountSettings settings = getMutationSettings(accountSettings);
                BusProvider.getInstance().post(new PutAccountSettingsEvent(settings));
            }
        });
        noMailTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accountSettings == null) {
                    accountSettings = new RAccountSettings();
                }
                accountSettings.setDigestSetting(RDigestSetting.DISABLED);
                setNoMailSelected();
                RAccountSettings settings = getMutationSettings(accountSettings);
                BusProvider.getInstance().post(new PutAccountSettingsEvent(settings));
            }
        });

        dailyTimeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the picker at the stored hour or at 1. The chosen hour comes back through
                // onDailyDigestSetTimeEvent.
                int hours = accountSettings.getDigestHour() == null ? DEFAULT_DIGEST_HOUR : accountSettings.getDigestHour();
                DialogFragment newFragment = HourPickerDialogFragment.newInstance(hours);

                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        // Notification settings
        view.findViewById(R.id.notification_container).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // Android O and later accept the official action with the package extra. Lollipop
                // up to Nougat use the same action string with the older app_package and app_uid
                // extras. Earlier versions fall back to the app details screen addressed by a
                // package: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getContext().getPackageName());
                    intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new settings object carrying only the digest setting and hour, so the put request
     * holds just these two fields. Everything else keeps the object's default values, and later
     * changes to the source object do not reach the queued event.
     */
    private RAccountSettings getMutationSettings(RAccountSettings rAccountSettings) {
        RAccountSettings settings = new RAccountSettings();
        settings.setDigestSetting(rAccountSettings.getDigestSetting());
        settings.setDigestHour(rAccountSettings.getDigestHour());

        return settings;
    }

    /**
     * Marks the daily option as the only selected one and shows the hour as HH:mm, e.g. a stored
     * hour of 14 is parsed with pattern HH and shown as 14:00, and a missing hour shows 01:00.
     * Without loaded or created settings the time field is hidden.
     */
    private void setDailySelected() {
        dailySelectTextView.setSelected(true);
        directlySelectTextView.setSelected(false);
        noMailTextView.setSelected(false);
        if (accountSettings != null) {
            DateTime dateTime = accountSettings.getDigestHour() == null ? DateTime.parse("01", DateTimeFormat.forPattern("HH")) : DateTime.parse(accountSettings.getDigestHour().toString(), DateTimeFormat.forPattern("HH"));
            dailyTimeTextView.setText(dateTime.toString("HH:mm"));
            dailyTimeTextView.setVisibility(View.VISIBLE);
        } else {
            dailyTimeTextView.setVisibility(View.GONE);
        }
    }

    private void setDirectlySelected() {
        dailySelectTextView.setSelected(false);
        directlySelectTextView.setSelected(true);
        noMailTextView.setSelected(false);
        dailyTimeTextView.setVisibility(View.GONE);
    }

    private void setNoMailSelected() {
        dailySelectTextView.setSelected(false);
        directlySelectTextView.setSelected(false);
        noMailTextView.setSelected(true);
        dailyTimeTextView.setVisibility(View.GONE);
    }

    /**
     * An hour is applied only when settings exist; it also forces the daily selection and sends
     * the new hour to the backend.
     */
    @Subscribe
    public void onDailyDigestSetTimeEvent(DailyDigestSetTimeEvent event) {
        if (accountSettings != null) {
            accountSettings.setDigestHour(event.getHour());
            setDailySelected();
            RAccountSettings settings = getMutationSettings(accountSettings);
            BusProvider.getInstance().post(new PutAccountSettingsEvent(settings));
        }
    }

    /**
     * Initial load result: fills the do-not-disturb component and reveals it, or shows the error
     * in a snackbar.
     */
    @Subscribe
    public void onDoNotDisturbResponse(GetDoNotDisturbResponseEvent event) {
        if (event.getRetrofitError() == null) {
            updateViews(event.getDoNotDisturbPrimer());
            dndComponent.setVisibility(View.VISIBLE);
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    private void updateViews(RDoNotDisturbPrimer doNotDisturbPrimer) {
        dndComponent.setRDoNotDisturb(doNotDisturbPrimer);
    }

    /**
     * After a successful save the component is refilled with the schedule the server returned, so
     * it shows the stored state.
     */
    @Subscribe
    public void onDoNotDisturbSavedResponse(SaveDoNotDisturbResponseEvent event) {
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
        else {
            updateViews(event.getDoNotDisturbPrimer());
        }
    }

    /**
     * Reads the schedule as the component currently holds it and posts it for saving; the result
     * arrives in onDoNotDisturbSavedResponse.
     */
    private void saveDndSetting() {
        RDoNotDisturbPrimer doNotDisturbPrimer = dndComponent.getDoNotDisturbPrimer();

        BusProvider.getInstance().post(new SaveDoNotDisturbEvent(doNotDisturbPrimer));
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_silent_mode;
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_silent_mode);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Requests the account settings on every resume, so the digest selection is resynced with the
     * backend each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().post(new GetAccountSettingsEvent());
    }

    @Subscribe
    public void onGetAccountSettingsResponse(GetAccountSettingsResponseEvent event) {
        if (event.getRetrofitError() == null) {
            accountSettings = event.getAccountSettings();
            RDigestSetting digestSetting = accountSettings.getDigestSetting();
            if (digestSetting == RDigestSetting.DAILY) {
                setDailySelected();
            } else if (digestSetting == RDigestSetting.HOURLY) {
                setDirectlySelected();
            } else if (digestSetting == RDigestSetting.DISABLED) {
                setNoMailSelected();
            }
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * The selection was already updated when clicked, so only a failed put needs feedback.
     */
    @Subscribe
    public void onSaveAccountSettingsEvent(PutAccountSettingsResponseEvent event) {
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
