// The state the host-facing jobs leave on the stand-in server (see StubServer), for the tests
// that check it: the push identifiers the app registered.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifierAccount;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

public class StubRestHost {

    /** Per server state and username, how often the app said it was opened (PUT me/openapp). */
    private static final Map<StubStore, Map<String, Integer>> OPENED = new WeakHashMap<>();

    private StubRestHost() {
    }

    static synchronized boolean openedApp(StubStore store, StubServer.Call c) {
        OPENED.computeIfAbsent(store, s -> new HashMap<>()).merge(c.session.account.username, 1, Integer::sum);
        return true;
    }

    public static synchronized int timesOpened(StubServer server, String username) {
        return OPENED.getOrDefault(server.getStore(), new HashMap<>()).getOrDefault(username, 0);
    }

    /** The user changes their first name elsewhere (on the web site, another phone). */
    public static void renameIdentity(StubServer server, String username, String firstname) {
        StubStore store = server.getStore();
        synchronized (store) {
            store.get(store.account(username).identity, RIdentity.class).setFirstname(firstname);
        }
    }

    /** The server answers with each registered account's username, which the app keeps its rows by. */
    static void nameAccounts(StubStore store, RPushIdentifier identifier) {
        for (RPushIdentifierAccount account : identifier.getAccounts()) {
            for (StubStore.Account known : store.accounts.values()) {
                if (account.self() != null && account.self().getId() == known.id) {
                    account.setUsername(known.username);
                }
            }
        }
    }

    /** "identifier: username, ..." for each push identifier the server keeps. */
    public static List<String> pushIdentifiers(StubServer server) {
        StubStore store = server.getStore();
        List<String> result = new ArrayList<>();
        synchronized (store) {
            for (RPushIdentifier identifier : store.all(RPushIdentifier.class)) {
                StringBuilder line = new StringBuilder(identifier.getIdentifier()).append(":");
                for (RPushIdentifierAccount account : identifier.getAccounts()) {
                    line.append(" ").append(account.getUsername());
                }
                result.add(line.toString());
            }
        }
        return result;
    }
}
