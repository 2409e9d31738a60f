/*
 * Renders a non-interactive row that shows only the no-connected-parent text. It reuses the layout
 * of GuardianIdentityItemModel but hides the avatar and icon on each bind and attaches no click
 * listener. As a result the wrapped guardian's data is never displayed.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;

public class GuardianIdentityPlaceholderModel extends ItemModel<RGuardianPrimer, GuardianIdentityPlaceholderModel.IdentityViewHolder> {

    public GuardianIdentityPlaceholderModel(boolean isSelectable, boolean isClickable, RGuardianPrimer wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(IdentityViewHolder viewHolder, int position) {
        // Positions are tagged as in GuardianIdentityItemModel even though the icon stays hidden.
        viewHolder.itemView.setTag(position);
        viewHolder.iconTextView.setTag(position);


        viewHolder.avatarView.setVisibility(View.GONE);
        viewHolder.iconTextView.setVisibility(View.GONE);

        // The text comes straight from the string resource, not from the wrapped guardian.
        viewHolder.nameView.setText(Constants.getString(R.string.invite_no_connected_parent));

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_identity_guardian;
    }

    public static class IdentityViewHolder extends DefaultViewHolder {
        public View containerView;
        public TextView nameView;
        public TextView subTextView;
        public TextView iconTextView;
        public AvatarView avatarView;
        public IdentityViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            avatarView = containerView.findViewById(R.id.avatar);
            nameView = containerView.findViewById(R.id.name);
            subTextView = containerView.findViewById(R.id.email);
            subTextView.setVisibility(View.GONE);

            iconTextView = containerView.findViewById(R.id.delete_button);
            iconTextView.setTypeface(StaticValues.getParroFont());
            iconTextView.setVisibility(View.GONE);


        }
    }

    @Override
    public int getViewHolderType() {
        // Distinct from the 1 of GuardianIdentityItemModel, although both inflate
        // item_identity_guardian.
        return 6576;
    }

    @Override
    public IdentityViewHolder createViewHolder(View view, ItemConverter converter) {
        // No listener is attached, unlike GuardianIdentityItemModel, so this row has no clickable
        // icon.
        View v = view.findViewById(R.id.identity_item_container);


        return new IdentityViewHolder(v);
    }
}
