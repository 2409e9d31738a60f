/*
 * Shows each group child in the given list as a RecyclerView row with an avatar and the child's
 * first name. The list is kept by reference, so counts and bindings follow whatever it holds at
 * the time.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;

public class PilotAvatarAdapter extends RecyclerView.Adapter<PilotAvatarAdapter.ViewHolder> {

	private List<RGroupChildPrimer> childGuardians;

	public PilotAvatarAdapter(List<RGroupChildPrimer> childGuardians) {
		this.childGuardians = childGuardians;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private AvatarView avatarView;
		private TextView childNameView;

		public ViewHolder(View v) {
			super(v);
			avatarView = v.findViewById(R.id.avatar);
			childNameView = v.findViewById(R.id.child_name);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pilot_avatar, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The first name goes to both the label and the avatar view, and invalidate asks the
		// avatar to redraw with the new values.
		RGroupChildPrimer childGuardian = childGuardians.get(position);
		holder.childNameView.setText(childGuardian.getFirstname());
		holder.avatarView.setName(childGuardian.getFirstname());
		holder.avatarView.setAvatar(childGuardian.getCachedAvatarUrl());
		holder.avatarView.invalidate();
	}

	@Override
	public int getItemCount() {
		// Counts the shared list directly, so it changes as that list changes.
		return this.childGuardians.size();
	}

}
