/*
 * Keeps process-wide state behind static methods. setParroContext must first store the context
 * that almost every other call reads through. Per-account data is stored as string user data.
 * Flags are stored as "TRUE" or "FALSE", and numbers and dates as decimal text. A call with a null
 * account falls back to getAccount, which prefers the account flagged ACTIVE. App-wide settings,
 * the chosen environment and the PKCE values live in one private SharedPreferences file. Some
 * values are also cached in static fields for the life of the process: the saved and default
 * environments, the user agent text and the disabled animations.
 */
package nl.brabezo.geon.parrocomlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Patterns;

import com.google.gson.Gson;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

import org.joda.time.DateTime;

/**
 * App-wide state: the application context and its strings, the accounts of type
 * nl.brabezo.geon.parrocom with their tokens and identity (kept as AccountManager user data), the
 * current environment, the OAuth2/PKCE state and the app preferences.
 *
 * Calls that take an Account use the account that getAccount() returns when it is null.
 */
public class Constants {

    public static final Pattern EMAILVALIDATION = Patterns.EMAIL_ADDRESS;

    /**
     * Poll frequency of the periodic phone calendar sync: once an hour.
     */
    public static final long syncPollFrequencyInSecs = 60L * 60L;

    /**
     * An access token is refreshed this many minutes before it expires.
     */
    public static final int tokenExpirationMinutes = 5;

    /**
     * Every account lookup filters on this type, so accounts of other apps are never returned
     * here.
     */
    private static final String ACCOUNT_TYPE = "nl.brabezo.geon.parrocom";

    // Account user data. The OAUTH_ keys are also written by TokenRefreshService and read by
    // OAuth2AccountRepo.
    private static final String OAUTH_ACCESSTOKEN = "OAUTH_ACCESSTOKEN";
    private static final String OAUTH_REFRESHTOKEN = "OAUTH_REFRESHTOKEN";
    private static final String OAUTH_ACCESSTOKEN_EXPIRATION = "OAUTH_ACCESSTOKEN_EXPIRATION";
    private static final String OAUTH_REFRESH_AVAILABLE = "OAUTH_REFRESH_AVAILABLE";
    private static final String USED_IDP = "USED_IDP";
    private static final String BASE64_TOKEN = "BASE64_TOKEN";
    private static final String PARNASSYS_TOKEN = "PARNASSYS_TOKEN";
    /**
     * ACTIVE, INVALID and TEACHER hold "TRUE" or "FALSE". Readers compare with "TRUE", so a
     * missing value counts as false.
     */
    private static final String ACTIVE = "ACTIVE";
    private static final String INVALID = "INVALID";
    private static final String TEACHER = "TEACHER";
    /**
     * A comma-separated list of all teacher role ids, such as "12,34". updateIdentity writes it
     * and updateAuthRoleId reads it back.
     */
    private static final String TEACHER_ROLE_IDS = "TEACHER_ROLE_IDS";
    /**
     * Decimal text of the selected role id. getAuthRoleId parses it, and getAuthRole returns it
     * unparsed.
     */
    private static final String AUTH_ROLE_ID = "AUTH_ROLE_ID";
    private static final String IDENTITY_ID = "IDENTITY_ID";
    private static final String NAME = "NAME";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String SUR_NAME = "SUR_NAME";
    private static final String EMAIL = "EMAIL";
    private static final String AVATAR_LINK = "AVATAR_LINK";
    private static final String ORGANISATION_ID = "ORGANISATION_ID";
    private static final String ORGANISATION_NAME = "ORGANISATION_NAME";
    /**
     * The name of an RPricingPlan constant, which getPricingPlan turns back into the enum with
     * valueOf.
     */
    private static final String PRICING_PLAN = "PRICING_PLAN";
    private static final String ORIGINAL_USERNAME = "ORIGINAL_USERNAME";

    // Preferences, in the preference file named after the account type.
    private static final String PREF_ENVIRONMENT = "ENVIRONMENT";
    private static final String PREF_OAUTH_STATE = "OAUTH_STATE";
    private static final String PREF_OAUTH_CODE_VERIFIER = "OAUTH_CODE_VERIFIER";
    private static final String PREF_UNAUTHORIZED_REASON = "UNAUTHORIZED_REASON";
    private static final String PREF_UNAUTHORIZED = "UNAUTHORIZED";
    private static final String PREF_EXPIRED = "EXPIRED";
    private static final String PREF_PARENT_MAIL = "PARENT_MAIL";
    private static final String PREF_GROUP_INVITE_CODE = "GROUP_INVITE_CODE";
    private static final String PREF_SYNCHRONIZED_BEFORE = "SYNCHRONIZED_BEFORE";
    private static final String PREF_SYNC_FAILED_AMOUNT = "SYNC_FAILED_AMOUNT";
    private static final String PREF_LATEST_SYNC_FAILED = "LATEST_SYNC_FAILED";
    private static final String PREF_MIGRATE_POPUP_LAST_SHOWN = "MIGRATE_POPUP_LAST_SHOWN";
    private static final String PREF_FEEDBACK_NOTIFICATION_MILLIS = "FEEDBACK_NOTIFICATION_MILLIS";
    private static final String PREF_UPDATE_ACCOUNT_AFTER_DELETE = "UPDATE_ACCOUNT_AFTER_DELETE";
    /**
     * A prefix only: demo values are stored under DEMO_ followed by the caller's key, which keeps
     * them apart from the fixed keys above.
     */
    private static final String PREF_DEMO = "DEMO_";

    private static final String ZENDESK_URL = "YOUR_ZENDESK_URL";
    private static final String ZENDESK_APPLICATION_ID = "YOUR_ZENDESK_APPLICATION_ID";
    private static final String ZENDESK_OAUTH_CLIENT_ID = "YOUR_ZENDESK_OAUTH_CLIENT_ID";

    /**
     * Must be set by setParroContext before most methods are called. Only getAccounts, the lookups
     * built on it, and getSavedCurrenParroEnvironment tolerate it being null.
     */
    private static Context parroContext;

    /**
     * Filled lazily from the ENVIRONMENT preference and cleared whenever a new context is set.
     */
    private static ParroEnvironment savedEnvironment;
    /**
     * Built from GeonEnvironment.PRODUCTIE the first time it is needed, then reused.
     */
    private static ParroEnvironment defaultEnvironment;

    /**
     * Cached after the first call, so setting a new context later does not rebuild it.
     */
    private static String formattedDeviceAppNameAndVersion;

    /**
     * Every read and write synchronizes on the set itself.
     */
    private static final Set<Integer> disabledAnimations = new HashSet<>();

    private static int selectedPrivacySettingPosition = -1;

    public static void setParroContext(Context context) {
        // Keeps the application context when there is one, so a passed Activity is not held by
        // this static field.
        parroContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // The saved environment is read again from this context's preferences.
        savedEnvironment = null;
    }

    public static String ACCOUNT_TYPE() {
        return ACCOUNT_TYPE;
    }

    /**
     * Resource lookups go through the stored context, so they follow the application's
     * configuration rather than an Activity's.
     */
    public static String getString(int resId) {
        return parroContext.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return parroContext.getString(resId, formatArgs);
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return parroContext.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable by this app only.
        return parroContext.getSharedPreferences(ACCOUNT_TYPE, Context.MODE_PRIVATE);
    }

    private static AccountManager getAccountManager() {
        return AccountManager.get(parroContext);
    }

    // ---------------------------------------------------------------- accounts

    public static Account[] getAccounts() {
        // Without a context there is no AccountManager to ask, so lookups see no accounts instead
        // of failing.
        if (parroContext == null) {
            return new Account[0];
        }
        return getAccountManager().getAccountsByType(ACCOUNT_TYPE);
    }

    /**
     * The active account, or the first account on the device when none is marked active; null
     * without accounts.
     */
    public static Account getAccount() {
        Account activeAccount = getActiveAccount();
        if (activeAccount != null) {
            return activeAccount;
        }
        Account[] accounts = getAccounts();
        // With several accounts and none flagged active, the first in AccountManager's order is
        // used.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The device account with the same name, or null when it is not on the device.
     */
    public static Account getAccount(Account account) {
        // Matches by name among this app's accounts only, so the type of the passed account is
        // never compared.
        return account == null ? null : getAccount(account.name);
    }

    public static Account getAccount(String accountName) {
        for (Account account : getAccounts()) {
            // A null accountName matches no account, because equals is called on the device
            // account's name.
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    public static Account getActiveAccount() {
        for (Account account : getAccounts()) {
            // The first account flagged TRUE wins; setAccountActive flags at most one of the
            // accounts present when it runs.
            if ("TRUE".equals(getAccountManager().getUserData(account, ACTIVE))) {
                return account;
            }
        }
        return null;
    }

    public static void setAccountActive(Account account) {
        AccountManager accountManager = getAccountManager();
        for (Account deviceAccount : getAccounts()) {
            // Rewrites the flag on every device account. Exactly one ends up TRUE when the given
            // name exists, and none when it does not.
            accountManager.setUserData(deviceAccount, ACTIVE, deviceAccount.name.equals(account.name) ? "TRUE" : "FALSE");
        }
    }

    public static void addAcount(String accountType, String authTokenType, Activity activity, Bundle options) {
        // Uses the given activity instead of the stored context, so AccountManager can start the
        // authenticator's login screen from it. The callback is null, so the result is not
        // observed.
        AccountManager.get(activity).addAccount(accountType, authTokenType, null, options, activity, null, null);
    }

    public static void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
        // Asynchronous; with no handler given, the callback runs on the main thread.
        getAccountManager().removeAccount(account, callback, null);
    }

    public static void changeAccountName(String oldName, String newName, AccountManagerCallback<Account> callback) {
        // The Account is built from the old name and this app's type, so only an account of this
        // type can be renamed.
        getAccountManager().renameAccount(new Account(oldName, ACCOUNT_TYPE), newName, callback, null);
    }

    public static void setOriginalUsername(Account account, String originalUsername) {
        getAccountManager().setUserData(account, ORIGINAL_USERNAME, originalUsername);
    }

    /**
     * Finds the account whose basic auth token is the given one.
     */
    public static Account getAccountByAuth(String auth) {
        for (Account account : getAccounts()) {
            // Compared as auth.equals, so accounts without a stored basic token simply do not
            // match.
            if (auth.equals(getAccountManager().getUserData(account, BASE64_TOKEN))) {
                return account;
            }
        }
        return null;
    }

    public static Account getAccountByAccessToken(String accessToken) {
        for (Account account : getAccounts()) {
            // Same scan as getAccountByAuth, but against the stored OAuth2 access token.
            if (accessToken.equals(getAccountManager().getUserData(account, OAUTH_ACCESSTOKEN))) {
                return account;
            }
        }
        return null;
    }

    public static boolean isInvalidAccount(Account account) {
        // Goes through getUserData, so a null account checks the current account. A missing flag
        // reads as valid.
        return "TRUE".equals(getUserData(account, INVALID));
    }

    public static void setAccountInvalid(Account account) {
        // TRUE is written only here; updateTokens sets the flag back to FALSE on the next login.
        getAccountManager().setUserData(account, INVALID, "TRUE");
    }

    private static String getUserData(Account account, String key) {
        if (account == null) {
            account = getAccount();
        }
        // Still null when the device has no account of this type, and then every read gives null.
        if (account == null) {
            return null;
        }
        return getAccountManager().getUserData(account, key);
    }

    private static void setUserData(Account account, String key, String value) {
        if (account == null) {
            account = getAccount();
        }
        // With no account to fall back on, the write is dropped without notice.
        if (account != null) {
            getAccountManager().setUserData(account, key, value);
        }
    }

    private static Long getLongUserData(Account account, String key) {
        String value = getUserData(account, key);
        // Expects decimal text as this class writes it, for example the epoch millis of a token
        // expiry.
        return value == null ? null : Long.valueOf(value);
    }

    // ---------------------------------------------------------------- tokens

    /**
     * Stores the OAuth2 tokens of a login. The access token is also the account's auth token, so
     * the logoff can invalidate it.
     */
    public static void updateTokens(Account account, ROAuth2Tokens tokens, String usedIdp) {
        AccountManager accountManager = getAccountManager();
        // Registered as an AccountManager auth token and also as user data below, so both hold the
        // same access token after a login.
        accountManager.setAuthToken(account, "Full access", tokens.getAccess_token());
        accountManager.setUserData(account, OAUTH_ACCESSTOKEN, tokens.getAccess_token());
        accountManager.setUserData(account, OAUTH_REFRESHTOKEN, tokens.getRefresh_token());
        // The absolute expiry is computed from now. With expires_in 3600, the stored text is the
        // current epoch millis plus 3,600,000.
        accountManager.setUserData(account, OAUTH_ACCESSTOKEN_EXPIRATION,
                "" + DateTime.now().plusSeconds(tokens.getExpires_in()).getMillis());
        accountManager.setUserData(account, OAUTH_REFRESH_AVAILABLE, "TRUE");
        accountManager.setUserData(account, USED_IDP, usedIdp);
        // A successful token update also clears any earlier INVALID mark on the account.
        accountManager.setUserData(account, INVALID, "FALSE");
    }

    public static String getAccessToken(Account account) {
        return getUserData(account, OAUTH_ACCESSTOKEN);
    }

    public static String getRefreshToken(Account account) {
        return getUserData(account, OAUTH_REFRESHTOKEN);
    }

    public static DateTime getAccessTokenExpireDate(Account account) {
        Long millis = getLongUserData(account, OAUTH_ACCESSTOKEN_EXPIRATION);
        // Null when no expiry was ever stored; the result is in the default time zone.
        return millis == null ? null : new DateTime(millis.longValue());
    }

    /**
     * The Base64 basic auth token of an account that logged in with e-mail and password; null for
     * an OAuth2 account.
     */
    public static String getToken(Account account) {
        return getUserData(account, BASE64_TOKEN);
    }

    /**
     * Writes to the given account directly, so unlike setUserData a null account does not fall
     * back to the current one.
     */
    public static void setAccountBase64Token(String token, Account account) {
        getAccountManager().setUserData(account, BASE64_TOKEN, token);
    }

    public static String getBase64ifiedToken(String userName, String password) {
        String credentials = userName + ":" + password;
        // NO_WRAP keeps the result on one line. Example: user "a" and password "b" join to "a:b",
        // which encodes to "YTpi".
        return Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getBase64DecodedString(String token) {
        // The reverse of getBase64ifiedToken: a basic token decodes back to "user:password".
        return new String(Base64.decode(token, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String getParnassysToken() {
        // Always reads from the current account, never from a given one.
        return getUserData(null, PARNASSYS_TOKEN);
    }

    public static void setParnasSysToken(String token, Account account) {
        getAccountManager().setUserData(account, PARNASSYS_TOKEN, token);
    }

    /**
     * An account that still logs in with a basic auth token is to be converted to OAuth2: the
     * active one when it has such a token, else the first account that has one.
     */
    public static Account getConvertToAuthAccount() {
        // getAccount is used, not getActiveAccount, so without an active flag the first device
        // account is checked first.
        Account activeAccount = getAccount();
        if (activeAccount != null && getToken(activeAccount) != null) {
            return activeAccount;
        }
        for (Account account : getAccounts()) {
            // Any other account with a basic token qualifies, in AccountManager's order.
            if (getToken(account) != null) {
                return account;
            }
        }
        return null;
    }

    /**
     * Drops the basic auth token, so the account uses its OAuth2 tokens from now on.
     */
    public static void unMarkConvertToAuthAccount(Account account) {
        // A null value removes the entry, so getToken then gives null and getConvertToAuthAccount
        // skips this account.
        getAccountManager().setUserData(account, BASE64_TOKEN, null);
    }

    // ---------------------------------------------------------------- identity and roles

    /**
     * Stores the account's own data: its e-mail address.
     */
    public static void setAccountUserData(RAccount remoteAccount, Account account) {
        // Writes only EMAIL; the name and identity fields are written by updateIdentity.
        getAccountManager().setUserData(account, EMAIL, remoteAccount.getEmail());
    }

    /**
     * Stores the identity of the account and its roles. The stored auth role is kept when the
     * identity still has it; otherwise the first teacher role, else the first guardian role, is
     * taken.
     */
    public static void updateIdentity(RAccount remoteAccount, Account account) {
        setAccountUserData(remoteAccount, account);

        AccountManager accountManager = getAccountManager();
        RIdentity identity = remoteAccount.getIdentity();
        Long identityId = identity.self().getId();
        // Stored as text; a null id removes the stored value.
        accountManager.setUserData(account, IDENTITY_ID, identityId == null ? null : String.valueOf(identityId));
        accountManager.setUserData(account, NAME, identity.getName());
        accountManager.setUserData(account, FIRST_NAME, identity.getFirstname());
        accountManager.setUserData(account, SUR_NAME, identity.getSurname());
        accountManager.setUserData(account, AVATAR_LINK, identity.getCachedAvatarUrl());

        // The role chosen earlier on this account, read before any role data below is rewritten.
        Long authRoleId = getAuthRoleId(account);
        boolean roleFound = false;
        RTeacher selectedTeacher = null;
        StringBuilder teacherRoleIds = new StringBuilder();
        for (RTeacher teacher : identity.getTeachers()) {
            Long roleId = teacher.self().getId();
            // Builds the list without a leading comma: ids 12 and 34 give "12,34".
            teacherRoleIds.append(teacherRoleIds.length() == 0 ? "" : ",").append(roleId);
            // equals with a null authRoleId simply does not match.
            if (roleId.equals(authRoleId)) {
                roleFound = true;
                selectedTeacher = teacher;
            }
        }
        // A guardian match keeps the role but leaves selectedTeacher null, so TEACHER becomes
        // FALSE.
        for (RGuardianPrimer guardian : identity.getGuardians()) {
            if (guardian.self().getId().equals(authRoleId)) {
                roleFound = true;
            }
        }
        // Example: the stored role is 7, the identity no longer has it, and the teachers are 12
        // and 34, so role 12 is selected and its organisation stored. With no teachers but
        // guardian 56, role 56 is selected and TEACHER is FALSE. With neither, AUTH_ROLE_ID is
        // removed.
        if (!roleFound) {
            authRoleId = null;
            if (!identity.getTeachers().isEmpty()) {
                selectedTeacher = identity.getTeachers().get(0);
                authRoleId = selectedTeacher.self().getId();
            } else if (!identity.getGuardians().isEmpty()) {
                authRoleId = identity.getGuardians().get(0).self().getId();
            }
        }
        // Always rewritten, so a teacher role that disappeared drops out of the list that
        // updateAuthRoleId reads.
        accountManager.setUserData(account, TEACHER_ROLE_IDS, teacherRoleIds.toString());
        accountManager.setUserData(account, AUTH_ROLE_ID, authRoleId == null ? null : String.valueOf(authRoleId));
        accountManager.setUserData(account, TEACHER, selectedTeacher != null ? "TRUE" : "FALSE");
        if (selectedTeacher != null) {
            // Only a teacher role writes organisation data here; for a guardian role this method
            // leaves those keys as they are.
            updateTeacherRole(selectedTeacher, account);
        }
    }

    /**
     * Makes the role the auth role of the active account; a role that is not one of its teacher
     * roles is a guardian role, which has no organisation or pricing plan of its own.
     */
    public static void updateAuthRoleId(Long roleId) {
        Account account = getAccount();
        if (account == null) {
            // Without any account on the device the call has no effect.
            return;
        }
        AccountManager accountManager = getAccountManager();
        accountManager.setUserData(account, AUTH_ROLE_ID, roleId == null ? null : String.valueOf(roleId));
        String teacherRoleIds = accountManager.getUserData(account, TEACHER_ROLE_IDS);
        // With no stored list there are no teacher roles, so any role id is then treated as a
        // guardian role.
        List<String> teacherIds = teacherRoleIds == null ? Arrays.<String>asList() : Arrays.asList(teacherRoleIds.split(","));
        // Ids are compared as text, so role 12 matches the entry "12" exactly.
        boolean teacher = roleId != null && teacherIds.contains(String.valueOf(roleId));
        accountManager.setUserData(account, TEACHER, teacher ? "TRUE" : "FALSE");
        if (!teacher) {
            accountManager.setUserData(account, ORGANISATION_ID, null);
            accountManager.setUserData(account, ORGANISATION_NAME, null);
            accountManager.setUserData(account, PRICING_PLAN, null);
        }
    }

    /**
     * Stores the organisation and pricing plan of the selected teacher role.
     */
    public static void updateTeacherRole(RTeacher teacher, Account account) {
        ROrganisationPrimer organisation = teacher.getOrganisation();
        // The id stays null when either the organisation or its self link is missing.
        Long organisationId = organisation == null || organisation.self() == null ? null : organisation.self().getId();
        // Goes through setUserData, so a null account writes to the current account.
        setUserData(account, ORGANISATION_ID, organisationId == null ? null : String.valueOf(organisationId));
        setUserData(account, ORGANISATION_NAME, organisation == null ? null : organisation.getName());
        // Stored by constant name, such as PRE_PILOT, so getPricingPlan can parse it back.
        setUserData(account, PRICING_PLAN, teacher.getPricingPlan() == null ? null : teacher.getPricingPlan().name());
    }

    public static boolean isTeacher() {
        return isTeacher(null);
    }

    public static boolean isTeacher(Account account) {
        return "TRUE".equals(getUserData(account, TEACHER));
    }

    public static void setTeacher(boolean teacher, Account account) {
        // Writes to the given account directly; a null account does not fall back to the current
        // one.
        getAccountManager().setUserData(account, TEACHER, teacher ? "TRUE" : "FALSE");
    }

    /**
     * A guardian who logged in through the ParnasSys identity provider.
     */
    public static boolean isParnasSysGuardian(Account account) {
        // Needs both a non-teacher role and a USED_IDP equal to the PARNASSYS constant's name, as
        // updateTokens stores it.
        return !isTeacher(account) && Endpoint.Idp.PARNASSYS.name().equals(getUserData(account, USED_IDP));
    }

    public static Long getIdentityId() {
        return getLongUserData(null, IDENTITY_ID);
    }

    public static Long getAuthRoleId() {
        return getAuthRoleId(null);
    }

    public static Long getAuthRoleId(Account account) {
        return getLongUserData(account, AUTH_ROLE_ID);
    }

    /**
     * The value of the parro-Authorization-Role header: the auth role id.
     */
    public static String getAuthRole(Account account) {
        // Unlike getAuthRoleId, returns the stored text without parsing it.
        return getUserData(account, AUTH_ROLE_ID);
    }

    public static String getAccountName() {
        return getUserData(null, NAME);
    }

    public static String getAvatarLink(Account account) {
        return getUserData(account, AVATAR_LINK);
    }

    public static void setAvatarLink(String avatarLink, Account account) {
        setUserData(account, AVATAR_LINK, avatarLink);
    }

    public static RPricingPlan getPricingPlan() {
        String pricingPlan = getUserData(null, PRICING_PLAN);
        // No stored plan gives UNKNOWN; a stored name must match an RPricingPlan constant exactly.
        return pricingPlan == null ? RPricingPlan.UNKNOWN : RPricingPlan.valueOf(pricingPlan);
    }

    public static boolean isPrePilot() {
        // False whenever no plan is stored, because that reads as UNKNOWN.
        return getPricingPlan() == RPricingPlan.PRE_PILOT;
    }

    public static MyAccountModel getMyAccountInfo() {
        return getMyAccountInfo(null);
    }

    /**
     * The licence type is the pricing plan of the organisation. No end date is known.
     */
    public static MyAccountModel getMyAccountInfo(Account account) {
        if (account == null) {
            account = getAccount();
        }
        if (account == null) {
            return null;
        }
        String organisationId = getUserData(account, ORGANISATION_ID);
        String pricingPlan = getUserData(account, PRICING_PLAN);
        // Every field comes from the resolved account's user data; the last argument, the end
        // date, is passed as null.
        return new MyAccountModel(getUserData(account, FIRST_NAME), getUserData(account, SUR_NAME),
                getUserData(account, EMAIL), organisationId == null ? null : Long.valueOf(organisationId),
                getUserData(account, ORGANISATION_NAME), pricingPlan, null);
    }

    public static void updateMyAccount(RAccountSettings accountSettings) {
        // Only the fields present in the settings are written; null means unchanged.
        if (accountSettings.getFirstname() != null) {
            setUserData(null, FIRST_NAME, accountSettings.getFirstname());
        }
        if (accountSettings.getSurname() != null) {
            setUserData(null, SUR_NAME, accountSettings.getSurname());
        }
        // The display name is rebuilt from the stored parts after either part changes. First name
        // F and surname S give "F S"; with only F stored, the name is "F".
        if (accountSettings.getFirstname() != null || accountSettings.getSurname() != null) {
            String firstName = getUserData(null, FIRST_NAME);
            String surName = getUserData(null, SUR_NAME);
            setUserData(null, NAME, firstName == null ? surName : surName == null ? firstName : firstName + " " + surName);
        }
        if (accountSettings.getEmail() != null) {
            setUserData(null, EMAIL, accountSettings.getEmail());
        }
    }

    /**
     * A changed e-mail address is also the user name of a basic auth token.
     */
    public static void updateMyAccountEmail(RAccountSettings accountSettings, String password) {
        updateMyAccount(accountSettings);
        // Only an account that still has a basic token gets a new one, built from the new e-mail
        // and the given password.
        if (getToken(null) != null) {
            setUserData(null, BASE64_TOKEN, getBase64ifiedToken(accountSettings.getEmail(), password));
        }
    }

    public static String getParentMail() {
        // Kept in the app preferences, not per account, so all accounts share it.
        return getPreferences().getString(PREF_PARENT_MAIL, null);
    }

    public static void setParentMail(String parentMail) {
        getPreferences().edit().putString(PREF_PARENT_MAIL, parentMail).apply();
    }

    // ---------------------------------------------------------------- unauthorized / expired

    public static String getUnauthorizedReason() {
        return getPreferences().getString(PREF_UNAUTHORIZED_REASON, null);
    }

    public static void setUnauthorizedReason(String unauthorizedReason) {
        getPreferences().edit().putString(PREF_UNAUTHORIZED_REASON, unauthorizedReason).apply();
    }

    /**
     * -1 when the last logoff was not caused by an unauthorized response; 1 for a teacher, 2 for a
     * parent.
     */
    public static int wasUnauthorized() {
        // The default of -1 also covers a fresh install where nothing was ever stored.
        return getPreferences().getInt(PREF_UNAUTHORIZED, -1);
    }

    public static void setAccountUnauthorized(int unauthorized) {
        getPreferences().edit().putInt(PREF_UNAUTHORIZED, unauthorized).apply();
    }

    public static boolean hasExpired() {
        // False until setAccountHasExpired(true) stores otherwise.
        return getPreferences().getBoolean(PREF_EXPIRED, false);
    }

    public static void setAccountHasExpired(boolean expired) {
        getPreferences().edit().putBoolean(PREF_EXPIRED, expired).apply();
    }

    public static void setUpdateAccountAfterDelete(boolean updateAccountAfterDelete) {
        getPreferences().edit().putBoolean(PREF_UPDATE_ACCOUNT_AFTER_DELETE, updateAccountAfterDelete).apply();
    }

    // ---------------------------------------------------------------- environment

    /**
     * The environment chosen with setEnvironment, or GeonEnvironment.PRODUCTIE.
     */
    public static ParroEnvironment getCurrentEnvironment() {
        ParroEnvironment environment = getSavedCurrenParroEnvironment();
        if (environment != null) {
            return environment;
        }
        // Built once and cached, so every later call without a saved environment returns the same
        // instance.
        if (defaultEnvironment == null) {
            GeonEnvironment productie = GeonEnvironment.PRODUCTIE;
            defaultEnvironment = new ParroEnvironment(productie.getName(), productie.getRestUrl(),
                    productie.getTalkUrl(), productie.getLoginUrl(), "", productie.getParnassysIdp(),
                    productie.getParnassysRest(), productie.getParnassysIdpRest());
        }
        return defaultEnvironment;
    }

    /**
     * The environment saved by setEnvironment, or null when none was saved.
     */
    public static ParroEnvironment getSavedCurrenParroEnvironment() {
        // Preferences are read only while nothing is cached and a context exists. Without a
        // context this returns whatever is cached, possibly null.
        if (savedEnvironment == null && parroContext != null) {
            String json = getPreferences().getString(PREF_ENVIRONMENT, null);
            if (json != null) {
                // Gson rebuilds the environment from the JSON that setEnvironment wrote.
                savedEnvironment = new Gson().fromJson(json, ParroEnvironment.class);
            }
        }
        return savedEnvironment;
    }

    /**
     * Saves the environment all dispensers build their URLs from; they pick it up after their
     * resetEnvironment.
     */
    public static void setEnvironment(ParroEnvironment environment) {
        savedEnvironment = environment;
        // The cache and the preference are updated together, so reads agree in this process and
        // after a restart. A null environment is written as the JSON text null.
        getPreferences().edit().putString(PREF_ENVIRONMENT, new Gson().toJson(environment)).apply();
    }

    /**
     * Base URL of the list of environments (GET restendpoints).
     */
    public static String getEnvironmentEndpoint() {
        // Appends /rest/v1/ to the REST base of getCurrentEnvironment, so it follows any saved
        // environment.
        return getCurrentEnvironment().getRest() + "/rest/v1/";
    }

    // ---------------------------------------------------------------- OAuth2 and PKCE

    public static String getOAuthState() {
        // 16 random bytes encode to 22 URL-safe characters, and the value is reused until
        // resetOAuthFields.
        return getRandomPreference(PREF_OAUTH_STATE, 16);
    }

    public static String getOAuthCodeVerifierString() {
        // 32 random bytes encode to a verifier of 43 URL-safe characters.
        return getRandomPreference(PREF_OAUTH_CODE_VERIFIER, 32);
    }

    /**
     * S256: the SHA-256 hash of the verifier, Base64 URL-safe without padding.
     */
    public static String getOAuthCodeChallenge() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashes the ASCII bytes of the same stored verifier that the token exchange reads,
            // creating it first if absent. A SHA-256 hash has 32 bytes, so the challenge has 43
            // characters.
            byte[] hash = digest.digest(getOAuthCodeVerifierString().getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next authorize URL gets a new state and verifier.
     */
    public static void resetOAuthFields() {
        // Both values are removed together, so the state and verifier of one authorization never
        // mix with the next.
        getPreferences().edit().remove(PREF_OAUTH_STATE).remove(PREF_OAUTH_CODE_VERIFIER).apply();
    }

    /**
     * Kept in the preferences, so the token exchange after the browser round trip uses the same
     * value, also when the process was restarted in between.
     */
    private static String getRandomPreference(String key, int numberOfBytes) {
        SharedPreferences preferences = getPreferences();
        String value = preferences.getString(key, null);
        if (value == null) {
            byte[] bytes = new byte[numberOfBytes];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // commit writes synchronously, so the value is stored before this method returns.
            preferences.edit().putString(key, value).commit();
        }
        return value;
    }

    // ---------------------------------------------------------------- preferences

    public static String getDemoSharedPreferences(String key) {
        return getPreferences().getString(PREF_DEMO + key, null);
    }

    public static void setDemoSharedPreferences(String key, String value) {
        getPreferences().edit().putString(PREF_DEMO + key, value).apply();
    }

    /**
     * Animations are disabled per view id for as long as the app runs.
     */
    public static boolean animationEnabled(int viewId) {
        synchronized (disabledAnimations) {
            return !disabledAnimations.contains(viewId);
        }
    }

    public static void setAnimationDisabled(int viewId) {
        synchronized (disabledAnimations) {
            disabledAnimations.add(viewId);
        }
    }

    public static void clearAnimationStatus() {
        synchronized (disabledAnimations) {
            disabledAnimations.clear();
        }
    }

    public static String getGroupInviteCode() {
        return getPreferences().getString(PREF_GROUP_INVITE_CODE, null);
    }

    public static void setGroupInviteCode(String groupInviteCode) {
        getPreferences().edit().putString(PREF_GROUP_INVITE_CODE, groupInviteCode).apply();
    }

    public static DateTime getSynchronizedBefore() {
        // Null when never set, or after setSynchronizedBefore(null).
        return getDateTimePreference(PREF_SYNCHRONIZED_BEFORE);
    }

    public static void setSynchronizedBefore(DateTime synchronizedBefore) {
        setDateTimePreference(PREF_SYNCHRONIZED_BEFORE, synchronizedBefore);
    }

    public static int getSyncFailedAmount() {
        // 0 before any failure and after resetSyncFailed.
        return getPreferences().getInt(PREF_SYNC_FAILED_AMOUNT, 0);
    }

    /**
     * When the last sync failed; the start of the epoch when none failed.
     */
    public static DateTime getLatesSyncFailed() {
        return new DateTime(getPreferences().getLong(PREF_LATEST_SYNC_FAILED, 0L));
    }

    public static void incrementSyncFailed() {
        // The count and the timestamp go in one edit. After two failures the count is 2 and the
        // time is that of the second failure.
        getPreferences().edit()
                .putInt(PREF_SYNC_FAILED_AMOUNT, getSyncFailedAmount() + 1)
                .putLong(PREF_LATEST_SYNC_FAILED, DateTime.now().getMillis())
                .apply();
    }

    public static void resetSyncFailed() {
        // Removing the keys makes getSyncFailedAmount return 0 and getLatesSyncFailed return the
        // epoch start again.
        getPreferences().edit().remove(PREF_SYNC_FAILED_AMOUNT).remove(PREF_LATEST_SYNC_FAILED).apply();
    }

    public static DateTime getMigratePopupLastShown() {
        return getDateTimePreference(PREF_MIGRATE_POPUP_LAST_SHOWN);
    }

    public static void setMigratePopupLastShown(DateTime lastShown) {
        setDateTimePreference(PREF_MIGRATE_POPUP_LAST_SHOWN, lastShown);
    }

    private static DateTime getDateTimePreference(String key) {
        SharedPreferences preferences = getPreferences();
        // contains is checked first, so a missing key gives null instead of the default 0.
        return preferences.contains(key) ? new DateTime(preferences.getLong(key, 0L)) : null;
    }

    private static void setDateTimePreference(String key, DateTime value) {
        if (value == null) {
            // A null value removes the key, so getDateTimePreference returns null again.
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putLong(key, value.getMillis()).apply();
        }
    }

    /**
     * When the calendar feedback notification is due; -1 when none is scheduled.
     */
    public static long feedbackNotificationScheduledMillis() {
        return getPreferences().getLong(PREF_FEEDBACK_NOTIFICATION_MILLIS, -1L);
    }

    public static void setFeedbackNotificationScheduledMillis(long millis) {
        // Passing -1 marks that no notification is scheduled, matching the read default.
        getPreferences().edit().putLong(PREF_FEEDBACK_NOTIFICATION_MILLIS, millis).apply();
    }

    /**
     * Shared by all privacy setting screens; negative while no setting is chosen.
     */
    public static int getSelectedPrivacySettingPosition() {
        return selectedPrivacySettingPosition;
    }

    public static void setSelectedPrivacySettingPosition(int position) {
        selectedPrivacySettingPosition = position;
    }

    // ---------------------------------------------------------------- files

    public static File getImageSaveLocation() {
        // An app-specific external directory; it is null when external storage is not available.
        return parroContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static File getImageSaveTempLocation() {
        // Only builds the path; the temp directory is not created here.
        return new File(parroContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp");
    }

    public static File getImagePreviewTempLocation() {
        // Like the pictures temp path, but under the external cache directory.
        return new File(parroContext.getExternalCacheDir(), "preview");
    }

    public static File getTempDocumentSaveLocation() {
        return new File(parroContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "temp");
    }

    // ---------------------------------------------------------------- misc

    /**
     * The school year starts on August 1.
     */
    public static Integer getCurrentSchoolStartYear() {
        DateTime now = DateTime.now();
        // Months 8 to 12 belong to the school year that started that August, and months 1 to 7 to
        // the previous one. Month 3 of year Y gives Y-1, and month 9 gives Y.
        return now.getMonthOfYear() >= 8 ? now.getYear() : now.getYear() - 1;
    }

    public static int getInitialLoadSize() {
        return 20;
    }

    public static float getMillisPerInchScrollSpeed() {
        return 50f;
    }

    /**
     * User agent of every call: app label and version, Android version and device.
     */
    public static String getFormattedDeviceAppNameAndVersion() {
        if (formattedDeviceAppNameAndVersion == null) {
            PackageManager packageManager = parroContext.getPackageManager();
            String versionName;
            try {
                // A missing package only leaves the text null in place of the version.
                versionName = packageManager.getPackageInfo(parroContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
            }
            // The format is label/version (Android release; manufacturer model), for example
            // "App/1.2 (Android 10; Maker Model)".
            formattedDeviceAppNameAndVersion = parroContext.getApplicationInfo().loadLabel(packageManager)
                    + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; "
                    + Build.MANUFACTURER + " " + Build.MODEL + ")";
        }
        return formattedDeviceAppNameAndVersion;
    }

    /**
     * Initialises the help center SDK with an anonymous identity.
     */
    public static void initZendesk() {
        ZendeskConfig.INSTANCE.init(parroContext, ZENDESK_URL, ZENDESK_APPLICATION_ID, ZENDESK_OAUTH_CLIENT_ID);
        // The identity is set right after init and carries no user details.
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
    }
}
