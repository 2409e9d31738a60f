/*
 * Asks for a parent's username before login and routes the parent to one of two login flows. The
 * login button is enabled only while the username field holds text. A click posts a
 * GetIdpEndpointEvent with the username on the Otto bus. The matching response event arrives in
 * onGetIdpResponseEvent. There the returned identity provider picks the Parnassys login or the
 * regular parent login on the listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ParroTextBalloonView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointResponseEvent;
import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class ParentPreLoginFragment extends ParroBaseFragment {
    private OnFragmentInteractionListener mListener;
    private View.OnClickListener preferredLoginClickListener;
    private View.OnClickListener forceParroClickListener;
    private Button loginParentButton;
    private ParroTextBalloonView parroTextView;
    private EditText usernameEditText;
    /**
     * Identity provider from the last error-free response event.
     */
    private Endpoint.Idp idp;

    public ParentPreLoginFragment() {
        // Required empty public constructor
    }


    public static ParentPreLoginFragment newInstance(BaseActivityRouter baseActivityRouter) {
        ParentPreLoginFragment fragment = new ParentPreLoginFragment();
        fragment.setActivityRouter(baseActivityRouter);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {

        loginParentButton = (Button) rootView.findViewById(R.id.login_parent);
        // The field starts empty, so the button starts disabled and unselected until the text
        // watcher sees input.
        loginParentButton.setSelected(false);
        loginParentButton.setEnabled(false);

        parroTextView = (ParroTextBalloonView) rootView.findViewById(R.id.parro_text);
        usernameEditText = (EditText) rootView.findViewById(R.id.username_idp);
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any single character, a space included, enables and selects the button; clearing
                // the field back to length 0 disables it again.
                if (charSequence != null && charSequence.length() >= 1) {
                    loginParentButton.setEnabled(true);
                    loginParentButton.setSelected(true);
                } else {
                    loginParentButton.setEnabled(false);
                    loginParentButton.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        preferredLoginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check if there is a parnassys idp if there is, log in to this idp
                // if not, goto the parrocom idp page
                if (mListener != null) {
                    // Sends no request while the listener is detached; the answer arrives as a
                    // GetIdpEndpointResponseEvent in onGetIdpResponseEvent.
                    BusProvider.getInstance().post(new GetIdpEndpointEvent(usernameEditText.getText().toString()));
                }
            }
        };

        forceParroClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onLoginParent(null);
                }
            }
        };

        loginParentButton.setOnClickListener(preferredLoginClickListener);

        showInitScene();
    }

    /**
     * Makes the text balloon and username field visible and attaches the provider-lookup listener
     * to the login button.
     */
    private void showInitScene() {
        parroTextView.setVisibility(View.VISIBLE);
        usernameEditText.setVisibility(View.VISIBLE);
        loginParentButton.setOnClickListener(preferredLoginClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_parent_prelogin;
    }

    @Subscribe
    public void onGetIdpResponseEvent(GetIdpEndpointResponseEvent event) {
        // A response that carries an error changes nothing here: no route is taken and no message
        // is shown.
        if (event.getRetrofitError() == null) {
            idp = event.getIdp();

            // PARNASSYS leads to the Parnassys login; any other value, null included, leads to the
            // regular login. Both read the username field as it is when the response arrives, not
            // as it was when the request was sent.
            if (idp == Endpoint.Idp.PARNASSYS) {

                mListener.onLoginAsParnassysParent(usernameEditText.getText().toString());

            } else {
                mListener.onLoginParent(usernameEditText.getText().toString());
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onLoginParent(String username);

        void onLoginAsParnassysParent(String username);

    }

    @Override
    protected void setListener(BaseActivityRouter baseActivityRouter) {
        // The router must implement this fragment's OnFragmentInteractionListener, otherwise this
        // cast throws ClassCastException.
        mListener = (OnFragmentInteractionListener) baseActivityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }
}
