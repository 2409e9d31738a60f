/*
 * Turns a list of chat rooms into recycler item models and routes clicks back to a listener.
 * convert rebuilds the item list and refreshes the adapter, so setAdapter must be called first.
 * The shared click listener maps a clicked view's tag, which is the position set in
 * ChatroomItemModel.bindViewHolder, to the item at that index.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class ChatroomItemConverter implements ItemConverter, ChatroomClickable {
    private List<ItemModel> items = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private View.OnClickListener clickListener;
    private OnChatroomClickedListener chatroomClickedListener;

    public ChatroomItemConverter(OnChatroomClickedListener onChatroomClickedListener) {
        this.chatroomClickedListener = onChatroomClickedListener;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the position written during binding. An item that does not wrap a
                // chat room is ignored.
                int pos = (int) view.getTag();
                ItemModel<?, ?> clickedItem = items.get(pos);
                Object clickedData = clickedItem.getWrappedItem();
                if (clickedData instanceof RChatRoomPrimer) {
                    onChatroomClicked((RChatRoomPrimer) clickedData);
                }
            }
        };
    }

    public interface OnChatroomClickedListener {
        void onChatroomClicked(RChatRoomPrimer chatroom);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChatroomClicked(RChatRoomPrimer chatroom) {
        // There is no null check, so the listener given to the constructor or the setter must be
        // non-null when a click arrives.
        this.chatroomClickedListener.onChatroomClicked(chatroom);
    }

    public void setChatroomClickedListener(OnChatroomClickedListener onChatroomClickedListener) {
        this.chatroomClickedListener = onChatroomClickedListener;
    }

    @Override
    public void convert(List... datas) {
        items = new ArrayList<>();

        // Only the first list is read and any others are ignored. The unchecked cast fails during
        // iteration if the elements are not chat rooms.
        for (RChatRoomPrimer chatroom : (List<RChatRoomPrimer>) datas[0]) {
            ChatroomItemModel item = new ChatroomItemModel(false, false, chatroom);
            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public View.OnClickListener getOnCLickListener() {
        return clickListener;
    }

    @Override
    public ItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public int getActualItemsSize() {
        return items.size();
    }
}
