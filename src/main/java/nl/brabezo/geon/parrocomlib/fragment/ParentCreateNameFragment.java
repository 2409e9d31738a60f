/*
 * Second step of parent sign-up. It takes the account bean from its arguments, asks for a first
 * name and surname, attaches them as an RGuardian and posts a CreateParentAccountEvent on the Otto
 * bus. The outcome comes back as a LoginResponseEvent to the @Subscribe handler. On success the
 * listener receives the account's email; on failure a snackbar is shown and the next button is
 * enabled again. The progress view and the disabled button set on submit are reset only in that
 * handler.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParentAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginParentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;
import nl.brabezo.geon.restcontract.model.identity.RGuardian;

/**
 * This fragment asks the parent for a first name and surname.
 * These are added to the new account, which is then posted on the event bus to be created.
 */
public class ParentCreateNameFragment extends BaseLoginFragment
{
    private static final String NEW_ACCOUNT = "new_account";

    private OnFragmentInteractionListener mListener;

    private View coordinatorView;
    private View containerView;
    private View progressView;
    private TextView nextButton;

    /**
     * Starts as an empty bean; onCreate replaces it with the one passed to the two-argument
     * factory.
     */
    private RNewAccountBean newAccountBean = new RNewAccountBean();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ParentCreateNameFragment.
     */
    public static ParentCreateNameFragment newInstance(BaseActivityRouter activityRouter)
    {
        ParentCreateNameFragment fragment = new ParentCreateNameFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    public static ParentCreateNameFragment newInstance(BaseActivityRouter activityRouter, RNewAccountBean account)
    {
        ParentCreateNameFragment fragment = new ParentCreateNameFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEW_ACCOUNT, account);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    public ParentCreateNameFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Replaces the default bean with the serialized one, keeping whatever the previous
            // step filled in.
            newAccountBean = (RNewAccountBean)getArguments().getSerializable(NEW_ACCOUNT);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState)
    {
        coordinatorView = view.findViewById(R.id.myCoordinatorLayout);
        containerView = view.findViewById(R.id.container);
        progressView = view.findViewById(R.id.progress);

        TextView tv = view.findViewById(R.id.parro_text);
        tv.setTypeface(StaticValues.getComingSoonFont());
        tv.setText(getResources().getString(R.string.parro_create_name));

        final TextView firstNameTextView = view.findViewById(R.id.firstname);
        final TextView surnameTextView = view.findViewById(R.id.surname);

        nextButton = view.findViewById(R.id.next);

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both names must be non-empty. Because of the short-circuit, a blank first name
                // shakes only that field.
                if (validateNameField(firstNameTextView) && validateNameField(surnameTextView))
                {
                    // The button stays disabled and the progress view stays visible until
                    // onLoginSuccessResponse handles a response.
                    nextButton.setEnabled(false);
                    progressView.setVisibility(View.VISIBLE);

                    RGuardian guardian = new RGuardian();

                    guardian.setFirstname(firstNameTextView.getText().toString());
                    guardian.setSurname(surnameTextView.getText().toString());
                    // With the one-argument factory the account holds only these names.
                    newAccountBean.setGuardian(guardian);

                    // The event carries the same bean instance whose email is later passed to the
                    // listener.
                    BusProvider.getInstance().post(new CreateParentAccountEvent(newAccountBean));
                }
            }
        });
    }

    /**
     * Shows the progress view and posts a LoginParentEvent built from the bean's email and
     * password.
     */
    private void login()
    {
        progressView.setVisibility(View.VISIBLE);

        BusProvider.getInstance().post(new LoginParentEvent(newAccountBean.getEmail(), newAccountBean.getPassword()));
    }

    /**
     * Otto handler, called only for LoginResponseEvents posted while this fragment is registered
     * on the bus.
     */
    @Subscribe
    public void onLoginSuccessResponse(LoginResponseEvent loginResponse)
    {
        // A null error means success, and the listener is told the account's email.
        if (loginResponse.getRetrofitError() == null)
        {
            progressView.setVisibility(View.GONE);
            mListener.onParentAccountSend(newAccountBean.getEmail());
        }
        else
        {
            // A 409 Conflict is shown as "email already in use"; every other error gets the
            // generic error snackbar.
            if (loginResponse.getRetrofitError().getStatusCode() == HttpURLConnection.HTTP_CONFLICT)
            {
                ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_email_inuse), 3);
            }
            else
            {
                ErrorSnackbar.create(coordinatorView,loginResponse.getRetrofitError());
            }
            progressView.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        }
    }

    private boolean validateNameField(TextView textView)
    {
        // Any non-empty text passes, including whitespace only; empty text shakes the field and
        // returns false.
        if (textView.getText().length() > 0)
        {
            return true;
        }
        else
        {
            textView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.shake));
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
        return R.layout.fragment_parent_createname;
    }

    /**
     * This interface must be implemented by the activity router of this
     * fragment to be told when the account has been sent.
     */
    public interface OnFragmentInteractionListener
    {
        void onParentAccountSend(String user);
    }
}
