/*
 * Shows a full-screen notice when the app version is rejected, with one button whose text, action
 * and screen title depend on the AppVersion value. A too-old version opens the store listing
 * through a view intent, and a too-new version posts a LogoffEvent on the event bus. The version
 * comes only from the arguments set in newInstance.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.enums.AppVersion;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class VersionNotSupportedFragment extends ParroBaseFragment {

    private static final String APP_VERSION = "app_version";

    private AppVersion appVersion;

    /**
     * The router and the arguments are handed to the base class together. appVersion has to be
     * non-null, because the view and title code call equals on it.
     */
    public static VersionNotSupportedFragment newInstance(BaseActivityRouter router, AppVersion appVersion) {
        VersionNotSupportedFragment fragment = new VersionNotSupportedFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(APP_VERSION, appVersion);
        fragment.setActivityRouter(router, arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(APP_VERSION)) {
            appVersion = (AppVersion) getArguments().getSerializable(APP_VERSION);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_version_notsupported;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The shared action button is hidden on this screen.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        TextView toTheStore = (TextView) rootView.findViewById(R.id.to_the_store);
        // Only the too-new case replaces the button text. The too-old case keeps the text from the
        // layout.
        if (appVersion.equals(AppVersion.TOO_NEW)) {
            toTheStore.setText(Constants.getString(R.string.app_version_too_new_button));
        }
        toTheStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than TOO_OLD or TOO_NEW makes the click do nothing.
                if (appVersion.equals(AppVersion.TOO_OLD)) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=nl.brabezo.geon.parrocomm")));
                } else if (appVersion.equals(AppVersion.TOO_NEW)) {
                    BusProvider.getInstance().post(new LogoffEvent());
                }
            }
        });
    }

    /**
     * The soft back button is not shown on this screen.
     */
    @Override
    protected boolean showShoftBackButton() {
        return false;
    }

    /**
     * This screen registers no router listener, so there is nothing to detach or set.
     */
    @Override
    protected void detachListener() {

    }

    @Override
    protected void setListener(BaseActivityRouter router) {

    }

    @Override
    protected String getFragmentTitle() {
        // Any other version value gives an empty title.
        if (appVersion.equals(AppVersion.TOO_OLD)) {
            return Constants.getString(R.string.app_version_too_old_title);
        } else if (appVersion.equals(AppVersion.TOO_NEW)) {
            return Constants.getString(R.string.app_version_too_new_title);
        }
        return "";
    }
}
