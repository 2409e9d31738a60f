/*
 * Lets a user enter a group invite code and sends it to the server, then passes an accepted code
 * to the hosting router. The button click checks the code's length and shows the progress view. It
 * then calls one of two invite endpoints, chosen by whether a guardian account exists. Both
 * callbacks hide the progress view and show errors in a snackbar. On success they hand the code to
 * passOnCode. If the listener is detached at that moment, the code waits in submittedCode until
 * onResume delivers it.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AccountInviteApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ParentLoginGroupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParentLoginGroupFragment extends BaseLoginFragment {

    /**
     * Bundle key for the invite code; newInstance writes it into the arguments and onCreate reads
     * it back.
     */
    private static String INVITE_CODE = "INVITE_CODE";

    private OnFragmentInteractionListener mListener;

    private View rootView;
    private String inviteCode;
    private View progressView;
    private View coordinatorView;
    /**
     * Decided once when the view is built; it picks both the button label and which endpoint the
     * click calls.
     */
    private boolean hasAccount;
    /**
     * A code whose request succeeded while the listener was detached; onResume passes it on.
     */
    private String submittedCode;


    public ParentLoginGroupFragment() {
        // Required empty public constructor
    }

    public static ParentLoginGroupFragment newInstance(BaseActivityRouter baseActivityRouter) {
        ParentLoginGroupFragment fragment = new ParentLoginGroupFragment();
        fragment.setActivityRouter(baseActivityRouter);

        return fragment;
    }

    /**
     * The code travels in the arguments handed to setActivityRouter, so onCreate can prefill the
     * code field from it.
     */
    public static ParentLoginGroupFragment newInstance(BaseActivityRouter baseActivityRouter, String code) {
        ParentLoginGroupFragment fragment = new ParentLoginGroupFragment();
        Bundle args = new Bundle();
        args.putString(INVITE_CODE, code);
        fragment.setActivityRouter(baseActivityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation; when a saved state exists, this method leaves
        // inviteCode null, so the field is not prefilled here.
        if (savedInstanceState == null && getArguments() != null) {
            if (getArguments().containsKey(INVITE_CODE)) {
                inviteCode = getArguments().getString(INVITE_CODE);
            }
        }
    }


    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;

        progressView = rootView.findViewById(R.id.progress);
        coordinatorView = rootView.findViewById(R.id.myCoordinatorLayout);

        // With a guardian account the code adds a group to that account (acceptNewGroupCode);
        // without one the code is looked up as a fresh invite (sendInviteCode).
        hasAccount = AccountRepo.getInstance().hasAccountOfType(RAccountType.GUARDIAN);

        TextView parroTextView = (TextView) rootView.findViewById(R.id.parro_text);
        parroTextView.setTypeface(StaticValues.getComingSoonFont());
        parroTextView.setText(getResources().getString(R.string.parro_group_question));

        final TextView codeView = (TextView) rootView.findViewById(R.id.group_code);
        if (inviteCode != null) {
            codeView.setText(inviteCode);
        }

        TextView nextButton = (TextView) rootView.findViewById(R.id.next);

        if (hasAccount) {
            nextButton.setText(getResources().getString(R.string.add_group_check_code));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // codes shorter than 8 characters are rejected with a shake
                if (codeView.getText().length() < 8) {
                    // For example, a 7-character entry only shakes the field and sends nothing,
                    // while an 8-character entry goes on to a request.
                    Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    codeView.startAnimation(shake);
                } else {
                    // Shown before the request starts; each success and failure path below sets it
                    // back to GONE.
                    progressView.setVisibility(View.VISIBLE);

                    if (hasAccount) {
                        acceptNewGroupCode(codeView.getText().toString());
                    } else {
                        sendInviteCode(codeView.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the invite behind the code; the returned primer is not read, only
     * success or failure matters, and success hands the original code on.
     */
    private void sendInviteCode(final String code) {
        AccountInviteApi accountInviteApi = RestApiDispenser.getRestApi(AccountInviteApi.class);
        ParroCallback<RGroupChildPrimer> parroCallback = new ParroCallback<RGroupChildPrimer>() {
            @Override
            public void onSuccess(Call<RGroupChildPrimer> call, Response<RGroupChildPrimer> response) {
                progressView.setVisibility(View.GONE);
                // mListener is cleared in detachListener on pause, so a reply that arrives then is
                // passed on at the next resume.
                passOnCode(code);

            }

            @Override
            public void onFailed(Call<RGroupChildPrimer> call, RetrofitError error) {
                // A 404 from the server is reported as an invalid invite code; any other failure,
                // including one with no response body, goes to the generic error snackbar.
                if (error.getResponseBody() != null && error.getResponseBody().code() == 404) {
                    ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_invitecode_invalid));
                } else {
                    ErrorSnackbar.create(coordinatorView, error);
                }
                progressView.setVisibility(View.GONE);
            }
        };
        Call<RGroupChildPrimer> call = accountInviteApi.retrieve(code);
        call.enqueue(parroCallback);
    }

    /**
     * Add a new group to an existing account.
     */
    private void acceptNewGroupCode(final String code) {
        // Same flow as sendInviteCode, but calls acceptCode; the error handling, including the 404
        // case, is identical.
        AccountInviteApi accountInviteApi = RestApiDispenser.getRestApi(AccountInviteApi.class);
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                progressView.setVisibility(View.GONE);
                passOnCode(code);

            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {

                if (error.getResponseBody() != null && error.getResponseBody().code() == 404) {
                    ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_invitecode_invalid));
                } else {
                    ErrorSnackbar.create(coordinatorView, error);
                }

                progressView.setVisibility(View.GONE);
            }
        };
        accountInviteApi.acceptCode(code).enqueue(parroCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers a code held back by passOnCode at most once, and only when a listener is
        // attached again; the field is cleared before the call so the code is not delivered twice.
        if (submittedCode != null && mListener != null) {
            String code = submittedCode;
            submittedCode = null;
            mListener.onSubmitGroupCode(code);
        }
    }

    /**
     * Hands an accepted code to the listener, or keeps it for onResume while the listener is
     * detached.
     */
    private void passOnCode(String code) {
        // With no listener the code is stored, replacing any earlier stored code, and waits for
        // onResume.
        if (mListener != null) {
            mListener.onSubmitGroupCode(code);
        } else {
            submittedCode = code;
        }
    }

    @Override
    protected void setListener(BaseActivityRouter baseActivityRouter) {
        // The router must implement OnFragmentInteractionListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) baseActivityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // This screen uses its own next button, so the shared action button is hidden.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.add_group_title);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_parent_logingroup;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onSubmitGroupCode(String code);
    }
}
