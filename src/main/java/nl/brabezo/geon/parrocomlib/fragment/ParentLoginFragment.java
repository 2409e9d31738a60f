/*
 * Shows the parent login screen and runs three flows from it: a logged-off screen whose button
 * asks which identity provider to use, the OAuth2 callback found on the activity's intent, and
 * account recovery driven by a recovery code or a forget flag. The fragment posts request events
 * on the Otto bus and reacts to the matching response events in its @Subscribe methods, then hands
 * navigation to the router, which is cast to OnFragmentInteractionListener. Its state (recovery
 * code, deletion date, previous account name, forget flag) comes from the factory arguments on
 * first creation and from the saved-state bundle after re-creation, and onSaveInstanceState writes
 * it back. Global login state is read and reset through Constants, such as the unauthorized
 * reason, the expired flag and the stored account.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AccountConfirmationExpiredDialog;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountExpiredEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRecoveryEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRecoveryResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResendVerificationMailResponseEvent;
import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

import okhttp3.Headers;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParentLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParentLoginFragment extends BaseLoginFragment {

    /**
     * Assigned by casting the router in setListener and set to null in detachListener; it receives
     * every navigation decision this fragment makes.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The views are bound in onCreateParroView and switched between screens by showLoggedOff,
     * showLoadingState and showRecoveryOption, so those must only run after binding.
     */
    private View progressView;
    private View coordinatorView;
    private Button actionButton;
    private TextView errorTextView;
    private ImageView imageView;
    private Button secundaryButton;
    private TextView orTextView;

    /**
     * Keys shared by the argument bundle built in newInstance and the saved-state bundle;
     * RECOVERY_EXPIRATION is only ever written to saved state, never to arguments.
     */
    private static final String FORGET = "forget";
    private static final String RECOVERY_CODE = "recovery_code";
    private static final String RECOVERY_EXPIRATION = "recovery_expiration";
    private static final String PREVIOUS_ACCOUNT = "previous_account";

    /**
     * Non-null means the recovery flow; it is set from arguments, saved state or the
     * parro-account-recovery-code header of a failed OAuth2 login, and cleared after a successful
     * recovery.
     */
    private String recoveryCode;
    private String previousAccount;
    /**
     * Comes from the parro-account-deletion-date header; while it is null with a code present and
     * forget off, the code is treated as a mail link and posted on resume.
     */
    private DateTime recoveryExpirationDate;
    /**
     * With no recovery code, a true value shows the forgotten-account screen whose button closes
     * the activity.
     */
    private boolean forget;

    /**
     * No arguments are stored, so onResume takes either the OAuth2 callback path or the plain
     * logged-off path.
     */
    public static ParentLoginFragment newInstance(BaseActivityRouter router) {
        ParentLoginFragment fragment = new ParentLoginFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * The name is stored only when non-null; the logged-off message then shows it in parentheses,
     * e.g. "ouder" becomes " (ouder)".
     */
    public static Fragment newInstance(BaseActivityRouter router, String previousAccountName) {
        ParentLoginFragment fragment = new ParentLoginFragment();
        if(previousAccountName != null) {
            Bundle data = new Bundle();
            data.putString(PREVIOUS_ACCOUNT, previousAccountName);
            fragment.setActivityRouter(router, data);
        } else {
            fragment.setActivityRouter(router);
        }
        return fragment;
    }

    /**
     * The forget flag is written even when false, so onCreate always finds the key; the account
     * name is added only when non-null.
     */
    public static Fragment newInstance(BaseActivityRouter router, boolean forget, String previousAccount) {
        ParentLoginFragment fragment = new ParentLoginFragment();
        Bundle data = new Bundle();
        data.putBoolean(FORGET, forget);
        if (previousAccount != null) {
            data.putString(PREVIOUS_ACCOUNT, previousAccount);
        }
        fragment.setActivityRouter(router, data);
        return fragment;
    }

    /**
     * Only a non-null recovery code is stored; having no expiration date and forget off, onResume
     * treats it as a mail-link recovery and posts it at once.
     */
    public static Fragment newInstance(BaseActivityRouter router, String recoveryCode, final boolean previousAccount) {
        ParentLoginFragment fragment = new ParentLoginFragment();
        if(recoveryCode != null) {
            Bundle data = new Bundle();
            data.putString(RECOVERY_CODE, recoveryCode);
            fragment.setActivityRouter(router, data);
        } else {
            fragment.setActivityRouter(router);
        }
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so state
     * must travel in the bundles, not in constructor parameters.
     */
    public ParentLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation; after re-creation the saved state holds the
        // current values, including a code or date learned from a login response.
        if (savedInstanceState == null && getArguments() != null) {
            Bundle data = getArguments();
            if (data.containsKey(PREVIOUS_ACCOUNT)) {
                previousAccount = data.getString(PREVIOUS_ACCOUNT);
            }
            if (data.containsKey(RECOVERY_CODE)) {
                this.recoveryCode = getArguments().getString(RECOVERY_CODE);
            }
            if (data.containsKey(FORGET)) {
                forget = getArguments().getBoolean(FORGET);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PREVIOUS_ACCOUNT)) {
                previousAccount = savedInstanceState.getString(PREVIOUS_ACCOUNT);
            }
            if (savedInstanceState.containsKey(RECOVERY_CODE)) {
                this.recoveryCode = savedInstanceState.getString(RECOVERY_CODE);
            }
            if (savedInstanceState.containsKey(FORGET)) {
                forget = savedInstanceState.getBoolean(FORGET);
            }
            if (savedInstanceState.containsKey(RECOVERY_EXPIRATION)) {
                // Joda DateTime is Serializable, which is how it is stored and restored here.
                this.recoveryExpirationDate = (DateTime) savedInstanceState.getSerializable(RECOVERY_EXPIRATION);
            }
        }
    }

    @Override
    protected void onCreateParroView(View root, Bundle savedInstanceState) {
        // The main button starts the IdP lookup whose answer arrives in onGetIdpResponseEvent; its
        // listener and text may later be replaced by showRecoveryOption or onRecoveryResponse.
        progressView = root.findViewById(R.id.progressBar2);
        coordinatorView = root.findViewById(R.id.myCoordinatorLayout);

        actionButton = (Button) root.findViewById(R.id.parnassys_oauth_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new GetIdpEndpointEvent());

            }
        });
        errorTextView = (TextView) root.findViewById(R.id.error_login);
        imageView = (ImageView) root.findViewById(R.id.imageView3);

        // The secondary button and the "or" text start hidden and are shown only when Constants
        // holds a stored account.
        secundaryButton = root.findViewById(R.id.switch_account_button);
        secundaryButton.setVisibility(View.GONE);
        orTextView = root.findViewById(R.id.auth_error_or);
        orTextView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGetIdpResponseEvent(GetIdpEndpointResponseEvent event) {
        // A null or PARRO provider leads to onLoginParent and PARNASSYS to
        // onLoginAsParnassysParent; a failed lookup also falls back to onLoginParent, so the user
        // still reaches the regular login.
        if (event.getRetrofitError() == null) {
            Endpoint.Idp idp = event.getIdp();
            if (mListener != null && (idp == null || idp == Endpoint.Idp.PARRO)) {
                mListener.onLoginParent();
            } else if (mListener != null && idp == Endpoint.Idp.PARNASSYS) {
                mListener.onLoginAsParnassysParent();
            }
        } else {
            if (mListener != null) {
                mListener.onLoginParent();
            }
        }
    }

    /**
     * With an unauthorized reason stored, the reason is used as a string resource name resolved
     * through Utils.getId, and any exception there falls back to the generic switch-account error.
     * Without a reason, the expired text is chosen when Constants.hasExpired, else the generic
     * error. The previous account name is inserted as " (name)" or as an empty string.
     */
    private String createInfoMelding() {
        String unauthorizedReason = Constants.getUnauthorizedReason();

        if (unauthorizedReason != null) {
            String melding;
            try {
                melding = Constants.getString(Utils.getId(unauthorizedReason, R.string.class));
            } catch (Exception e) {
                String name = (previousAccount == null) ? "" : " (" + previousAccount + ")";
                melding = Constants.getString(R.string.switch_account_error, name);
            }
            return melding;

        } else {
            if (Constants.hasExpired()) {
                String name = (previousAccount == null) ? "" : " (" + previousAccount + ")";
                return Constants.getString(R.string.switch_account_expired, name);
            }
            String name = (previousAccount == null) ? "" : " (" + previousAccount + ")";
            return Constants.getString(R.string.switch_account_error, name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is chosen again on every resume, in priority order: recovery flow, then an
        // OAuth2 callback on the activity intent, then the logged-off screen.
        if (isRecoveryFlow()) {
            // A code with no deletion date and forget off shows progress and posts the recovery at
            // once; a code that came with a deletion date instead shows the recovery choice and
            // waits for a tap.
            if (openedFromMailLink()) {
                setComponentVisibility(true);
                BusProvider.getInstance().post(new AccountRecoveryEvent(recoveryCode));
            } else {
                showRecoveryOption(recoveryCode, recoveryExpirationDate);
            }
        } else if (getActivity().getIntent() != null
                && OAuth2AccountRepo.isOAuth2Flow(getActivity().getIntent())) {


            // The callback must contain "oauth" and carry a code query parameter, e.g. a query of
            // code=abc yields "abc"; otherwise onResume leaves the views unchanged.
            final Bundle oauthData = OAuth2AccountRepo.parseOAuth2Data(getActivity().getIntent());
            String callbackData = oauthData.getString("OAUTH_CALLBACK_DATA");
            if (callbackData != null && callbackData.contains("oauth")) {
                String authorizationCode = Uri.parse(callbackData).getQueryParameter("code");

                if (authorizationCode != null) {
                    setComponentVisibility(true);
                    OAuth2LoginEvent event = new OAuth2LoginEvent(authorizationCode);
                    // Only an OAUTH_STATE of exactly "PARENT" marks the login as one for an
                    // existing account; a null or any other state gives false.
                    event.setOldAccount(oauthData.getString("OAUTH_STATE") != null
                            && oauthData.getString("OAUTH_STATE").equals("PARENT"));
                    event.setType(RAccountType.GUARDIAN);
                    BusProvider.getInstance().post(event);

                }
            }

        } else {
            setComponentVisibility(false);
        }
    }

    /**
     * Only meaningful inside the recovery flow: true when no deletion date arrived with the code
     * and the forget flag is off.
     */
    private boolean openedFromMailLink() {
        return recoveryExpirationDate == null && !forget;
    }

    private boolean isRecoveryFlow() {
        return recoveryCode != null || forget;
    }

    /**
     * Shows one screen, then acts on the global flags. showLoggedOff reads the unauthorized reason
     * and expired flag through createInfoMelding before they are cleared below, so the message
     * appears once per cause. Showing the verification dialog clears the expired flag inside
     * createVerificationExpiredDialog.
     */
    private void setComponentVisibility(boolean showProgress) {
        if (showProgress) {
            showLoadingState();
        } else if (isRecoveryFlow()) {
            showRecoveryOption(recoveryCode, recoveryExpirationDate);
        } else {
            showLoggedOff();
        }

        if (Constants.hasExpired()) {
            createVerificationExpiredDialog(Constants.getParentMail()).show();
        }
        if (Constants.getUnauthorizedReason() != null) {
            // The reason and the unauthorized account value are reset together after the screen
            // has used them, so a later resume shows the generic text.
            Constants.setUnauthorizedReason(null);
            Constants.setAccountUnauthorized(-1);
        }
    }

    /**
     * Logged-off screen with the info message and login button; when an account is stored, the
     * secondary button is labelled via getAccountName and returns to that account, clearing the
     * reason and expired flag before onAfterSplashScreen.
     */
    private void showLoggedOff() {
        errorTextView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        imageView.setImageResource(R.drawable.login_error_stop);
        final String infoMessage = createInfoMelding();
        errorTextView.setText(infoMessage);

        if (Constants.getAccount() != null) {
            orTextView.setVisibility(View.VISIBLE);
            secundaryButton.setVisibility(View.VISIBLE);
            final String accountName = getAccountName(Constants.getAccount());
            secundaryButton.setText(accountName);
            secundaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.setUnauthorizedReason(null);
                    Constants.setAccountHasExpired(false);
                    mListener.onAfterSplashScreen();
                }
            });

        } else {
            orTextView.setVisibility(View.GONE);
            secundaryButton.setVisibility(View.GONE);
        }

    }

    /**
     * Loading screen: only the progress indicator stays visible among the views handled here.
     */
    private void showLoadingState() {
        errorTextView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        orTextView.setVisibility(View.GONE);
    }

    /**
     * With a code and a date, the text is HTML built from the date printed as weekday name, day,
     * month name and year; without a date the mail text is used. The button posts the code
     * captured in the parameter. Without a code (forget flag), the button finishes the activity.
     */
    private void showRecoveryOption(final String recoveryCode, DateTime countDownTo) {
        errorTextView.setVisibility(View.VISIBLE);
        if (recoveryCode != null) {
            if (countDownTo != null) {
                errorTextView.setText(Html.fromHtml(Constants.getString(R.string.account_recover, countDownTo.toString("EEEE d MMMM YYYY"))));
            } else {
                errorTextView.setText(Constants.getString(R.string.account_recover_from_mail));
            }
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.recovery_restore_account);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new AccountRecoveryEvent(recoveryCode));
                }
            });

        } else {
            errorTextView.setText(Constants.getString(R.string.account_is_forgotten));
            orTextView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            actionButton.setText(R.string.recovery_close_parro);
        }
        progressView.setVisibility(View.GONE);

        imageView.setImageResource(R.drawable.login_error_stop);
        // The way back to the stored account works as on the logged-off screen, only with fixed
        // return texts.
        if (Constants.getAccount() != null) {
            secundaryButton.setText(R.string.recovery_return_parro);
            orTextView.setText(R.string.recovery_or);
            secundaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.setUnauthorizedReason(null);
                    Constants.setAccountHasExpired(false);
                    mListener.onAfterSplashScreen();
                }
            });
            orTextView.setVisibility(View.VISIBLE);
            secundaryButton.setVisibility(View.VISIBLE);
        } else {
            orTextView.setVisibility(View.GONE);
            secundaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first stored role for the account name: a guardian identity gives the guardian
     * label, any other gives the role's school name, and null or empty roles give the fixed
     * fallback "Onbekend".
     */
    private String getAccountName(Account account) {

        List<PRole> roles = AccountRepo.getInstance().getRolesForAccount(account.name);
        if (roles != null && !roles.isEmpty()) {

            PRole role = roles.get(0);
            if (roles.get(0).getIdentityType() == RIdentityType.GUARDIAN) {
                return Constants.getString(R.string.identitytype_GUARDIAN);
            } else {
                return role.getSchoolName();
            }
        }
        return "Onbekend";
    }

    /**
     * Clears the stored reason and always takes the message from the PARNASSYS_NOT_AVAILABLE
     * resource, whatever the argument; the later setTitle call decides the title shown.
     */
    private AlertDialog createUnauthorizedReasonDialog(String unauthorizedReason) {
        Constants.setUnauthorizedReason(null);
        String melding = Constants.getString(Utils.getId("PARNASSYS_NOT_AVAILABLE", R.string.class));
        getActivity().getLayoutInflater();
        return new AlertDialog.Builder(getContext())
                .setTitle(getResources().
                        getString(R.string.verification_expired_title))
                .setPositiveButton(Constants.getString(R.string.message_loggedoff_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.message_loggedoff_unauthorized_title).setMessage(melding)
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With more than one teacher entry and fewer than two stored accounts, schools are requested
     * and the role choice follows in onGetEmploymentsResponse. For example, 2 teachers with 1
     * stored account leads to GetSchoolsEvent, while 2 teachers with 2 accounts lead straight to
     * onLogin.
     */
    @Subscribe
    public void onLoginSuccessResponse(LoginResponseEvent event) {
        if (event.getRetrofitError() == null) {
            List<RTeacher> teacherList = event.getAccount().getIdentity().getTeachers();
            if (teacherList != null && teacherList.size() > 1
                    && Constants.getAccounts().length < 2) {
                BusProvider.getInstance().post(new GetSchoolsEvent(event.getAccount().getUsername()));
            } else {
                progressView.setVisibility(View.GONE);
                mListener.onLogin();
            }
        } else {
            onLoginFailedResponse(event);
        }
    }

    /**
     * The screen is reset to its non-loading state before the school list goes to the listener for
     * role selection.
     */
    @Subscribe
    public void onGetEmploymentsResponse(GetSchoolsResponseEvent event) {
        setComponentVisibility(false);
        mListener.onSelectRole(event.getSchoolList());
    }

    /**
     * Checks in order: no response body gives a snackbar built from the error; a verification-days
     * header of 0 gives the not-verified snackbar and dialog; then remaining attempts, then the
     * retry period, then status 500 against the generic failure text.
     */
    private void onLoginFailedResponse(LoginResponseEvent event) {
        progressView.setVisibility(View.GONE);
        if (event.getRetrofitError().getResponseBody() == null) {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
            return;
        }

        String verificationDays = event.getRetrofitError().getResponseBody().header("parro-verification-days-left");
        // Any other value, e.g. "3", falls through to the retry headers; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (verificationDays != null && Integer.parseInt(verificationDays) == 0) {
            ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_account_not_verified));
            createVerificationExpiredDialog("Je naam").show();
        } else {
            String retryAttempsRemaining = event.getRetrofitError().getResponseBody().header("digdag-Retry-Attempts-Remaining");
            if (retryAttempsRemaining != null) {
                int numberOfAttempts = Integer.parseInt(retryAttempsRemaining);
                // The count picks the plural form and fills it, e.g. "2" gives the quantity string
                // for 2 attempts.
                String errorMessage = Constants.getQuantityString(R.plurals.number_of_login_attempts, numberOfAttempts, numberOfAttempts);
                ErrorSnackbar.create(coordinatorView, errorMessage);
            } else {
                String retryDate = event.getRetrofitError().getResponseBody().header("digdag-Retry-Period");
                if (retryDate != null) {
                    // The formatter prints only the minutes field, with singular or plural minute
                    // label as suffix.
                    PeriodFormatter formatter = new PeriodFormatterBuilder()
                            .appendMinutes().appendSuffix(" " + Constants.getString(R.string.period_minute), " " + Constants.getString(R.string.period_minutes)).toFormatter();

                    // The header is parsed as an ISO-8601 duration, and the whole period is
                    // printed in minutes. For example, "PT900S" becomes a 15 minute period and prints as "15"
                    // followed by the plural minutes label.
                    Duration d = Duration.parse(retryDate);
                    // PeriodType.minutes() keeps only whole minutes and drops the rest, e.g. PT90S
                    // prints as 1 minute.
                    String periodLabel = formatter.print(new Period(d.getMillis(), PeriodType.minutes()));

                    String error = String.format(Constants.getString(R.string.account_locked), periodLabel);
                    ErrorSnackbar.create(coordinatorView, error);
                } else {
                    if (event.getRetrofitError().getStatusCode() == 500) {
                        ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
                    } else {
                        ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_failed));
                    }
                }
            }
        }
    }

    @Subscribe
    public void onAccountExpiredEvent(AccountExpiredEvent accountExpiredEvent) {

        // The view changes and dialog are run through runOnUiThread, so they happen on the UI
        // thread whichever thread delivered the event; the dialog needs a non-empty parent mail.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                if (Constants.getParentMail() != null && !Constants.getParentMail().isEmpty()) {
                    createVerificationExpiredDialog(Constants.getParentMail()).show();
                }
            }
        });
    }

    /**
     * Creating the dialog clears the expired flag itself, so each caller resets the flag; callers
     * must still call show().
     */
    private AccountConfirmationExpiredDialog createVerificationExpiredDialog(String mail) {
        Constants.setAccountHasExpired(false);
        AccountConfirmationExpiredDialog dialog = new AccountConfirmationExpiredDialog(getActivity(), mail);
        return dialog;
    }

    @Subscribe
    public void ResendVerificationResponseEvent(ResendVerificationMailResponseEvent event) {
        progressView.setVisibility(View.GONE);
        if (event.getRetrofitError() == null) {
            // On success the sent message has the parent mail filled in by String.format.
            ErrorSnackbar.create(coordinatorView, String.format(getResources().getString(R.string.verification_sent), Constants.getParentMail()));
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        // The router must implement OnFragmentInteractionListener, or the cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId() {
        // The layout must contain every view id bound in onCreateParroView.
        return R.layout.fragment_parent_login;
    }

    @Subscribe
    public void onLoginFinished(OAuth2LoginResponseEvent event) {
        /*
         * This event occurs when the login request using OAuth2 is done.
         * */
        // Reset first.
        Constants.resetOAuthFields();
        // Success is handled as in onLoginSuccessResponse, with the same teacher and
        // stored-account check deciding between school selection and onLogin.
        if (event.getRetrofitError() == null) {
            List<RTeacher> teacherList = event.getAccount().getIdentity().getTeachers();
            if (teacherList != null && teacherList.size() > 1
                    && Constants.getAccounts().length < 2) {
                BusProvider.getInstance().post(new GetSchoolsEvent(event.getAccount().getUsername()));
            } else {
                mListener.onLogin();
            }
        } else {
            // Failure headers may carry a recovery code and a deletion date; both are stored
            // before the screen is rebuilt, so the rebuild already shows the recovery option.
            Headers headers = event.getRetrofitError().getResponseBody() != null
                    ? event.getRetrofitError().getResponseBody().headers() : null;
            if (headers != null && headers.get("parro-account-recovery-code") != null) {
                recoveryCode = headers.get("parro-account-recovery-code");
            }
            if (headers != null && headers.get("parro-account-deletion-date") != null) {
                // Joda parses the header as an ISO-8601 string; having a date makes
                // openedFromMailLink false, so the recovery screen offers a button instead of
                // posting.
                recoveryExpirationDate = new DateTime(headers.get("parro-account-deletion-date"));
            }
            setComponentVisibility(false);
            // A recovery code takes priority over status codes; then 409 means the email is
            // already in use, 500 and above puts the error message in the text view, a missing
            // body means a network error, and the rest get the generic text.
            if (recoveryCode != null) {
                setComponentVisibility(false);
            } else if (event.getRetrofitError().getStatusCode() == 409) {
                ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_failed_existing_email));
            } else if (event.getRetrofitError().getStatusCode() >= 500) {
                errorTextView.setText(event.getRetrofitError().getMessage());
            } else if (event.getRetrofitError().getResponseBody() == null) {
                ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_network_error));
            } else {
                ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_failed));
            }
        }
    }

    @Subscribe
    public void onRecoveryResponse(AccountRecoveryResponseEvent event) {
        // The screen is rebuilt first and then partly overwritten by the outcome below.
        setComponentVisibility(false);

        if (event.getRetrofitError() == null) {
            // The code is used up, so a later resume no longer posts or offers it.
            recoveryCode = null;
            imageView.setImageResource(R.drawable.pilot_avatar);
            errorTextView.setText(Constants.getString(R.string.recovery_success));
            actionButton.setText(Constants.getString(R.string.recovery_login));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After recovery the button restarts the normal IdP lookup and login path.
                    BusProvider.getInstance().post(new GetIdpEndpointEvent());
                }
            });
            secundaryButton.setVisibility(View.GONE);
            orTextView.setVisibility(View.GONE);

        } else if (event.getRetrofitError().getStatusCode() == 400) {
            errorTextView.setText(Constants.getString(R.string.recovery_code_expired));
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        } else if (event.getRetrofitError().getStatusCode() == 404) {
            ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.recovery_code_already_used));
            errorTextView.setText(Constants.getString(R.string.recovery_failed));
        } else {
            errorTextView.setText(Constants.getString(R.string.recovery_failed));
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null fields are not written, so they stay null on re-creation; a code cleared after a
        // successful recovery therefore does not restart the recovery flow.
        if (this.recoveryCode != null) {
            outState.putString(RECOVERY_CODE, recoveryCode);
        }

        if (this.recoveryExpirationDate != null) {
            outState.putSerializable(RECOVERY_EXPIRATION, recoveryExpirationDate);
        }

        if (previousAccount != null) {
            outState.putString(PREVIOUS_ACCOUNT, previousAccount);
        }

        outState.putBoolean(FORGET, forget);

        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the router: the two provider callbacks follow the IdP lookup, onLogin follows
     * a successful login, onSelectRole receives the school list, and onAfterSplashScreen continues
     * with the stored account.
     */
    public interface OnFragmentInteractionListener {
        void onLoginParent();

        void onLoginAsParnassysParent();

        void onLogin();

        void onSelectRole(List<PRole> employments);

        void onAfterSplashScreen();
    }
}
