/*
 * Shows a short splash with the signed-in account, then hands control to the router through
 * onAfterSplashScreen. With no account or no roles it continues at once. If the account has
 * expired or was unauthorized, it shows a hard-coded notice and a button that clears that flag and
 * continues. Otherwise a two-second timer posts OpenAppEvent and continues. The finished flag and
 * onPause make sure the normal timed path also continues when the screen is left before the timer
 * fires.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AccountConfirmationExpiredDialog;
import nl.brabezo.geon.parrocomlib.component.ParroDialogBuilder;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.OpenAppEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;

public class SplashScreenFragment extends ParroBaseFragment {

    private static final String PREVIOUS_ACCOUNT = "previous_account";

    private OnFragmentInteractionListener mListener;
    /**
     * Name of the account that was logged off. It is read from the arguments only on a fresh
     * creation and is not saved, so it is null after the fragment is recreated.
     */
    private String previousAccount;
    private CountDownTimer countDownTimer;
    /**
     * Set once the router has been told to continue; onPause checks it so that step is not
     * repeated.
     */
    private Boolean finished;

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    public static SplashScreenFragment newInstance(BaseActivityRouter activityRouter) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * Passes the previous account name in the arguments so the splash can mention it in the
     * log-off line.
     */
    public static SplashScreenFragment newInstance(BaseActivityRouter activityRouter, String previousAccount) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putString(PREVIOUS_ACCOUNT, previousAccount);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments().containsKey(PREVIOUS_ACCOUNT)) {
                previousAccount = getArguments().getString(PREVIOUS_ACCOUNT);
            }
        }
        finished = false;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        TextView logoffInfoTextView = view.findViewById(R.id.logoff_info);
        if (previousAccount != null) {
            logoffInfoTextView.setText(Constants.getString(R.string.switch_account_info_logoff, previousAccount));
        } else {
            logoffInfoTextView.setVisibility(View.GONE);
        }

        TextView accountTextView = view.findViewById(R.id.login_account);
        TextView accountNameTextView = view.findViewById(R.id.role_type);

        Account account = Constants.getAccount();
        if (account != null) {
            List<PRole> listRoles = AccountRepo.getInstance().getRolesForAccount(account.name);
            // Only the first role of the account decides the display: a teacher sees the school
            // name and teacher label, any other role sees the guardian label with the role line
            // hidden.
            if (listRoles != null && listRoles.size() > 0) {
                PRole pRole = AccountRepo.getInstance().getRolesForAccount(account.name).get(0);
                if (pRole.getIdentityType() == RIdentityType.TEACHER) {
                    accountTextView.setText(pRole.getSchoolName());
                    accountNameTextView.setText(Constants.getString(R.string.identitytype_TEACHER));
                } else {
                    accountTextView.setText(Constants.getString(R.string.identitytype_GUARDIAN));
                    accountNameTextView.setVisibility(View.GONE);
                }
            } else {
                finished = true;
                mListener.onAfterSplashScreen();
                return;
            }
        } else {
            if (mListener != null) {
                finished = true;
                mListener.onAfterSplashScreen();
            }
            return;
        }

        TextView infoTextView = view.findViewById(R.id.switch_textview);
        TextView buttonTextView = view.findViewById(R.id.switch_button);
        // The expired case takes precedence over the unauthorized one; both replace the account
        // line with a button that names the current account.
        if (Constants.hasExpired()) {
            buttonTextView.setVisibility(View.VISIBLE);
            accountTextView.setVisibility(View.GONE);
            infoTextView.setText("Je account is niet op tijd bevestigd en je bent uitgelogd op dit apparaat");
            buttonTextView.setText(Constants.getString(R.string.switch_account_button, Constants.getAccount().name));
            buttonTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Constants.setAccountHasExpired(false);
                    mListener.onAfterSplashScreen();
                }
            });

            // Shows the dialog right away; creating it also clears the expired flag, so the next
            // splash does not show this case again even if the button is never pressed.
            ParroDialogBuilder dialog = createVerificationExpiredDialog(previousAccount);
            dialog.show();
        } else {
            // A value of -1 means no unauthorized state, as the button handler resets it to -1
            // before continuing.
            if (Constants.wasUnauthorized() > -1) {
                buttonTextView.setVisibility(View.VISIBLE);
                accountTextView.setVisibility(View.GONE);
                infoTextView.setText("Je account is niet geldig en je bent uitgelogd op dit apparaat");
                buttonTextView.setText(Constants.getString(R.string.switch_account_button, Constants.getAccount().name));
                buttonTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Constants.setAccountUnauthorized(-1);
                        mListener.onAfterSplashScreen();
                    }
                });
            } else {
                buttonTextView.setVisibility(View.GONE);
                infoTextView.setVisibility(View.VISIBLE);

                // The tick interval equals the total time, so onTick does nothing and onFinish
                // fires once after two seconds. Continuing requires an attached listener.
                countDownTimer = new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mListener != null) {
                            finished = true;
                            BusProvider.getInstance().post(new OpenAppEvent());
                            mListener.onAfterSplashScreen();
                        }
                    }
                };
                countDownTimer.start();
            }
        }
    }

    private ParroDialogBuilder createVerificationExpiredDialog(String previousAccount) {
        Constants.setAccountHasExpired(false);
        return new AccountConfirmationExpiredDialog(getActivity(), previousAccount);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_splash;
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
    public void onPause() {
        // The timer exists only on the normal path. Leaving the screen before it fires cancels it
        // and continues straight away, so the user is not left on the splash after returning.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!finished && countDownTimer != null) {
            finished = true;
            mListener.onAfterSplashScreen();
        }

        super.onPause();
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface OnFragmentInteractionListener {
        void onAfterSplashScreen();
    }
}
