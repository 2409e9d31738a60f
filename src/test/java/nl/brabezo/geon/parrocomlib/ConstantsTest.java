/*
 * Exercises the account and token bookkeeping in Constants against Robolectric's AccountManager,
 * the PKCE verifier, challenge and state it generates for OAuth, and the environment it saves and
 * reads back. Accounts are added through a helper that follows the app's login steps, then found
 * again by name, access token and basic-auth token. AppTestBase gives each test a fresh
 * application, so the device starts with no accounts and the environment starts at its default.
 */
package nl.brabezo.geon.parrocomlib;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConstantsTest extends AppTestBase {

    /** Adds an account the way OAuth2AccountRepo.onLoginSuccesful does. */
    private static Account login(String name, String accessToken, int expiresIn) {
        // The account gets the type from Constants, so it is among the accounts Constants
        // searches.
        Account account = new Account(name, Constants.ACCOUNT_TYPE());
        // addAccountExplicitly returns false for an account that already exists, so calling login
        // twice with the same name in one test fails here.
        assertTrue(AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, null));
        ROAuth2Tokens tokens = new ROAuth2Tokens();
        tokens.setAccess_token(accessToken);
        tokens.setRefresh_token("refresh-" + accessToken);
        tokens.setExpires_in(expiresIn);
        Constants.updateTokens(account, tokens, "PARRO");
        return account;
    }

    @Test
    public void accountsAndTokensAreKeptPerAccount() {
        assertNull(Constants.getAccount());

        // before and after bracket the moment the first account's expiry is computed, so the
        // expiry check can allow for the clock moving without a fixed tolerance.
        long before = DateTime.now().getMillis();
        Account first = login("first@school.example", "access-1", 3600);
        long after = DateTime.now().getMillis();
        Account second = login("second@school.example", "access-2", 60);

        // Without an active account the first one on the device is used.
        assertNull(Constants.getActiveAccount());
        // The first account is returned although nothing is active; the 60-second second account
        // is never its choice.
        assertEquals(first, Constants.getAccount());

        Constants.setAccountActive(second);
        assertEquals(second, Constants.getActiveAccount());
        assertEquals(second, Constants.getAccount());
        // A null account resolves here to the active account's token.
        assertEquals("access-2", Constants.getAccessToken(null));
        Constants.setAccountActive(first);
        assertEquals(first, Constants.getActiveAccount());
        // Account equality is by name and type, so a new object finds the stored second account
        // even while the first is active.
        assertEquals(second, Constants.getAccount(new Account("second@school.example", Constants.ACCOUNT_TYPE())));
        assertNull(Constants.getAccount("nobody@school.example"));

        assertEquals(first, Constants.getAccountByAccessToken("access-1"));
        assertEquals(second, Constants.getAccountByAccessToken("access-2"));
        assertNull(Constants.getAccountByAccessToken("access-3"));
        assertEquals("refresh-access-2", Constants.getRefreshToken(second));

        // The basic token encodes "name:secret"; decoding it gives back exactly that string.
        String basic = Constants.getBase64ifiedToken("second@school.example", "secret");
        assertEquals("second@school.example:secret", Constants.getBase64DecodedString(basic));
        Constants.setAccountBase64Token(basic, second);
        assertEquals(second, Constants.getAccountByAuth(basic));
        // An access token is not a basic token, so looking it up by auth finds no account.
        assertNull(Constants.getAccountByAuth("access-1"));

        long expires = Constants.getAccessTokenExpireDate(first).getMillis();
        // The expiry is the login time plus expires_in seconds: 3600 s makes it 3,600,000 ms after
        // some moment between before and after.
        assertTrue(expires >= before + 3600_000L && expires <= after + 3600_000L);

        assertFalse(Constants.isInvalidAccount(first));
        Constants.setAccountInvalid(first);
        assertTrue(Constants.isInvalidAccount(first));
        assertFalse(Constants.isInvalidAccount(second));
        // New tokens make the account valid again.
        Constants.updateTokens(first, tokensOf("access-1b"), "PARRO");
        assertFalse(Constants.isInvalidAccount(first));
        assertEquals(first, Constants.getAccountByAccessToken("access-1b"));
        // The new access token replaces the old one, so the old one no longer maps to an account.
        assertNull(Constants.getAccountByAccessToken("access-1"));
    }

    private static ROAuth2Tokens tokensOf(String accessToken) {
        ROAuth2Tokens tokens = new ROAuth2Tokens();
        tokens.setAccess_token(accessToken);
        tokens.setExpires_in(60);
        return tokens;
    }

    @Test
    public void pkceChallengeIsS256OfVerifierAndResetRenewsBoth() throws Exception {
        // Verifier and state are created once and kept until reset, so the second reads return the
        // same values.
        String verifier = Constants.getOAuthCodeVerifierString();
        String state = Constants.getOAuthState();
        assertEquals(verifier, Constants.getOAuthCodeVerifierString());
        assertEquals(state, Constants.getOAuthState());
        // RFC 7636: a verifier of 43 to 128 characters of the unreserved set.
        assertTrue(verifier.matches("[A-Za-z0-9._~-]{43,128}"));

        // The S256 method: the challenge is SHA-256 over the ASCII bytes of the verifier,
        // base64url-encoded without padding.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash), Constants.getOAuthCodeChallenge());

        // After the reset the getters create new values; the inequality checks rely on the new
        // random values differing from the old.
        Constants.resetOAuthFields();
        assertNotEquals(verifier, Constants.getOAuthCodeVerifierString());
        assertNotEquals(state, Constants.getOAuthState());
    }

    @Test
    public void savedEnvironmentIsCurrentAndDefaultIsProductie() {
        // With nothing saved, every URL of the current environment equals the PRODUCTIE value.
        ParroEnvironment current = Constants.getCurrentEnvironment();
        GeonEnvironment productie = GeonEnvironment.PRODUCTIE;
        assertEquals(productie.getRestUrl(), current.getRest());
        assertEquals(productie.getLoginUrl(), current.getLogin());
        assertEquals(productie.getTalkUrl(), current.getTalk());
        assertEquals(productie.getParnassysIdp(), current.getParnassysLoginUrl());
        assertEquals(productie.getParnassysRest(), current.getParnassysRestUrl());
        assertEquals(productie.getParnassysIdpRest(), current.getParnassysIdpRestUrl());

        // The constructor takes the rest, talk and login URLs in that order, as the reads below
        // show: 8080 is rest, 8081 talk, 8082 login.
        Constants.setEnvironment(new ParroEnvironment("local", "http://localhost:8080", "http://localhost:8081",
                "http://localhost:8082", "", null, null, null));
        // Read back from the preferences, as after a restart.
        Constants.setParroContext(RuntimeEnvironment.getApplication());
        current = Constants.getCurrentEnvironment();
        // The name saved as "local" comes back in upper case.
        assertEquals("LOCAL", current.getName());
        assertEquals("http://localhost:8080", current.getRest());
        assertEquals("http://localhost:8081", current.getTalk());
        assertEquals("http://localhost:8082", current.getLogin());
        // The endpoint is the rest URL followed by "/rest/v1/".
        assertEquals("http://localhost:8080/rest/v1/", Constants.getEnvironmentEndpoint());
    }
}
