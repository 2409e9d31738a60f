/*
 * Looks up existing chat rooms for a list of member ids through ChatRoomRepo. It also exposes a
 * live data field of chat room primers.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;

public class ChatroomsViewModel extends ViewModel {
    private MutableLiveData<List<RChatRoomPrimer>> chatroomLiveData;
    private MutableLiveData<List<RChatRoomPrimer>> existingChatroomsLiveData;

    public MutableLiveData<List<RChatRoomPrimer>> getChatroomLiveData() {
        return chatroomLiveData;
    }

    /**
     * The repository's result is returned directly to the caller rather than posted to live data.
     */
    public RExistingChatRooms fetchExistingRooms(List<Long> candidates) {
        return ChatRoomRepo.getInstance().getExistingChatroomsForMemberIds(candidates);
    }


}
