/*
 * Row model for an identity suggestion, using view type 1. Binding shows the wrapped identity's
 * name, plus either its cached avatar image or, when there is none, a name-based avatar.
 * createViewHolder attaches the converter's shared click listener to the item container and builds
 * the holder around that container. As a result, the position tag set in bindViewHolder lands on
 * the same view the listener reads.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class IdentityItemModel extends ItemModel<RIdentityPrimer, IdentityItemModel.IdentityViewHolder>
{

	public IdentityItemModel(boolean header, boolean selected, RIdentityPrimer item)
	{
		super(header, selected, item);
	}

	@Override
	public void bindViewHolder(IdentityViewHolder holder, int position)
	{
		// The click listener recovers this row from the tag, so the tag is reset on every bind as
		// recycled holders move between positions.
		holder.itemView.setTag(position);
		RIdentityPrimer item = getWrappedItem();

		if(item.getCachedAvatarUrl() != null)
			holder.avatarView.setAvatar(item.getCachedAvatarUrl());
		else
			holder.avatarView.setName(item.getName());
		holder.avatarView.invalidate();
		holder.nameView.setText(item.getName());
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.item_identity_suggestion;
	}

	@Override
	public IdentityViewHolder createViewHolder(View view, ItemConverter converter)
	{
		View containerView = view.findViewById(R.id.identity_item_container);
		containerView.setOnClickListener(converter.getOnCLickListener());

		return new IdentityViewHolder(containerView);
	}

	@Override
	public int getViewHolderType()
	{
		return 1;
	}

	public static class IdentityViewHolder extends DefaultViewHolder
	{
		public AvatarView avatarView;
		public TextView nameView;
		public TextView subTextView;
		public View containerView;
		public TextView iconTextView;

		public IdentityViewHolder(View containerView)
		{
			super(containerView);
			this.containerView = containerView;
			avatarView = (AvatarView) containerView.findViewById(R.id.avatar);
			nameView = (TextView) containerView.findViewById(R.id.name);
			subTextView = (TextView) containerView.findViewById(R.id.email);
			// The email line and the delete button in the shared layout are hidden for this row
			// type.
			subTextView.setVisibility(View.GONE);
			iconTextView = (TextView) containerView.findViewById(R.id.delete_button);
			iconTextView.setVisibility(View.GONE);
		}
	}
}
