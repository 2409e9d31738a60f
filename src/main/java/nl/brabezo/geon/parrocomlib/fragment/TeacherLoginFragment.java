/*
 * Drives the teacher login screen: a button opens the OAuth2 login page in a Custom Tab, and when
 * the activity resumes with an OAuth2 callback intent the authorization code is posted on the Otto
 * bus as an OAuth2LoginEvent. Login results come back through the @Subscribe handlers. Each
 * handler then does one of three things: it passes control to the hosting router via
 * OnFragmentInteractionListener, it requests the school list when a teacher has several teacher
 * identities, or it returns the screen to its idle state with an error. setLoginVisibility
 * switches between the in-progress and idle layouts, and it also consumes the unauthorized state
 * shared through Constants. The router passed to newInstance must implement
 * OnFragmentInteractionListener, because setListener casts it.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.otto.Subscribe;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.GeonEnvironment;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

public class TeacherLoginFragment extends BaseLoginFragment
{
    /**
     * Argument key for the label of the account the user was previously on. The two-argument
     * newInstance only sets it when the value is non-null.
     */
    private static final String PREVIOUS_ACCOUNT = "previous_account";

    private View coordinatorView;
    private View progressView;
    private TextView errorTextView;
    private ImageView imageView;
    private Button parnassysLogin;
    private TextView orTextView;
    private Button switchAccountButton;
    /**
     * Shown in parentheses in the idle message. It stays null when no argument was given or the
     * fragment is rebuilt from saved state, and the label is then empty.
     */
    private String previousAccount;

    private List<GeonEnvironment> environments;
    private ArrayAdapter<GeonEnvironment> dataAdapter;

    /**
     * Assigned by casting the router in setListener. The success paths, the switch-account button
     * and the school-list response all report through it.
     */
    private TeacherLoginFragment.OnFragmentInteractionListener mListener;

    public TeacherLoginFragment()
    {
    }

    public static TeacherLoginFragment newInstance(BaseActivityRouter baseActivityRouter)
    {
        TeacherLoginFragment fragment = new TeacherLoginFragment();
        fragment.setActivityRouter(baseActivityRouter);

        return fragment;
    }

    /**
     * With a null previousAccount this behaves like the one-argument factory and attaches no
     * arguments bundle.
     */
    public static TeacherLoginFragment newInstance(BaseActivityRouter baseActivityRouter, String previousAccount)
    {
        TeacherLoginFragment fragment = new TeacherLoginFragment();

        if (previousAccount != null) {
            Bundle bundle = new Bundle();
            bundle.putString(PREVIOUS_ACCOUNT, previousAccount);

            fragment.setActivityRouter(baseActivityRouter, bundle);
        } else {
            fragment.setActivityRouter(baseActivityRouter);
        }

        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation. When savedInstanceState is non-null the field
        // keeps its default null.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(PREVIOUS_ACCOUNT)) {
            previousAccount = getArguments().getString(PREVIOUS_ACCOUNT);
        }
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState)
    {
        coordinatorView = rootView.findViewById(R.id.myCoordinatorLayout);
        progressView = rootView.findViewById(R.id.progressBar2);
        parnassysLogin = (Button) rootView.findViewById(R.id.parnassys_oauth_button);
        // A fresh OAuth2 attempt clears earlier OAuth fields and the unauthorized and expired
        // flags before switching to the progress layout, so they do not carry over into this
        // attempt.
        parnassysLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Constants.resetOAuthFields();
                Constants.setUnauthorizedReason(null);
                Constants.setAccountHasExpired(false);
                setLoginVisibility(true);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.parro_primary));

                CustomTabsIntent customTabsIntent = builder.build();
                // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NO_HISTORY,
                // so the opened tab is not kept on the back stack once the user leaves it.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The login URL is generated with a flag telling whether Constants already holds
                // any account.
                customTabsIntent.launchUrl(getActivity(), OAuth2AccountRepo.generateOAuth2LoginUrl(Constants.getAccounts().length > 0));
            }
        });
        errorTextView = (TextView) rootView.findViewById(R.id.error_login);
        imageView = (ImageView) rootView.findViewById(R.id.imageView3);
        switchAccountButton = (Button) rootView.findViewById(R.id.switch_account_button);
        // The switch-account button and its "or" label start hidden; setLoginVisibility(false)
        // decides whether they appear.
        switchAccountButton.setVisibility(View.GONE);
        orTextView = (TextView) rootView.findViewById(R.id.auth_error_or);
        orTextView.setVisibility(View.GONE);
    }

    /**
     * With inProgress true only the spinner is visible. With false it shows the login button, the
     * info message and possibly the switch-account button. In both modes it then settles the
     * shared unauthorized state: a pending reason is cleared and the unauthorized flag is set to
     * -1; otherwise a flag value of 1 shows the unauthorized dialog. The idle branch has to call
     * createInfoMelding before that clearing, because the message reads the same reason.
     */
    private void setLoginVisibility(boolean inProgress)
    {
        if (inProgress) {
            progressView.setVisibility(View.VISIBLE);
            parnassysLogin.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            orTextView.setVisibility(View.GONE);
            switchAccountButton.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            parnassysLogin.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.VISIBLE);

            //determine the text to display
            String infoMelding = createInfoMelding();
            errorTextView.setText(infoMelding);
            imageView.setImageResource(R.drawable.login_error_stop);

            // The switch-account button is offered only when an account is logged in and has at
            // least one role. Its label comes from the first role: the school name for a teacher,
            // otherwise the guardian label.
            Account loggedInAccount = Constants.getAccount();
            if (loggedInAccount != null) {
                orTextView.setVisibility(View.VISIBLE);
                switchAccountButton.setVisibility(View.VISIBLE);
                List<PRole> loggedInRoles = AccountRepo.getInstance().getRolesForAccount(loggedInAccount.name);
                if (loggedInRoles != null && loggedInRoles.size() > 0) {
                    PRole role = loggedInRoles.get(0);
                    if (role.getIdentityType() == RIdentityType.TEACHER) {
                        switchAccountButton.setText(role.getSchoolName());
                    } else {
                        switchAccountButton.setText(Constants.getString(R.string.identitytype_GUARDIAN));
                    }
                    switchAccountButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Constants.setUnauthorizedReason(null);
                            Constants.setAccountHasExpired(false);
                            // Clears the reason and the expiry before handing control back to the
                            // router via onAfterSplashScreen.
                            TeacherLoginFragment.this.mListener.onAfterSplashScreen();
                        }
                    });
                } else {
                    switchAccountButton.setVisibility(View.GONE);
                }
            } else {
                switchAccountButton.setVisibility(View.GONE);
            }
        }

        if (Constants.getUnauthorizedReason() != null) {
            Constants.setUnauthorizedReason(null);
            Constants.setAccountUnauthorized(-1);
        } else if (Constants.wasUnauthorized() == 1) {
            createAccountUnauthorizedDialog().show();
        }
    }

    /**
     * Builds the idle message. A non-null unauthorized reason is passed with R.string.class to
     * Utils.getId to find a matching string resource. If that lookup throws, or there is no
     * reason, the generic switch_account_error text is used, with the previous account as its
     * format argument. Example: previousAccount "abc" gives the argument " (abc)", while null
     * gives an empty string.
     */
    private String createInfoMelding()
    {
        String infoMelding;
        String unauthorizedReason = Constants.getUnauthorizedReason();
        if (unauthorizedReason != null) {
            //catch the unauthorizedreason
            try {
                infoMelding = Constants.getString(Utils.getId(unauthorizedReason, R.string.class));
            } catch (Exception e) {
                //casereason is not found in the strings -> show generic message
                String previousAccountLabel = "";
                if (previousAccount != null) {
                    previousAccountLabel = " (" + previousAccount + ")";
                }
                infoMelding = Constants.getString(R.string.switch_account_error, previousAccountLabel);
            }
        } else {
            String previousAccountLabel = "";
            if (previousAccount != null) {
                previousAccountLabel = " (" + previousAccount + ")";
            }
            infoMelding = Constants.getString(R.string.switch_account_error, previousAccountLabel);
        }
        return infoMelding;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resuming with an OAuth2 callback intent continues the login. The callback data must
        // contain "oauth" and carry a code query parameter. For example, a URI ending in ?code=abc
        // shows the progress layout and posts an OAuth2LoginEvent carrying "abc". A callback
        // without a code leaves the layout as it is, and any other resume shows the idle login
        // state.
        if (getActivity().getIntent() != null && OAuth2AccountRepo.isOAuth2Flow(getActivity().getIntent())) {
            Bundle data = OAuth2AccountRepo.parseOAuth2Data(getActivity().getIntent());
            String userUri = data.getString("OAUTH_CALLBACK_DATA");
            if (userUri != null && userUri.contains("oauth")) {
                Uri uri = Uri.parse(userUri);
                String code = uri.getQueryParameter("code");
                if (code != null) {
                    setLoginVisibility(true);
                    BusProvider.getInstance().post(new OAuth2LoginEvent(code));
                }
            }
        } else {
            setLoginVisibility(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void detachListener()
    {
    }

    @Override
    protected String getFragmentTitle()
    {
        return "Login als leerkracht";
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_teacher_login;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter)
    {
        mListener = (TeacherLoginFragment.OnFragmentInteractionListener) activityRouter;
    }

    @Subscribe
    public void onLoginFinished(OAuth2LoginResponseEvent event)
    {
        // An SSL protocol failure leads to an attempt to update the security provider through Play
        // Services. The login state is then shown again with a network error.
        if (event.getRetrofitError() != null && event.getRetrofitError().getMessage() != null
                && event.getRetrofitError().getMessage().contains("SSLProtocolException")) {
            try {
                ProviderInstaller.installIfNeeded(getActivity());
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            setLoginVisibility(false);
            ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_network_error));
        } else {
            // For every outcome other than the SSL failure, the stored OAuth fields are cleared
            // before the result is handled.
            Constants.resetOAuthFields();

            if (event.getRetrofitError() == null) {
                List<RTeacher> teachers = event.getAccount().getIdentity().getTeachers();
                // When the account has several teacher identities and Constants holds fewer than
                // two accounts, a school lookup starts. Its GetSchoolsResponseEvent reaches
                // onGetEmploymentsResponse, which asks the router to pick a role. Example: three
                // teachers with one stored account posts GetSchoolsEvent, while the same three
                // teachers with two stored accounts go straight to onLogin.
                if (teachers != null && teachers.size() > 1 && Constants.getAccounts().length < 2) {
                    BusProvider.getInstance().post(new GetSchoolsEvent(event.getAccount().getUsername()));
                } else {
                    mListener.onLogin();
                }
            } else {
                setLoginVisibility(false);

                // The order of checks matters. A 409 is checked first, then a missing response
                // body counts as a network error, and a status of 500 or more writes the raw error
                // message into the info text. Other codes keep the message that setLoginVisibility
                // just wrote.
                int resultCode = event.getRetrofitError().getStatusCode();
                if (resultCode == 409) {
                    ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_failed_existing_email));
                } else if (event.getRetrofitError().getResponseBody() == null) {
                    ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_network_error));
                } else if (resultCode >= 500) {
                    errorTextView.setText(event.getRetrofitError().getMessage());
                }
            }
        }
    }

    /**
     * Handles the LoginResponseEvent with the same multi-teacher rule as onLoginFinished, but on
     * success it only hides the spinner rather than resetting the whole layout.
     */
    @Subscribe
    public void onLoginSuccessResponseEvent(LoginResponseEvent event)
    {
        if (event.getRetrofitError() == null) {
            progressView.setVisibility(View.GONE);
            List<RTeacher> teachers = event.getAccount().getIdentity().getTeachers();
            if (teachers != null && teachers.size() > 1 && Constants.getAccounts().length < 2) {
                BusProvider.getInstance().post(new GetSchoolsEvent(event.getAccount().getUsername()));
            } else {
                mListener.onLogin();
            }
        } else {
            // Here a missing body is checked before the status. A 409 or a status of exactly 500
            // only shows a snackbar, and any other code with a body returns to the idle layout.
            if (event.getRetrofitError().getResponseBody() == null) {
                ErrorSnackbar.create(coordinatorView, getResources().getString(R.string.login_network_error));
            } else {
                int resultCode = event.getRetrofitError().getStatusCode();
                if (resultCode == 409) {
                    ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.login_failed_existing_email));
                } else if (resultCode == 500) {
                    ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
                } else {
                    setLoginVisibility(false);
                }
            }
        }
    }

    /**
     * Ends the school lookup started by a multi-teacher login: the idle layout is restored and the
     * school roles are passed to the router for selection.
     */
    @Subscribe
    public void onGetEmploymentsResponse(GetSchoolsResponseEvent event)
    {
        setLoginVisibility(false);
        mListener.onSelectRole(event.getSchoolList());
    }

    /**
     * Must be implemented by the router given to newInstance; setListener casts it, and a mismatch
     * throws ClassCastException.
     */
    public interface OnFragmentInteractionListener
    {
        void onAfterSplashScreen();

        void onLogin();

        void onSelectRole(List<PRole> roles);
    }

    /**
     * Builds the dialog for an unauthorized, logged-off account without showing it, and sets the
     * unauthorized flag to -1 while doing so. setCustomTitle replaces the plain
     * verification_expired_title with the inflated header view, and the single OK button only
     * dismisses the dialog.
     */
    private AlertDialog createAccountUnauthorizedDialog()
    {
        Constants.setAccountUnauthorized(-1);

        String bodyText = Constants.getString(R.string.message_loggedoff_unauthorized_body);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_title, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.header);
        titleTextView.setText(Constants.getString(R.string.message_loggedoff_unauthorized_title));

        View bodyView = layoutInflater.inflate(R.layout.dialog_textview, null);
        TextView bodyTextView = (TextView) bodyView.findViewById(R.id.body);
        bodyTextView.setText(bodyText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.verification_expired_title))
                .setPositiveButton(Constants.getString(R.string.message_loggedoff_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        })
                .setCustomTitle(view)
                .setView(bodyView);

        return builder.create();
    }

    private AlertDialog createUnauthorizedReasonDialog(String unauthorizedReason)
    {
        Constants.setUnauthorizedReason(null);
        Constants.setAccountUnauthorized(-1);

        String bodyText = unauthorizedReason;
        try {
            bodyText = Constants.getString(Utils.getId(unauthorizedReason, R.string.class));
        } catch (Exception e) {
            //casereason is not found in the strings -> keep casereason
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View bodyView = layoutInflater.inflate(R.layout.dialog_textview, null);
        TextView bodyTextView = (TextView) bodyView.findViewById(R.id.body);
        bodyTextView.setText(bodyText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.verification_expired_title))
                .setPositiveButton(Constants.getString(R.string.message_loggedoff_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        })
                .setTitle(R.string.message_loggedoff_unauthorized_title)
                .setView(bodyView);

        return builder.create();
    }
}
