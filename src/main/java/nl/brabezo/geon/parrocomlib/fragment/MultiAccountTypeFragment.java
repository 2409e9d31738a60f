/*
 * Offers the same teacher and parent buttons as the login-type screen, on its own layout and with
 * no shake handling, and hides the multiple-parent info view. Clicks go to a listener that
 * setListener casts from the router and detachListener clears.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class MultiAccountTypeFragment extends ParroBaseFragment {
    private OnFragmentInteractionListener mListener;

    public MultiAccountTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment and hands it the router from which setListener takes the listener.
     */
    public static MultiAccountTypeFragment newInstance(BaseActivityRouter router) {
        MultiAccountTypeFragment fragment = new MultiAccountTypeFragment();

        fragment.setActivityRouter(router);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.login_as_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginAsTeacher();
            }
        });

        // The view with id login_as_parent serves here as the create-account button and is passed
        // on as the shared view.
        final View createAccountButton = view.findViewById(R.id.login_as_parent);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginAsParent(MultiAccountTypeFragment.this, createAccountButton);
            }
        });

        // The info view about multiple parents is always hidden on this screen.
        view.findViewById(R.id.multiple_parent_info).setVisibility(View.GONE);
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
    protected int getFragmentLayoutId() {
        return R.layout.fragment_type_multiple;
    }

    /**
     * The router must implement this interface, or the cast in setListener throws
     * ClassCastException.
     */
    public interface OnFragmentInteractionListener {
        void onLoginAsTeacher();

        void onLoginAsParent(Fragment from, View sharedView);
    }
}
