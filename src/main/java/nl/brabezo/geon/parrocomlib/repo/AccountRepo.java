/*
 * Keeps the device's accounts, the locally stored roles (PRole) and the calendar bookkeeping
 * (PCalendarMeta) in step with the server, and answers account-related requests that arrive on the
 * Otto event bus. Most @Subscribe methods follow one path: a bus event comes in, a Retrofit call
 * is enqueued through a dispenser, and the ParroCallback posts a matching response event on
 * success or failure. Login, logoff, refresh and migration also write to the Android
 * AccountManager, to the greenDAO role table and to the system calendar provider. Role rows hold
 * the shared state that switching, counters and the badge all read. One instance is shared through
 * init, getInstance and reset, and init must run before any other use.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.LoginParentApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.RestIdpApiDispenser;
import nl.brabezo.geon.parrocomlib.entities.DaoSession;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMeta;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMetaDao;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.entities.PRoleDao;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRecoveryEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRecoveryResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRefreshFinishedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountSwitchEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountUnauthorizedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountUpdateCompleteEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarSyncEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeSubtitleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CheckAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParentAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParnassysAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParnassysAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeactivateAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeactivateAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.EmploymentSelectEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountDeleteTokenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountDeleteTokenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAllRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAllRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetBadgeCountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetBadgeCountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetDoNotDisturbEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetEmploymentForIdEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetIdpEndpointResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetOrganisationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetOrganisationResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentMatchSummaryEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentMatchSummaryResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParnassysGuardianEmailEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParnassysGuardianEmailResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacyCentreSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedAccountsForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedAccountsForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedGuardiansForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedGuardiansForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetYearbookSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParrnasSysEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParrnasSysResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginParentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginParnasSysTeacherEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoginResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffFromManagerEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadAllItemsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadAllItemsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchNotMeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchNotMeEventResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.NetworkErrorEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OpenAppEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OpenedFromMandrillEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostPrivacyCentreSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostYearbookSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostYearbookSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsPasswordEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountOnSwitchEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountOnSwitchResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResendVerificationMailEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResendVerificationMailResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetSystemNewsCounterEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveDoNotDisturbEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveDoNotDisturbResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerificationCodeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerificationCodeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerifiyMailEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerifiyMailResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.StartPilotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.StartPilotResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateAccountsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdatePushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetSchoolsResponseEvent;
import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.YearbookSettingViewModel;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.CreateAccountApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.YearbookApi;
import nl.brabezo.geon.parrocomlib.util.DndUtil;
import nl.brabezo.geon.parrocomlib.util.PermissionUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountDeleteToken;
import nl.brabezo.geon.restcontract.model.auth.RAccountParnassysTokens;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RParnasSysMigrationMatchSummary;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings({"NewApi", "rawtypes", "unchecked"})
public class AccountRepo {
    // Set only by init and cleared only by reset. getInstance throws until init has run.
    private static AccountRepo accountRepo;

    // Both DAOs come from the application's DaoSession once, in the constructor. A later init
    // after reset fetches them again for the new instance.
    private PRoleDao roleDao;
    private PCalendarMetaDao calendarDao;
    private ParroApplication context;
    // Only setCalendarSyncing writes this flag, and that method also posts a CalendarSyncEvent so
    // listeners see each change.
    private boolean calendarSyncing = false;

    // Private so that init is the only way to create the instance. The DaoSession must already
    // exist on the application object at this point.
    private AccountRepo(ParroApplication context) {
        this.context = context;
        DaoSession daoSession = context.getDaoSession();
        roleDao = daoSession.getPRoleDao();
        calendarDao = daoSession.getPCalendarMetaDao();
    }

    // Throws AssertionError, which is an Error and not an Exception, so callers that catch
    // Exception do not catch a call made before init.
    public static AccountRepo getInstance() {
        if (accountRepo == null) {
            throw new AssertionError("You have to call init first");
        }
        return accountRepo;
    }

    // A second init without a reset in between throws. To replace the instance, call reset first
    // and then init.
    public static synchronized AccountRepo init(ParroApplication context) {
        if (accountRepo != null) {
            throw new AssertionError("You already initialized me");
        }
        accountRepo = new AccountRepo(context);
        return accountRepo;
    }

    // Clears only the static reference and leaves the old object untouched. getInstance throws
    // again until the next init.
    public static synchronized void reset() {
        if (accountRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        accountRepo = null;
    }

    // Adds the account to AccountManager when it is new, checks the credentials against the
    // server, and turns the server answer into local user data and role rows. The outcome is
    // always reported as a LoginResponseEvent, except when the user name is empty.
    @Subscribe
    public void loginParent(final LoginParentEvent event) {
        // The expired flag is cleared before the empty-name check, so even the silent early return
        // leaves it cleared.
        Constants.setAccountHasExpired(false);
        // An empty user name returns without posting any response event. Only a non-null name of
        // length zero is caught here; a null name goes on to the Account constructor.
        if (event.getUserName() != null && event.getUserName().length() < 1) {
            return;
        }

        // Every Account built in this class uses this same type string, so lookups by name and
        // type match the accounts added here.
        final Account account = new Account(event.getUserName(), "nl.brabezo.geon.parrocom");
        String token = Constants.getBase64ifiedToken(event.getUserName(), event.getPassword());
        AccountManager am = AccountManager.get(context);
        // addAccountExplicitly returns false when the account already exists. In that case the
        // token, the active flag and the parent mail are not rewritten, and the stored token stays
        // in use for the request below.
        if (am.addAccountExplicitly(account, null, null)) {
            am.setAuthToken(account, "Full access", token);

            // The first account added becomes active right away. With one account already present
            // the count is 2, so the new account is not activated here.
            if (Constants.getAccounts().length == 1) {
                Constants.setAccountActive(account);
            }
            Constants.setAccountBase64Token(token, account);
            Constants.setParentMail(event.getUserName());
        }

        // The no-auth dispenser adds no credentials of its own, so the header is built below from
        // this exact account and not from the active one.
        MeApi apiDispenser = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
        //set all callbacks in place
        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                final RAccount remoteAccount = response.body();
                // A teacher account may not log in through the parent path. It is removed from the
                // device and the login fails with the unauthorized message.
                if (remoteAccount.getAccountType().equals(RAccountType.TEACHER)) {
                    Constants.removeAccount(account, null);
                    BusProvider.getInstance().post(new LoginResponseEvent(new RetrofitError(Constants.getString(R.string.ErrorReport_Unauthorized))));
                } else {
                    // The order matters: user data, the teacher flag and the identity are stored
                    // on the account before saveIdentity rewrites the role rows. Only then is
                    // success posted, so subscribers read a complete state.
                    Constants.setAccountUserData(remoteAccount, account);
                    Constants.setTeacher(false, account);
                    Constants.updateIdentity(remoteAccount, account);
                    saveIdentity(remoteAccount);

                    BusProvider.getInstance().post(new LoginResponseEvent(remoteAccount));
                }
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError retrofitError) {
                // The account is removed on any failure, even when addAccountExplicitly had found
                // it already present.
                Constants.setAccountInvalid(account);
                Constants.removeAccount(account, null);
                BusProvider.getInstance().post(new LoginResponseEvent(retrofitError));
            }
        };

        // The auth role comes from Constants for this account, so the server validates the login
        // in the context of that role.
        Call<RAccount> caller = apiDispenser.loginParent(Utils.createAuthHeader(account), Constants.getAuthRole(account));
        caller.enqueue(callback);
    }

    // Teacher counterpart of loginParent. tempSaveTeacherAccount stores the account and
    // onLoginTeacherSuccesful decides whether the server answer is accepted.
    @Subscribe
    public void loginParnasSysTeacher(final LoginParnasSysTeacherEvent loginParnasSysTeacherEvent) {
        // null means the user name was empty. Like the parent path, this returns without posting a
        // response.
        final Account account = tempSaveTeacherAccount(loginParnasSysTeacherEvent);
        if (account == null) {
            return;
        }
        MeApi apiDispenser = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);

        //set all callbacks in place
        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                // A null result means onLoginTeacherSuccesful has already posted an error
                // response. Returning here avoids a second LoginResponseEvent.
                RAccount loggedInAccount = onLoginTeacherSuccesful(response.body(), account);
                if (loggedInAccount == null) {
                    return;
                }
                BusProvider.getInstance().post(new LoginResponseEvent(loggedInAccount));
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError retrofitError) {
                // The account is marked invalid and removed on any failure, the same as in the
                // parent path.
                Constants.setAccountInvalid(account);
                Constants.removeAccount(account, null);
                BusProvider.getInstance().post(new LoginResponseEvent(retrofitError));
            }
        };

        // The same teacher login call as in the synchronous variant, passing null as the third
        // argument.
        Call<RAccount> caller = apiDispenser.loginTeacherParnasSys(Utils.createAuthHeader(account), Constants.getAuthRole(account), null);
        caller.enqueue(callback);
    }

    // Blocking variant for callers that already run off the main thread; Android refuses network
    // calls on the main thread. It posts nothing on success, but a rejected account type or a
    // missing external token still posts an error LoginResponseEvent from onLoginTeacherSuccesful.
    public void loginParnassysTeacherSynchronous(String username, String password) {
        LoginParnasSysTeacherEvent event = new LoginParnasSysTeacherEvent(username, password);
        final Account account = tempSaveTeacherAccount(event);
        if (account == null) {
            return;
        }

        MeApi apiDispenser = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
        Call<RAccount> caller = apiDispenser.loginTeacherParnasSys(Utils.createAuthHeader(account), Constants.getAuthRole(account), null);

        try {
            // body() is null when the response is unsuccessful. Such a response is skipped.
            RAccount account1 = caller.execute().body();

            // When the body is null, the account added by tempSaveTeacherAccount stays on the
            // device, unlike in the asynchronous onFailed path.
            if (account1 != null) {
                onLoginTeacherSuccesful(account1, account);
            }
        } catch (IOException e) {
            // An IOException is only printed, and the account stays added.
            e.printStackTrace();
        }

    }

    // Shared by both teacher login paths. Like loginParent it adds the account only when it is new
    // and activates it only when it is the sole account. It returns the Account object even when
    // the account already existed.
    private Account tempSaveTeacherAccount(LoginParnasSysTeacherEvent loginParnasSysTeacherEvent) {
        if (loginParnasSysTeacherEvent.getUserName() != null && loginParnasSysTeacherEvent.getUserName().length() < 1) {
            return null;
        }
        // A null user name passes the check above and reaches this constructor.
        final Account account = new Account(loginParnasSysTeacherEvent.getUserName(), "nl.brabezo.geon.parrocom");

        String token = Constants.getBase64ifiedToken(loginParnasSysTeacherEvent.getUserName(), loginParnasSysTeacherEvent.getPassword());

        AccountManager am = AccountManager.get(context);
        if (am.addAccountExplicitly(account, null, null)) {
            am.setAuthToken(account, "Full access", token);
            if (Constants.getAccounts().length == 1) {
                Constants.setAccountActive(account);
            }

            Constants.setAccountBase64Token(token, account);
        }
        return account;
    }

    // Returns the server account when the login is accepted. Returns null after posting an error
    // event when the account is a guardian or has no external token.
    private RAccount onLoginTeacherSuccesful(RAccount loginAccount, Account account) {
        final RAccount remoteAccount = loginAccount;
        // A guardian account coming through the teacher login is removed, mirroring the teacher
        // check in loginParent.
        if (remoteAccount.getAccountType().equals(RAccountType.GUARDIAN)) {
            Constants.removeAccount(account, null);
            BusProvider.getInstance().post(
                new LoginResponseEvent(new RetrofitError(Constants.getString(R
                    .string.ErrorReport_Unauthorized))));
            return null;
        } else {
            // The last external synchronisation time is stored only when the server sends one, so
            // an earlier stored value is kept otherwise.
            if (remoteAccount.getLastExternalSynchronize() != null) {
                Constants.setSynchronizedBefore(remoteAccount
                        .getLastExternalSynchronize());
            }

            // The teacher flag is written before the token check below, so it stays set even when
            // the login is then rejected for a missing token.
            Constants.setTeacher(true, account);
            // The external credentials arrive as an additional object under the key
            // "parnassyscredentials", typed as RAccountParnassysTokens.
            RAccountParnassysTokens parnasCredentials = remoteAccount
                    .getAdditionalObjects(new AdditionalObjectKey<>(
                            "parnassyscredentials"));
            // A missing object, an empty token and a null token are all rejected. Unlike the
            // guardian branch, this branch does not remove the account from the device.
            if (parnasCredentials == null || "".equals(parnasCredentials.getToken()) || parnasCredentials.getToken() == null) {
                BusProvider.getInstance().post(
                    new LoginResponseEvent(new RetrofitError(Constants.getString(R
                        .string.error_parnassys_login))));
                return null;
            } else {

                // The external token is stored first. saveIdentity runs last so the role rows are
                // rebuilt from the same account data that was just stored.
                Constants.setParnasSysToken(parnasCredentials.getToken(), account);
                Constants.setAccountUserData(remoteAccount, account);
                Constants.updateIdentity(remoteAccount, account);
                saveIdentity(remoteAccount);

                return remoteAccount;
            }
        }
    }

    // Asks the server to send the verification mail to the address in the event and reports the
    // outcome with ResendVerificationMailResponseEvent.
    @Subscribe
    public void resendVerificationMail(final ResendVerificationMailEvent event) {
        MeApi apiDispenser = RestApiDispenser.getRestApi(MeApi.class);
        //set all callbacks in place
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new ResendVerificationMailResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new ResendVerificationMailResponseEvent(error));
            }
        };


        Call<Void> caller = apiDispenser.resendVerificationMail(event.getEmail());
        caller.enqueue(callback);
    }


    // Logs off the named account, or the active one when the event has no name. The local cleanup
    // runs synchronously. Token invalidation and account removal run on a background thread.
    @Subscribe
    public void logoff(LogoffEvent logoffEvent) {
        Account account;
        // When the named account or the active account cannot be found, the lookup gives null and
        // nothing below runs.
        if (logoffEvent.getAccountName() != null) {
            account = Constants.getAccount(new Account(
                    logoffEvent.getAccountName(),
                    "nl.brabezo.geon.parrocom"));
        } else {
            account = Constants.getActiveAccount();
        }
        if (account != null) {
            // The account is marked invalid and its roles and calendars are cleared before the
            // asynchronous removal, so the local state is gone even if the removal later fails.
            Constants.setAccountInvalid(account);
            clearRolesAndCalendar(account.name);
            // The migration path removes the account but does not switch to another role. It posts
            // the reset and logoff events itself.
            if (logoffEvent.isMigrateToParnassys()) {
                logoffForParnassysMigration(account, "Full access");
            } else {
                // "Full access" is the token type under which both login paths stored the token.
                invalidateAuthToken(account, "Full access");
            }
        }
    }

    // For each role of the account, this requests a sync that deletes the items of its local
    // calendar and drops its calendar meta row. It then deletes all of the account's roles in one
    // statement. The roles must be read before that delete, because the loop needs their ids.
    private void clearRolesAndCalendar(String accountName) {
        List<PRole> rolesForAccount = AccountRepo.getInstance()
                .getRolesForAccount(accountName);
        for (PRole r : rolesForAccount) {
            Long roleId = r.getRoleId();
            // getCalendarMeta detaches cached calendar entities first, so this reads the row as it
            // is in the database.
            PCalendarMeta calendarMeta = AccountRepo.getInstance().getCalendarMeta(roleId);
            if (calendarMeta != null) {
                Long authRoleCalendarId = calendarMeta.getLocalCalendarId();
                AccountRepo.getInstance().removeCalendarItemsForAuthrole(
                        authRoleCalendarId);
            }
            AccountRepo.getInstance().deleteCalendarForRoleId(roleId);
        }
        // A bulk SQL delete. PRole objects already loaded into the DAO's identity scope are not
        // detached by this call.
        roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.AccountName
                        .eq(accountName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    // Used when the device account is removed outside the app. Only the local roles and calendars
    // are cleared and another role is chosen; no token is invalidated or account removed here.
    @Subscribe
    public void logoffFromAccountmanager(LogoffFromManagerEvent logoffFromManagerEvent) {
        clearRolesAndCalendar(logoffFromManagerEvent.getAccountName());
        switchFromAccount(logoffFromManagerEvent.getAccountName());
    }

    // Invalidates the stored token, removes the account from AccountManager, and then switches to
    // another account's role.
    private void invalidateAuthToken(final Account account,
                                     final String authTokenType) {
        final AccountManager manager = AccountManager.get(context);
        // With no callback and notifyAuthFailure false, this only returns a future. Its blocking
        // getResult is called on the worker thread below, because AccountManager does not allow
        // that call on the main thread.
        final AccountManagerFuture<Bundle> future = manager.getAuthToken(
                account,
                authTokenType,
                null,
                false, null, null);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle bnd = future.getResult();
                    final String authtoken = bnd
                            .getString(AccountManager.KEY_AUTHTOKEN);

                    // The token is invalidated before removal so that no cached token outlives the
                    // account.
                    manager.invalidateAuthToken(account.type, authtoken);
                    // remove the account once the token is invalidated
                    final String accountName = account.name;
                    AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(
                                AccountManagerFuture<Boolean> removeFuture) {
                            try {
                                // The switch happens only when AccountManager reports the removal
                                // as successful. It is posted to the main looper so
                                // switchFromAccount and its bus posts run on the main thread.
                                if (removeFuture.getResult()
                                        .booleanValue()) {
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {
                                                public void run() {
                                                    switchFromAccount(accountName);
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                Log.d("AccountRep", e.toString());
                            }
                        }
                    };

                    Constants.removeAccount(account, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // Chooses the first stored role that belongs to a different account and selects it. For
    // example, with roles [A:1, A:2, B:7], logging off A selects B:7. When no such role exists, it
    // resets the local cache and reports either a full account update or a finished logoff.
    private void switchFromAccount(String accountName) {
        // find new active account
        PRole foundRole = null;
        // getEmployments returns every stored role in the DAO's default order, so "first" means
        // the first row that query returns.
        for (PRole role : getEmployments()) {
            if (!TextUtils.equals(role.getAccountName(), accountName)) {
                foundRole = role;
                break;
            }
        }
        if (foundRole != null) {
            EmploymentSelectEvent employmentSelectEvent = new EmploymentSelectEvent(
                    foundRole);
            // Called directly rather than through the bus, so the selection, the repo reset and
            // the cache reset happen before AccountSwitchEvent is posted.
            updateSelectedEmployment(employmentSelectEvent);
            BusProvider.getInstance().post(new AccountSwitchEvent(accountName));
        } else {
            BusProvider.getInstance().post(new ResetLocalCacheEvent());

            // An expired account or any unauthorized value above -1 sends the app to the account
            // update flow with UpdateAccountsEvent(true). A plain logoff posts
            // LogoffAccountResponseEvent instead.
            if (Constants.hasExpired() || Constants.wasUnauthorized() > -1) {
                BusProvider.getInstance()
                        .post(new UpdateAccountsEvent(true));
            } else {
                BusProvider.getInstance().post(
                        new LogoffAccountResponseEvent(accountName));
            }
        }
    }


    // Same token invalidation and account removal as invalidateAuthToken, but it skips
    // switchFromAccount. After a successful removal it always posts ResetLocalCacheEvent and
    // LogoffAccountResponseEvent on the main thread.
    private void logoffForParnassysMigration(final Account account,
                                             final String authTokenType) {
        final AccountManager manager = AccountManager.get(context);
        final AccountManagerFuture<Bundle> future = manager.getAuthToken(
                account, authTokenType, null, false,
                null, null);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle bnd = future.getResult();
                    final String authtoken = bnd
                            .getString(AccountManager.KEY_AUTHTOKEN);

                    manager.invalidateAuthToken(account.type, authtoken);
                    // remove the account once the token is invalidated
                    final String accountName = account.name;
                    AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(
                                AccountManagerFuture<Boolean> removeFuture) {
                            try {
                                if (removeFuture.getResult()
                                        .booleanValue()) {
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {
                                                public void run() {
                                                    BusProvider.getInstance()
                                                            .post(new ResetLocalCacheEvent());

                                                    BusProvider
                                                            .getInstance()
                                                            .post(new LogoffAccountResponseEvent(
                                                                    accountName));
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                // An exception from the removal future is only logged, so neither
                                // event is posted in that case.
                                Log.d("AccountRep", e.toString());
                            }
                        }
                    };

                    Constants.removeAccount(account, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // Refreshes the local state from the server's view of the current user. It either migrates an
    // account whose external name is known locally, or updates the active account, its roles and
    // the teacher role. Nothing happens without any device account.
    @Subscribe
    public void checkParnasSysAccount(RefreshAccountEvent refreshAccountEvent) {
        // Runs before the account check. When there are no accounts, role pruning is skipped but
        // the selected-role cleanup still runs.
        syncAccountsInDatabase();
        Account[] availableAccounts = Constants.getAccounts();
        if (availableAccounts == null || availableAccounts.length == 0) {
            return;
        }

        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {

            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                RAccount remoteAccount = response.body();
                // Migration takes over the whole success path. AccountRefreshFinishedEvent is then
                // posted from the rename callback in migrateAccount, not here.
                if (shouldMigrate(remoteAccount)) {
                    migrateAccount(remoteAccount);
                } else {
                    // When the external name equals the account name, calendars stored under that
                    // name with the app's account type are moved to a local calendar account with
                    // the same name. For example, external "t1" and username "t1" both map to
                    // "t1".
                    if(remoteAccount.getExternalUsername() != null && remoteAccount.getExternalUsername().equals(remoteAccount.getUsername())){
                        migrateCalendar(remoteAccount.getExternalUsername(), remoteAccount.getExternalUsername());
                    }
                    // The account named by the server's username becomes active, even if another
                    // account was active before the refresh.
                    Account localAccount = new Account(remoteAccount.getUsername(), "nl.brabezo.geon.parrocom");
                    Constants.setAccountActive(localAccount);
                    Constants.updateIdentity(remoteAccount, localAccount);
                    // updateIdentities rewrites the role rows. updateTeacherRole then reads the
                    // freshly selected role.
                    updateIdentities(remoteAccount);
                    updateTeacherRole(remoteAccount);
                    BusProvider.getInstance().post(new UpdatePushIdentifierEvent());
                    BusProvider.getInstance().post(new AccountRefreshFinishedEvent());
                }
            }

            @Override
            public void onFailed(Call<RAccount> call, final RetrofitError error) {
                // The error body is parsed as an ErrorReport. A report whose message contains the
                // user_unavailable key becomes AccountUnauthorizedEvent. Any parse failure,
                // including a missing body, becomes NetworkErrorEvent. A parsed report with
                // another message posts nothing.
                ObjectMapper objectMapper = JacksonObjectMapperFactory.getMapper();
                ErrorReport reportFromError = null;
                try {
                    reportFromError = objectMapper.readValue(error.getResponseBody().body().byteStream(), ErrorReport.class);
                    if (reportFromError.getMessage().contains("error.message.authentication.user_unavailable")) {
                        BusProvider.getInstance().post(new AccountUnauthorizedEvent());
                    }
                } catch (Exception e) {
                    BusProvider.getInstance().post(new NetworkErrorEvent(error));
                }
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);

        meApi.me().enqueue(callback);
    }


    // Only checks that the current credentials still reach the me endpoint. The returned account
    // is not stored.
    @Subscribe
    public void onCheckValidityAccount(RefreshAccountOnSwitchEvent refreshAccountOnSwitchEvent) {

        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                BusProvider.getInstance().post(new RefreshAccountOnSwitchResponseEvent());
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError error) {
                BusProvider.getInstance().post(new RefreshAccountOnSwitchResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);

        meApi.me().enqueue(callback);

    }

    // Removes roles whose account is no longer on the device, then makes sure that at most the
    // active account's roles stay selected. It repairs the state that makes unique() on Selected
    // fail.
    private void syncAccountsInDatabase() {
        Account[] accounts = Constants.getAccounts();
        if (accounts != null && accounts.length > 0) {
            // prune roles to only include accounts registered on the device
            List<PRole> roles = getEmployments();
            for (PRole role : roles) {
                boolean remove = true;
                // The loop does not stop at a match. It only needs to know whether any device
                // account has the role's name.
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].name.equals(role.getAccountName())) {
                        remove = false;
                    }
                }
                if (remove) {
                    roleDao.delete(role);
                }
            }
        }

        // keep only the active account's roles selected
        Query<PRole> rolesQuery = roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.Selected.eq(true))
                .build();
        List<PRole> list = rolesQuery.list();
        // The cleanup only runs when two or more roles are selected. It deselects the ones from
        // other accounts; several selected roles of the active account itself are left as they
        // are.
        if (list.size() > 1) {
            String accountName = Constants.getAccountName();
            // Runs the query again instead of reusing list, so it iterates over a fresh result.
            for (PRole role : rolesQuery.list()) {
                if (!TextUtils.equals(role.getAccountName(), accountName)) {
                    role.setSelected(false);
                    roleDao.insertOrReplace(role);
                }

            }
        }
    }

    // Finds the selected role of the updated account and passes the server's matching teacher to
    // Constants.updateTeacherRole. Nothing happens when that account has no selected role.
    private void updateTeacherRole(RAccount updatedAccount) {
        // unique() throws a DaoException when more than one row matches, and returns null when
        // none does.
        PRole activeRole = roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.Selected.eq(true),
                        PRoleDao.Properties.AccountName
                                .eq(updatedAccount.getUsername()))
                .build()
                .unique();
        if (activeRole != null) {
            List<RTeacher> teachers = updatedAccount.getIdentity()
                    .getTeachers();
            for (RTeacher teacher : teachers) {
                // The ids are compared as int values. The first matching teacher wins and the loop
                // stops.
                if (teacher.self().getId().intValue() == activeRole.getRoleId()
                        .intValue()) {
                    Constants.updateTeacherRole(teacher, null);
                    break;
                }
            }
        }
    }

    // Delegates to saveIdentity. It exists as the refresh path's name for that step.
    private void updateIdentities(RAccount updatedAccount) {
        saveIdentity(updatedAccount);

    }

    // Sends the settings to the server. On success it updates the locally cached account: through
    // the email variant when the event carries both email and password, and through
    // updateMyAccount otherwise.
    @Subscribe
    public void updateAccountSettings(final PutAccountSettingsEvent putAccountSettingsEvent) {

        // The API call itself is typed Call<Response<Void>>, so the callback type nests Response
        // twice.
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                if(putAccountSettingsEvent.getEmail() != null && putAccountSettingsEvent.getPassword() != null){
                    Constants.updateMyAccountEmail(putAccountSettingsEvent.getAccountSettings(),
                            putAccountSettingsEvent.getPassword());
                }else {
                    Constants.updateMyAccount(putAccountSettingsEvent.getAccountSettings());
                }
                BusProvider.getInstance().post(new PutAccountSettingsResponseEvent());
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new PutAccountSettingsResponseEvent(error));
            }
        };
        // The request always sends getAccountSettings(); email and password only affect the local
        // update after success.
        RestApiDispenser.getRestApi(CreateAccountApi.class)
                .updateAccountSettings(putAccountSettingsEvent.getAccountSettings()).enqueue(parroCallback);
    }

    // Fetches the settings and posts the body, or the error, in GetAccountSettingsResponseEvent.
    @Subscribe
    public void getAccountSettings(final GetAccountSettingsEvent getAccountSettingsEvent) {
        ParroCallback<RAccountSettings> parroCallback = new ParroCallback<RAccountSettings>() {
            @Override
            protected void onSuccess(Call<RAccountSettings> call, Response<RAccountSettings> response) {
                BusProvider.getInstance().post(new GetAccountSettingsResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RAccountSettings> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetAccountSettingsResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(CreateAccountApi.class)
                .getAccountSettings().enqueue(parroCallback);
    }

    // Uses the same endpoint and the same response event as updateAccountSettings, but changes no
    // local account data. Subscribers cannot tell the two responses apart by type.
    @Subscribe
    public void changePassword(PutAccountSettingsPasswordEvent putAccountSettingsPasswordEvent) {
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance().post(new PutAccountSettingsResponseEvent());
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new PutAccountSettingsResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(CreateAccountApi.class)
                .updateAccountSettings(putAccountSettingsPasswordEvent.getAccountSettings()).enqueue(parroCallback);
    }

    // Fetches the do-not-disturb settings for the current auth role. The response carries the
    // first item, or null when the list is empty.
    @Subscribe
    public void getDoNotDisturb(GetDoNotDisturbEvent getDoNotDisturbEvent) {
        ParroCallback<LinkableWrapper<RDoNotDisturbPrimer>> parroCallback = new ParroCallback<LinkableWrapper<RDoNotDisturbPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RDoNotDisturbPrimer>> call, Response<LinkableWrapper<RDoNotDisturbPrimer>> response) {
                LinkableWrapper<RDoNotDisturbPrimer> linkableWrapper = response.body();
                RDoNotDisturbPrimer rDoNotDisturbPrimer = linkableWrapper.getItems().size() > 0 ? linkableWrapper.getItems().get(0) : null;
                BusProvider.getInstance().post(new GetDoNotDisturbResponseEvent(rDoNotDisturbPrimer));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RDoNotDisturbPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetDoNotDisturbResponseEvent(error));
            }
        };

        RestApiDispenser.getRestApi(MeApi.class)
                .getDoNotDisturb(Constants.getAuthRoleId()).enqueue(parroCallback);
    }

    // Chooses the request from the primer's state. Without a self link it is new and is created
    // with POST. With a self link, a primer that DndUtil considers never in DND is deleted, and
    // any other is updated with PUT.
    @Subscribe
    public void saveDoNotDisturb(SaveDoNotDisturbEvent saveDoNotDisturbEvent) {
        if (saveDoNotDisturbEvent.getDoNotDisturbPrimer().self() != null) {
            if (DndUtil.isNeverInDnd(saveDoNotDisturbEvent.getDoNotDisturbPrimer())) {
                deleteDoNotDisturb(saveDoNotDisturbEvent);
            } else {
                putDoNotDisturb(saveDoNotDisturbEvent);
            }
        } else {
            postDoNotDisturb(saveDoNotDisturbEvent);
        }
    }

    // The primer is wrapped in a LinkableWrapper for the request, and the created primer is read
    // from the first item of the reply.
    private void postDoNotDisturb(SaveDoNotDisturbEvent saveDoNotDisturbEvent) {
        ParroCallback<LinkableWrapper<RDoNotDisturbPrimer>> parroCallback = new ParroCallback<LinkableWrapper<RDoNotDisturbPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RDoNotDisturbPrimer>> call, Response<LinkableWrapper<RDoNotDisturbPrimer>> response) {
                RDoNotDisturbPrimer rDoNotDisturbPrimer = response.body().getItems().get(0);
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent(rDoNotDisturbPrimer));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RDoNotDisturbPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(MeApi.class)
                .postDoNotDisturb(Constants.getAuthRoleId(),
                        new LinkableWrapper<>(saveDoNotDisturbEvent.getDoNotDisturbPrimer())).enqueue(parroCallback);
    }

    // Updates the existing primer by its self id under the current auth role, and posts the
    // server's version of it.
    private void putDoNotDisturb(SaveDoNotDisturbEvent saveDoNotDisturbEvent) {
        ParroCallback<RDoNotDisturbPrimer> parroCallback = new ParroCallback<RDoNotDisturbPrimer>() {
            @Override
            public void onSuccess(Call<RDoNotDisturbPrimer> call, Response<RDoNotDisturbPrimer> response) {
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RDoNotDisturbPrimer> call, RetrofitError error) {
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(MeApi.class)
                .putDoNotDisturb(Constants.getAuthRoleId(),
                        saveDoNotDisturbEvent.getDoNotDisturbPrimer().self().getId(),
                        saveDoNotDisturbEvent.getDoNotDisturbPrimer()).enqueue(parroCallback);
    }

    // Deletes the primer by its self id. The success event carries no primer, which tells
    // subscribers that no setting is stored any more.
    private void deleteDoNotDisturb(SaveDoNotDisturbEvent saveDoNotDisturbEvent) {
        ParroCallback<Response<Void>> parroCallback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent());
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new SaveDoNotDisturbResponseEvent(error));
            }
        };
        RestApiDispenser.getRestApi(MeApi.class)
                .deleteDoNotDisturb(Constants.getAuthRoleId(),
                        saveDoNotDisturbEvent.getDoNotDisturbPrimer().self().getId()).enqueue(parroCallback);
    }

    private boolean shouldMigrate(RAccount account) {
        String externalUsername = account.getExternalUsername();
        // Do not migrate if the ext name is missing or equal to the parro name.
        if (externalUsername == null || externalUsername.equals(account.getUsername())) {
            return false;
        }

        Account existingAccount = Constants.getAccount(externalUsername);
        // should migrate if Parnas account is known locally
        return existingAccount != null;
    }

    // Rebuilds the roles for one server account. It deletes rows stored under either the username
    // or the external name, so roles saved under the external name during a teacher login do not
    // linger, and then inserts fresh rows.
    private void saveIdentity(RAccount remoteAccount) {
        // remove all roles stored for the given account names before persisting

        String externalUsername = remoteAccount.getExternalUsername();
        roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.AccountName
                        .in(remoteAccount.getUsername(),
                                externalUsername))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        persistAccount(remoteAccount);
    }

    // Moves a locally known external account over to its username. Calendars are moved first,
    // because migrateCalendar finds them under the old name. The role rows under both names are
    // dropped. The device account is renamed, and only in the rename callback are the account
    // activated and the roles persisted again.
    private void migrateAccount(RAccount account) {
        String username = account.getUsername();
        String externalUserName = account.getExternalUsername();

        // migrate calendars
        migrateCalendar(externalUserName, account.getEmail());

        // remove all roles stored for both account names

        roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.AccountName
                        .in(account.getUsername(),
                                externalUserName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // Logs only the new name. The external name is kept on the renamed account below as its
        // original username.
        Log.d("migratie", "new: " + username);

        final RAccount finalAccount = account;
        final String finalExtUserName = externalUserName;

        // The finals copy the arguments for use inside the callback; it is the callback that sets
        // the active account and posts AccountRefreshFinishedEvent.
        Constants.changeAccountName(externalUserName, account.getUsername(), new AccountManagerCallback<Account>() {
            @Override
            public void run(AccountManagerFuture<Account> future) {
                try {
                    // The renamed Account from the future becomes active, and the old external
                    // name is recorded on it as the original username.
                    Constants.setAccountActive(future.getResult());
                    Constants.setOriginalUsername(future.getResult(), finalExtUserName);
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                }
                // These steps run even when getResult threw, because each exception is only
                // printed.
                persistAccount(finalAccount);
                updateTeacherRole(finalAccount);
                BusProvider.getInstance().post(new AccountRefreshFinishedEvent());
            }
        });


    }

    // Moves every calendar stored under oldName with the app's account type to a local calendar
    // account named email. Android accepts changes to a calendar's account columns only through a
    // sync-adapter URI that names the current account, so each update URI carries the old name and
    // the app type.
    private void migrateCalendar(String oldName, String email) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.ACCOUNT_TYPE_LOCAL);
        cv.put(CalendarContract.Calendars.ACCOUNT_NAME,
                email);
        // The cursor is null without calendar write permission or when the query fails, so the
        // loop then does nothing.
        Cursor cursor = getCalendarCursor(contentResolver, oldName);
        while (cursor != null && cursor.moveToNext()) {
            // Column 0 is _ID, the first column in getCalendarCursor's projection.
            Long calendarId = cursor.getLong(0);
            Log.d("migratie", Long.toString(calendarId));
            int update = contentResolver
                    .update(ContentUris
                                    .withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId)
                                    .buildUpon()
                                    .appendQueryParameter(
                                            CalendarContract.CALLER_IS_SYNCADAPTER,
                                            "true")
                                    .appendQueryParameter(
                                            CalendarContract.Calendars.ACCOUNT_NAME,
                                            oldName)
                                    .appendQueryParameter(
                                            CalendarContract.Calendars.ACCOUNT_TYPE,
                                            Constants.ACCOUNT_TYPE()).build(), cv,
                            null, null);
            Log.d("migratie", "Updated: " + update);
        }
    }

    // Returns the calendars owned by accountName under the app's account type, ordered by id.
    // Returns null when WRITE_CALENDAR is not granted or the query throws.
    private Cursor getCalendarCursor(ContentResolver contentResolver, String accountName) {
        boolean permissionGranted = PermissionUtil.checkPermissions(context, Manifest.permission.WRITE_CALENDAR);
        if (!permissionGranted) {
            return null;
        }
        String[] projection = new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE,};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                            .build(), projection,
                    CalendarContract.Calendars.ACCOUNT_NAME + " =? AND " + CalendarContract.Calendars.ACCOUNT_TYPE
                            + " =?", new String[]{accountName, Constants.ACCOUNT_TYPE()},
                    CalendarContract.Calendars._ID + " ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    // Writes one PRole per teacher and one per guardian of the account, keyed by the identity's
    // role id. Selection is written only for the account currently returned by
    // Constants.getAccount(), and only the role whose id equals the auth role id is selected. It
    // then refreshes the unread counters of all accounts in the background.
    public void persistAccount(RAccount account) {
        List<RTeacher> teachers = account.getIdentity().getTeachers();
        for (RTeacher teacher : teachers) {
            PRole role = new PRole();
            role.setAccountName(account.getUsername());
            role.setAccountId(account.self().getId());
            role.setUserName(teacher.getName());
            role.setEmail(account.getEmail());
            // School name and code are taken from the organisation only when the teacher has one.
            // Otherwise those fields stay at their defaults.
            if (teacher.getOrganisation() != null) {
                role.setSchoolName(teacher.getOrganisation().getName());
                role.setBrin(teacher.getOrganisation().getCode());
            }
            role.setIdentityType(RIdentityType.TEACHER);
            role.setRoleId(teacher.self().getId());

            // For the current account, select the role matching the
            // current auth role.
            Long authRole = Constants.getAuthRoleId();
            // Example: with auth role 12 and teachers 12 and 15 on the current account, role 12 is
            // stored as selected and 15 as not selected. Roles of other accounts keep the default
            // value.
            if (authRole != null
                    && account.getUsername().equals(
                    Constants.getAccount().name)) {
                role.setSelected(role.getRoleId().longValue() == authRole
                        .longValue());
            }
            roleDao.insertOrReplace(role);
        }

        List<RGuardianPrimer> guardians = account.getIdentity()
                .getGuardians();
        for (RGuardianPrimer guardian : guardians) {
            PRole role = new PRole();
            role.setAccountName(account.getUsername());
            role.setAccountId(account.self().getId());
            role.setUserName(guardian.getName());
            role.setIdentityType(RIdentityType.GUARDIAN);
            role.setRoleId(guardian.self().getId());
            role.setEmail(account.getEmail());
            // For the current account, select the role matching the
            // current auth role.
            Long authRole = Constants.getAuthRoleId();
            if (authRole != null
                    && account.getUsername().equals(
                    Constants.getAccount().name)) {
                role.setSelected(role.getRoleId().longValue() == authRole
                        .longValue());
            }
            roleDao.insertOrReplace(role);
        }
        // Runs after all rows are written, so the counter callbacks can find the new roles by id.
        updateRoleUnreadCounters();
    }

    // Answers synchronously on the calling thread: every stored role, or only those of the event's
    // account, sorted by account name and then school name.
    @Subscribe
    public void getSchools(GetSchoolsEvent getEmploymentsEvent) {
        QueryBuilder<PRole> queryBuilder = roleDao.queryBuilder();
        if (getEmploymentsEvent.getAccountName() == null) {
            queryBuilder = queryBuilder
                    .orderAsc(PRoleDao.Properties.AccountName,
                            PRoleDao.Properties.SchoolName);
        } else {
            queryBuilder = queryBuilder.where(
                    PRoleDao.Properties.AccountName
                            .eq(getEmploymentsEvent.getAccountName()))
                    .orderAsc(PRoleDao.Properties.AccountName,
                            PRoleDao.Properties.SchoolName);
        }
        final Query<PRole> query = queryBuilder.build();

        GetSchoolsResponseEvent getEmploymentsResponseEvent = new GetSchoolsResponseEvent(
                query.list());
        BusProvider.getInstance().post(getEmploymentsResponseEvent);
    }

    // Same ordering as getSchools, filtered to one account. Returns an empty list when the account
    // has no roles.
    public List<PRole> getRolesForAccount(String accountName) {
        return roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.AccountName
                        .eq(accountName))
                .orderAsc(PRoleDao.Properties.AccountName,
                        PRoleDao.Properties.SchoolName)
                .build()
                .list();
    }

    // Makes one role the selected one. With a role in the event, the old selection is cleared and
    // the new role is selected. Without one, the current selection is applied again. It then
    // resets the repositories and the local cache and, for teachers, reloads the teacher from the
    // server.
    @Subscribe
    public void updateSelectedEmployment(final EmploymentSelectEvent employmentSelectEvent) {
        // unique() throws a DaoException when several roles are selected. onCheckAccountEvent
        // catches that case and repairs it with syncAccountsInDatabase.
        PRole activeRole = roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.Selected.eq(true))
                .build()
                .unique();
        PRole newActiveRole = employmentSelectEvent.getEmployment();
        if (newActiveRole != null) {
            if (activeRole != null) {
                activeRole.setSelected(false);
                // The old row is written before the new one. If the event's role is the same row,
                // it is first written as false and then written as true below, which ends
                // selected.
                roleDao.update(activeRole);
            }
            activeRole = newActiveRole;
        }
        if (activeRole != null) {
            activeRole.setSelected(true);
            // The role's account becomes active and its role id becomes the auth role id. Both
            // happen before resetRepos, so the repositories start over for the new role.
            Constants.setAccountActive(new Account(activeRole.getAccountName(), "nl.brabezo.geon.parrocom"));
            Constants.updateAuthRoleId(activeRole.getRoleId());
            roleDao.update(activeRole);
        }
        // These resets run even when no role ends up selected.
        context.resetRepos();
        BusProvider.getInstance().post(new ResetLocalCacheEvent());
        // Get the new teacher!
        if (Constants.isTeacher() && activeRole != null) {
            ParroCallback<RTeacher> callback = new ParroCallback<RTeacher>() {

                @Override
                public void onSuccess(Call<RTeacher> call, Response<RTeacher> response) {
                    // A failed response or a call failure leaves the teacher data as it was, and
                    // AccountUpdateCompleteEvent is not posted.
                    if (response.isSuccessful()) {
                        Constants.updateTeacherRole(response.body(), null);
                        // AccountUpdateCompleteEvent is posted only when the event asked for a
                        // response. The subtitle changes only when the teacher has an
                        // organisation.
                        if (employmentSelectEvent.isShouldRespond()) {
                            BusProvider.getInstance().post(
                                    new AccountUpdateCompleteEvent());
                        }
                        if (response.body().getOrganisation() != null) {
                            BusProvider.getInstance().post(
                                    new ChangeSubtitleEvent(response.body()
                                            .getOrganisation()
                                            .getName()));
                        }
                    }
                }

                @Override
                public void onFailed(Call<RTeacher> call, RetrofitError error) {

                }
            };
            MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
            // activeRole is not null here; with nothing selected and no role in the event, no
            // teacher refresh is requested.
            meApi.refreshTeacher(activeRole.getRoleId()).enqueue(callback);
        }
    }

    // The loop over device accounts runs on a new thread. Each account's request is enqueued
    // asynchronously, so the thread ends long before the counters arrive.
    public void updateRoleUnreadCounters() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = Constants.getAccounts();
                for (int i = 0; i < accounts.length; i++) {
                    updateRoleCountForAccount(accounts[i].name);
                }
            }
        }).start();
    }

    // Fetches the unread counts of one account using that account's own credentials, and stores
    // them on the matching role rows.
    private void updateRoleCountForAccount(String accountName) {
        final Account account = new Account(accountName, "nl.brabezo.geon.parrocom");
        // The query is built once with a placeholder and reused for each item through
        // setParameter. forCurrentThread is required because greenDAO queries are tied to the
        // thread that built them, and the callback runs on another thread.
        final Query<PRole> schoolQuery = roleDao.queryBuilder().where(PRoleDao.Properties.RoleId.eq("?")).build();
        ParroCallback<LinkableWrapper<RUnreadCount>> callback = new ParroCallback<LinkableWrapper<RUnreadCount>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RUnreadCount>> call, Response<LinkableWrapper<RUnreadCount>> response) {
                if (response.isSuccessful()) {
                    for (RUnreadCount count : response.body().getItems()) {
                        // roleId stays null when a count names neither a teacher nor a guardian.
                        // No role is then found, and updateCountForRole ignores it.
                        Long roleId = null;
                        if (count.getTeacher() != null) {
                            roleId = count.getTeacher().self().getId();
                        } else if (count.getGuardian() != null) {
                            roleId = count.getGuardian().self().getId();
                        }
                        PRole PRole = schoolQuery.forCurrentThread()
                                .setParameter(0, roleId)
                                .unique();
                        updateCountForRole(PRole, count);
                    }
                    // This class also handles GetAllRoleCountersEvent, so this post leads to a
                    // GetAllRoleCountersResponseEvent with every non-active role.
                    BusProvider.getInstance().post(new GetAllRoleCountersEvent());
                }
            }

            // A failed counter request is ignored, and the stored counts stay as they were.
            @Override
            public void onFailed(Call<LinkableWrapper<RUnreadCount>> call, RetrofitError retrofitError) {
            }
        };

        // The header is built for the given account, so accounts other than the active one are
        // also queried with their own credentials.
        MeApi meApi = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
        Call<LinkableWrapper<RUnreadCount>> caller = meApi.getAllUnreadCount(Utils.createAuthHeader(account), Constants.getAuthRole(account));
        caller.enqueue(callback);

    }

    // Copies the five counters onto the role row. GetRoleCountersResponseEvent is posted only for
    // the role that is the current auth role, so the screen for the active role updates at once.
    private void updateCountForRole(PRole role, RUnreadCount count) {
        if (role != null) {
            role.setUnreadAnnouncements(count.getNumberOfUnreadAnnouncements());
            role.setUnreadCalendarItems(count.getNumberOfUnreadCalendarItems());
            role.setUnreadChatrooms(count.getNumberOfUnreadChatRooms());
            role.setUnreadSystemNewsItems(count.getNumberOfUnreadSystemNewsItems());
            role.setUnreadTotal(count.getTotalUnreadCount());
            roleDao.update(role);

            Long authRole = Constants.getAuthRoleId();

            if (authRole != null && role.getRoleId() != null && role.getRoleId().longValue() == authRole
                    .longValue()) {
                BusProvider.getInstance().post(new GetRoleCountersResponseEvent(role));
            }
        }
    }

    // Zeros only the system news counter of the selected role, locally and without a server call.
    // The role's unread total is left unchanged.
    @Subscribe
    public void onResetNewCounter(ResetSystemNewsCounterEvent resetSystemNewsCounterEvent){
        PRole activeRole = roleDao
                                .queryBuilder()
                                .where(PRoleDao.Properties.Selected.eq(true))
                                .build()
                                .unique();
        if(activeRole != null){
            activeRole.setUnreadSystemNewsItems(0);
            roleDao.update(activeRole);
        }
    }


    // Overwrites only the total on the role with that id. The per-type counters are not touched,
    // and an unknown id does nothing.
    public void updateTotalcountForBadge(Long roleId, int count) {
        PRole role = getRoleForId(roleId);

        if (role != null) {
            role.setUnreadTotal(count);
            roleDao.update(role);
        }
    }

    // Selects the role with the given id. When no role has that id, the event carries null and
    // updateSelectedEmployment applies the current selection again.
    @Subscribe
    public void getEmploymentForId(GetEmploymentForIdEvent getEmploymentForIdEvent) {
        updateSelectedEmployment(new EmploymentSelectEvent(getRoleForId(Long.valueOf(getEmploymentForIdEvent.getEmploymentId()))));
    }


    // Returns null when no role has that id. unique() throws if several rows share it.
    public PRole getRoleForId(Long roleId) {
        Query<PRole> query = roleDao
                .queryBuilder()
                .where(PRoleDao.Properties.RoleId.eq(roleId))
                .build();
        return query.unique();
    }

    // Counts distinct account names among the stored roles. For example, roles for A, A and B give
    // 2. A device account with no stored roles is not counted.
    public int getLoggedInAccounts() {
        Query<PRole> query = roleDao.queryBuilder().build();
        Set<String> accounts = new HashSet<>();
        for (PRole role : query.list()) {
            accounts.add(role.getAccountName());
        }
        return accounts.size();
    }

    // Posts nothing while no auth role id is set. The posted role can be null when no row has that
    // id.
    @Subscribe
    public void getRoleCounters(GetRoleCountersEvent getRoleCountersEvent) {
        if (Constants.getAuthRoleId() != null) {
            Long authRoleId = Constants.getAuthRoleId();
            Query<PRole> query = roleDao
                    .queryBuilder()
                    .where(PRoleDao.Properties.RoleId.eq(authRoleId))
                    .build();
            BusProvider.getInstance().post(new GetRoleCountersResponseEvent(query.unique()));
        }
    }

    @Subscribe
    public void getAllRoleCounters(GetAllRoleCountersEvent getAllRoleCountersEvent) {
        BusProvider.getInstance().post(new GetAllRoleCountersResponseEvent(getAllRoleCounters()));
    }

    // Returns every role except the current auth role, or null when no auth role id is set. The
    // response event then carries null.
    public List<PRole> getAllRoleCounters() {
        Long authRoleId = Constants.getAuthRoleId();
        if (authRoleId != null) {
            Query<PRole> query = roleDao
                    .queryBuilder()
                    .where(PRoleDao.Properties.RoleId.notEq(authRoleId))
                    .build();
            return query.list();
        }
        return null;
    }

    @Subscribe
    public void getBadgeCount(GetBadgeCountEvent getRoleCountersEvent) {
        int result = getBadgeCount();
        BusProvider.getInstance().post(new GetBadgeCountResponseEvent(result));
    }

    // Sums the unread totals of all roles across all accounts. For example, roles with totals 3
    // and 5 give 8.
    public int getBadgeCount() {
        int result = 0;
        Query<PRole> query = roleDao
                .queryBuilder()
                .build();
        List<PRole> roles = query.list();

        for (PRole role : roles) {
            result += role.getUnreadTotal();
        }
        return result;
    }

    @Subscribe
    public void updateRoleCounters(UpdateRoleCountersEvent updateRoleCountersEvent) {
        updateRoleUnreadCounters();
    }

    // True when at least one stored role has an identity type equal to the given value.
    public boolean hasAccountOfType(RAccountType accountType) {
        final Query<PRole> query = roleDao.queryBuilder().where(PRoleDao.Properties.IdentityType.eq(accountType)).build();
        final List<PRole> roles = query.list();
        return roles != null && roles.size() > 0;
    }

    public List<PRole> getEmployments() {
        final Query<PRole> query = roleDao.queryBuilder().build();
        return query.list();
    }

    // Checks the selection at start-up. With no roles at all it asks for a full account update.
    // With roles but none selected it selects the first role and asks for an update. With a
    // selection it reports a switch with an empty account name.
    @Subscribe
    public void onCheckAccountEvent(CheckAccountEvent checkAccountEvent) {
        try {
            final Query<PRole> query = roleDao.queryBuilder().where(PRoleDao.Properties.Selected.eq(true)).build();
            PRole selectedRole = query.unique();
            if (selectedRole == null) {
                List<PRole> roles = getEmployments();
                if (roles == null || roles.size() <= 0) {
                    BusProvider.getInstance().post(new UpdateAccountsEvent(true));
                } else {

                    selectedRole = roles.get(0);
                    updateSelectedEmployment(new EmploymentSelectEvent(selectedRole));
                    BusProvider.getInstance().post(new UpdateAccountsEvent());
                }
            } else {
                BusProvider.getInstance().post(new AccountSwitchEvent(""));
            }
        } catch (DaoException ex) { //When the database contains more than one unique result
            syncAccountsInDatabase();
        }
    }

    // null and empty names give false without a lookup. Any other name is looked up with the app's
    // account type.
    public boolean accountExists(String accountName) {
        Account account = null;
        if (accountName != null && !accountName.isEmpty()) {
            account = Constants.getAccount(new Account(accountName, Constants.ACCOUNT_TYPE()));
        }
        return account != null;
    }

    // Reports the URL from the event to the server. Success and failure are both ignored, so
    // nothing is posted.
    @Subscribe
    public void markOpenedFromMandrill(OpenedFromMandrillEvent markOpenedMandrillEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
            }

            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
            }
        };
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.markOpenedMandrill(markOpenedMandrillEvent.getUrl()).enqueue(callback);
    }

    // After the server marks everything read, only the current account's counters are reloaded
    // before the response is posted.
    @Subscribe
    public void onMarkAllItemsAsRead(MarkReadAllItemsEvent markReadAllItemsEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                updateRoleCountForAccount(Constants.getAccount().name);
                BusProvider.getInstance().post(new MarkReadAllItemsResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new MarkReadAllItemsResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.markAllItemsAsRead().enqueue(callback);
    }

    // Tells the server the app was opened, using the current account's own header and auth role.
    // The lookup and the enqueue run on a new thread, nothing is sent without an account, and the
    // reply is ignored.
    @Subscribe
    public void onOpenApp(OpenAppEvent openAppEvent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Account account = Constants.getAccount();
                if (account == null) {
                    return;
                }
                ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
                    @Override
                    protected void onFailed(Call<RAccount> call, RetrofitError error) {
                    }

                    @Override
                    protected void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                    }
                };

                MeApi meApi = RestApiDispenserNoAuth.getRestApi(MeApi.class, context);
                Call<RAccount> caller = meApi.openApp(Utils.createAuthHeader(account), Constants.getAuthRole(account));
                caller.enqueue(callback);
            }
        }).start();
    }

    // Starts the pilot for the organisation id from the locally stored account info and reports
    // the outcome with StartPilotResponseEvent.
    @Subscribe
    public void onStartPilot(StartPilotEvent startPilotEvent) {
        MyAccountModel myAccountModel = Constants.getMyAccountInfo();
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new StartPilotResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new StartPilotResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.startPilot(myAccountModel.getOrganisationId()).enqueue(callback);
    }

    // Fetches the organisations of the current user and posts the body, or the error, in
    // GetOrganisationResponseEvent.
    @Subscribe
    public void getOrganisation(final GetOrganisationEvent getOrganisationEvent) {
        ParroCallback<LinkableWrapper<ROrganisationPrimer>> callback = new ParroCallback<LinkableWrapper<ROrganisationPrimer>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<ROrganisationPrimer>> call, Response<LinkableWrapper<ROrganisationPrimer>> response) {
                BusProvider.getInstance().post(new GetOrganisationResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<ROrganisationPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetOrganisationResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.getOrganisations().enqueue(callback);
    }

    // Deactivates the account on the server. The event's forget flag is passed along. Local
    // accounts and roles are not changed here.
    @Subscribe
    public void DeactivateAccount(DeactivateAccountEvent deactivateAccountEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new DeactivateAccountResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeactivateAccountResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.deactivateAccount(deactivateAccountEvent.isForget()).enqueue(callback);
    }

    // Fetches an account delete token and posts it, or the error, in
    // GetAccountDeleteTokenResponseEvent.
    @Subscribe
    public void getAccountDeleteToken(GetAccountDeleteTokenEvent getAccountDeleteTokenEvent) {
        ParroCallback<RAccountDeleteToken> callback = new ParroCallback<RAccountDeleteToken>() {
            @Override
            protected void onSuccess(Call<RAccountDeleteToken> call, Response<RAccountDeleteToken> response) {
                BusProvider.getInstance().post(new GetAccountDeleteTokenResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RAccountDeleteToken> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetAccountDeleteTokenResponseEvent(error));
            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.getAccountDeleteToken().enqueue(callback);
    }

    // Logs off from the external login through the identity-provider dispenser, using the
    // authorization value carried by the event.
    @Subscribe
    public void logoffParnassys(LogOffParrnasSysEvent logOffParrnasSysEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new LogOffParrnasSysResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new LogOffParrnasSysResponseEvent(error));
            }
        };

        MeApi idpApi = RestIdpApiDispenser.getRestApi(MeApi.class);
        idpApi.logoffParnassys(logOffParrnasSysEvent.getAuthorization()).enqueue(callback);
    }

    // Uses the parent-login dispenser and the event's authorization. Like logoffParnassys, this
    // only posts the outcome and does not touch the device accounts.
    @Subscribe
    public void logOffParent(LogOffParentEvent logOffParentEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new LogOffParentResponseEvent());
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new LogOffParentResponseEvent(error));
            }
        };

        MeApi parentApi = LoginParentApiDispenserNoAuth.getLoginApi(MeApi.class, context);
        parentApi.logoffParent(logOffParentEvent.getAuthorization()).enqueue(callback);
    }

    // The result is not posted on the bus. It is written straight into the view model carried by
    // the event: the first setting, or null when the list is empty. Failures leave the view model
    // unchanged.
    @Subscribe
    public void getPrivacyCentreSetting(GetPrivacyCentreSettingsEvent getPrivacyCentreSettingsEvent) {
        ParroCallback<LinkableWrapper<RPrivacyCentreSetting>> callback = new ParroCallback<LinkableWrapper<RPrivacyCentreSetting>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RPrivacyCentreSetting>> call, Response<LinkableWrapper<RPrivacyCentreSetting>> response) {
                RPrivacyCentreSetting privacyCentreSetting = response.body().getItems().isEmpty() ? null : response.body().getItems().get(0);
                getPrivacyCentreSettingsEvent.getPrivacyCentreSettingsViewModel().setPrivacyCentreSettingMutableLiveData(privacyCentreSetting);
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RPrivacyCentreSetting>> call, RetrofitError error) {

            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.getPrivacyCentreSettings().enqueue(callback);
    }

    // Sends the setting currently held in the view model's live data, and stores the first item of
    // the reply back into it. Failures are silent.
    @Subscribe
    public void postPrivacyCentreSettings(PostPrivacyCentreSettingsEvent postPrivacySettingEvent) {
        ParroCallback<LinkableWrapper<RPrivacyCentreSetting>> callback = new ParroCallback<LinkableWrapper<RPrivacyCentreSetting>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RPrivacyCentreSetting>> call, Response<LinkableWrapper<RPrivacyCentreSetting>> response) {
                postPrivacySettingEvent.getPrivacyCentreSettingsViewModel().setPrivacyCentreSettingMutableLiveData(response.body().getItems().get(0));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RPrivacyCentreSetting>> call, RetrofitError error) {

            }
        };

        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        meApi.postPrivacyCentreSettings(new LinkableWrapper(postPrivacySettingEvent.getPrivacyCentreSettingsViewModel().getPrivacyCentreSettingMutableLiveData().getValue())).enqueue(callback);
    }

    // detachAll clears greenDAO's cached calendar entities so that the query returns the row as
    // stored in the database. A null id returns null without a query.
    public PCalendarMeta getCalendarMeta(Long authRoleId) {
        if (authRoleId != null) {
            calendarDao.detachAll();
            final Query<PCalendarMeta> query = calendarDao.queryBuilder().where(PCalendarMetaDao.Properties.RoleId.eq(authRoleId)).build();
            return query.unique();
        }
        return null;
    }

    // Reuses the meta row of the role when one exists and points it at the new local calendar. The
    // item counts and the modified-since marker are reset, so the next sync starts from scratch.
    public PCalendarMeta insertLocalCalendarMeta(Long authRoleId, Long localId) {
        PCalendarMeta pCalendarMeta = getCalendarMeta(authRoleId);
        if (pCalendarMeta == null) {
            pCalendarMeta = new PCalendarMeta();
            pCalendarMeta.setRoleId(authRoleId);
        }
        pCalendarMeta.setLocalCalendarId(localId);
        pCalendarMeta.setLocalItems(0);
        pCalendarMeta.setServerItems(0);
        pCalendarMeta.setModifiedSince(null);
        calendarDao.insertOrReplace(pCalendarMeta);
        calendarDao.detachAll();
        return pCalendarMeta;
    }

    // Writes the given meta row and then drops the cache, so later reads through getCalendarMeta
    // see the stored values.
    public void updateLocalCalendarMeta(PCalendarMeta calendarMeta) {
        calendarDao.update(calendarMeta);
        calendarDao.detachAll();
    }

    // Resets the counters and the modified-since marker of every meta row that points at the given
    // local calendar, forcing a full sync for it. The cache is detached after each write.
    public void resetLocalCalendar(Long calendarId) {
        Query<PCalendarMeta> query = calendarDao.queryBuilder().where(PCalendarMetaDao.Properties.LocalCalendarId.eq(calendarId)).build();
        List<PCalendarMeta> calendars = query.list();
        for (PCalendarMeta calendarMeta : calendars) {
            calendarMeta.setModifiedSince(null);
            calendarMeta.setServerItems(0);
            calendarMeta.setLocalItems(0);
            calendarDao.update(calendarMeta);
            calendarDao.detachAll();
        }
    }

    // Deletes the role's meta row if there is one. The calendar in the provider is not touched
    // here.
    public void deleteCalendarForRoleId(Long roleId) {
        PCalendarMeta calendarMeta = getCalendarMeta(roleId);
        if (calendarMeta != null) {
            calendarDao.delete(calendarMeta);
        }
    }

    // Deletes calendars of the given account name with the local account type through a
    // sync-adapter URI. With a display name only matching calendars are deleted; with null every
    // calendar of that account is deleted. Nothing happens without calendar write permission.
    public void removeCalendarsForAccount(String account, Long roleId, String calendarDisplayName) {
        boolean permissionGranted = PermissionUtil.checkPermissions(context, Manifest.permission.WRITE_CALENDAR);
        if (!permissionGranted) {
            return;
        }
        String whereEvents = null;
        String[] args = null;
        if (calendarDisplayName != null) {
            whereEvents = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " =?";
            args = new String[]{calendarDisplayName};
        }
        Uri eventsUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();

        context.getContentResolver().delete(eventsUri, whereEvents, args);
    }

    // A role's local calendar is recognised by its NAME column holding the role id as text and a
    // local account type. For example, role 42 matches a calendar named "42".
    public boolean hasLocalCalendarForAuthRole(Long roleId) {
        String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE};

        Uri calendars;
        calendars = CalendarContract.Calendars.CONTENT_URI;

        Cursor calendarCursor = context.getContentResolver().query(calendars, projection,
                CalendarContract.Calendars.NAME + " = ? AND "
                        + CalendarContract.Calendars.ACCOUNT_TYPE
                        + " = ?", new String[]{Long.toString(roleId), CalendarContract.ACCOUNT_TYPE_LOCAL},
                null);
        if (calendarCursor != null) {
            if (calendarCursor.moveToFirst()) {
                calendarCursor.close();
                return true;
            }
        }
        return false;
    }

    // requests a sync that deletes the items of the given local calendar
    public int removeCalendarItemsForAuthrole(Long calendarId) {
        // The calendar authority is made syncable and auto-syncing on the active account before
        // the request, so the sync can run. The calendar id is passed in the DELETE_CALENDAR_ID
        // extra, with the too-many-deletions guard overridden. The method returns 0 in every case.
        if (calendarId != null) {
            final Account account = Constants.getAccount();
            ContentResolver.setIsSyncable(account,
                    CalendarContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account,
                    CalendarContract.AUTHORITY, true);
            Bundle extras = new Bundle();
            extras.putLong("DELETE_CALENDAR_ID", calendarId);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, CalendarContract.AUTHORITY,
                    extras);
        }

        return 0;
    }

    // Requests one deletion sync per role of the given account that has a meta row. The roles come
    // from that account, while each sync is requested on Constants.getAccount(). The method
    // returns 0 in every case.
    public int removeCalendarItemsForAccount(Account account) {
        for (PRole role : AccountRepo.getInstance().getRolesForAccount(account.name)) {
            Long roleId = role.getRoleId();
            PCalendarMeta calendarMeta = AccountRepo.getInstance().getCalendarMeta(roleId);
            if (calendarMeta != null) {
                Long authRoleCalendarId = calendarMeta.getLocalCalendarId();
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
                extras.putLong("DELETE_CALENDAR_ID", authRoleCalendarId);
                ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY,
                        extras);

            }
        }

        return 0;
    }

    // Reflects the last value passed to setCalendarSyncing, and false before any call.
    public boolean isCalendarSyncing() {
        return calendarSyncing;
    }

    // Every call posts a CalendarSyncEvent, even when the value does not change.
    public void setCalendarSyncing(boolean calendarSyncing) {
        this.calendarSyncing = calendarSyncing;
        BusProvider.getInstance().post(
                new CalendarSyncEvent(this.calendarSyncing));
    }

    // Creates a parent account on the server and reports it as a LoginResponseEvent. Nothing is
    // added to AccountManager here.
    @Subscribe
    public void createParentAccount(CreateParentAccountEvent createParentAccountEvent) {
        CreateAccountApi createAccountApi = RestApiDispenser.getRestApi(CreateAccountApi.class);
        ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                BusProvider.getInstance().post(new LoginResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError error) {
                BusProvider.getInstance().post(new LoginResponseEvent(error));
            }
        };
        createAccountApi.post(createParentAccountEvent.getNewAccountBean()).enqueue(callback);
    }

    // Subscribes with the view model type itself as the event. On success the settings list goes
    // straight into that view model; only a failure is posted on the bus.
    @Subscribe
    public void getYearbookSettings(final YearbookSettingViewModel yearbookSettingViewModel) {
        YearbookApi yearbookApi = RestApiDispenser.getRestApi(YearbookApi.class);
        ParroCallback<LinkableWrapper<RYearbookSetting>> callback = new ParroCallback<LinkableWrapper<RYearbookSetting>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RYearbookSetting>> call, Response<LinkableWrapper<RYearbookSetting>> response) {
                yearbookSettingViewModel.setYearbookSettings(response.body().getItems());
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RYearbookSetting>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetYearbookSettingsResponseEvent(error));
            }
        };
        yearbookApi.getYearbookSetting().enqueue(callback);
    }

    // Posts one yearbook setting and reports the server's stored version, or the error, in
    // PostYearbookSettingsResponseEvent.
    @Subscribe
    public void postYearbookSetting(final PostYearbookSettingsEvent postYearbookSettingsEvent) {
        YearbookApi yearbookApi = RestApiDispenser.getRestApi(YearbookApi.class);
        ParroCallback<RYearbookSetting> callback = new ParroCallback<RYearbookSetting>() {
            @Override
            protected void onSuccess(Call<RYearbookSetting> call, Response<RYearbookSetting> response) {
                BusProvider.getInstance().post(new PostYearbookSettingsResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RYearbookSetting> call, RetrofitError error) {
                BusProvider.getInstance().post(new PostYearbookSettingsResponseEvent(error));
            }
        };

        yearbookApi.postYearbookSetting(postYearbookSettingsEvent.getYearbookSetting()).enqueue(callback);
    }

    // Asks which identity provider serves a user. The username is sent only when present, so a
    // null username sends an empty parameter map.
    @Subscribe
    public void getIdpEndpoint(GetIdpEndpointEvent getIdpEndpointEvent) {
        CreateAccountApi meApi = RestApiDispenser.getRestApi(CreateAccountApi.class);
        ParroCallback<Endpoint> idpEndpointParroCallback = new ParroCallback<Endpoint>() {
            @Override
            protected void onSuccess(Call<Endpoint> call, Response<Endpoint> response) {
                // Only the idp part of the returned Endpoint is passed on to subscribers.
                BusProvider.getInstance().post(new GetIdpEndpointResponseEvent(response.body().getIdp()));
            }

            @Override
            protected void onFailed(Call<Endpoint> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetIdpEndpointResponseEvent(error));
            }
        };
        Map<String, String> placesMap = new HashMap<>();
        if (getIdpEndpointEvent.getUsername() != null) {
            placesMap.put("username", getIdpEndpointEvent.getUsername());
        }
        meApi.getIdpEndpoint(placesMap).enqueue(idpEndpointParroCallback);
    }

    // Fetches the account that holds the guardian's external email and posts it unchanged in
    // GetParnassysGuardianEmailResponseEvent.
    @Subscribe
    public void getParnassysGuardianEmail(GetParnassysGuardianEmailEvent getParnassysGuardianEmailEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<RAccount> emailParroCallback = new ParroCallback<RAccount>() {
            @Override
            public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
                RAccount response1 = response.body();
                BusProvider.getInstance().post(new GetParnassysGuardianEmailResponseEvent(response1));
            }

            @Override
            public void onFailed(Call<RAccount> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetParnassysGuardianEmailResponseEvent(error));
            }
        };
        meApi.getParnassysEmail().enqueue(emailParroCallback);
    }

    // Fetches the parent match summary for the migration and posts the body, or the error.
    @Subscribe
    public void getParentMatchSummary(GetParentMatchSummaryEvent getParentMatchSummaryResponseEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<RParnasSysMigrationMatchSummary> summaryCallback = new ParroCallback<RParnasSysMigrationMatchSummary>() {
            @Override
            public void onSuccess(Call<RParnasSysMigrationMatchSummary> call, Response<RParnasSysMigrationMatchSummary> response) {
                BusProvider.getInstance().post(new GetParentMatchSummaryResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RParnasSysMigrationMatchSummary> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetParentMatchSummaryResponseEvent(error));
            }
        };
        meApi.getParentSummary().enqueue(summaryCallback);
    }

    // Asks for the unmatched accounts of the group, identified by the group's self id.
    @Subscribe
    public void getUnmatchedAccountsForGroup(GetUnmatchedAccountsForGroupEvent getUnmatchedAccountsForGroupEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<RMigrationGroup> groupParroCallback = new ParroCallback<RMigrationGroup>() {
            @Override
            public void onSuccess(Call<RMigrationGroup> call, Response<RMigrationGroup> response) {
                BusProvider.getInstance().post(new GetUnmatchedAccountsForGroupResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RMigrationGroup> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetUnmatchedAccountsForGroupResponseEvent(error));
            }
        };
        meApi.getUnmatchedAccountsForGroup(getUnmatchedAccountsForGroupEvent.getGroup().self().getId()).enqueue(groupParroCallback);
    }

    // Requests the unmatched guardians by group and child ids. The child from the request is put
    // into the response, so subscribers know which child the list belongs to.
    @Subscribe
    public void getUnmatchedGuardians(GetUnmatchedGuardiansForChildEvent getUnmatchedGuardiansForChildEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<LinkableWrapper<RMigrationGuardian>> guardianParroCallback = new ParroCallback<LinkableWrapper<RMigrationGuardian>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RMigrationGuardian>> call, Response<LinkableWrapper<RMigrationGuardian>> response) {
                LinkableWrapper<RMigrationGuardian> response1 = response.body();
                BusProvider.getInstance().post(new GetUnmatchedGuardiansForChildResponseEvent(getUnmatchedGuardiansForChildEvent.getChild(), response1.getItems()));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RMigrationGuardian>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetUnmatchedGuardiansForChildResponseEvent(error));
            }
        };
        meApi.getUnmatchedMigrationGuardians(getUnmatchedGuardiansForChildEvent.getGroup().self().getId(),
                getUnmatchedGuardiansForChildEvent.getChild().self().getId()).enqueue(guardianParroCallback);
    }

    // Asks the server to request an external account for the current user; the reply has no body.
    @Subscribe
    public void onCreateParnassysAccountEvent(CreateParnassysAccountEvent createParnassysAccountEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new CreateParnassysAccountResponseEvent());
            }

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new CreateParnassysAccountResponseEvent(error));
            }
        };
        meApi.requestParnassysAccount().enqueue(callback);
    }

    // Asks the server to send the verification mail for the current account and reports the
    // outcome.
    @Subscribe
    public void onSendVerifiyMailEvent(SendVerifiyMailEvent sendVerifiyMailEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new SendVerifiyMailResponseEvent());
            }

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new SendVerifiyMailResponseEvent(error));
            }
        };
        meApi.sendVerifyMail().enqueue(callback);
    }

    // Sends the code from the event for verification and reports the outcome with
    // SendVerificationCodeResponseEvent.
    @Subscribe
    public void onSendVerifiyCodeEvent(SendVerificationCodeEvent sendVerifiyCodeEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new SendVerificationCodeResponseEvent());
            }

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new SendVerificationCodeResponseEvent(error));
            }
        };
        meApi.sendVerifiyCode(sendVerifiyCodeEvent.getVerificationCode()).enqueue(callback);
    }

    // Shares its name with the method above, but Otto routes events by parameter type, so this one
    // receives only MatchNotMeEvent.
    @Subscribe
    public void onSendVerifiyCodeEvent(MatchNotMeEvent matchNotMeEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new MatchNotMeEventResponseEvent());
            }

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new MatchNotMeEventResponseEvent(error));
            }
        };
        meApi.matchNotMe().enqueue(callback);
    }

    // Sends the recovery token from the event to the server and reports the outcome with
    // AccountRecoveryResponseEvent.
    @Subscribe
    public void onAccountRecoveryEvent(AccountRecoveryEvent accountRecoveryEvent) {
        MeApi meApi = RestApiDispenser.getRestApi(MeApi.class);
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance().post(new AccountRecoveryResponseEvent());
            }

            @Override
            public void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new AccountRecoveryResponseEvent(error));
            }
        };
        meApi.recoverAccount(accountRecoveryEvent.getRecoveryToken()).enqueue(callback);
    }


}
