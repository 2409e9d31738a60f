/*
 * Shows one avatar per child, using each child's first name and cached avatar URL. The count and
 * positions come from the items of the LinkableWrapper it is given, so that wrapper's list decides
 * what appears.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RChildAvatar;

public class ChildAvatarAdapter extends RecyclerView.Adapter<ChildAvatarAdapter.ViewHolder> {
	private LinkableWrapper<RChildAvatar> childAvatars;

	public ChildAvatarAdapter(LinkableWrapper<RChildAvatar> childAvatars) {
		this.childAvatars = childAvatars;
	}

	@Override
	public ChildAvatarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_avatar, parent, false));
	}

	@Override
	public void onBindViewHolder(ChildAvatarAdapter.ViewHolder holder, int position) {
		// Position indexes straight into the wrapper's items, which must match getItemCount.
		RChildAvatar item = childAvatars.getItems().get(position);
		holder.avatarView.setName(item.getFirstname());
		holder.avatarView.setAvatar(item.getCachedAvatarUrl());
		holder.avatarView.invalidate();
	}

	@Override
	public int getItemCount() {
		return childAvatars.getItems().size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private AvatarView avatarView;

		public ViewHolder(View itemView) {
			super(itemView);

			avatarView = itemView.findViewById(R.id.avatar);
		}
	}
}
