package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatInteractiveMessageType;

/**
 * Orders chat messages. Messages with a non-null self() come first. Among interactive messages
 * that share the same koppeling id, the one with status ACCESS_REQUEST_DONE goes last. All other
 * messages are sorted newest first by getLastModifiedAt.
 */
public class RChatMessageComparator<CHATMESSAGETYPE extends RAbstractChatMessage> implements Comparator<CHATMESSAGETYPE> {
    @Override
    public int compare(CHATMESSAGETYPE x, CHATMESSAGETYPE y) {
        // x: self() === null; y: self() === null --> verder in méthode
        // x: self() !== null; y: self() === null --> x > y
        if (x.self() != null && y.self() == null) {
            return -1;
        }

        // x: self() === null; y: self() !== null --> y > x
        if (x.self() == null && y.self() != null) {
            return 1;
        }

        if(x instanceof RChatInteractiveMessage && y instanceof RChatInteractiveMessage){
            RChatInteractiveMessage xInteractive = (RChatInteractiveMessage) x;
            RChatInteractiveMessage yInteractive = (RChatInteractiveMessage) y;

            // If both messages share the koppeling and both have status ACCESS_REQUEST_DONE, they
            // are ordered by getLastModifiedAt below.
            if(xInteractive.getInteractionEvent().koppeling().getId().equals(yInteractive.getInteractionEvent().koppeling().getId()) &&
               xInteractive.getStatus() == RChatInteractiveMessageType.ACCESS_REQUEST_DONE &&
               yInteractive.getStatus() != RChatInteractiveMessageType.ACCESS_REQUEST_DONE){
                return 1;
            }

            if(xInteractive.getInteractionEvent().koppeling().getId().equals(yInteractive.getInteractionEvent().koppeling().getId()) &&
               yInteractive.getStatus() == RChatInteractiveMessageType.ACCESS_REQUEST_DONE &&
               xInteractive.getStatus() != RChatInteractiveMessageType.ACCESS_REQUEST_DONE){
                return -1;
            }
        }

        // Multiplying by -1 reverses the order so that the newest message comes first. A null
        // getLastModifiedAt throws here.
        return x.getLastModifiedAt().compareTo(y.getLastModifiedAt()) * -1;
    }
}
