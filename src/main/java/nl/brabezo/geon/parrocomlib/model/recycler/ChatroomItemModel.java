/*
 * Renders one chat room in the list. The teacher flag is read once at construction and decides the
 * title through ChatRoomUtil. createViewHolder connects the container to the converter's shared
 * click listener. bindViewHolder fills the avatar, the name, the member line and three status
 * indicators, and writes the position into the container's tag so that listener can find the item.
 * Every indicator is set explicitly on each bind, because view holders are reused across rows.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class ChatroomItemModel extends ItemModel<RChatRoomPrimer, ChatroomItemModel.ChatroomViewHolder> {
    private boolean teacher;

    public ChatroomItemModel(boolean header, boolean selectable, RChatRoomPrimer itemData) {
        super(header, selectable, itemData);
        // The flag is captured at construction, so a later change in Constants.isTeacher does not
        // affect the titles of existing items.
        teacher = Constants.isTeacher();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chatroom;
    }

    @Override
    public ChatroomViewHolder createViewHolder(View view, ItemConverter converter) {
        View containerView = view.findViewById(R.id.chatroom_item_container);
        // The container, not the root view, receives clicks, which is why bindViewHolder also sets
        // the position tag on the container.
        containerView.setOnClickListener(converter.getOnCLickListener());

        return new ChatroomViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        return 1;
    }

    public static class ChatroomViewHolder extends DefaultViewHolder {
        public View containerView;
        public AvatarView avatarView;
        public TextView nameView;
        public TextView subTextView;
        public View isReadIndicator;
        public TextView repliesDisabledIndicator;
        public View mutedView;

        public ChatroomViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            this.avatarView = (AvatarView) containerView.findViewById(R.id.avatar);
            this.nameView = (TextView) containerView.findViewById(R.id.name);
            this.subTextView = (TextView) containerView.findViewById(R.id.subtext);
            this.isReadIndicator = containerView.findViewById(R.id.is_read);
            this.repliesDisabledIndicator = containerView.findViewById(R.id.replies_disabled);
            // The indicator shows a glyph from the icon font, so the typeface is set once here and
            // bind only toggles its visibility.
            this.repliesDisabledIndicator.setTypeface(StaticValues.getParroFont());
            // Glyph from the Parro icon font
            this.repliesDisabledIndicator.setText("\ue681");
            this.mutedView = containerView.findViewById(R.id.transparent_mask);
        }
    }

    @Override
    public void bindViewHolder(ChatroomItemModel.ChatroomViewHolder viewHolder, int position) {
        RChatRoomPrimer chatRoom = getWrappedItem();
        Context context = viewHolder.avatarView.getContext();

        String title = ChatRoomUtil.getTitle(chatRoom, teacher);

        // Icons are glyphs from the Parro icon font
        switch (chatRoom.getType()) {
            case SINGLE:
                String url = ChatRoomUtil.getAvatarUrlForSingleRoom(chatRoom);
                // A single room with an avatar URL shows the picture. Without one, the avatar is
                // cleared and an icon with the title is drawn in the primary colour instead.
                if (url != null) {
                    viewHolder.avatarView.setAvatar(url);
                } else {
                    viewHolder.avatarView.setAvatar(null);
                    viewHolder.avatarView.setIcon("\ue67f", title, ContextCompat.getColor(context, R.color.parro_primary));
                    viewHolder.avatarView.setIconSize(32f);
                }
                break;
            case GROUP:
                viewHolder.avatarView.setAvatar(null);
                viewHolder.avatarView.setIcon("\ue679", title, ContextCompat.getColor(context, R.color.parro_gold));
                viewHolder.avatarView.setIconSize(32f);
                break;
            case CALENDAR:
                viewHolder.avatarView.setAvatar(null);
                viewHolder.avatarView.setIcon("\ue603", title, ContextCompat.getColor(context, R.color.parro_gold));
                viewHolder.avatarView.setIconSize(32f);
                break;
            // Other room types leave the avatar view as it was last bound.
            default:
                break;
        }
        // Forces a redraw after the image or icon settings change.
        viewHolder.avatarView.invalidate();

        //Container
        viewHolder.containerView.setTag(position);
        //Name
        viewHolder.nameView.setText(title);
        //Number of members
        String numberOfMembers = Constants.getString(R.string.start_parent_conversation);
        // The default text invites the user to start a conversation, and it is kept for an active
        // room with zero members. For example, an active room with 3 members gets the plural
        // string for quantity 3. An inactive room shows the left-conversation text whatever its
        // count.
        if(chatRoom.getNumberOfMembers() > 0 && chatRoom.isActive()) {
            numberOfMembers = context.getResources().getQuantityString(R.plurals.number_of_chat_members, chatRoom.getNumberOfMembers(), chatRoom.getNumberOfMembers());
        }else if(!chatRoom.isActive()){
            //An inactive chatroom is shown as a left conversation
            numberOfMembers = Constants.getString(R.string.left_conversation);
        }
        viewHolder.subTextView.setText(numberOfMembers);

        // Clears any selection state left on a reused container.
        viewHolder.containerView.setSelected(false);

        if (chatRoom.getUnreadCount() == 0) {
            // INVISIBLE keeps the dot's space in the row. The replies indicator below uses GONE
            // and gives up its space.
            viewHolder.isReadIndicator.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.isReadIndicator.setVisibility(View.VISIBLE);
        }

        if (!chatRoom.isRepliesEnabled()) {
            viewHolder.repliesDisabledIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.repliesDisabledIndicator.setVisibility(View.GONE);
        }

        // A muted room gets the transparent_mask view shown.
        if (chatRoom.isMuted()) {
            viewHolder.mutedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mutedView.setVisibility(View.GONE);
        }
    }
}
