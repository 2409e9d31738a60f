/*
 * Builds the list for starting a chat: a header and identity rows, a header and group rows, and a
 * placeholder row saying there are no children in the current school year. updateItems rebuilds
 * the flat ListItem list with wrapItems, diffs it against the shown list with StartChatDifUtil,
 * swaps listItems and then dispatches the changes. Both click listeners read the position stored
 * in the clicked container's tag at bind time, resolve the item and call the empty hooks
 * onChildClicked or onGroupClicked for subclasses. The overrides give the base class its layout
 * and container ids and finish each view holder it inflates.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.StartChatDifUtil;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class StartChatAdapter extends AbstractMultiTypeHeaderAdapter<RIdentityPrimer, RGroupPrimer, StartChatAdapter.ViewHolder, StartChatAdapter.GroupViewHolder, StartChatAdapter.GroupHeaderViewHolder>
{
	/**
	 * Expects onBindContentViewHolder to have stored an Integer position in the container's tag;
	 * the cast unboxes it and getCurrentItem resolves that position to an identity.
	 */
	private View.OnClickListener childClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int tagPos = (int) view.getTag();
			RIdentityPrimer identity = getCurrentItem(tagPos);
			onChildClicked(identity);
		}
	};

	/**
	 * Same pattern for group rows; the tag is set in onBindOtherViewHolder.
	 */
	private View.OnClickListener groupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int tagPos = (int) view.getTag();
			RGroupPrimer group = getCurrentOtherItem(tagPos);
			onGroupClicked(group);
		}
	};

	/**
	 * View type for the placeholder row, used for any row whose type from the base adapter is
	 * negative.
	 */
	private static final int TYPE_PLACEHOLDER = 400;

	/**
	 * The base constructor takes the child list first and the groups second, the reverse of this
	 * constructor.
	 */
	public StartChatAdapter(Context context, List<RGroupPrimer> groups, List<RIdentityPrimer> childList)
	{
		super(context, childList, groups);
	}

	/**
	 * Maps every negative type to TYPE_PLACEHOLDER so onCreateViewHolder and binding can single
	 * out that row; for example -1 becomes 400 and non-negative types pass through.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		if (type < 0) {
			type = TYPE_PLACEHOLDER;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The holder wraps the group_container view inside the inflated item_placeholder layout,
		// not the layout's root.
		if (viewType == TYPE_PLACEHOLDER) {
			final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View placeholder = mInflater.inflate(R.layout.item_placeholder, parent, false);
			View container = placeholder.findViewById(R.id.group_container);

			return new PlaceholderViewHolder(container);
		}
		else {
			return super.onCreateViewHolder(parent, viewType);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		if (viewHolder instanceof PlaceholderViewHolder) {

			// Builds a two-year label from the start year: a start year Y gives "Y / Y+1".
			String yearForMessage = Constants.getCurrentSchoolStartYear() + " / " + (Constants.getCurrentSchoolStartYear() + 1);

			((PlaceholderViewHolder) viewHolder).noChildInCurrentYearTextView.setText(Constants.getString(R.string.no_children_in_year, yearForMessage));
		}
		else {
			super.onBindViewHolder(viewHolder, position);
		}
	}

	@Override
	protected GroupHeaderViewHolder finishHeaderViewHolder(View v, int viewType)
	{
		return new GroupHeaderViewHolder(v);
	}

	/**
	 * The listener is attached once per holder; the position it reads is refreshed on every bind.
	 */
	@Override
	protected ViewHolder finishContentViewHolder(View v, int viewType)
	{
		View container = v.findViewById(R.id.chatchild_item_container);
		container.setOnClickListener(childClickListener);
		return new ViewHolder(v);
	}

	@Override
	protected GroupViewHolder finishOtherViewHolder(View v, int viewType)
	{
		View container = v.findViewById(R.id.group_container);
		container.setOnClickListener(groupClickListener);
		return new GroupViewHolder(v);
	}

	@Override
	protected int getOtherItemViewId()
	{
		return R.layout.item_chat_group;
	}

	@Override
	protected int getContainerViewId()
	{
		return R.id.chatchild_item_container;
	}

	@Override
	protected int getHeaderItemViewId()
	{
		return R.layout.item_header_search;
	}

	@Override
	protected int getHeaderContainerViewId()
	{
		return R.id.header_item_container;
	}

	@Override
	protected int getContentItemViewId()
	{
		return R.layout.item_chat_child;
	}

	@Override
	protected int getOtherContainerViewId()
	{
		return R.id.group_container;
	}

	/**
	 * Returns the given list, or a new empty one when null, without adding any of the identities.
	 */
	@Override
	protected List<ListItem> transformList(List<RIdentityPrimer> items, List<ListItem> listItems)
	{
		if (listItems == null)
		{
			listItems = new ArrayList<>();
		}

		return listItems;
	}

	@Override
	protected List<ListItem> transformOtherList(List<RGroupPrimer> otherItems, List<ListItem> listItems)
	{
		if (listItems == null)
		{
			listItems = new ArrayList<>();
		}

		return listItems;
	}

	/**
	 * The tag makes the row's position available to childClickListener. The avatar uses the cached
	 * URL when one exists and otherwise the name, and invalidate requests a redraw with the new
	 * content.
	 */
	@Override
	protected void onBindContentViewHolder(ViewHolder holder, RIdentityPrimer identity, int position)
	{
		holder.containerView.setTag(position);
		holder.childNameTextView.setText(identity.getName());
		holder.subTextView.setVisibility(View.GONE);

		if (identity.getCachedAvatarUrl() != null)
		{
			holder.avatarView.setAvatar(identity.getCachedAvatarUrl());
		}
		else
		{
			holder.avatarView.setName(identity.getName());
		}

		holder.avatarView.invalidate();
	}

	/**
	 * The label is one chip span over the whole group name. Its colour comes from the name when
	 * guardians may contact guardians and is the disabled grey otherwise, and the extra icon is
	 * shown only in the disallowed case.
	 */
	@Override
	protected void onBindOtherViewHolder(GroupViewHolder holder, RGroupPrimer group, int position)
	{
		SpannableStringBuilder chatGroupLabel = new SpannableStringBuilder();

		holder.containerView.setTag(position);

		String groupName = group.getName();
		SpannableString spinnerString = new SpannableString(groupName);

		int color = group.isAllowGuardianContactGuardians() ? StaticValues.getTextIndexColor(groupName) : ContextCompat.getColor(holder.chatGroupTextView.getContext(), R.color.parro_grey_disabled);
		spinnerString.setSpan(new ChipSpanBubble(holder.chatGroupTextView.getContext(), color, true), 0, groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		chatGroupLabel.append(spinnerString);

		holder.chatGroupTextView.setText(chatGroupLabel);

		if (group.isAllowGuardianContactGuardians()) {
			holder.noConversationIcon.setVisibility(View.GONE);
		}
		else {
			holder.noConversationIcon.setText("\uE681");
			holder.noConversationIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A header carries either an identity or a group; the identity case gets the teacher label and
	 * the group case the parent label. When both are null no text is set, so a recycled holder
	 * keeps its earlier text.
	 */
	@Override
	protected void onBindHeaderViewHolder(GroupHeaderViewHolder groupHeaderViewHolder, ListItem listItem, int position)
	{

		if (listItem.getContentObject() != null)
		{
			groupHeaderViewHolder.headerTextView.setText(Constants.getString(R.string.start_chat_teacher_of));
			groupHeaderViewHolder.searchTextView.setVisibility(View.GONE);
		}
		else if (listItem.getOtherObject() != null)
		{
			groupHeaderViewHolder.headerTextView.setText(Constants.getString(R.string.start_chat_parent_in));
			groupHeaderViewHolder.searchTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing here; subclasses override it to react to a tapped identity row.
	 */
	protected void onChildClicked(RIdentityPrimer identity)
	{
	}

	protected void onGroupClicked(RGroupPrimer group)
	{
	}

	/**
	 * The old list is captured before the swap so the diff compares against what is on screen, and
	 * listItems is replaced before dispatchUpdatesTo so the adapter reports the new data when
	 * notified.
	 */
	public void updateItems(List<RIdentityPrimer> identities, List<RGroupPrimer> groups)
	{
		List<ListItem> oldData = this.listItems;
		List<ListItem> newData = wrapItems(identities, groups);

		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StartChatDifUtil(oldData, newData));

		this.listItems = newData;

		diffResult.dispatchUpdatesTo(this);
	}

	/**
	 * Row order is identity header, identities, group header, groups, then a placeholder when
	 * there are identities but no groups. Example: two identities and no groups give header, two
	 * rows, a group header holding a dummy group and a placeholder, five items in all.
	 */
	private List<ListItem> wrapItems(List<RIdentityPrimer> identities, List<RGroupPrimer> groups)
	{
		List<ListItem> newData = new ArrayList<>();

		if (identities != null && !identities.isEmpty()) {
			//TEACHERS HEADER
			newData.add(new ListItem(identities.get(0), null, true));
		}

		for (RIdentityPrimer identity : identities)
		{
				newData.add(new ListItem(identity, null, false));
		}

		RGroupPrimer groupPrimer;
		if (groups != null && !groups.isEmpty())
		{
			groupPrimer = groups.get(0);
		}
		else
		{
			groupPrimer = new RGroupPrimer();
			// The dummy group has a self link with id -1 so the group header has an object to
			// carry when no groups exist.
			groupPrimer.setLink(Link.self(-1L, URI.create("DUMMY")));
		}

		if (!identities.isEmpty() || !groups.isEmpty()) {
			newData.add(new ListItem(null, groupPrimer, true));
		}

		for (RGroupPrimer group : groups)
		{
			newData.add(new ListItem(null, group, false));
		}

		//PLACEHOLDER
		if (!identities.isEmpty() && groups.isEmpty()) {
			newData.add(new ListItem(null, null, false));
		}

		// With no identities and no groups the new list is empty and a full refresh is requested
		// on top of the diff.
		if (identities.isEmpty() && groups.isEmpty()) {
			notifyDataSetChanged();
		}

		return newData;
	}

	/**
	 * Counts the rows in listItems, giving zero when the list is null or empty.
	 */
	@Override
	public int getActualItems()
	{
		if (listItems != null && !listItems.isEmpty())
		{
			return listItems.size();
		}

		return 0;
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	/**
	 * Left empty, so this adapter registers no observer.
	 */
	@Override
	public void registerObserver() {

	}


	/**
	 * Group rows have no flip checkbox; getFlipCheckboxView returns null.
	 */
	public static class GroupViewHolder extends AbstractMultiTypeHeaderAdapter.SelectableViewHolder {

		public TextView chatGroupTextView;
		public TextView noConversationIcon;

		public GroupViewHolder(View itemView) {
			super(itemView);

			chatGroupTextView = (TextView) itemView.findViewById(R.id.group_name);

			noConversationIcon = (TextView) itemView.findViewById(R.id.no_conversation);
			// The icon text view uses the app's own typeface so the glyph set in
			// onBindOtherViewHolder renders.
			noConversationIcon.setTypeface(StaticValues.getParroFont());
		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View view)
		{
			return null;
		}
	}

	public static class ViewHolder extends SelectableViewHolder {

		public TextView childNameTextView;
		public TextView subTextView;
		public AvatarView avatarView;

		public ViewHolder(View view) {
			super(view);

			avatarView = (AvatarView) view.findViewById(R.id.avatar);
			childNameTextView = (TextView) view.findViewById(R.id.groupchild);
			subTextView = (TextView) view.findViewById(R.id.groupchild_status);
		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View view)
		{
			return null;
		}
	}

	/**
	 * The search text view gets its glyph and typeface here but stays hidden, and
	 * onBindHeaderViewHolder hides it again.
	 */
	public static class GroupHeaderViewHolder extends HeaderViewHolder {

		public TextView headerTextView;
		public TextView searchTextView;

		public GroupHeaderViewHolder(View view) {
			super(view);

			headerTextView = (TextView) view.findViewById(R.id.header);
			searchTextView = (TextView) view.findViewById(R.id.search);

			searchTextView.setTypeface(StaticValues.getParroFont());
			searchTextView.setText("\ue616");
			searchTextView.setVisibility(View.GONE);

		}
	}

	/**
	 * Holds the text view with id no_conversation, found under the group_container view this
	 * holder wraps.
	 */
	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public TextView noChildInCurrentYearTextView;

		public PlaceholderViewHolder(View itemView) {
			super(itemView);

			noChildInCurrentYearTextView = (TextView) itemView.findViewById(R.id.no_conversation);
		}
	}
}
