// The state the host-facing jobs leave on the stand-in server (see StubServer), for the tests
// that check it: the push identifiers the app registered.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifierAccount;

public class StubRestHost {

    private StubRestHost() {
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
