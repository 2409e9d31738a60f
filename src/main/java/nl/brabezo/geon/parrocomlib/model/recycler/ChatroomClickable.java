/*
 * Defines the callback contract for reacting to a clicked chat room.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public interface ChatroomClickable {
    void onChatroomClicked(RChatRoomPrimer chatroom);
}
