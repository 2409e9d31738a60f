/*
 * Shows chat rooms as rows drawn by ChatroomItemModel and passes taps and long presses to hooks
 * that a screen overrides. The two listeners are shared by every row. At event time each listener
 * finds its room through the position tag that binding puts on the row. The selected room and the
 * unread-marker switch are adapter state. Changing either one redraws the whole list, and binding
 * reads both to set each row's selected look and read indicator.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.model.recycler.ChatroomItemModel;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

/**
 * List of chat rooms, drawn as the ChatroomItemModel rows. A tap selects a room, a long press asks
 * for the room's options; the selected room is marked in two-pane mode.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatroomItemModel.ChatroomViewHolder> {

    /**
     * Kept as passed. getItemCount and both listeners index straight into it, so any change to it
     * must be followed by a notify call.
     */
    private List<RChatRoomPrimer> chatRooms;
    /**
     * Compared with equals against each bound room; null marks no row.
     */
    private RChatRoomPrimer selectedChatRoom;
    private boolean showUnreadMarker = true;

    /**
     * The tag is the adapter position that onBindViewHolder puts on the row.
     */
    private View.OnClickListener chatRoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read at tap time, so the room matches whatever this recycled row is bound
            // to now.
            onChatRoomSelected(chatRooms.get((int) v.getTag()));
        }
    };

    private View.OnLongClickListener chatRoomLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongPressChatroom(v, chatRooms.get((int) v.getTag()));
            // Returning true consumes the long press, so the container's click listener does not
            // also fire for it.
            return true;
        }
    };

    public ChatRoomAdapter(Context context, List<RChatRoomPrimer> chatRooms) {
        this.chatRooms = chatRooms;
    }

    @Override
    public ChatroomItemModel.ChatroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here; the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatroom, parent, false);
        View containerView = view.findViewById(R.id.chatroom_item_container);
        // The listeners sit on the inner container that the holder is built around, which is the
        // view whose tag they read.
        containerView.setOnClickListener(chatRoomClickListener);
        containerView.setOnLongClickListener(chatRoomLongClickListener);
        return new ChatroomItemModel.ChatroomViewHolder(containerView);
    }

    @Override
    public void onBindViewHolder(ChatroomItemModel.ChatroomViewHolder holder, int position) {
        RChatRoomPrimer chatRoom = chatRooms.get(position);
        // The row is drawn as in the other chat room lists; this also puts the position tag on it.
        new ChatroomItemModel(false, false, chatRoom).bindViewHolder(holder, position);

        // Set on every bind, true or false, so a recycled row never keeps the mark of the room it
        // showed before.
        holder.containerView.setSelected(chatRoom.equals(selectedChatRoom));
        // Only the hidden case is handled here. With markers on, the indicator keeps whatever
        // ChatroomItemModel gave it. INVISIBLE keeps its space, so the row layout does not shift.
        if (!showUnreadMarker) {
            holder.isReadIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    /**
     * Marks the room as the selected one.
     */
    public void setSelectedChatRoom(RChatRoomPrimer selectedChatRoom) {
        this.selectedChatRoom = selectedChatRoom;
        // The previously selected position is not tracked, so all rows are redrawn to clear the
        // old mark.
        notifyDataSetChanged();
    }

    public void resetSelectedItem() {
        // A room never equals null, so after this no row is marked.
        setSelectedChatRoom(null);
    }

    public void setShowUnreadMarker(boolean showUnreadMarker) {
        this.showUnreadMarker = showUnreadMarker;
        // Every bound row must be redrawn, because the indicator is only changed during binding.
        notifyDataSetChanged();
    }

    /**
     * Hook for the screen; a tap on a room.
     */
    public void onChatRoomSelected(RChatRoomPrimer chatRoomPrimer) {
    }

    /**
     * Hook for the screen; a long press on a room, with the row that was pressed.
     */
    protected void onLongPressChatroom(View v, RChatRoomPrimer chatRoomPrimer) {
    }
}
