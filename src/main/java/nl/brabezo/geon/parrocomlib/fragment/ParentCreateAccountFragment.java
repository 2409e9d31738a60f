/*
 * Collects the email address and password for a new parent account and checks them on the device
 * first. It then asks the server through CheckEmailApi whether the address may be used. When the
 * server accepts it, an RNewAccountBean with the invite code, lowercased email and password goes
 * to the router's listener. The invite code is read from the arguments in onCreate, before the
 * view is built, and the listener is set and cleared through setListener and detachListener. While
 * the request runs, the progress view is shown and the next button is disabled, and both callbacks
 * undo this.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.HashMap;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.CheckEmailApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This fragment asks for the e-mail address and password of a new account and passes them on to the listener
 */
public class ParentCreateAccountFragment extends BaseLoginFragment
{
    /**
     * Bundle key under which the two-argument factory stores the invite code and onCreate reads it
     * back.
     */
    private static final String INVITE_CODE = "invite_code";

    private OnFragmentInteractionListener mListener;

    private View containerView;
    private View progressView;
    private View coordinatorView;

    /**
     * Stays null when the fragment comes from the one-argument factory; it is copied as-is into
     * the resulting bean.
     */
    private String inviteCode;

    /**
     * Use this factory method to create a new instance of
     * this fragment without any invite_code.
     *
     * @return A new instance of fragment ParentCreateAccountFragment.
     */
    public static ParentCreateAccountFragment newInstance(BaseActivityRouter activityRouter)
    {
        ParentCreateAccountFragment fragment = new ParentCreateAccountFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param inviteCode The invite_code for the new account.
     * @return A new instance of fragment ParentCreateAccountFragment.
     */
    public static ParentCreateAccountFragment newInstance(BaseActivityRouter activityRouter,
                                                           String inviteCode)
    {
        ParentCreateAccountFragment fragment = new ParentCreateAccountFragment();
        Bundle args = new Bundle();
        args.putString(INVITE_CODE, inviteCode);
        // The invite code travels in the argument bundle handed over with the router, and onCreate
        // reads it back from getArguments().
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    public ParentCreateAccountFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the one-argument factory, inviteCode is left null.
        if (getArguments() != null)
        {
            inviteCode = getArguments().getString(INVITE_CODE);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState)
    {
        containerView = view.findViewById(R.id.container);
        progressView = view.findViewById(R.id.progress);
        coordinatorView = view.findViewById(R.id.myCoordinatorLayout);

        TextView tv = view.findViewById(R.id.parro_text);
        tv.setTypeface(StaticValues.getComingSoonFont());
        tv.setText(getResources().getString(R.string.parro_create_account));

        final TextView emailTextView = view.findViewById(R.id.mail);
        final TextView passwordTextView = view.findViewById(R.id.password);
        final TextView repeatTextView = view.findViewById(R.id.repeat_password);

        final View nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The && short-circuits, so the password fields are only checked, and only shake,
                // once the email passes.
                if (validateEmailTextView(emailTextView) && validatePasswordFields(passwordTextView, repeatTextView))
                {
                    // Disabling the button prevents a second check request from starting until one
                    // of the callbacks enables it again.
                    nextButton.setEnabled(false);
                    progressView.setVisibility(View.VISIBLE);
                    CheckEmailApi api = RestApiDispenser.getRestApi(CheckEmailApi.class);

                    ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>()
                    {
                        @Override
                        public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response)
                        {
                            // The bean is filled from the field contents at the moment the
                            // response arrives, not at click time; the email is lowercased and the
                            // password is kept as typed.
                            RNewAccountBean result = new RNewAccountBean();
                            result.setInviteCode(inviteCode);
                            result.setEmail(emailTextView.getText().toString().toLowerCase());
                            result.setPassword(passwordTextView.getText().toString());

                            progressView.setVisibility(View.GONE);
                            nextButton.setEnabled(true);
                            // mListener is null after detachListener, for example when the
                            // fragment is detached while the request is in flight, and the result
                            // is then dropped.
                            if (mListener != null)
                            {
                                mListener.onParentAccountCreated(result);
                            }
                        }

                        @Override
                        public void onFailed(Call<Response<Void>> call, RetrofitError retrofitError)
                        {
                            // A 406 Not Acceptable that carries a body is shown as "email already
                            // in use", passing 3 to the snackbar. Any other failure, including a
                            // 406 without a body, gets the generic error snackbar.
                            if (retrofitError.getResponseBody() != null && retrofitError.getStatusCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE)
                            {
                                ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_email_inuse), 3);
                            }
                            else
                            {
                                ErrorSnackbar.create(coordinatorView, retrofitError);
                            }
                            progressView.setVisibility(View.GONE);
                            nextButton.setEnabled(true);
                        }
                    };

                    // The request body is a one-key map {"email": text} holding the text exactly
                    // as entered.
                    HashMap<String, String> json = new HashMap<String, String>();
                    json.put("email", emailTextView.getText().toString());

                    Call<Response<Void>> call = api.check(json);
                    call.enqueue(callback);
                }
            }
        });
    }

    /**
     * Returns true only for non-empty text that matches Constants.EMAILVALIDATION. Both empty and
     * non-matching input shake the field and return false, without any message.
     */
    private boolean validateEmailTextView(TextView emailTextView)
    {
        if (emailTextView.getText().length() > 0)
        {
            if (Constants.EMAILVALIDATION.matcher(emailTextView.getText()).matches())
            {
                return true;
            }
            emailTextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.shake));
        }
        else
        {
            emailTextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.shake));
        }
        return false;
    }

    private boolean validatePasswordFields(TextView passwordTextView, TextView repeatTextView)
    {
        // A single animation instance is started on both fields when the passwords differ.
        Animation shakeAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.shake);
        // The 8-character minimum applies to both fields, so "abc12345" (8) passes and "abc1234"
        // (7) fails.
        int minLength = 8;

        // Checks run in order: password length, then repeat length, then equality. A too-short
        // password or a mismatch shows a snackbar, while a too-short repeat only shakes its field.
        if (passwordTextView.getText().length() >= minLength)
        {
            if (repeatTextView.getText().length() >= minLength)
            {
                if (!passwordTextView.getText().toString().equals(repeatTextView.getText().toString()))
                {
                    passwordTextView.startAnimation(shakeAnimation);
                    repeatTextView.startAnimation(shakeAnimation);

                    ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_passwords_nomatch));
                }
                else
                {
                    return true;
                }
            }
            else
            {
                repeatTextView.startAnimation(shakeAnimation);
            }
        }
        else
        {
            passwordTextView.startAnimation(shakeAnimation);

            ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_password_tooshort));
        }

        return false;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter)
    {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener()
    {
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_parent_createaccount;
    }

    /**
     * This interface must be implemented by the activity router of this
     * fragment to receive the entered account details.
     */
    public interface OnFragmentInteractionListener
    {
        void onParentAccountCreated(RNewAccountBean account);
    }

}
