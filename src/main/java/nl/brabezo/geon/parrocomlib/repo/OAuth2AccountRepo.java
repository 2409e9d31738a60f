/*
 * Handles OAuth2 sign-in for the app. It builds authorize URLs with PKCE parameters, recognises
 * redirect intents, exchanges authorization codes for tokens, loads the signed-in account from the
 * Me API and stores it in the Android AccountManager. Work arrives as an OAuth2LoginEvent on the
 * Otto bus, passes through getTokens, login and onLoginSuccesful, and ends in an
 * OAuth2LoginResponseEvent carrying either the account or an error. Token refresh binds to
 * TokenRefreshService through Messengers and blocks the caller on a CountDownLatch until the
 * service answers. The singleton must be created with init before getInstance is used.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.LoginApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.LoginParentApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.entities.PRoleDao;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAllRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RegisterPushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.OAuth2Api;
import nl.brabezo.geon.parrocomlib.service.TokenRefreshService;
import nl.brabezo.geon.parrocomlib.service.TokenRefreshServiceConnection;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;

import org.greenrobot.greendao.query.Query;
import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that ties the login bus events, the AccountManager, the role DAO and the refresh
 * service together; the static WebView helpers at the end share only the two static flags below
 * with the instance.
 */
public class OAuth2AccountRepo {

    public static final String OAUTH_SCHEME = "parro";
    public static final String OAUTH_HOST = "oauth";
    public static final String OAUTH_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String OAUTH_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Static flags shared by the WebViewClient in createWebView and by executeLoginForm;
     * createWebView resets both, so only one hidden login WebView can be tracked at a time.
     */
    private static boolean pushedButton;
    /**
     * Makes sure an authorization code from the redirect is posted once per createWebView run,
     * even if an /oauth URL finishes loading more than once.
     */
    private static boolean tokenExchanged;
    /**
     * Set by init and cleared by reset; getInstance never creates it.
     */
    private static OAuth2AccountRepo accountRepo = null;
    private ParroApplication context;
    private PRoleDao roleDao;
    private boolean tokenUsable = true;
    /**
     * Serialises refreshTokens so that only one bind, wait and unbind cycle runs at a time, each
     * with its own latch.
     */
    private Object refreshTokenLock = new Object();
    /**
     * Volatile because the refreshing thread assigns the latch while IncomingHandler counts it
     * down on the looper thread of its handler.
     */
    private volatile CountDownLatch countDownLatch;
    /**
     * Set by doBindService and cleared by doUnbindService, so unbindService is only called after a
     * bind.
     */
    boolean mIsBound;
    /**
     * Holds the service's Messenger between onServiceConnected and onServiceDisconnected;
     * doUnbindService sends its unregister message only while this is non-null.
     */
    Messenger mService = null;
    /**
     * Given as replyTo on every message, so the service's answers reach IncomingHandler; the
     * Handler is built in the field initializer, so it uses the looper of the thread that
     * constructs the repo.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Connection used for each refresh; doBindService gives it the account to refresh before
     * binding.
     */
    private TokenRefreshServiceConnection mConnection = new TokenRefreshServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The connection with the service has been established.
            mService = new Messenger(service);

            try {

                // Message code 1 is sent first, then code 6. Both carry the connection's account
                // and the reply messenger, so the service can answer with code 5 and release
                // refreshTokens.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                msg.obj = getAccount();
                mService.send(msg);

                msg = Message.obtain(null, 6);
                msg.obj = getAccount();
                msg.replyTo = mMessenger;
                mService.send(msg);

            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }


        }

        // Clearing the messenger makes doUnbindService skip the unregister message for a crashed
        // service.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };


    /**
     * Caches the role DAO from the application's DAO session; callers normally go through init
     * rather than calling this directly.
     */
    public OAuth2AccountRepo(ParroApplication context) {
        this.context = context;
        roleDao = context.getDaoSession().getPRoleDao();
    }

    /**
     * Not synchronized; it only reads the static field and throws AssertionError before init or
     * after reset.
     */
    public static OAuth2AccountRepo getInstance() {
        if (accountRepo == null) {
            throw new AssertionError("You have to call init first");
        }
        return accountRepo;
    }

    /**
     * Synchronized together with reset so two threads cannot both create an instance; a second
     * init without reset throws.
     */
    public static synchronized OAuth2AccountRepo init(ParroApplication context) {
        if (accountRepo != null) {
            throw new AssertionError("You already initialized me");
        }

        accountRepo = new OAuth2AccountRepo(context);
        return accountRepo;
    }

    /**
     * After reset, getInstance throws until init is called again.
     */
    public static synchronized void reset() {
        if (accountRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        accountRepo = null;
    }


    public static Uri generateOAuth2LoginUrl(boolean forceLogin) {
        Uri.Builder builder = Uri.parse(Constants.getCurrentEnvironment().getParnassysLoginUrl()).buildUpon();
        builder.appendPath("oauth2");
        builder.appendPath("authorize");
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", OAUTH_CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", "parro://oauth");
        builder.appendQueryParameter("state", Constants.getOAuthState());
        builder.appendQueryParameter("code_challenge", Constants.getOAuthCodeChallenge());
        builder.appendQueryParameter("code_challenge_method", "S256");
        builder.appendQueryParameter("session", "no_session");
        builder.appendQueryParameter("scope", "openid profile");
        builder.appendQueryParameter("prompt", "select_account");

        return builder.build();
    }

    /**
     * Same parent ParnaSys URL, without a login hint.
     */
    public static Uri generateOAuth2ParnasSysParentLoginUrl(boolean forceLogin){
        return generateOAuth2ParnasSysParentLoginUrl(forceLogin, null);
    }

    /**
     * Parent variant of the ParnaSys URL with the fixed state PARENT_PARNASSYS, which
     * parseOAuth2Data later exposes as OAUTH_STATE. Any non-null username, including an empty one,
     * is sent as login_hint ahead of the other parameters.
     */
    public static Uri generateOAuth2ParnasSysParentLoginUrl(boolean forceLogin, String username) {
        Uri.Builder builder = Uri.parse(Constants.getCurrentEnvironment().getParnassysLoginUrl()).buildUpon();
        builder.appendPath("oauth2");
        builder.appendPath("authorize");
        if (username != null) {
            builder.appendQueryParameter("login_hint", username);
        }
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", OAUTH_CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", "parro://oauth");
        builder.appendQueryParameter("state", "PARENT_PARNASSYS");
        builder.appendQueryParameter("code_challenge", Constants.getOAuthCodeChallenge());
        builder.appendQueryParameter("code_challenge_method", "S256");
        builder.appendQueryParameter("session", "no_session");
        builder.appendQueryParameter("scope", "openid profile");
        builder.appendQueryParameter("prompt", "select_account");
        return builder.build();
    }

    /**
     * Parent URL on the getLogin() base with state PARENT. Unlike the ParnaSys variant, the
     * username goes in a "username" parameter, and only when it is non-null and non-empty.
     */
    public static Uri generateOAuth2ParentLoginUrl(boolean forceLogin, String username) {
        Uri.Builder builder = Uri.parse(Constants.getCurrentEnvironment().getLogin()).buildUpon();
        builder.appendPath("oauth2");
        builder.appendPath("authorize");
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", OAUTH_CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", "parro://oauth");
        builder.appendQueryParameter("session", "no_session");
        builder.appendQueryParameter("state", "PARENT");
        builder.appendQueryParameter("code_challenge", Constants.getOAuthCodeChallenge());
        builder.appendQueryParameter("code_challenge_method", "S256");
        builder.appendQueryParameter("scope", "openid profile");
        builder.appendQueryParameter("prompt", "select_account");
        if (username != null && !username.isEmpty()) {
            builder.appendQueryParameter("username", username);
        }

        return builder.build();
    }

    /**
     * True for a redirect whose data URI host is "oauth" in any letter case, or for an intent
     * whose extras already hold OAUTH_CALLBACK_DATA, which parseOAuth2Data adds. A null intent or
     * one with neither is not an OAuth2 flow.
     */
    public static boolean isOAuth2Flow(Intent intent) {
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getDataString() == null ? null : Uri.parse(intent.getDataString());

        return (uri != null && uri.getHost().equalsIgnoreCase(OAUTH_HOST)) ||
                (intent.getExtras() != null && intent.getExtras().containsKey("OAUTH_CALLBACK_DATA"));

    }

    /**
     * Starts from the intent's extras, or from an empty Bundle when there are none. When a data
     * string is present, it adds the raw redirect string, the NEW_MULTIPLE_ACCOUNT query flag
     * (false when absent) and the state query value (null when absent). Without a data string the
     * extras come back unchanged.
     */
    public static Bundle parseOAuth2Data(Intent intent) {
        Bundle data;
        if (intent.getExtras() == null) {
            data = new Bundle();
        } else {
            data = intent.getExtras();
        }

        String dataString = intent.getDataString();
        if (dataString != null) {
            Uri uri = Uri.parse(dataString);
            data.putSerializable("OAUTH_CALLBACK_DATA", dataString);
            data.putBoolean("NEW_MULTIPLE_ACCOUNT", uri.getBooleanQueryParameter("NEW_MULTIPLE_ACCOUNT", false));
            data.putString("OAUTH_STATE", uri.getQueryParameter("state"));
        }
        return data;

    }


    /**
     * Otto subscriber that turns an authorization code into tokens. Teachers always use the normal
     * login API and log in as a new account. Parents with an old account use the parent login API,
     * and newAccount becomes the negation of isOldAccount. On failure either branch posts an
     * OAuth2LoginResponseEvent carrying the error, so listeners get a response in every case.
     */
    @Subscribe
    public void getTokens(final OAuth2LoginEvent event) {
        if(event.getType()== RAccountType.TEACHER) {
            OAuth2Api service = LoginApiDispenserNoAuth.getLoginApi(OAuth2Api.class, context);

            ParroCallback<ROAuth2Tokens> cb = new ParroCallback<ROAuth2Tokens>() {
                @Override
                public void onSuccess(Call<ROAuth2Tokens> call, Response<ROAuth2Tokens> response) {
                    login(response.body(), true);
                }

                @Override
                protected void onFailed(Call<ROAuth2Tokens> call, RetrofitError error) {
                    BusProvider.getInstance().post(new OAuth2LoginResponseEvent(error));
                }
            };
            // The code verifier from Constants must belong to the same challenge that was put in
            // the authorize URL, otherwise the token endpoint cannot accept the exchange.
            service.token("application/x-www-form-urlencoded", "authorization_code", OAUTH_CLIENT_ID, Constants.getOAuthCodeVerifierString(), event.getCode(), "").enqueue(cb);
        }else{
            OAuth2Api service;
            if (event.isOldAccount()){
                service = LoginParentApiDispenserNoAuth.getLoginApi(OAuth2Api.class,context);
            }else{
                service = LoginApiDispenserNoAuth.getLoginApi(OAuth2Api.class, context);
            }

            ParroCallback<ROAuth2Tokens> cb = new ParroCallback<ROAuth2Tokens>() {
                @Override
                public void onSuccess(Call<ROAuth2Tokens> call, Response<ROAuth2Tokens> response) {
                    login(response.body(), !event.isOldAccount());
                }

                @Override
                protected void onFailed(Call<ROAuth2Tokens> call, RetrofitError error) {
                    BusProvider.getInstance().post(new OAuth2LoginResponseEvent(error));
                }
            };
            service.token("application/x-www-form-urlencoded", "authorization_code", OAUTH_CLIENT_ID, Constants.getOAuthCodeVerifierString(), event.getCode(), "").enqueue(cb);
        }
    }

    /**
     * Runs on the looper of the thread that built the repo; only reply code 5 is handled here, and
     * other codes go to the default Handler.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // The refresh service is done; release the waiting thread
                    countDownLatch.countDown();
                    break;
                default:
                    super.handleMessage(msg);

            }
        }
    }

    /**
     * A null account means the active account; any other is resolved again through Constants.
     * Nothing happens when no account is found, when no expiry is stored, or while expiry minus
     * tokenExpirationMinutes is still in the future. For example, with 5 minutes and an expiry of
     * 10:30, a call at 10:20 returns because 10:25 is after now, while a call at 10:26 refreshes.
     * The calling thread blocks until the service replies with code 5.
     */
    public void refreshTokens(Account account) throws IOException {
        if (account == null) {
            account = Constants.getActiveAccount();
        } else {
            account = Constants.getAccount(account);
        }
        if (account == null) {
            return;
        }

        DateTime expireDate = Constants.getAccessTokenExpireDate(account);

        if (expireDate == null || expireDate.minusMinutes(Constants.tokenExpirationMinutes).isAfterNow()) {
            return;
        }

        synchronized (refreshTokenLock) {
            // A fresh latch is created before binding, so a fast reply counts down this cycle's
            // latch. If the wait is interrupted, the service is still unbound below.
            countDownLatch = new CountDownLatch(1);
            doBindService(account);
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doUnbindService(account);
        }
    }


    /**
     * Fire-and-forget call to the Me API with the new bearer token; both outcomes are ignored, so
     * login goes on whatever the result.
     */
    public void refreshNotifyParnasSys(ROAuth2Tokens tokens){
        MeApi service = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
        ParroCallback<Void> cb = new ParroCallback<Void>() {

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                // Do nothing
            }

            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                // Do nothing
            }
        };
        service.notifyParnasSys(createAuthHeader(tokens)).enqueue(cb);
    }

    /**
     * Loads the account behind the tokens. On success it first starts the ParnaSys notification
     * and then hands the body to onLoginSuccesful, with the identity provider taken from the
     * parro-used-idp header, or PARRO when the header is missing. On failure it posts the error as
     * an OAuth2LoginResponseEvent.
     */
    public void login(final ROAuth2Tokens tokens, final boolean newAccount) {
        MeApi service = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
        ParroCallback<RAccount> cb = new ParroCallback<RAccount>() {

            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                refreshNotifyParnasSys(tokens);
                RAccount me = response.body();
                String usedIdp = response.headers().get("parro-used-idp");
                if (usedIdp == null) {
                    usedIdp = "PARRO";
                }
                onLoginSuccesful(me, tokens, usedIdp);
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError error) {
                BusProvider.getInstance().post(new OAuth2LoginResponseEvent(error));
            }
        };
        service.me(createAuthHeader(tokens)).enqueue(cb);
    }

    /**
     * Stores a freshly logged-in account on the device. If it is the account marked for
     * conversion, it already exists, so it is only unmarked. Otherwise it is added; when that
     * fails, a same-named account of ACCOUNT_TYPE is removed (API 22 and up only) and the add is
     * retried. If the retry also fails, a 409 error event is posted and no tokens or identity are
     * saved.
     */
    private void onLoginSuccesful(RAccount me, ROAuth2Tokens tkn, String usedIdp) {
        AccountManager accountManager = AccountManager.get(context);

        Account account = new Account(me.getUsername(), "nl.brabezo.geon.parrocom");

        Account convertToAuth = Constants.getConvertToAuthAccount();
        if ((convertToAuth != null && convertToAuth.name.equals(account.name))) {
            if (convertToAuth.name.equals(account.name)) {
                Constants.unMarkConvertToAuthAccount(convertToAuth);
            }
        } else {
            if (!accountManager.addAccountExplicitly(account, null, null)) {
                Account[] accounts = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE());
                // Adding failed: remove the existing account explicitly and add it again.
                for (Account anotherAccount : accounts) {
                    if (anotherAccount.name.equals(account.name)) {
                        if (Build.VERSION.SDK_INT >= 22) {
                            accountManager.removeAccountExplicitly(account);
                        }
                    }
                }

                // Below API 22 nothing is removed above, so this retry fails again for an existing
                // account and goes into the conflict branch.
                boolean addAccountSuccesful = accountManager.addAccountExplicitly(account, null, null);
                if (!addAccountSuccesful) {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Account already added to device"));
                    RetrofitError fakeException = new RetrofitError(Constants.getString(R.string.ErrorReport_account_on_device));
                    fakeException.setStatusCode(HttpURLConnection.HTTP_CONFLICT);
                    Constants.setUnauthorizedReason("ErrorReport_account_on_device");
                    BusProvider.getInstance().post(new OAuth2LoginResponseEvent(fakeException));
                    return;
                }

            }
        }
        // Tokens and provider are stored before the identity and role updates below, which read
        // the account through Constants.
        Constants.updateTokens(account, tkn, usedIdp);

        if (me.getLastExternalSynchronize() != null) {
            Constants.setSynchronizedBefore(me.getLastExternalSynchronize());
        }

        //Make the account active if it is the only one
        if (Constants.getAccounts().length == 1) {
            Constants.setAccountActive(account);
        }

        //Update the settings of the account.
        Constants.updateIdentity(me, account);

        // The account is persisted through the separate AccountRepo singleton, which must already
        // be initialised.
        AccountRepo.getInstance().persistAccount(me);

        // Refreshes unread counters for every account on the device, not only the one that just
        // logged in.
        updateRoleUnreadCounters();

        // Register the push token if one is available
        final FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        // Push registration runs asynchronously; the success event below is posted without waiting
        // for the instance id.
        if (instance != null) {
            instance.getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            final String token = instanceIdResult.getToken();
                            if (token != null && token.length() != 0) {
                                BusProvider.getInstance().post(new RegisterPushIdentifierEvent(token));
                            }
                        }
                    });
        }

        // Posted only on the success path; every failure path above posts its own error event and
        // returns instead.
        BusProvider.getInstance().post(new OAuth2LoginResponseEvent(me));
    }

    /**
     * Builds the Authorization header value, for example "Bearer abc" for the access token "abc".
     */
    private String createAuthHeader(ROAuth2Tokens tkn) {
        return "Bearer " + tkn.getAccess_token();
    }


    /**
     * Rebuilds the stored roles for one account: all rows with this account name are deleted, then
     * one row per teacher and per guardian is inserted or replaced. The selected flag is set only
     * when an auth role id exists and this account is the current one; otherwise it keeps the
     * entity's default. Teachers without an organisation get no school name or code.
     */
    private void persistIdentity(RAccount me) {
        roleDao.queryBuilder().where(PRoleDao.Properties.AccountName.eq(me.getUsername())).buildDelete().executeDeleteWithoutDetachingEntities();

        Long authRoleId = Constants.getAuthRoleId();

        for (RTeacher teacher : me.getIdentity().getTeachers()) {
            PRole role = new PRole();
            role.setAccountName(me.getUsername());
            role.setUserName(teacher.getName());
            if (teacher.getOrganisation() != null) {
                role.setSchoolName(teacher.getOrganisation().getName());
                role.setBrin(teacher.getOrganisation().getCode());
            }
            role.setIdentityType(RIdentityType.TEACHER);
            role.setRoleId(teacher.self().getId());
            if (authRoleId != null && me.getUsername().equals(Constants.getAccount().name)) {
                role.setSelected(role.getRoleId().longValue() == authRoleId.longValue());
            }

            roleDao.insertOrReplace(role);
        }

        for (RGuardianPrimer guardian : me.getIdentity().getGuardians()) {
            PRole role = new PRole();
            role.setAccountName(me.getUsername());
            role.setUserName(guardian.getName());
            role.setIdentityType(RIdentityType.GUARDIAN);
            role.setRoleId(guardian.self().getId());
            if (authRoleId != null && me.getUsername().equals(Constants.getAccount().name)) {
                role.setSelected(role.getRoleId().longValue() == authRoleId.longValue());
            }

            roleDao.insertOrReplace(role);
        }

    }

    /**
     * Starts one asynchronous request per account; each callback updates its own roles
     * independently, in whatever order the answers arrive.
     */
    public void updateRoleUnreadCounters() {
        Account[] accounts = Constants.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            updateRoleCountForAccount(accounts[i]);
        }
    }

    /**
     * The query is built once with a placeholder for the role id and bound per item inside the
     * callback.
     */
    private void updateRoleCountForAccount(Account account) {
        final Query<PRole> durationElementQuery = roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.RoleId.eq("?"))
                .build();

        ParroCallback<LinkableWrapper<RUnreadCount>> cb = new ParroCallback<LinkableWrapper<RUnreadCount>>() {

            @Override
            public void onSuccess(Call<LinkableWrapper<RUnreadCount>> call, Response<LinkableWrapper<RUnreadCount>> response) {
                // Non-successful responses and failures leave the stored counters untouched and
                // post no event.
                if (response.isSuccessful()) {
                    LinkableWrapper<RUnreadCount> unreadCounts = response.body();
                    for (RUnreadCount count : unreadCounts.getItems()) {
                        Long roleId = null;
                        if (count.getTeacher() != null) {
                            roleId = count.getTeacher().self().getId();
                        } else if (count.getGuardian() != null) {
                            roleId = count.getGuardian().self().getId();
                        }
                        // forCurrentThread gives a copy of the query that is usable on the
                        // callback's thread. If a count names neither a teacher nor a guardian,
                        // the parameter is null, and roles not found locally come back as null and
                        // are skipped by updateCountForRole.
                        PRole role = durationElementQuery.forCurrentThread().setParameter(0, roleId).unique();
                        updateCountForRole(role, count);
                    }
                    // Posted once per account after all of its items are written.
                    BusProvider.getInstance().post(new GetAllRoleCountersEvent());
                }
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RUnreadCount>> call, RetrofitError error) {
            }
        };

        // Authenticates with the account's own header and auth role, so each account's counters
        // come from its own session.
        RestApiDispenserNoAuth.getRestApi(MeApi.class, context).getAllUnreadCount(Utils.createAuthHeader(account), Constants.getAuthRole(account)).enqueue(cb);
    }

    /**
     * Copies the four counters into the stored role and saves it. The single-role response event
     * is only posted for the role matching the current auth role id, so listeners for the active
     * role see only their own updates.
     */
    private void updateCountForRole(PRole role, RUnreadCount count) {
        if (role != null) {
            role.setUnreadAnnouncements(count.getNumberOfUnreadAnnouncements());
            role.setUnreadCalendarItems(count.getNumberOfUnreadCalendarItems());
            role.setUnreadChatrooms(count.getNumberOfUnreadChatRooms());
            role.setUnreadTotal(count.getTotalUnreadCount());
            roleDao.update(role);
            Long authRoleId = Constants.getAuthRoleId();
            if (authRoleId != null && role.getRoleId() != null && role.getRoleId().longValue() == authRoleId.longValue()) {
                BusProvider.getInstance().post(new GetRoleCountersResponseEvent(role));
            }
        }
    }

    /**
     * Logs in the account marked for conversion without user input, using a 1x1 WebView. The
     * stored token is Base64-decoded, and the password is everything after the username plus one
     * separator character: for "user:pw" with username "user", substring(5) gives "pw". Requires a
     * marked account to exist. The resulting authorization code is posted as an OAuth2LoginEvent,
     * which getTokens handles.
     */
    public static void createWebView(final Activity activity) {
        pushedButton = false;
        tokenExchanged = false;
        final WebView webView = new WebView(activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_TOP);
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        Account account = Constants.getConvertToAuthAccount();
        final String username = account.name;
        String token = Constants.getBase64DecodedString(Constants.getToken(account));
        final String password = token.substring(username.length() + 1, token.length());
        final RAccountType accountType;
        // The account type picks both the authorize URL and the login form layout that
        // executeLoginForm fills.
        if(Constants.isTeacher(account)){
            accountType =  RAccountType.TEACHER;
        }else {
            accountType = RAccountType.GUARDIAN;
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null && url.contains("/oauth")) {
                    Uri uri = Uri.parse(url);
                    String counter = uri.getQueryParameter("code");
                    if (counter != null && !tokenExchanged) {
                        tokenExchanged = true;

                        OAuth2LoginEvent event = new OAuth2LoginEvent(counter);
                        event.setType(accountType);
                        BusProvider.getInstance().post(event);
                    }
                } else if (!pushedButton) {
                    super.onPageFinished(view, url);

                    // Single 500 ms countdown whose tick interval equals its length, so only
                    // onFinish does anything, and the form is filled about half a second after the
                    // page finished.
                    CountDownTimer countDownTimer1 = new CountDownTimer(500, 500) {
                        public void onTick(long millisUntilFinished) {
                            // not going to be used.
                        }

                        public void onFinish() {
                            if (!pushedButton) {
                                pushedButton = true;
                            }
                            executeLoginForm(accountType,webView, username, password);
                        }
                    };
                    // The flag is set before the timer starts, so further page finishes and
                    // onPageCommitVisible do not schedule a second fill.
                    pushedButton = true;
                    countDownTimer1.start();

                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Can fill the form as soon as the page is visible; executeLoginForm then sets
            // pushedButton, so a later onPageFinished takes the plain default branch.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (!pushedButton) {
                    executeLoginForm(accountType,webView, username, password);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never continue on a certificate error
                handler.cancel();
            }
        });


        // Teachers use the ParnaSys teacher URL, and everyone else the parent URL without a
        // username. Converting through java.net.URL only checks the syntax; a malformed URL is
        // logged and nothing is loaded.
        Uri url = accountType == RAccountType.TEACHER ? OAuth2AccountRepo.generateOAuth2LoginUrl(false) : OAuth2AccountRepo.generateOAuth2ParentLoginUrl(false, null);
        try {
            webView.loadUrl(String.valueOf(new URL(url.toString())));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets pushedButton itself, so both trigger paths mark the fill as done. The teacher form
     * fields are reached by child-node position under loginForm, with the button id1; the parent
     * form uses the ids identification, password and login2. The submit is a synthetic bubbling,
     * cancelable click event. If the page structure changes, the lookups find other nodes or none.
     */
    private static void executeLoginForm(RAccountType accountType,WebView webView, String username, String password) {
        pushedButton = true;
        // Credentials are inserted as quoted JavaScript string literals
        if(accountType == RAccountType.TEACHER) {
            webView.loadUrl("javascript:(function(){" +
                    "l=document.getElementById('loginForm').childNodes[2].childNodes[1];" +
                    "l.value=" + JSONObject.quote(username) + ";" +
                    "document.getElementById('loginForm').childNodes[2].childNodes[3].value=" + JSONObject.quote(password) + ";" +
                    "loginButton = document.getElementById('id1');" +
                    "e=document.createEvent('HTMLEvents');" +
                    "e.initEvent('click',true,true);" +
                    "loginButton.dispatchEvent(e);" +
                        "})()");
        }else{
            webView.loadUrl("javascript:(function(){" +
                    "l=document.getElementById('identification');" +
                    "l.value=" + JSONObject.quote(username) + ";" +
                    "document.getElementById('password').value=" + JSONObject.quote(password) + ";" +
                    "loginButton = document.getElementById('login2');" +
                    "e=document.createEvent('HTMLEvents');" +
                    "e.initEvent('click',true,true);" +
                    "loginButton.dispatchEvent(e);" +
                    "})()");
        }
    }

    /**
     * The account is handed to the connection before binding so onServiceConnected can send it.
     * BIND_AUTO_CREATE starts the service if needed, and mIsBound is set whatever bindService
     * returns.
     */
    private void doBindService(Account account) {

        mConnection.setAccount(account);
        context.bindService(new Intent(context, TokenRefreshService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;

    }

    /**
     * If connected, it sends code 2 with the account and reply messenger before unbinding; a
     * RemoteException here is ignored and the unbind still happens.
     */
    private void doUnbindService(Account account) {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    msg.obj = account;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }

            // Detach our existing connection.
            context.unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Only an explicit value other than the exact string "TRUE" disables refresh: "FALSE" or even
     * "true" in lower case return false.
     */
    public boolean isAccountRefreshAvailable(Account account) {
        /*
            A missing OAUTH_REFRESH_AVAILABLE value is handled as if refresh is available.
         */
        AccountManager am = AccountManager.get(context);
        String refreshAvailable = am.getUserData(account, "OAUTH_REFRESH_AVAILABLE");
        if (refreshAvailable != null && !refreshAvailable.equals("TRUE")) {
            return false;
        }
        return true;

    }




}
