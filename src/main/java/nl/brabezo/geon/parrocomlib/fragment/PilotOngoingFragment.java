/*
 * Shows how much of the pilot period remains and links out to help and order pages. View setup
 * fills two body texts with highlighted strings and wires their clicks: two open web pages through
 * ACTION_VIEW intents and one forwards to the router through mListener. The days-left and end-date
 * texts come from updatePlan, which reads the account from Constants once during view creation and
 * again whenever an AccountRefreshFinishedEvent arrives on the Otto bus.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRefreshFinishedEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Fragment showing the state of the ongoing pilot.
 */
public class PilotOngoingFragment extends ParroBaseFragment {

    /**
     * Router callback, cast in setListener and reset to null in detachListener.
     */
    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;
    private TextView daysLeftPilotView;
    private TextView pilotEndDate;

    /**
     * Android recreates fragments through a public no-argument constructor; newInstance is the
     * factory that also attaches the router.
     */
    public PilotOngoingFragment() { }

    public static PilotOngoingFragment newInstance(BaseActivityRouter parentActivityRouter) {
        PilotOngoingFragment fragment = new PilotOngoingFragment();
        fragment.setActivityRouter(parentActivityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        daysLeftPilotView = (TextView) view.findViewById(R.id.pilot_days_left);
        pilotEndDate = (TextView) view.findViewById(R.id.pilot_enddate);

        TextView pilotDetailsBodyTextView = (TextView) view.findViewById(R.id.pilot_body);
        pilotDetailsBodyTextView.setText(Utils.getHighlightedString(getContext(),
                Constants.getString(R.string.pilot_ongoing_start_body), R.color.parro_avatar_blue_normal));
        pilotDetailsBodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/forward/to=help-teachers"));
                startActivity(i);
            }
        });

        TextView howToSupportPilotView = (TextView) view.findViewById(R.id.during_pilot_body);
        howToSupportPilotView.setText(Utils.getHighlightedString(getContext(),
                Constants.getString(R.string.pilot_ongoing_during_body), R.color.parro_avatar_blue_normal));
        howToSupportPilotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tap to the router instead of opening a page here.
                mListener.onSupportClicked();
            }
        });

        // Fills the pilot texts from the current account before any refresh event arrives.
        updatePlan();

        TextView chooseParro = (TextView) view.findViewById(R.id.choose_parro);
        chooseParro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/forward/to=orderform"));
                startActivity(i);
            }
        });
    }

    /**
     * Recomputes both pilot texts from the account end date; it writes to views assigned in
     * onCreateParroView, so the view must already exist.
     */
    private void updatePlan() {
        MyAccountModel account = Constants.getMyAccountInfo();

        if (account.getEndDate() != null) {
            // Days.daysBetween counts whole days and drops the remainder, then one is added: an
            // end date 2 days and 5 hours away gives 2, shown as 3; one 3 hours away gives 0,
            // shown as 1.
            int daysLeft = Days.daysBetween(DateTime.now(), account.getEndDate()).getDays() + 1;
            daysLeftPilotView.setText(Constants.getQuantityString(R.plurals.pilot_days_left_detail, daysLeft, daysLeft));
            // Uses the same calendar_send_date_format pattern that PilotStartFragment uses for its
            // start date.
            pilotEndDate.setText(Constants.getString(R.string.pilot_enddate_detail, account.getEndDate().toString(Constants.getString(R.string.calendar_send_date_format))));
        } else {
            // Without an end date the date line is removed from the layout and a fixed message
            // replaces the count.
            pilotEndDate.setVisibility(View.GONE);
            daysLeftPilotView.setText(Constants.getString(R.string.pilot_no_enddate));
        }
    }

    @Override
    protected void setActionButtonVisibility(Button button) {
        // Hides the action button that the base fragment supplies.
        button.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_pilot);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_ongoing_pilot;
    }

    @Subscribe
    public void onAccountRefreshFinished(AccountRefreshFinishedEvent event) {
        updatePlan();
    }

    @Override
    protected void setListener(BaseActivityRouter parentActivityRouter) {
        // The cast throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) parentActivityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * This interface must be implemented by the router that contains this
     * fragment to allow an interaction in this fragment to be communicated
     * to it.
     */
    public interface OnFragmentInteractionListener {
        void onSupportClicked();
    }

}
