/*
 * Shows the mail-digest choice as three mutually exclusive text views (daily, directly, no mail),
 * plus a daily-time label. Each resume posts a request for account settings on the bus. The
 * subscribed response handler stores the settings and selects the option that matches the digest
 * setting. Tapping an option only changes which view is marked selected. The daily option also
 * shows the digest hour once settings have arrived. Every error response is shown in a snackbar on
 * the coordinator layout.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.identity.RDigestSetting;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Layout, title and listener hooks are supplied to ParroBaseFragment through the overrides below.
 */
public class DigestFragment extends ParroBaseFragment {
    /**
     * Set from the router in setListener and cleared in detachListener; the cast throws
     * ClassCastException if the router does not implement OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;
    private TextView dailySelectTextView;
    private TextView directlySelectTextView;
    private TextView noMailTextView;
    private TextView dailyTimeTextView;

    /**
     * Null until the first successful settings response; setDailySelected checks it before reading
     * the digest hour.
     */
    private RAccountSettings accountSettings;


    public static DigestFragment newInstance(BaseActivityRouter router) {
        DigestFragment fragment = new DigestFragment();

        fragment.setActivityRouter(router);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_digest;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        dailySelectTextView = (TextView) view.findViewById(R.id.select_daily);
        directlySelectTextView = (TextView) view.findViewById(R.id.select_direct);
        noMailTextView = (TextView) view.findViewById(R.id.no_mail);
        // Daily is marked selected before any settings arrive; the response handler may move the
        // selection.
        dailySelectTextView.setSelected(true);
        dailyTimeTextView = (TextView) view.findViewById(R.id.daily_time);

        dailySelectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDailySelected();
            }
        });

        directlySelectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectlySelected();
            }
        });

        noMailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoMailSelected();
            }
        });
    }


    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_digest);
    }


    @Override
    protected void setListener(BaseActivityRouter router) {
        mListener = (OnFragmentInteractionListener) router;

    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume sends a fresh request, and the answer comes back through
        // onGetAccountSettingsResponse.
        BusProvider.getInstance().post(new GetAccountSettingsEvent());
    }

    @Subscribe
    public void onGetAccountSettingsResponse(GetAccountSettingsResponseEvent response) {
        // A null error means success; on an error the snackbar is shown and the current selection
        // and stored settings are left unchanged.
        if (response.getRetrofitError() == null) {
            accountSettings = response.getAccountSettings();

            RDigestSetting setting = accountSettings.getDigestSetting();

            // HOURLY maps to the "directly" view; a value matching none of the three, including
            // null, leaves the selection as it is.
            if (setting == RDigestSetting.DAILY) {
                setDailySelected();
            } else if (setting == RDigestSetting.HOURLY) {
                setDirectlySelected();
            } else if (setting == RDigestSetting.DISABLED) {
                setNoMailSelected();
            }
        } else {
            ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
        }
    }


    private void setDailySelected() {
        dailySelectTextView.setSelected(true);
        directlySelectTextView.setSelected(false);
        noMailTextView.setSelected(false);
        if (accountSettings != null){
            // The digest hour is turned into text and parsed with pattern HH, so an hour of 18 is
            // displayed as 18:00.
            DateTime dailyTime = DateTime.parse(accountSettings.getDigestHour().toString(), DateTimeFormat.forPattern("HH"));
            dailyTimeTextView.setText(dailyTime.toString("HH:mm"));
            dailyTimeTextView.setVisibility(View.VISIBLE);
        } else {
            // Without settings there is no hour to show, so the time label is hidden.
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

    @Subscribe
    public void onDoNotDisturbResponse(GetDoNotDisturbResponseEvent response) {
        // Success and error are split as in the settings response handler.
        if (response.getRetrofitError() == null) {
            updateViews(response.getDoNotDisturbPrimer());
        } else {
            ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
        }
    }

    @Subscribe
    public void onDoNotDisturbSavedResponse(SaveDoNotDisturbResponseEvent response) {
        if (response.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
        } else {
            updateViews(response.getDoNotDisturbPrimer());
        }
    }

    private void updateViews(RDoNotDisturbPrimer settings) {
    }

    private void saveDndSetting() {
    }

    /**
     * The router must implement this type for the cast in setListener; it declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }
}
