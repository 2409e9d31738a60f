/*
 * Before the base activity resolves and starts its router, this registers with the account
 * manager's response, if there is one, and copies OAuth2 redirect data into the intent extras.
 * getDefaultActivityRouter then builds a LoginActivityRouter that carries any recovery code from
 * the link. A redirect that reaches the running activity goes through onNewIntent, which repeats
 * these steps and restarts the router. The router reports a login through
 * setAccountAuthenticatorResult, and finish turns that into the account manager's answer or, for a
 * login the app started, a fresh start of the main activity.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.router.LoginActivityRouter;

/**
 * Hosts the login flow ({@link LoginActivityRouter}). The account manager starts it to add an
 * account and gets the result when it finishes, like an AccountAuthenticatorActivity does.
 * <p/>
 * It also receives the OAuth2 redirect (parro://oauth?code&state) from the browser and the
 * account recovery link from the mail (parro://recovery?code=...).
 */
public class LoginActivity extends ParroBaseActivity {

    private static final String RECOVERY_HOST = "recovery";

    /**
     * Non-null only when the account manager started this activity; finish clears it after
     * answering, so the response is answered at most once.
     */
    private AccountAuthenticatorResponse accountAuthenticatorResponse;
    private Bundle resultBundle;
    /**
     * Kept apart from resultBundle: setting a null result from a login the app started leaves
     * resultBundle null but still sends finish to the main screen.
     */
    private boolean resultSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            // Tells the account manager that the request is still being worked on while the user
            // logs in.
            accountAuthenticatorResponse.onRequestContinued();
        }
        // This runs before super.onCreate because the base class creates and starts the router
        // there, and the router reads these extras.
        addOAuth2Data(getIntent());
        super.onCreate(savedInstanceState);
    }

    /**
     * The browser hands the OAuth2 redirect to the running login, which starts its flow again with
     * the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the redirect, so later reads see it rather than the
        // intent that first started the activity.
        setIntent(intent);
        addOAuth2Data(intent);
        // Only a LoginActivityRouter takes a recovery code; a splash router running in
        // FullscreenActivity is simply restarted.
        if (getBaseActivityRouter() instanceof LoginActivityRouter) {
            ((LoginActivityRouter) getBaseActivityRouter()).setRecoveryCode(getRecoveryCode(intent));
        }
        getBaseActivityRouter().start();
    }

    @Override
    protected BaseActivityRouter getDefaultActivityRouter() {
        LoginActivityRouter loginActivityRouter = new LoginActivityRouter(this);
        loginActivityRouter.setRecoveryCode(getRecoveryCode(getIntent()));
        return loginActivityRouter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_pane;
    }

    /**
     * The router reads the OAuth2 state from the extras, so the redirect's data is copied there.
     */
    private void addOAuth2Data(Intent intent) {
        if (OAuth2AccountRepo.isOAuth2Flow(intent)) {
            intent.putExtras(OAuth2AccountRepo.parseOAuth2Data(intent));
        }
    }

    private String getRecoveryCode(Intent intent) {
        Uri data = intent.getData();
        // A recovery link with code=abc gives "abc"; the OAuth2 redirect has a different host and
        // gives null.
        if (data != null && OAuth2AccountRepo.OAUTH_SCHEME.equals(data.getScheme()) && RECOVERY_HOST.equals(data.getHost())) {
            return data.getQueryParameter("code");
        }
        return null;
    }

    /**
     * The result handed to the account manager when this activity finishes.
     */
    public void setAccountAuthenticatorResult(Bundle result) {
        resultBundle = result;
        resultSet = true;
    }

    /**
     * Answers the account manager that started this activity: the result, or cancelled when there
     * is none. A login the app started itself continues to the main screen.
     */
    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second call to finish cannot answer the account manager again.
            accountAuthenticatorResponse = null;
        } else if (resultSet) {
            // This starts ParroBaseActivity without a router extra, so it routes by itself to the
            // main screen for the new account; clearing the task keeps Back from returning to the
            // login.
            Intent intent = new Intent(this, ParroBaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.finish();
    }
}
