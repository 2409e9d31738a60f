/*
 * Connects the app's account type to Android's AccountManager. Adding an account, or asking for a
 * token when none is cached, returns an intent that opens LoginActivity. That intent carries the
 * authenticator response, so the login screen can report its result to the waiting caller. A
 * cached token is returned directly. Before an account is removed, getAccountRemovalAllowed posts
 * log-off and push-cleanup events on the bus and removes the account's calendars, then lets the
 * base class decide. The remaining callbacks return null.
 */
package nl.brabezo.geon.parrocomlib.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeletePushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParrnasSysEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffFromManagerEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;

import org.joda.time.DateTime;

public class GeonAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to get the AccountManager and to build the LoginActivity intents; it is kept for the
     * authenticator's lifetime.
     */
    private Context  context;

    public GeonAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {

        // No account is created here: the result carries KEY_INTENT, so AccountManager launches
        // the login screen. The caller's options are copied in first, so the extras put after them
        // win on any key clash.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtras(options);
        intent.putExtra("nl.brabezo.geon.parrocom", accountType);
        // Handing the response to LoginActivity lets that screen deliver the account or an error
        // back to the AccountManager caller that is waiting.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // CLEAR_TOP reuses an existing LoginActivity in the task and clears the activities above
        // it, instead of stacking a second login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AUTH_TYPE", authTokenType);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) throws
            NetworkErrorException {

        AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the cached token and makes no request; it gives null when
        // nothing is cached or the token was invalidated.
        String authToken = am.peekAuthToken(account, authTokenType);
        Bundle result;
        if (TextUtils.isEmpty(authToken)) {
            final String password = am.getPassword(account);
        }
        // With a cached token, the three standard keys go straight back to the caller, and no UI
        // is shown.
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Without a token, the caller gets the same login intent that addAccount builds, minus
            // the caller's options, with the account's own type as the type extra.
            final Intent newLogin = new Intent(context, LoginActivity.class);
            newLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newLogin.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            newLogin.putExtra("nl.brabezo.geon.parrocom", account.type);
            newLogin.putExtra("AUTH_TYPE", authTokenType);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, newLogin);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, final String authTokenType, Bundle options) throws
            NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // The Authorization header prefers a stored Basic token. The access token is sent as
        // Bearer only when getToken returns null.
        String token = Constants.getToken(account);
        String tokenInfo = Constants.getAccessToken(account);
        String accessToken = token == null ? "Bearer " + tokenInfo : "Basic " + token;
        Long authId = Constants.getAuthRoleId(account);

        String authRole = Constants.getAuthRole(account);
        String parocomToken = Constants.getAccessToken(account);
        DateTime tokenExpire = Constants.getAccessTokenExpireDate(account);
        // Push-identifier deletion is posted only while the access token has more than
        // tokenExpirationMinutes left. With a value of 5, a token expiring in 10 minutes gives 5
        // minutes after now, so the event is posted; one expiring in 3 minutes gives 2 minutes
        // ago, so it is skipped. A missing expiry also skips it.
        if (tokenExpire != null && tokenExpire.minusMinutes(Constants.tokenExpirationMinutes).isAfterNow()) {
            BusProvider.getInstance().post(new DeletePushIdentifierEvent(account.name, accessToken, authRole, parocomToken));
        }

        // Calendars are removed here directly through AccountRepo, keyed by email, role id and
        // organisation name, rather than through an event.
        MyAccountModel myAccount = Constants.getMyAccountInfo(account);
        //Delete parro calendar
        AccountRepo.getInstance().removeCalendarsForAccount(myAccount.getEmail(), authId, myAccount.getOrganisationName());

        //Delete staff or parent account
        if (Constants.isTeacher(account) || Constants.isParnasSysGuardian(account)) {
            // Teachers and ParnasSys guardians get the ParnasSys log-off; every other account gets
            // the parent log-off. Both carry the same header built above.
            BusProvider.getInstance().post(new LogOffParrnasSysEvent(accessToken));
        } else {
            BusProvider.getInstance().post(new LogOffParentEvent(accessToken));
        }

        // Only accounts not flagged invalid notify the manager and set the update-after-delete
        // flag.
        if (!Constants.isInvalidAccount(account)) {
            BusProvider.getInstance().post(new LogoffFromManagerEvent(account.name));
            Constants.setUpdateAccountAfterDelete(true);
        }

        // The events above are only posted, so removal does not wait for their handlers. The base
        // implementation returns a result that allows the removal.
        return super.getAccountRemovalAllowed(response, account);
    }
}
