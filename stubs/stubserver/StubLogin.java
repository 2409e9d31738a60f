// The sign-in part of the stand-in server (see StubServer): a plain OAuth2 authorization-code
// service with PKCE on both login hosts (the Parro login host and the ParnasSys IdP), as
// OAuth2AccountRepo builds its URLs and token calls, and the check of the Authorization header on
// every REST call.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;

import org.joda.time.DateTime;

public class StubLogin {

    /** Who a REST call comes from: the account, the role it acts in and the IdP it signed in at. */
    static class Session {
        StubStore.Account account;
        long role;
        String idp;
        String accessToken;
    }

    private static class Grant {
        String username;
        String idp;
        String challenge;
        String challengeMethod;
    }

    private static class Token {
        String username;
        String idp;
        String access;
        String refresh;
        DateTime expires;
    }

    private final StubStore store;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private int tokenLifetimeSeconds = 3600;

    StubLogin(StubStore store) {
        this.store = store;
    }

    /** How long new access tokens live; the app refreshes them 5 minutes before they expire. */
    public void setTokenLifetimeSeconds(int seconds) {
        synchronized (store) {
            tokenLifetimeSeconds = seconds;
        }
    }

    /** Lets every access token handed out so far expire now; their refresh tokens stay valid. */
    public void expireAccessTokens() {
        synchronized (store) {
            for (Token token : accessTokens.values()) {
                token.expires = DateTime.now().minusSeconds(1);
            }
        }
    }

    /** Whether the user has a session: a refresh token that can still renew its access. */
    public boolean signedIn(String username) {
        synchronized (store) {
            return refreshTokens.values().stream().anyMatch(token -> token.username.equals(username));
        }
    }

    void addRoutes(StubServer server) {
        addHostRoutes(server, StubServer.LOGIN, "PARRO");
        addHostRoutes(server, StubServer.IDP, "PARNASSYS");
        server.route("POST", StubServer.LOGIN + "me/logoff", false, this::logoff);
        server.route("POST", StubServer.IDP_REST + "me/logoffparnassys", false, this::logoff);
    }

    private void addHostRoutes(StubServer server, String host, String idp) {
        server.route("GET", host + "oauth2/authorize", false, call -> authorize(call, idp));
        server.route("POST", host + "oauth2/authorize", false, call -> signIn(call, idp));
        server.route("POST", host + "oauth2/token", false, call -> token(call, idp));
    }

    // ------------------------------------------------------------------------------- authorize

    /**
     * With a known user named by login_hint, username or user (a session the browser already
     * has), the answer is the redirect to redirect_uri with a code; otherwise the sign-in form.
     */
    private Object authorize(StubServer.Call call, String idp) throws Exception {
        if (call.param("redirect_uri") == null || !"code".equals(call.param("response_type"))) {
            throw new StubServer.StubError(400, null, "response_type=code and redirect_uri are required");
        }
        String user = call.param("user");
        user = user != null ? user : call.param("login_hint");
        user = user != null ? user : call.param("username");
        StubStore.Account account = store.account(user);
        if (account != null) {
            return redirect(call, account, idp);
        }
        return form(call, user, null);
    }

    /** The sign-in form posted back: checks the password, then redirects with a code. */
    private Object signIn(StubServer.Call call, String idp) throws Exception {
        StubStore.Account account = store.account(call.param("username"));
        if (account == null || !account.password.equals(call.param("password"))) {
            return form(call, call.param("username"), "Gebruikersnaam of wachtwoord onjuist.");
        }
        return redirect(call, account, idp);
    }

    private StubServer.Reply redirect(StubServer.Call call, StubStore.Account account, String idp) {
        Grant grant = new Grant();
        grant.username = account.username;
        grant.idp = idp;
        grant.challenge = call.param("code_challenge");
        grant.challengeMethod = call.param("code_challenge_method");
        String code = randomString();
        codes.put(code, grant);
        String redirect = call.param("redirect_uri");
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code);
        if (call.param("state") != null) {
            location += "&state=" + encode(call.param("state"));
        }
        return new StubServer.Reply(302).header("Location", location);
    }

    private StubServer.Reply form(StubServer.Call call, String user, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Inloggen</title></head><body><h1>Inloggen</h1>");
        if (error != null) {
            html.append("<p id=\"error\">").append(escape(error)).append("</p>");
        }
        html.append("<form id=\"loginForm\" method=\"post\">");
        for (String name : new String[] {"response_type", "client_id", "redirect_uri", "state", "code_challenge",
                "code_challenge_method", "scope", "session"}) {
            if (call.param(name) != null) {
                html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(escape(call.param(name))).append("\">");
            }
        }
        html.append("<input id=\"identification\" name=\"username\" value=\"").append(escape(user == null ? "" : user))
                .append("\"><input id=\"password\" name=\"password\" type=\"password\">")
                .append("<button id=\"login2\" type=\"submit\">Inloggen</button></form></body></html>");
        return new StubServer.Reply(200).text("text/html;charset=UTF-8", html.toString());
    }

    // ------------------------------------------------------------------------------- token

    /**
     * POST oauth2/token: the grant fields come in the query (as OAuth2Api sends them) or the form
     * body. A code is good once, at the host that issued it, with the verifier of its challenge.
     */
    private Object token(StubServer.Call call, String idp) throws Exception {
        String grantType = call.param("grant_type");
        Token token;
        if ("authorization_code".equals(grantType)) {
            Grant grant = codes.remove(String.valueOf(call.param("code")));
            if (grant == null || !grant.idp.equals(idp)) {
                return oauthError("invalid_grant", "Unknown or used code");
            }
            if (grant.challenge != null && !grant.challenge.equals(challengeOf(call.param("code_verifier"), grant.challengeMethod))) {
                return oauthError("invalid_grant", "code_verifier does not match code_challenge");
            }
            token = issue(grant.username, idp);
        } else if ("refresh_token".equals(grantType)) {
            Token old = refreshTokens.get(String.valueOf(call.param("refresh_token")));
            if (old == null || !old.idp.equals(idp)) {
                return oauthError("invalid_grant", "Unknown refresh token");
            }
            revoke(old);
            token = issue(old.username, idp);
        } else {
            return oauthError("unsupported_grant_type", String.valueOf(grantType));
        }
        ROAuth2Tokens tokens = new ROAuth2Tokens();
        tokens.setAccess_token(token.access);
        tokens.setRefresh_token(token.refresh);
        tokens.setExpires_in(tokenLifetimeSeconds);
        return tokens;
    }

    private Token issue(String username, String idp) {
        Token token = new Token();
        token.username = username;
        token.idp = idp;
        token.access = randomString();
        token.refresh = randomString();
        token.expires = DateTime.now().plusSeconds(tokenLifetimeSeconds);
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    private void revoke(Token token) {
        accessTokens.remove(token.access);
        refreshTokens.remove(token.refresh);
    }

    private static String challengeOf(String verifier, String method) throws NoSuchAlgorithmException {
        if (verifier == null) {
            return null;
        }
        if ("plain".equals(method)) {
            return verifier;
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private StubServer.Reply oauthError(String error, String description) throws Exception {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return new StubServer.Reply(400).json(store.mapper, body);
    }

    /**
     * Ends the session of the token in the Authorization header (me/logoff, me/logoffparnassys):
     * its refresh token is refused from now on; the access token already handed out stays good
     * until it expires, as the app counts on when it deletes the push identifier with it.
     */
    private Object logoff(StubServer.Call call) {
        String header = call.header("Authorization");
        if (header != null) {
            Token token = accessTokens.get(header.replace("Bearer ", "").trim());
            if (token != null) {
                refreshTokens.remove(token.refresh);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------- REST calls

    /**
     * The caller of a REST call: a live Bearer token, or Basic credentials of a seeded account
     * (the legacy e-mail and password login). The role is the parro-Authorization-Role header, or
     * the account's first role (a teacher role before a guardian role) without one.
     */
    Session authenticate(StubServer.Call call) throws StubServer.StubError {
        String header = call.header("Authorization");
        Session session = new Session();
        if (header != null && header.startsWith("Bearer ")) {
            Token token = accessTokens.get(header.substring("Bearer ".length()).trim());
            if (token == null || token.expires.isBeforeNow()) {
                throw new StubServer.StubError(401, null, "Invalid or expired access token");
            }
            session.account = store.account(token.username);
            session.idp = token.idp;
            session.accessToken = token.access;
        } else if (header != null && header.startsWith("Basic ")) {
            String credentials;
            try {
                credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new StubServer.StubError(401, null, "Malformed credentials");
            }
            int colon = credentials.indexOf(':');
            session.account = colon < 0 ? null : store.account(credentials.substring(0, colon));
            if (session.account == null || !session.account.password.equals(credentials.substring(colon + 1))) {
                throw new StubServer.StubError(401, null, "Wrong username or password");
            }
            session.idp = "PARRO";
        } else {
            throw new StubServer.StubError(401, null, "No credentials");
        }
        List<RIdentityLinkedPrimer> roles = store.roles(session.account);
        String role = call.header("parro-Authorization-Role");
        if (role == null || role.isEmpty()) {
            if (roles.isEmpty()) {
                throw new StubServer.StubError(403, null, "The account has no role");
            }
            session.role = StubStore.id(roles.get(0));
            return session;
        }
        // The calendar sync names the role with its identity type: "GUARDIAN:301".
        String[] typed = role.trim().split(":", 2);
        for (RIdentityLinkedPrimer each : roles) {
            if (String.valueOf(StubStore.id(each)).equals(typed[typed.length - 1]) && (typed.length == 1
                    || typed[0].equals(store.isTeacher(StubStore.id(each)) ? "TEACHER" : "GUARDIAN"))) {
                session.role = StubStore.id(each);
                return session;
            }
        }
        throw new StubServer.StubError(403, null, "Role " + role + " is not a role of this account");
    }

    private String randomString() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
