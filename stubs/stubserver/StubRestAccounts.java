// The account endpoints of the stand-in server (see StubServer) that the login jobs call besides
// those in StubRest: joining with a group invite code and creating a parent account
// (AccountInviteApi.retrieve, CheckEmailApi.check, CreateAccountApi.post), undoing a pending
// account deletion (MeApi.recoverAccount) and the server's check of the app version that every
// REST call passes.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;
import nl.brabezo.geon.restcontract.model.identity.RChild;
import nl.brabezo.geon.restcontract.model.identity.RGroup;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardian;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

import stubserver.StubServer.Call;
import stubserver.StubServer.StubError;

public class StubRestAccounts {

    private static final String REST = StubServer.REST;

    private final StubStore store;
    private final StubServer server;
    /** Recovery code to the username of an account its owner asked to delete. */
    private final Map<String, String> deletions = new LinkedHashMap<>();
    private String oldestVersion;
    private String newestVersion;

    StubRestAccounts(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
        for (JsonNode n : store.seed.path("invites")) {
            store.invites.put(n.path("code").asText(), new long[] {n.path("group").asLong(), n.path("child").asLong()});
        }
        for (JsonNode n : store.seed.path("pendingDeletions")) {
            deletions.put(n.path("code").asText(), n.path("username").asText());
        }
        server.route("GET", REST + "account/invite/{code}", false, this::invite);
        server.route("GET", REST + "account/emailavailable", false, this::emailAvailable);
        server.route("POST", REST + "account/create", false, this::create);
        server.route("PUT", REST + "me/recover", false, this::recover);
    }

    /** The app versions the server still serves; null leaves that side open. */
    public void setSupportedVersions(String oldest, String newest) {
        synchronized (store) {
            oldestVersion = oldest;
            newestVersion = newest;
        }
    }

    /**
     * Every REST call names the app's version in its User-Agent ("label/version (Android ...)"); one
     * the server no longer or not yet serves is refused with VERSIONING_TOO_OLD or _TOO_NEW.
     */
    void checkVersion(Call call) throws StubError {
        if (!call.path.startsWith(REST) || (oldestVersion == null && newestVersion == null)) {
            return;
        }
        String agent = String.valueOf(call.header("User-Agent"));
        int slash = agent.indexOf('/');
        int space = agent.indexOf(' ', slash + 1);
        String version = slash < 0 ? "" : agent.substring(slash + 1, space < 0 ? agent.length() : space);
        if (oldestVersion != null && (!version.matches("\\d+(\\.\\d+)*") || compare(version, oldestVersion) < 0)) {
            throw new StubError(400, "VERSIONING_TOO_OLD", "App version " + version + " is no longer supported");
        }
        if (newestVersion != null && version.matches("\\d+(\\.\\d+)*") && compare(version, newestVersion) > 0) {
            throw new StubError(400, "VERSIONING_TOO_NEW", "App version " + version + " is not supported yet");
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------------------- join by invite

    /** GET account/invite/{code}: the invited child in its group; 404 for a code nobody handed out. */
    private Object invite(Call c) throws StubError {
        long[] invite = store.invites.get(c.path("code"));
        if (invite == null) {
            throw new StubError(404, null, "No invitation " + c.path("code"));
        }
        RGroupChildPrimer child = store.as(store.get(invite[1], RChild.class), RGroupChildPrimer.class);
        child.setGroupName(store.get(invite[0], RGroup.class).getName());
        return child;
    }

    /** GET account/emailavailable?email=: 406 when an account already signs in with the address. */
    private Object emailAvailable(Call c) throws StubError {
        if (taken(c.param("email"))) {
            throw new StubError(406, "EMAIL_IN_USE", "E-mail address already in use");
        }
        return null;
    }

    private boolean taken(String email) {
        for (StubStore.Account account : store.accounts.values()) {
            if (account.username.equalsIgnoreCase(String.valueOf(email)) || String.valueOf(account.email).equalsIgnoreCase(String.valueOf(email))) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST account/create: the parent's identity, account and guardian role for the invited child,
     * which joins the child's group; the invitation is used up. 409 when the address is taken.
     */
    private Object create(Call c) throws Exception {
        RNewAccountBean bean = c.body(RNewAccountBean.class);
        long[] invite = store.invites.get(String.valueOf(bean.getInviteCode()));
        if (invite == null) {
            throw new StubError(404, null, "No invitation " + bean.getInviteCode());
        }
        if (taken(bean.getEmail())) {
            throw new StubError(409, "EMAIL_IN_USE", "E-mail address already in use");
        }
        RIdentity identity = new RIdentity();
        identity.setFirstname(bean.getGuardian().getFirstname());
        identity.setSurname(bean.getGuardian().getSurname());
        identity.setEmail(bean.getEmail());
        long identityId = store.nextId();
        store.put(identityId, "identity", identity);

        StubStore.Account account = new StubStore.Account();
        account.id = store.nextId();
        account.username = bean.getEmail();
        account.password = bean.getPassword();
        account.email = bean.getEmail();
        account.idp = "PARRO";
        account.identity = identityId;
        store.accounts.put(account.username.toLowerCase(), account);

        RGuardian guardian = new RGuardian();
        guardian.setFirstname(identity.getFirstname());
        guardian.setSurname(identity.getSurname());
        guardian.setAccountActive(true);
        guardian.setLink(Link.build(identityId, Link.IDENTITEIT, URI.create("/identity/" + identityId)));
        long guardianId = store.nextId();
        store.put(guardianId, "guardian", guardian);
        store.guardianChildren.put(guardianId, new java.util.LinkedHashSet<>(java.util.Collections.singleton(invite[1])));
        store.invites.remove(bean.getInviteCode());
        return store.me(account);
    }

    /** The newest open invite code for the child, as the invitation mail holds it; null if none. */
    public String inviteCode(long child) {
        synchronized (store) {
            String code = null;
            for (Map.Entry<String, long[]> invite : store.invites.entrySet()) {
                code = invite.getValue()[1] == child ? invite.getKey() : code;
            }
            return code;
        }
    }

    // ------------------------------------------------------------------------------- recovery

    /** PUT me/recover?token=: undoes the pending deletion; 404 for a code that was used or never given. */
    private Object recover(Call c) throws StubError {
        if (deletions.remove(String.valueOf(c.param("token"))) == null) {
            throw new StubError(404, null, "No pending deletion for this code");
        }
        return null;
    }
}
