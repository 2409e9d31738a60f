/*
 * Android ViewModel that keeps the current list of chat room members in a MutableLiveData.
 * Observers receive each list passed to setChatroomMembers.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

public class ChatroomMembersViewModel extends ViewModel {

    private MutableLiveData<List<RChatRoomMember>> chatroomMembers = new MutableLiveData<>();

    public void setChatroomMembers(List<RChatRoomMember> chatroomMembers){
        // setValue must run on the main thread. The list reference itself is stored, so later
        // changes to it are seen by observers without a new notification.
        this.chatroomMembers.setValue(chatroomMembers);
    }

    public MutableLiveData<List<RChatRoomMember>> getChatroomMembers(){
        return this.chatroomMembers;
    }
}
