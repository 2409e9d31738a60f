/*
 * Binds identities to selectable rows that show an avatar and a name, with a flip checkbox or a
 * standard checkbox. The constructor that takes an initial selection passes true and that list to
 * the base adapter; the other passes false. Binding builds the name from first name and surname,
 * then calls the protected hooks setAvatar, setEmailAddress and isCheckBoxVisible, which
 * subclasses can override. checkSelected keeps the standard checkbox's checked state in line with
 * the base's isSelected.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class IdentitySelectAdapter<IDENTITYTYPE extends RIdentityPrimer> extends
	AbstractAdapter<IDENTITYTYPE, IdentitySelectAdapter.ViewHolder> {
	private Context context;

	private View.OnClickListener onDeleteClickListener;

	public IdentitySelectAdapter(Context context, List<IDENTITYTYPE> items,
		List<IDENTITYTYPE> selectedItems) {
		super(context, true, items, selectedItems);
		this.context = context;
	}

	public IdentitySelectAdapter(Context context, List<IDENTITYTYPE> data) {
		super(context, false, data);
		this.context = context;
	}

	private boolean allSelected = true;

	@Override
	protected ViewHolder finishViewHolder(View itemView, int viewType) {
		return new ViewHolder(itemView);
	}

	@Override
	protected int getItemViewId() {
		return R.layout.item_identity_select;
	}

	@Override
	protected int getContainerViewId() {
		return R.id.identity_item_container;
	}

	@Override
	protected void onBindParroViewHolder(ViewHolder holder, IDENTITYTYPE item, int position) {
		// Example: firstname "Sam" and surname "Lee" give "Sam Lee"; a surname alone gives " Lee";
		// neither gives an empty string.
		String name = "";
		if (item.getFirstname() != null) {
			name = name + item.getFirstname();
		}
		if (item.getSurname() != null) {
			name = name + " " + item.getSurname();
		}

		setAvatar(holder, item, name);
		holder.avatarView.invalidate();

		// The default hides the email row; a subclass can override setEmailAddress to fill and
		// show it.
		setEmailAddress(holder, item);

		holder.nameTextView.setText(name);
		//default_checkBox is only shown when there is no flip checkbox
		if (holder.flipCheckbox == null) {
			// INVISIBLE, unlike GONE, keeps the checkbox's space, so names stay aligned when a
			// subclass hides it.
			holder.checkBox.setVisibility(isCheckBoxVisible() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Hook that subclasses override to hide the standard checkbox; it has no effect on rows that
	 * use a flip checkbox.
	 */
	protected boolean isCheckBoxVisible() {
		return true;
	}

	@Override
	protected void checkSelected(IDENTITYTYPE item, ViewHolder viewHolder,
		List<IDENTITYTYPE> selectedItems) {
		// Layouts without a default_checkBox view leave this null, and then selection is shown
		// only through the base's own handling.
		if (viewHolder.checkBox != null) {
			boolean selected =
				selectedItems != null && IdentitySelectAdapter.this.isSelected(item);
			viewHolder.checkBox.setChecked(selected);
		}
	}

	/**
	 * Clearing the avatar before setting the name stops a recycled row from showing the previous
	 * identity's image.
	 */
	protected void setAvatar(ViewHolder holder, IDENTITYTYPE item, String name) {
		if (item.getCachedAvatarUrl() != null) {
			holder.avatarView.setAvatar(item.getCachedAvatarUrl());
		} else {
			holder.avatarView.setAvatar(null);
			holder.avatarView.setName(name);
		}
	}

	@Override
	protected int getUnselectedColor(IDENTITYTYPE item) {
		// Every item uses the same grey from resources when unselected.
		return ContextCompat.getColor(context, R.color.parro_grey);
	}


	protected void setEmailAddress(ViewHolder holder, IDENTITYTYPE item) {
		holder.emailAddressTextView.setVisibility(View.GONE);
	}

	@Override
	protected void onSelectionChanged(List<IDENTITYTYPE> selectedItems, IDENTITYTYPE item,
		boolean selected) {
		// Override to use
	}

	@Override
	public int getItemCount() {

		return this.items.size();
	}

	public List<IDENTITYTYPE> getIdentityList() {
		return this.items;
	}

	protected void onDeleteGuardianLink(IDENTITYTYPE selectedItem, int position) {
		// Override to use
	}

	@Override
	protected void onItemSelected(IDENTITYTYPE selectedItems) {
		// Override to use
	}

	public static class ViewHolder extends SelectableViewHolder {
		public AvatarView avatarView;
		public TextView nameTextView;
		public TextView emailAddressTextView;
		public AppCompatCheckBox checkBox;

		/**
		 * The standard checkbox starts hidden, and binding shows it only when the layout has no
		 * flip checkbox.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			avatarView = itemView.findViewById(R.id.avatar);
			nameTextView = itemView.findViewById(R.id.name);
			emailAddressTextView = itemView.findViewById(R.id.email);
			checkBox = itemView.findViewById(R.id.default_checkBox);
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View itemView) {
			// Returns null when the layout has no checkBox view, so layouts with only the standard
			// checkbox are supported.
			FlipCheckbox flipCheckbox = itemView.findViewById(R.id.checkBox);
			if (flipCheckbox != null) {
				flipCheckbox.setVisibility(View.VISIBLE);
			}
			return flipCheckbox;
		}
	}
}
