/*
 * Lets a parent request a password-reset mail. The send button is enabled only while the email
 * field holds a valid-looking address. A click calls MeApi.forgotPassword with the entered text
 * and shows the outcome in a snackbar. On success, the listener's onSendForgotPasswordMail runs
 * only once the confirmation snackbar is dismissed, so the router moves on after the message has
 * been shown. On failure, the error is shown and the progress view is hidden.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

import retrofit2.Call;
import retrofit2.Response;

public class ParentForgotPasswordFragment extends BaseLoginFragment
{
    private OnFragmentInteractionListener mListener;

    private View containerView;
    private View progressView;
    private View coordinatorView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ParentForgotPasswordFragment.
     */
    public static ParentForgotPasswordFragment newInstance(BaseActivityRouter activityRouter)
    {
        ParentForgotPasswordFragment fragment = new ParentForgotPasswordFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    public ParentForgotPasswordFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState)
    {
        // The root view itself is kept as the container here.
        containerView = view;
        progressView = view.findViewById(R.id.progress);
        coordinatorView = view.findViewById(R.id.myCoordinatorLayout);

        final View sendForgottenPasswordButton = view.findViewById(R.id.send);

        TextView tv = view.findViewById(R.id.parro_text);
        tv.setTypeface(StaticValues.getComingSoonFont());
        tv.setText(getResources().getString(R.string.parro_password_forgotten));

        final EditText emailView = view.findViewById(R.id.email);
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Don't need to do anything here.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendForgottenPasswordButton.setEnabled(false);

                if (!TextUtils.isEmpty(s) && android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches())
                {
                    sendForgottenPasswordButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Don't need to do anything here.
            }
        });

        sendForgottenPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both outcomes hide the progress view that is shown just before the request is
                // enqueued.
                ParroCallback<Void> requestCallback = new ParroCallback<Void>()
                {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response)
                    {
                        progressView.setVisibility(View.GONE);

                        // Notifying the router from onDismissed, rather than right away, keeps the
                        // confirmation visible until the snackbar goes away.
                        Snackbar.Callback callback = new Snackbar.Callback()
                        {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event)
                            {
                                super.onDismissed(snackbar, event);

                                // mListener is null after detachListener, and the dismissal then
                                // does nothing further.
                                if (mListener != null)
                                {
                                    mListener.onSendForgotPasswordMail();
                                }
                            }
                        };
                        // The success message is shown through ErrorSnackbar together with the
                        // dismissal callback.
                        ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.password_mail_sent), callback);
                    }

                    @Override
                    public void onFailed(Call<Void> call, RetrofitError retrofitError)
                    {
                        progressView.setVisibility(View.GONE);

                        ErrorSnackbar.create(coordinatorView, retrofitError);
                    }
                };

                MeApi api = RestApiDispenser.getRestApi(MeApi.class);

                progressView.setVisibility(View.VISIBLE);

                // Sends the field text as it stands at click time; the watcher only enables the
                // button for text that passes the pattern check.
                Call<Void> call = api.forgotPassword(emailView.getText().toString());
                call.enqueue(requestCallback);
            }
        });

        // Starts disabled because the watcher only runs on text changes, so the initially empty
        // field never disables the button by itself.
        sendForgottenPasswordButton.setEnabled(false);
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
        return R.layout.fragment_parent_forgotpassword;
    }

    /**
     * This interface must be implemented by the activity router of this
     * fragment to be told when the password mail has been sent.
     */
    public interface OnFragmentInteractionListener
    {
        void onSendForgotPasswordMail();
    }
}
