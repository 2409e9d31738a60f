/*
 * Builds a RecyclerView list of chat room members, settings switch rows and a header on top of
 * AbstractMultiTypeHeaderAdapter. transformList rebuilds the member rows. It keeps active members
 * and the current user, adds an extra flagged item for the first member, and works out whether any
 * teacher is in do-not-disturb. transformOtherList puts new settings rows ahead of whatever items
 * remain. The bind methods store each row's position as a view tag, and the click and switch
 * listeners use that tag to look up their item. The empty protected hooks do nothing unless a
 * subclass overrides them.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.DndUtil;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class ChatRoomMemberAdapter extends AbstractMultiTypeHeaderAdapter<RChatRoomMember, RChatRoomSettings, ChatRoomMemberAdapter.ViewHolder,
												  ChatRoomMemberAdapter.SettingsViewHolder, ChatRoomMemberAdapter.GroupHeaderViewHolder>
{
	/**
	 * Set to true by transformList when an admin member is the current user; transformList never
	 * sets it back to false.
	 */
	private boolean isAdmin = false;
	/**
	 * Read once when the adapter is built; bind compares each row's id with it, while
	 * chatRoomMemberIsMe reads the identity again on every call.
	 */
	private long meId = Constants.getIdentityId();

	/**
	 * Only the four-argument constructor sets this; otherwise it stays false.
	 */
	private boolean isMemberDeletable = false;
	/**
	 * Recomputed on every transformList pass and handed to setDndModeIndicator at the end.
	 */
	private boolean dndModeOn = false;

	public ChatRoomMemberAdapter(Context ctx, List<RChatRoomSettings> groupSettings, List<RChatRoomMember> people) {
		super(ctx, people, groupSettings);
	}

	@Override
	protected GroupHeaderViewHolder finishHeaderViewHolder(View view, int pos) {
		return new GroupHeaderViewHolder(view);
	}

	@Override
	protected ViewHolder finishContentViewHolder(View view, int pos) {
		// The listener is attached once per created holder and finds its member through the
		// position tag set in onBindContentViewHolder.
		view.findViewById(R.id.member_options).setOnClickListener(optionsClickListener);

		return new ViewHolder(view);
	}

	@Override
	protected SettingsViewHolder finishOtherViewHolder(View view, int pos) {
		SwitchCompat muteSwitch = view.findViewById(R.id.mute_group_switch);
		// onBindOtherViewHolder detaches this listener and reattaches it around setChecked.
		muteSwitch.setOnCheckedChangeListener(onMuteGroupCheckedChangeListener);

		return new SettingsViewHolder(view);
	}

	@Override
	protected int getOtherItemViewId() {
		return R.layout.item_group_setting;
	}

	@Override
	protected int getContainerViewId() {
		return R.id.chatroommember_item_container;
	}

	@Override
	protected int getHeaderItemViewId() {
		return R.layout.item_header;
	}

	@Override
	protected int getHeaderContainerViewId() {
		return R.id.header_item_container;
	}

	@Override
	protected int getContentItemViewId() {
		return R.layout.item_chatroommember;
	}

	@Override
	protected int getOtherContainerViewId() {
		return R.id.settings_container;
	}

	/**
	 * Replaces every member item and keeps the other items in front. For example, [mute, A, B]
	 * with new people [C] becomes [mute, flagged C, C]. The flagged C goes too, since it also
	 * holds a content object.
	 */
	@Override
	protected List<ListItem> transformList(List<RChatRoomMember> people, List<ListItem> listItems) {
		if (listItems == null) {
			listItems = new ArrayList<>();
		}

		List<ListItem> toRemove = new ArrayList<>();
		for (ListItem i : listItems) {
			if (i.getContentObject() != null) {
				toRemove.add(i);
			}
		}

		listItems.removeAll(toRemove);
		// Inactive members are dropped except the current user, so your own row stays after you
		// leave.
		people = getActiveChatroomMembers(people);
		dndModeOn = false;

		for (RChatRoomMember member : people) {
			// Only the first remaining member gets this extra item built with the flag true,
			// placed just before its regular item.
			if (people.indexOf(member) == 0) {
				ListItem shadowItem = new ListItem(member, null, true);
				// contains and remove depend on ListItem equality; removing first stops an equal
				// item from appearing twice.
				if (listItems.contains(shadowItem)) {
					listItems.remove(shadowItem);
				}
				listItems.add(shadowItem);
			}

			if (member.getTeacher() != null && DndUtil.isCurrentlyInDnd(member.getTeacher().getDoNotDisturb())) {
				dndModeOn = true;
			}

			if (member.isAdmin()) {
				if (chatRoomMemberIsMe(member)) {
					isAdmin = true;
				}
			}

			ListItem item = new ListItem(member, null, false);
			if (listItems.contains(item)) {
				listItems.remove(item);
			}
			listItems.add(item);
		}

		setDndModeIndicator(dndModeOn);

		return listItems;
	}

	@Override
	protected List<ListItem> transformOtherList(List<RChatRoomSettings> settings, List<ListItem> listItems) {
		if (listItems == null) {
			listItems = new ArrayList<>();
		}

		// With null settings the list is returned untouched.
		if (settings == null) {
			return listItems;
		}

		// Drops older copies of the incoming settings, then moves all remaining items behind the
		// new settings rows. For example, [A, B] with settings [mute] becomes [mute, A, B].
		listItems.removeIf(item -> settings.contains(item.getOtherObject()));
		List<ListItem> duplicateItems = new ArrayList<>();
		if (!listItems.isEmpty()) {
			duplicateItems.addAll(listItems);
			listItems.clear();
		}

		for (RChatRoomSettings setting : settings) {
			ListItem item = new ListItem(null, setting, false);
			if (listItems.contains(item)) {
				listItems.remove(item);
			}

			listItems.add(item);
		}

		listItems.addAll(duplicateItems);

		return listItems;
	}

	private List<RChatRoomMember> getActiveChatroomMembers(List<RChatRoomMember> members) {
		List<RChatRoomMember> chatRoomMembers = new ArrayList<>();

		for (RChatRoomMember member : members) {
			if (member.isActive() || chatRoomMemberIsMe(member)) {
				chatRoomMembers.add(member);
			}
		}

		return chatRoomMembers;
	}

	private boolean chatRoomMemberIsMe(RChatRoomMember member) {
		// Uses the teacher's identity when present, else the guardian's. A member with neither
		// throws NullPointerException.
		return (member.getTeacher() != null
				? member.getTeacher().identiteit()
				: member.getGuardian().identiteit())
				.getId().equals(Constants.getIdentityId());
	}

	public ChatRoomMemberAdapter(Context ctx, List<RChatRoomSettings> groupSettings, List<RChatRoomMember> people, boolean isMemberDeletable) {
		this(ctx, groupSettings, people);
		this.isMemberDeletable = isMemberDeletable;
	}

	@Override
	protected void onBindContentViewHolder(ViewHolder holder, final RChatRoomMember item, int position) {
		// The admin label is the default; the bot branch below replaces it.
		String type = Constants.getString(R.string.chat_member_admin);
		String personName;
		long personId;
		boolean isActiveGuardian;

		// Each branch fills the name, avatar, role text, id and account-active flag. An unknown
		// member gets id 0 and counts as inactive, so its subtitle is just " (inactief)".
		if (item.getGuardian() != null) {
			holder.chatRoomMemberTextView.setText(item.getGuardian().getName());
			isActiveGuardian = item.getGuardian().getAccountActive();
			if (isActiveGuardian) {
				holder.avatarView.setName(item.getGuardian().getName());
				holder.avatarView.setAvatar(item.getGuardian().getCachedAvatarUrl());
			} else {
				// An inactive guardian gets a name-based avatar with the second argument false and
				// no avatar URL.
				holder.avatarView.setName(item.getGuardian().getName(), false);
			}
			personName = Constants.getString(R.string.chat_member_type_guardian);
			personId = item.getGuardian().identiteit().getId();
			holder.dndInfoButton.setVisibility(View.GONE);
		} else if (item.getTeacher() != null) {
			holder.chatRoomMemberTextView.setText(item.getTeacher().getName());
			holder.avatarView.setName(item.getTeacher().getName());
			holder.avatarView.setAvatar(item.getTeacher().getCachedAvatarUrl());
			// For a teacher this flag holds the teacher's own account state.
			isActiveGuardian = item.getTeacher().getAccountActive();
			// getChatroomType returns null here, so the bot labels appear only when a subclass
			// overrides it.
			if (getChatroomType() == RChatRoomType.BOT) {
				personName = Constants.getString(R.string.chat_member_type_bot);
				type = Constants.getString(R.string.chat_member_bot_service);
			} else {
				personName = Constants.getString(R.string.chat_member_type_teacher);
			}
			personId = item.getTeacher().identiteit().getId();
			if (DndUtil.isCurrentlyInDnd(item.getTeacher().getDoNotDisturb())) {
				holder.dndInfoButton.setVisibility(View.VISIBLE);
				// The position tag is stored for a later lookup of this member.
				holder.dndInfoButton.setTag(position);
			} else {
				holder.dndInfoButton.setVisibility(View.GONE);
			}
		} else {
			holder.chatRoomMemberTextView.setText("Onbekend");
			personName = "";
			personId = 0L;
			isActiveGuardian = false;
		}
		holder.chatRoomMemberTextView.requestLayout();
		holder.avatarView.invalidate();

		// The options tag is refreshed on every bind because holders are recycled.
		if (shouldShowOptions(item)) {
			holder.options.setTag(position);
			holder.options.setVisibility(View.VISIBLE);
		} else {
			holder.options.setVisibility(View.GONE);
		}
		holder.avatarView.invalidate();

		if (!isActiveGuardian) {
			personName += " (inactief)";
		}
		holder.groupTextView.setText(personName);

		// Admins show their role label. A current user who is no longer active shows the "left
		// conversation" text. In every other case the mask follows the account-active flag.
		if (item.isAdmin()) {
			holder.extraInfotextView.setVisibility(View.VISIBLE);
			holder.extraInfotextView.setText(type);

			if (isActiveGuardian)
				holder.memberLeftMask.setVisibility(View.GONE);
			else
				holder.memberLeftMask.setVisibility(View.VISIBLE);
		} else if (!item.isActive() && personId == meId) {
			// The current user has left this conversation
			holder.extraInfotextView.setVisibility(View.VISIBLE);
			holder.extraInfotextView.setText(Constants.getString(R.string.left_conversation));
			holder.memberLeftMask.setVisibility(View.VISIBLE);
		} else {
			holder.extraInfotextView.setVisibility(View.GONE);
			if (isActiveGuardian)
				holder.memberLeftMask.setVisibility(View.GONE);
			else
				holder.memberLeftMask.setVisibility(View.VISIBLE);
		}

		// The extra sub-info line shows only on the current user's row.
		if (personId == meId) {
			holder.extraSubInfotextView.setVisibility(View.VISIBLE);
		} else {
			holder.extraSubInfotextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onBindOtherViewHolder(SettingsViewHolder holder, RChatRoomSettings item, int pos) {
		holder.muteGroupSwitch.setTag(pos);
		// Detached so that setChecked below does not fire onCheckedChanged, which would write the
		// value back and call onMuteSettingChanged.
		holder.muteGroupSwitch.setOnCheckedChangeListener(null);
		boolean state = false;

		// The first non-null field wins: muted, then archived, then repliesEnabled. Muted is
		// inverted, so the switch is on when the chat is not muted.
		if (item.getMuted() != null) {
			state = !item.getMuted();
			holder.muteTextView.setText(Constants.getString(R.string.chatroom_setting_switch_mute));

		} else if (item.getArchived() != null) {
			// For archived settings the label text is not set here.
			state = item.getArchived();

		} else if (item.getRepliesEnabled() != null) {
			state = item.getRepliesEnabled();
			holder.muteTextView.setText("Reacties van ouders");
		}

		holder.muteGroupSwitch.setChecked(state);
		holder.muteGroupSwitch.setOnCheckedChangeListener(onMuteGroupCheckedChangeListener);
	}

	@Override
	protected void onBindHeaderViewHolder(GroupHeaderViewHolder holder, ListItem item, int pos) {
		holder.headerTextView.setText(Constants.getString(R.string.participants_header));
	}

	/**
	 * Empty hook, called after a switch change with the settings object already updated.
	 */
	protected void onMuteSettingChanged(RChatRoomSettings settings) {
	}

	/**
	 * Empty hook; isMe tells whether the clicked member is the current user.
	 */
	protected void onOptionsClicked(RChatRoomMember item, View v, boolean isMe) {
	}

	protected void onDeleteMember(RChatRoomMember item) {
	}

	protected void onDndInfoClicked(RTeacherPrimer teacher) {
	}

	/**
	 * Every row shows its options by default.
	 */
	protected boolean shouldShowOptions(RChatRoomMember item) {
		return true;
	}

	/**
	 * Removes the last settings item that has a repliesEnabled value. It refreshes the whole list
	 * even when no such item is found.
	 */
	public void removeChatPauseSetting() {
		ListItem toRemove = null;
		for (ListItem li : listItems) {
			if (li.getOtherObject() != null && li.getOtherObject().getRepliesEnabled() != null) {
				toRemove = li;
			}
		}

		if (toRemove != null) {
			listItems.remove(toRemove);
		}
		notifyDataSetChanged();
	}

	public static class ViewHolder extends SelectableViewHolder {
		public AvatarView avatarView;
		public TextView chatRoomMemberTextView;
		public TextView groupTextView;
		public TextView extraInfotextView;
		public TextView extraSubInfotextView;
		public View memberLeftMask;
		public TextView dndInfoButton;
		public TextView options;

		public ViewHolder(View view) {
			super(view);

			avatarView = view.findViewById(R.id.avatar);
			chatRoomMemberTextView = view.findViewById(R.id.name);
			groupTextView = view.findViewById(R.id.subtext);
			extraInfotextView = view.findViewById(R.id.extra_info);
			extraSubInfotextView = view.findViewById(R.id.sub_extra_info);
			memberLeftMask = view.findViewById(R.id.member_left_mask);
			dndInfoButton = view.findViewById(R.id.dnd_indicator);
			// Both indicators are drawn as glyphs from the app's icon font.
			dndInfoButton.setTypeface(StaticValues.getParroFont());
			dndInfoButton.setText("\ue620");
			options = view.findViewById(R.id.member_options);
			options.setTypeface(StaticValues.getParroFont());
			options.setText("\ue60c");
		}

		/**
		 * This row type supplies no flip checkbox.
		 */
		protected FlipCheckbox getFlipCheckboxView(View v) {
			return null;
		}
	}

	public static class SettingsViewHolder extends RecyclerView.ViewHolder {
		public SwitchCompat parentParentSwitch;
		public SwitchCompat parentTeacherSwitch;
		public SwitchCompat muteGroupSwitch;
		public TextView infoView;
		public View parentParentSwitchContainer;
		public View parentTeacherSwitchContainer;
		public TextView muteTextView;

		public SettingsViewHolder(View view) {
			super(view);

			parentParentSwitch = view.findViewById(R.id.parent_parent_switch);
			parentTeacherSwitch = view.findViewById(R.id.parent_teacher_switch);
			muteGroupSwitch = view.findViewById(R.id.mute_group_switch);
			infoView = view.findViewById(R.id.extra_info);

			parentParentSwitchContainer = view.findViewById(R.id.parent_parent_container);
			parentTeacherSwitchContainer = view.findViewById(R.id.parent_teacher_container);

			// Hides the privacy, header and parent switch sections of the inflated settings
			// layout.
			view.findViewById(R.id.header_privacy_container).setVisibility(View.GONE);
			view.findViewById(R.id.privacy_container).setVisibility(View.GONE);
			view.findViewById(R.id.header_item_container).setVisibility(View.GONE);
			parentParentSwitchContainer.setVisibility(View.GONE);
			parentTeacherSwitchContainer.setVisibility(View.GONE);
			muteTextView = view.findViewById(R.id.mute_setting_text);
		}
	}

	public static class GroupHeaderViewHolder extends HeaderViewHolder {
		public TextView headerTextView;

		public GroupHeaderViewHolder(View view) {
			super(view);

			headerTextView = view.findViewById(R.id.header);
		}
	}

	private View.OnClickListener optionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be the Integer position that onBindContentViewHolder stored.
			int visibleItemPosition = (int) v.getTag();
			final RChatRoomMember item = getCurrentItem(visibleItemPosition);
			onOptionsClicked(item, v, chatRoomMemberIsMe(item));
		}
	};

	private CompoundButton.OnCheckedChangeListener onMuteGroupCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			int visibleItemPosition = (int) compoundButton.getTag();
			RChatRoomSettings item = getCurrentOtherItem(visibleItemPosition);

			// Only muted, stored inverted to match bind, and repliesEnabled are written back.
			// Other settings reach the hook unchanged.
			if (item.getMuted() != null) {
				item.setMuted(!isChecked);

			} else if (item.getRepliesEnabled() != null) {
				item.setRepliesEnabled(isChecked);
			}

			onMuteSettingChanged(item);
		}
	};

	/**
	 * Empty hook that receives the do-not-disturb result of each transformList pass.
	 */
	protected void setDndModeIndicator(boolean dndModeOn) {

	}

	protected RChatRoomType getChatroomType() {
		return null;
	}
}
