package nl.brabezo.geon.parrocomlib.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.LoginApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.LoginParentApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.OAuth2Api;
import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Bound service that refreshes OAuth2 tokens per account on behalf of clients talking to it
 * through a Messenger. Clients register for an account, ask for a refresh with PERFORM_CALL and
 * get MSG_SET_READY back once the refresh attempt has finished, whether it succeeded or not.
 */
public class TokenRefreshService extends Service {

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_READY = 5;
    public static final int PERFORM_CALL = 6;

    /**
     * A map of accounts managed by this Service. For each managed account all the registered clients are stored. Clients are registered to an account so we can notify all the register
     * clients when the given account was refreshed.
     */
    Map<Account, ArrayList<Messenger>> clientsMap = new HashMap<>();

    /**
     * Accounts for which a refresh is currently running.
     */
    final Set<Account> refreshingAccounts = Collections.synchronizedSet(new HashSet<Account>());

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client talks to the same IncomingHandler, so register, unregister and refresh
        // requests are handled one at a time on the handler's thread.
        return mMessenger.getBinder();
    }

    /**
     * Notifies all the clients that are registered to the given account that the account is refreshed.
     *
     * @param account The account that was refreshed.
     */
    private void releaseCallingProcess(Account account) {
        // No clients registered for this account, nothing to notify.
        if (clientsMap.get(account) == null) {
            return;
        }
        //Loop backwards so we don't run into index problems when removing items.
        for (int i = clientsMap.get(account).size() - 1; i >= 0; i--) {
            try {
                Message message = Message.obtain(null, MSG_SET_READY);
                message.obj = account;
                // A fresh copy is sent to each client because a Message can only be delivered
                // once.
                clientsMap.get(account).get(i).send(Message.obtain(message));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                clientsMap.get(account).remove(i);
            }
        }
    }

    /**
     * Executes the tokenrefresh for the given account. This is the actual call to the endpoint.
     *
     * @param account The account for which we want to refresh the token.
     */
    private void executeRefreshFor(final Account account) {

        String refreshToken = Constants.getRefreshToken(account);

        final boolean isTeacher = Constants.isTeacher(account);

        OAuth2Api api;
        Call<ROAuth2Tokens> refreshTokenCall;

        if (isTeacher || Constants.isParnasSysGuardian(account)) {
            api = LoginApiDispenserNoAuth.getLoginApi(OAuth2Api.class, this.getApplicationContext());
        } else {
            api = LoginParentApiDispenserNoAuth.getLoginApi(OAuth2Api.class, this.getApplicationContext());
        }

        // The grant type is refresh_token, and the request body is form-encoded as the content
        // type says.
        refreshTokenCall = api.refreshtoken("application/x-www-form-urlencoded", "refresh_token", "YOUR_CLIENT_ID", refreshToken, "");
        Response<ROAuth2Tokens> execute = null;

        final AccountManager accountManager = AccountManager.get(getApplicationContext());

        try {
            //Set the property OAUTH_REFRESH_AVAILABLE to FALSE while refreshing. It is set back to TRUE on success or on a 401.
            accountManager.setUserData(account, "OAUTH_REFRESH_AVAILABLE", "FALSE");
            // If this throws, execute stays null, so no tokens are saved and
            // OAUTH_REFRESH_AVAILABLE stays FALSE unless the error was a 401.
            execute = refreshTokenCall.execute();
        } catch (IOException e) {
            // Here we need to catch the HTTP_UNAUTHORIZED since we need to check if the refreshtoken has been invalidated.
            if (e instanceof RetrofitError) {
                // On a 401 the flag goes back to TRUE while the stored tokens are left unchanged.
                // Any other failure leaves the flag at FALSE.
                if (((RetrofitError) e).getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    accountManager.setUserData(account, "OAUTH_REFRESH_AVAILABLE", "TRUE");
                }
            } else {
                e.printStackTrace();
            }
        }
        // A response that is not successful, such as a 4xx or 5xx returned without an exception,
        // saves nothing and leaves OAUTH_REFRESH_AVAILABLE at FALSE.
        if (execute != null && execute.isSuccessful()) {
            saveTokensToAccount(execute, account);
            //Explicitly notify ParnasSys that we refreshed the tokens.
            if (isTeacher || Constants.isParnasSysGuardian(account)) {
                OAuth2AccountRepo.getInstance().refreshNotifyParnasSys(execute.body());
            }
        }
    }

    /**
     * Saves the result of a successful token refresh to the local account.
     *
     * @param execute The response of the refresh request.
     * @param account The account that needs to be stored.
     */
    private void saveTokensToAccount(Response<ROAuth2Tokens> execute, Account account) {
        ROAuth2Tokens rnewTokens = execute.body();

        //Update the accountmanager with the new tokens
        final AccountManager am = AccountManager.get(getApplicationContext());

        am.setUserData(account,
                "OAUTH_ACCESSTOKEN",
                rnewTokens.getAccess_token()
        );
        am.setUserData(account,
                "OAUTH_REFRESHTOKEN",
                rnewTokens.getRefresh_token()
        );
        // The expiry is stored as an absolute epoch time in milliseconds as a string. For example,
        // expires_in 3600 at now = 1,000,000 ms gives "4600000".
        am.setUserData(account,
                "OAUTH_ACCESSTOKEN_EXPIRATION",
                "" + DateTime.now().plusSeconds(rnewTokens.getExpires_in()).getMillis()
        );
        // This is written last, so a reader that sees TRUE here also sees the new access and
        // refresh tokens.
        am.setUserData(account,
                "OAUTH_REFRESH_AVAILABLE",
                "TRUE"
        );
    }

    /**
     * Handles the incoming request.
     */
    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PERFORM_CALL:
                    final Account account = (Account) msg.obj;
                    // A refresh only starts when none is running for the account. Otherwise the
                    // request is dropped and the clients wait for the MSG_SET_READY from the
                    // refresh that is already running.
                    if (refreshingAccounts.add(account)) {
                        // The network call is blocking, so it runs off the handler thread.
                        // releaseCallingProcess then reads clientsMap from this worker thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    executeRefreshFor(account);
                                } finally {
                                    refreshingAccounts.remove(account);
                                }
                                releaseCallingProcess(account);
                            }
                        }).start();
                    }
                    break;
                case MSG_REGISTER_CLIENT:
                    final Account account2 = (Account) msg.obj;
                    //If we already have contained this account, merely add the new client for notifications to the list. Else create a new list and add.
                    if (clientsMap.containsKey(account2) && clientsMap.get(account2) != null) {
                        clientsMap.get(account2).add(msg.replyTo);
                    } else {
                        ArrayList<Messenger> clientListeners = new ArrayList<Messenger>();
                        clientListeners.add(msg.replyTo);
                        clientsMap.put(account2, clientListeners);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // Only the first matching Messenger is removed. A list that becomes empty
                    // stays in the map.
                    if (clientsMap.get(msg.obj) != null && clientsMap.get(msg.obj).size() > 0) {
                        clientsMap.get(msg.obj).remove(msg.replyTo);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
