/*
 * Binds a list of identities to child-profile rows, each showing an avatar, the full name, an
 * options control and an optional privacy-setting message. Clicking a row reads the position
 * stored in the row's tag and passes the item at that position to onItemSelected, which subclasses
 * override. The editable flag, set through setPrivacyEditable, is read at bind time. It decides
 * whether the row is enabled and whether the options control and privacy message may appear, so
 * rows that are already bound keep their old state until they are bound again.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSettingState;

public class IdentityChildProfileAdapter<IDENTITYTYPE extends RIdentityPrimer> extends
	AbstractAdapter<IDENTITYTYPE, IdentityChildProfileAdapter.ViewHolder> {
	private Context context;

	private boolean isDeletable = false;
	private View.OnClickListener onOptionsClickListener;
	private int warningPosition = -1;
	private boolean showWarning = false;
	/**
	 * Defaults to true, so rows are enabled and show their privacy state unless
	 * setPrivacyEditable(false) is called first.
	 */
	private boolean editable = true;


	public IdentityChildProfileAdapter(Context context, List<IDENTITYTYPE> data, boolean isDeletable) {
		super(context, data);
		this.context = context;
		this.isDeletable = isDeletable;

		// One listener instance is shared by every row, so it cannot hold a position of its own
		// and relies on the tag each row receives during binding.
		onOptionsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Requires the Integer position tag set in onBindParroViewHolder; the tag is
				// refreshed on every bind, so a recycled row resolves to its current item.
				int position = (Integer) view.getTag();
				onItemSelected(items.get(position));
			}
		};
	}

	/**
	 * Takes effect only for rows bound after the call, because the flag is read only inside
	 * onBindParroViewHolder.
	 */
	public void setPrivacyEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Same as the three-argument constructor with isDeletable set to false.
	 */
	public IdentityChildProfileAdapter(Context context, List<IDENTITYTYPE> data) {
		this(context, data, false);
	}

	@Override
	protected ViewHolder finishViewHolder(View itemView, int viewType) {
		TextView deleteButton = itemView.findViewById(R.id.delete_button);
		// The whole row, not just the options view, gets the shared click listener.
		itemView.setOnClickListener(onOptionsClickListener);
		return new ViewHolder(itemView);
	}

	@Override
	protected int getItemViewId() {
		return R.layout.item_child_profile;
	}

	@Override
	protected int getContainerViewId() {
		return R.id.identity_item_container;
	}

	@Override
	protected void onBindParroViewHolder(ViewHolder holder, IDENTITYTYPE item, int position) {
		holder.warningTextView.setTag(position);
		// Set name
		String name = "";
		if (item.getFirstname() != null) {
			name = name + item.getFirstname();
		}
		if (item.getSurname() != null) {
			name = name + " " + item.getSurname();
		}

		// Without a cached URL the avatar is cleared and given the name instead, so a recycled row
		// never keeps the previous identity's picture.
		if (item.getCachedAvatarUrl() != null) {
			holder.avatarView.setAvatar(item.getCachedAvatarUrl());
		} else {
			holder.avatarView.setAvatar(null);
			holder.avatarView.setName(name);
		}

		holder.avatarView.invalidate();
		holder.nameTextView.setText(name);
		// The warning icon is hidden on every bind, whatever the item's state.
		holder.warningTextView.setVisibility(View.GONE);

		//Set tag used for retrieving item in for example onClick
		holder.itemView.setTag(position);

		if (editable) {
			holder.itemView.setEnabled(true);
			// The privacy setting is looked up among the item's additional objects under the key
			// "privacycentresetting" and may be absent.
			RPrivacyCentreSetting setting = item
				.getAdditionalObjects(new AdditionalObjectKey<RPrivacyCentreSetting>("privacycentresetting"));
			if (setting != null) {
				// The options control appears only for OPEN or PERIOD_OPEN; every other state
				// hides it.
				if (setting.getState() == RPrivacyCentreSettingState.OPEN
					|| setting.getState() == RPrivacyCentreSettingState.PERIOD_OPEN) {
					holder.optionsTextView.setVisibility(View.VISIBLE);
				} else {
					holder.optionsTextView.setVisibility(View.GONE);
				}
				String privacySettingText = Utils.getPrivacySettingText(setting);
				// The message row is shown only for a non-null, non-empty text, so an empty string
				// hides it just as null does.
				if (privacySettingText != null && !privacySettingText.isEmpty()) {
					holder.warningInfoTextView.setText(privacySettingText);
					holder.warningInfoTextView.setVisibility(View.VISIBLE);
				} else {
					holder.warningInfoTextView.setVisibility(View.GONE);
				}
			} else {
				// With no privacy setting attached, the options control stays available and no
				// message is shown.
				holder.optionsTextView.setVisibility(View.VISIBLE);
				holder.warningInfoTextView.setVisibility(View.GONE);
			}
		} else {
			// When not editable, both optional views are hidden and the row is disabled, whatever
			// the item's privacy setting.
			holder.optionsTextView.setVisibility(View.GONE);
			holder.warningInfoTextView.setVisibility(View.GONE);
			holder.itemView.setEnabled(false);
		}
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

	/**
	 * Returns the adapter's own items list, not a copy, so changes made through it change what the
	 * adapter shows.
	 */
	public List<IDENTITYTYPE> getIdentityList() {
		return this.items;
	}

	@Override
	protected void onItemSelected(IDENTITYTYPE selectedItems) {
		// Override to use
	}

	protected void onOptionsPressed(IDENTITYTYPE selectedItem, int position, View v) {
		// Override to use
	}

	/**
	 * Views are looked up once per holder; the warning and options views get the app font and a
	 * fixed glyph here, so binding only toggles their visibility.
	 */
	public static class ViewHolder extends SelectableViewHolder {
		public AvatarView avatarView;
		public TextView nameTextView;
		public TextView warningTextView;
		public TextView optionsTextView;
		public TextView warningInfoTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			avatarView = itemView.findViewById(R.id.avatar);
			nameTextView = itemView.findViewById(R.id.name);
			warningTextView = itemView.findViewById(R.id.warning);
			warningTextView.setTypeface(StaticValues.getParroFont());
			warningTextView.setText("\uE67C");
			// The options control is the view with the delete_button id.
			optionsTextView = itemView.findViewById(R.id.delete_button);
			optionsTextView.setTypeface(StaticValues.getParroFont());
			optionsTextView.setText("\uE654");
			optionsTextView.setVisibility(View.VISIBLE);
			warningInfoTextView = itemView.findViewById(R.id.warning_info);
		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View itemView) {
			FlipCheckbox checkBox = itemView.findViewById(R.id.checkBox);
			checkBox.setVisibility(View.VISIBLE);
			return checkBox;
		}
	}
}
