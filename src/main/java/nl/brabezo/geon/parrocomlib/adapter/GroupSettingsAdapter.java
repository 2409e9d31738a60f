/*
 * Builds the rows of a list that shows a group's settings and its children, as header, child and
 * setting items. transformList splits the children into four invite-status buckets held in fields,
 * orders them, and prefixes the first child with a connect header. transformOtherList puts the
 * setting rows ahead of whatever items the list already holds. The same buckets drive the colours
 * and state icon in onBindContentViewHolder, so binding reflects the buckets from the last
 * transformList call. Selection, pilot info, coupling and setting callbacks have empty bodies
 * here.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ActionStateButton;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.component.IconTextViewConditionalLayout;
import nl.brabezo.geon.restcontract.model.identity.RGroupChild;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

public class GroupSettingsAdapter
	extends GroupSettingsBaseAdapter<GroupSettingsAdapter.ContentViewHolder, RGroupChildPrimer>
	implements ActionStateButton.OnPerformActionListener
{

	/**
	 * Reads the clicked view's tag as an Integer position, looks up that row's item and passes it
	 * to onGroupChildSelected. onBindContentViewHolder sets this tag on each row's root view.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			onGroupChildSelected(getCurrentItem(position));
		}
	};
	/**
	 * Forwards a click to showPilotInfo, which does nothing in this class.
	 */
	private View.OnClickListener pilotShowMoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showPilotInfo();
		}
	};

	/**
	 * Keeps the views of one child row; the checkbox is found through getFlipCheckboxView.
	 */
	public static class ContentViewHolder extends SelectableViewHolder
	{

		public TextView groupChildTextView;
		public TextView statusTextView;
		public View containerView;
		public AvatarView avatarView;
		public IconTextViewConditionalLayout iconState;

		public ContentViewHolder(View v)
		{
			super(v);
			containerView = v;
			avatarView = v.findViewById(R.id.avatar);
			groupChildTextView = v.findViewById(R.id.groupchild);
			statusTextView = v.findViewById(R.id.groupchild_status);
			iconState = v.findViewById(R.id.state_icon);
		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View v)
		{
			return v.findViewById(R.id.checkBox);
		}
	}

	/**
	 * Turns the children into header and content items inside currentList, creating the list when
	 * it is null. Existing items are kept, and an item equal to a new one is moved to the end
	 * rather than duplicated.
	 */
	protected List<AbstractMultiTypeHeaderAdapter<RGroupChildPrimer, RGroupSettings,
		ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> transformList(List<RGroupChildPrimer> groupChildList, List<AbstractMultiTypeHeaderAdapter<RGroupChildPrimer, RGroupSettings,
		ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> currentList)
	{
		if (currentList == null) {
			currentList = new ArrayList<>();
		}
		// The previous bucket lists are emptied before fresh ones replace them, so each call
		// starts with four empty buckets.
		if (notInvited != null)
		{
			notInvited.clear();
		}

		if (invited != null )
		{
			invited.clear();
		}

		if (coupled != null )
		{
			coupled.clear();
		}
		if (expired != null )
		{
			expired.clear();
		}

		notInvited = new ArrayList<>();
		invited = new ArrayList<>();
		coupled = new ArrayList<>();
		expired = new ArrayList<>();

		List<RGroupChild> sortedGroupChildList = new ArrayList<>();
		// Only RGroupChild instances are placed in a bucket; any other primer gets no row from
		// this method.
		for (RGroupChildPrimer groupChild : groupChildList) {
			if (groupChild instanceof RGroupChild) {
				RGroupChild child = (RGroupChild) groupChild;
				switch (child.getInviteStatus())
				{
					case NONE :
						notInvited.add(child);
						break;
					case EXPIRED :
						expired.add(child);
						break;
					case INVITED :
						invited.add(child);
						break;
					case ACCEPTED :
						coupled.add(child);
						break;
				}

			}
		}

		//The order notInvited + expired + invited is the "uncoupled group"
		for (RGroupChild groupChild: notInvited )
		{
			sortedGroupChildList.add(groupChild);
		}
		for (RGroupChild groupChild: expired )
		{
			sortedGroupChildList.add(groupChild);
		}
		for (RGroupChild groupChild: invited )
		{
			sortedGroupChildList.add(groupChild);
		}
		for (RGroupChild groupChild: coupled )
		{
			sortedGroupChildList.add(groupChild);
		}

		// The uncoupled count is the first three buckets together, e.g. 2 not invited, 0 expired
		// and 1 invited give 3.
		setUncoupledItems(notInvited.size() + expired.size() + invited.size());

		// The sort keeps the notInvited, expired, invited, coupled grouping built above. Within
		// each group the rows are alphabetical, ignoring case.
		Collections.sort(sortedGroupChildList, new Comparator<RGroupChildPrimer>()
		{
			@Override
			public int compare(RGroupChildPrimer o1, RGroupChildPrimer o2)
			{
				int rank = Integer.compare(statusRank(o1), statusRank(o2));
				if (rank != 0)
				{
					return rank;
				}
				// Example: Anna and carl are not invited and bob is invited, so the order is Anna,
				// carl, bob. Rank comes first, and names only break ties within a rank.
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		// In pre-pilot mode child rows are never added. Only when there are no children at all is
		// a header item added, built on an empty RGroupChild.
		if (Constants.isPrePilot())
		{
			if (sortedGroupChildList.size() == 0)
			{
				RGroupChild emptyChild = new RGroupChild();
				ListItem clickItem = new ListItem(emptyChild, null, true);
				clickItem.setHeaderText(Constants.getString(R.string.group_setting_connect_header));
				// Removing an equal item and adding it again moves it to the end, so a repeated
				// call does not leave two copies.
				if (currentList.contains(clickItem))
				{
					currentList.remove(clickItem);
				}
				currentList.add(clickItem);
			}
		}
		else
		{
			for (RGroupChild j : sortedGroupChildList)
			{
				// Only the first sorted child gets a header item, and it is added just before that
				// child's own row.
				if (sortedGroupChildList.indexOf(j) == 0)
				{
					ListItem clickItem = new ListItem(j, null, true);
					clickItem.setHeaderText(Constants.getString(R.string.group_setting_connect_header));
					if (currentList.contains(clickItem))
					{
						currentList.remove(clickItem);
					}
					currentList.add(clickItem);
				}

				ListItem item = new ListItem(j, null, false);
				if (currentList.contains(item))
				{
					currentList.remove(item);
				}
				currentList.add(item);
			}
		}
		return currentList;
	}

	/**
	 * Puts one item per setting at the front of currentList and keeps the other items after them.
	 * When settings is null, the list comes back unchanged, or new and empty if it was null.
	 */
	protected List<AbstractMultiTypeHeaderAdapter<RGroupChildPrimer, RGroupSettings,
		ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> transformOtherList(List<RGroupSettings> settings, List<AbstractMultiTypeHeaderAdapter<RGroupChildPrimer, RGroupSettings,
		ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> currentList)
	{
		if (currentList == null) {
			currentList = new ArrayList<>();
		}
		if (settings == null)
		{
			return currentList;
		}

		// Old items for these same settings are dropped first, so they are not kept twice among
		// the copied items.
		currentList.removeIf(item -> settings.contains(item.getOtherObject()));
		List<ListItem> copy = new ArrayList<>();
		if (!currentList.isEmpty())
		{
			//Keep the existing items so they are placed after the settings
			copy.addAll(currentList);
			currentList.clear();
		}

		// The remove-then-add step keeps one item when settings holds equal entries twice.
		for (RGroupSettings s : settings)
		{
			ListItem item = new ListItem(null, s, false);
			if (currentList.contains(item))
			{
				currentList.remove(item);
			}
			currentList.add(item);
		}

		currentList.addAll(copy);
		return currentList;
	}


	public GroupSettingsAdapter(Context context, List<RGroupSettings> settings, List<RGroupChildPrimer> groupChildren)
	{
		super(context, settings, groupChildren);
	}

	/**
	 * Gives each bucket an empty list, so statusRank and binding find lists rather than null
	 * before the first transformList call.
	 */
	protected void init()
	{
		notInvited = new ArrayList<>();
		invited = new ArrayList<>();
		coupled = new ArrayList<>();
		expired = new ArrayList<>();
	}


	/**
	 * These layout and container ids define the child rows, the header rows and the setting rows.
	 */
	@Override
	protected int getContentItemViewId()
	{
		return R.layout.item_groupchild;
	}

	@Override
	protected int getContainerViewId()
	{
		return R.id.groupchild_item_container;
	}

	@Override
	protected int getHeaderItemViewId()
	{
		return R.layout.item_header_progress;
	}

	@Override
	protected int getHeaderContainerViewId()
	{
		return R.id.header_item_container;
	}

	@Override
	protected int getOtherItemViewId()
	{
		return R.layout.item_group_setting;
	}

	@Override
	protected int getOtherContainerViewId()
	{
		return R.id.settings_container;
	}

	@Override
	protected ContentViewHolder finishContentViewHolder(View v, int viewType)
	{
		ContentViewHolder viewHolder = new ContentViewHolder(v);
		// The click listener goes on the view with the container id inside the row, not on the
		// holder itself.
		viewHolder.containerView.findViewById(getContainerViewId()).setOnClickListener(onClickListener);

		return viewHolder;
	}

	/**
	 * Selection, pilot info, coupling, setting changes and the uncoupled count all have empty
	 * bodies in this class.
	 */
	@Override
	protected void onGroupChildSelected(RGroupChildPrimer groupChild)
	{

	}

	@Override
	protected void showPilotInfo()
	{
	}

	@Override
	protected void onAutoCouplingConfirmClicked()
	{
	}

	@Override
	protected void onSettingChanged(RGroupSettings setting)
	{
	}

	@Override
	protected void setUncoupledItems(int amount)
	{
	}

	protected void onAutoCouplingClicked(int i)
	{
	}

	@Override
	protected void onBindContentViewHolder(ContentViewHolder holder, RGroupChildPrimer gc, int position)
	{
		// Stores the adapter position for onClickListener to read back.
		holder.containerView.setTag(position);
		holder.groupChildTextView.setText(gc.getName());

		if (gc instanceof RGroupChild) {
			RGroupChild rgc = (RGroupChild) gc;

			// Children that are not invited or expired are greyed and show 0 connected parents.
			// Invited children are greyed with the invited icon, and accepted ones are black with
			// their guardian count.
			if (notInvited.contains(rgc)) {
				showIsHighlight(holder, true);
				holder.iconState.setConnectedParents(0);
			} else if (expired.contains(rgc)) {
				//expired;
				showIsHighlight(holder, true);
					holder.iconState.setConnectedParents(0);
			} else if (invited.contains(rgc)) {
				//invited;
				showIsHighlight(holder, true);
					holder.iconState.setInvited();

			} else if (coupled.contains(rgc)) {
				showIsHighlight(holder, false);
					holder.iconState.setConnectedParents(rgc.getInviteNumberOfGuardians());
			}
			// A status line appears only when the enrolment date is in the future. Otherwise it is
			// hidden, so a recycled row does not keep an earlier date.
			if(gc.getEnrolledSince() != null && gc.getEnrolledSince().isAfterNow())
			{
				holder.statusTextView.setVisibility(View.VISIBLE);
				String startText = Constants.getString(R.string.enrolled_starting,
					gc.getEnrolledSince().toString("dd-MM-YYYY"));
				holder.statusTextView.setText(startText);
			}
			else
			{
				holder.statusTextView.setVisibility(View.GONE);
			}

			// With no cached avatar URL the avatar is cleared and given the child's name instead.
			if (rgc.getCachedAvatarUrl() == null)
			{
				holder.avatarView.setAvatar(null);
				holder.avatarView.setName(rgc.getName());
			}
			else
			{
				holder.avatarView.setAvatar(rgc.getCachedAvatarUrl());
			}
			holder.avatarView.invalidate();
		}
	}

	/**
	 * Gives the sort key 0 to 2 for not invited, expired and invited. Everything else, coupled
	 * children included, gets 3.
	 */
	private int statusRank(RGroupChildPrimer child)
	{
		if (notInvited.contains(child)) return 0;
		if (expired.contains(child)) return 1;
		if (invited.contains(child)) return 2;
		return 3;
	}

	/**
	 * Only the name colour depends on the flag, dark grey when highlighted and black otherwise;
	 * the status text is dark grey either way.
	 */
	private void showIsHighlight(ContentViewHolder holder, boolean isHighlighted) {
		Context context = holder.groupChildTextView.getContext();
		if (isHighlighted) {
			holder.groupChildTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
			holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
		}else {
			holder.groupChildTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
			holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
		}
	}

}
