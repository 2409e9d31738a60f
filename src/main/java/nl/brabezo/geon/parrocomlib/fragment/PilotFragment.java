/*
 * Shows the pilot introduction: a body text, a highlighted more-info line that opens a web page,
 * and a plan button that calls the router's onPlanPilot. The router listener is attached and
 * detached through the base class hooks, so taps made while it is detached do nothing. Once the
 * view exists, errors are shown on its coordinator layout.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;

/**
 * Introduction to the pilot for teachers whose school is on the PRE_PILOT plan. The plan button
 * hands over to the router, which shows the start screen.
 */
public class PilotFragment extends ParroBaseFragment {

    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;

    public PilotFragment() { }

    public static PilotFragment newInstance(BaseActivityRouter parentActivityRouter) {
        PilotFragment fragment = new PilotFragment();
        fragment.setActivityRouter(parentActivityRouter);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        TextView pilotInfoBody = (TextView) view.findViewById(R.id.pilot_info_body);
        pilotInfoBody.setText(Constants.getString(R.string.pilot_info_body));

        TextView pilotMoreInfo = (TextView) view.findViewById(R.id.pilot_more_info);
        pilotMoreInfo.setText(Utils.getHighlightedString(getContext(),
                Constants.getString(R.string.pilot_info_more), R.color.parro_avatar_blue_normal));
        pilotMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is opened through ACTION_VIEW. startActivity throws
                // ActivityNotFoundException when no app on the device handles the link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/forward/to=help-teachers"));
                startActivity(i);
            }
        });

        Button planPilotButton = (Button) view.findViewById(R.id.pilot_plan);
        planPilotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is null between detachListener and the next setListener, so a tap in
                // that window is dropped.
                if (mListener != null) {
                    mListener.onPlanPilot();
                }
            }
        });
    }

    /**
     * The shared action button is always hidden on this screen; planning goes through the
     * pilot_plan button in the layout instead.
     */
    @Override
    protected void setActionButtonVisibility(Button button) {
        button.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_pilot);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_pilot;
    }

    @Override
    protected View getErrorView() {
        // Falls back to the base class error view until onCreateParroView has found the
        // coordinator.
        return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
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
        /**
         * The teacher wants to plan the pilot.
         */
        void onPlanPilot();
    }
}
