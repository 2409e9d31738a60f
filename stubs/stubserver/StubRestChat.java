// The chat endpoints of the stand-in server (see StubServer) that StubRest does not serve: room
// members, member suggestions, existing rooms, access requests and their answers, and the people
// a new chat can be started with.
package stubserver;

import java.util.List;

import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

public class StubRestChat {

    private static final String R = StubServer.REST;

    private final StubStore store;
    private final StubServer server;

    StubRestChat(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    void register() {
    }

    // ------------------------------------------------------------------------------- for tests

    /** The text of the room's newest message (null when deleted or none), for a test to check. */
    public static String lastText(StubStore store, long room) {
        synchronized (store) {
            List<RAbstractChatMessage> messages = store.roomMessages.get(room);
            RAbstractChatMessage last = null;
            for (RAbstractChatMessage message : messages) {
                last = last == null || !message.getLastModifiedAt().isBefore(last.getLastModifiedAt()) ? message : last;
            }
            return last instanceof RChatTextMessage ? ((RChatTextMessage) last).getText() : null;
        }
    }
}
