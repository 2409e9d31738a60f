/*
 * Header row for a guardian invite section, titled by the type of the identity it wraps.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class GuardianInviteHeaderItemModel extends IdentityHeaderItemModel {

    public GuardianInviteHeaderItemModel(boolean isSelectable, boolean isClickable, RIdentityPrimer wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(IdentityheaderViewHolder viewHolder, int position) {
        RIdentityPrimer identity = getWrappedItem();
        // RParnasSysGuardian is tested first, so it wins over the RGuardianPrimer title. Any other
        // identity leaves the title as the layout or an earlier bind set it, and the separator is
        // left untouched.
        if(identity instanceof RParnasSysGuardian) {
            viewHolder.titleTextView.setText(R.string.invite_header);

        } else if(identity instanceof RGuardianPrimer) {
            viewHolder.titleTextView.setText(R.string.invite_connected_header);
        }
    }
}
