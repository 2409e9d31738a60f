/*
 * Renders one guardian as a row with avatar, name, an optional second line and an action icon.
 * createViewHolder attaches the converter's click listener to the icon, which is the delete_button
 * view. bindViewHolder chooses what the second line and icon show from the guardian's runtime
 * type. For an RParnasSysGuardian the choice depends on the email and on the invite-allowed and
 * invited flags; for any other guardian the second line is hidden.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class GuardianIdentityItemModel extends ItemModel<RGuardianPrimer, GuardianIdentityItemModel.IdentityViewHolder> {


    public GuardianIdentityItemModel(boolean isSelectable, boolean isClickable, RGuardianPrimer wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(IdentityViewHolder viewHolder, int position) {
        // The position is recorded on both the row and the icon, the view that receives clicks.
        viewHolder.itemView.setTag(position);
        viewHolder.iconTextView.setTag(position);
        RGuardianPrimer guardian = getWrappedItem();

        // A cached avatar URL takes precedence; without one the avatar is built from the name
        // instead.
        String url = guardian.getCachedAvatarUrl();
        if(url != null) {
            viewHolder.avatarView.setAvatar(url);
        } else {
            viewHolder.avatarView.setName(guardian.getName());
        }

        viewHolder.nameView.setText(guardian.getName());

        if(guardian instanceof RParnasSysGuardian) {
            RParnasSysGuardian parnasSysGuardian = (RParnasSysGuardian)guardian;
            String withEmail = parnasSysGuardian.getEmail();
            // Three cases follow. A non-empty email with invites allowed shows the email in dark
            // grey and an icon chosen by the invited flag. Invites not allowed shows the
            // no-permission text in red. Invites allowed but a null or empty email shows the
            // no-mail text in red. The last two cases share one icon.
            if(withEmail != null && !withEmail.isEmpty() && parnasSysGuardian.isInviteAllowed()) {
                viewHolder.avatarView.setShowEnableState(true);
                viewHolder.subTextView.setText(withEmail);
                viewHolder.subTextView.setVisibility(View.VISIBLE);
                viewHolder.iconTextView.setEnabled(true);
                viewHolder.subTextView.setTextColor(ContextCompat.getColor(viewHolder.subTextView.getContext(), R.color.parro_grey_dark));
                if(parnasSysGuardian.isInvited()) {

                    viewHolder.iconTextView.setText("\ue67e");

                } else {
                    viewHolder.iconTextView.setText("\ue66a");
                }
            } else {
                // Reached when the email is missing or invites are not allowed; the permission
                // check comes first, so a guardian lacking both gets the no-permission text.
                if(!parnasSysGuardian.isInviteAllowed()) {
                    viewHolder.avatarView.setShowEnableState(false);
                    viewHolder.subTextView.setVisibility(View.VISIBLE);
                    viewHolder.subTextView.setText(R.string.invite_no_permission_header);
                    viewHolder.subTextView.setTextColor(ContextCompat.getColor(viewHolder.subTextView.getContext(), R.color.parro_red));
                    viewHolder.iconTextView.setEnabled(true);
                    viewHolder.iconTextView.setText("\ue68d");
                } else {
                    viewHolder.avatarView.setShowEnableState(false);
                    viewHolder.subTextView.setVisibility(View.VISIBLE);
                    viewHolder.subTextView.setText(R.string.invite_no_mail_header);
                    viewHolder.subTextView.setTextColor(ContextCompat.getColor(viewHolder.subTextView.getContext(), R.color.parro_red));
                    viewHolder.iconTextView.setEnabled(true);
                    viewHolder.iconTextView.setText("\ue68d");
                }
            }
            viewHolder.iconTextView.setVisibility(View.VISIBLE);
        } else {
            // Other guardian types hide the second line and show their own fixed icon.
            viewHolder.subTextView.setVisibility(View.GONE);
            viewHolder.iconTextView.setVisibility(View.VISIBLE);
            viewHolder.iconTextView.setText("\ue61b");
        }
        // Forces the avatar to redraw after its enable state or image source may have changed.
        viewHolder.avatarView.invalidate();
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
            // The second line and the icon start hidden; bindViewHolder decides which to show.
            subTextView.setVisibility(View.GONE);

            iconTextView = containerView.findViewById(R.id.delete_button);
            iconTextView.setTypeface(StaticValues.getParroFont());
            iconTextView.setVisibility(View.GONE);


        }
    }

    @Override
    public int getViewHolderType() {
        return 1;
    }

    @Override
    public IdentityViewHolder createViewHolder(View view, ItemConverter converter) {
        View v = view.findViewById(R.id.identity_item_container);

        // Only the icon gets the converter's listener; taps elsewhere on the row are not wired
        // here.
        v.findViewById(R.id.delete_button).setOnClickListener(converter.getOnCLickListener());
        return new IdentityViewHolder(v);
    }
}
