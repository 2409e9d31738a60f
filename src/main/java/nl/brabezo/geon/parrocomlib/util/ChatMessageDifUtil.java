/*
 * Compares two snapshots of the chat rows for DiffUtil. Rows are matched by row kind plus message
 * equality. A matched row is left as it is only when it holds the very same message object with
 * the same isFirstMessage flag; otherwise it is rebound.
 */
package nl.brabezo.geon.parrocomlib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import nl.brabezo.geon.parrocomlib.adapter.ChatMessageAdapter;

/**
 * DiffUtil callback for the chat message rows: messages, day headers and the read marker.
 */
public class ChatMessageDifUtil extends DiffUtil.Callback {

    /**
     * The lists are held as given, not copied, so they must not change while the diff runs.
     */
    List<ChatMessageAdapter.ListItem> oldList;
    List<ChatMessageAdapter.ListItem> newList;

    public ChatMessageDifUtil(List<ChatMessageAdapter.ListItem> oldList, List<ChatMessageAdapter.ListItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // chatMessage must be non-null on the old row, since equals is called on it; a day header
        // and the message under it share a message but differ in isHeader.
        ChatMessageAdapter.ListItem oldItem = oldList.get(oldItemPosition);
        ChatMessageAdapter.ListItem newItem = newList.get(newItemPosition);

        // A header and the read marker carry a message too, so the row kind must match as well.
        return oldItem.isHeader == newItem.isHeader
                && oldItem.isMarkReadItem == newItem.isMarkReadItem
                && oldItem.chatMessage.equals(newItem.chatMessage);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Items already matched by equals are compared here by identity: an equal message reloaded
        // from the server is a different object, so its row is rebound.
        ChatMessageAdapter.ListItem oldItem = oldList.get(oldItemPosition);
        ChatMessageAdapter.ListItem newItem = newList.get(newItemPosition);

        // The same message object with the same grouping needs no redraw; a message that came
        // again from the server is redrawn, as it may have changed (e.g. been deleted).
        return oldItem.chatMessage == newItem.chatMessage
                && oldItem.isFirstMessage == newItem.isFirstMessage;
    }
}
