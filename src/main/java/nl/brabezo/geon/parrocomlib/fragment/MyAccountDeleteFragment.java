/*
 * Runs the permanent account deletion. The button requests a delete token over the bus. When the
 * token response arrives, the fragment builds a URL on the current environment's login base and
 * opens it in a MyAccountDeactivateBottomSheetFragement. Any failure is shown in a snackbar and
 * the user can try again.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountDeleteTokenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountDeleteTokenResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Deletes the account for good: a one-time delete token is requested from the server and the
 * deletion page of the login server is opened with it, in a bottom sheet.
 */
public class MyAccountDeleteFragment extends ParroBaseFragment {

    private OnFragmentInteractionListener mListener;
    private CoordinatorLayout coordinatorLayout;
    private Button deleteButton;
    private View progressView;

    public static MyAccountDeleteFragment newInstance(BaseActivityRouter router) {
        MyAccountDeleteFragment fragment = new MyAccountDeleteFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        progressView = rootView.findViewById(R.id.progress);

        deleteButton = (Button) rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the token request is pending so repeated taps do not fetch
                // several tokens.
                deleteButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                BusProvider.getInstance().post(new GetAccountDeleteTokenEvent());
            }
        });
    }

    @Subscribe
    public void onDeleteTokenReceived(GetAccountDeleteTokenResponseEvent event) {
        progressView.setVisibility(View.GONE);
        // Re-enabled on success as well as on failure, so the user can reopen the deletion page or
        // retry after an error.
        deleteButton.setEnabled(true);
        if (event.getRetrofitError() == null) {
            // Example: a login base of "/auth" plus token "t1" gives
            // "/auth/account/delete?token=t1". appendPath and appendQueryParameter encode their
            // arguments, so special characters in the token stay intact.
            Uri deleteUri = Uri.parse(Constants.getCurrentEnvironment().getLogin()).buildUpon()
                    .appendPath("account")
                    .appendPath("delete")
                    .appendQueryParameter("token", event.getAccountDeleteToken().getDeleteToken())
                    .build();
            MyAccountDeactivateBottomSheetFragement fragment = MyAccountDeactivateBottomSheetFragement.newInstance(deleteUri.toString());
            fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_my_account_delete;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.title_delete_account);
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router must implement this OnFragmentInteractionListener; any other router makes the
        // cast throw.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The shared action button is always hidden here; the screen uses its own delete button.
        super.setActionButtonVisibility(View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onDeleteAccount();
    }
}
