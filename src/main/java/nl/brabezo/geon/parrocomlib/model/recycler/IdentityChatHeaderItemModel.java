/*
 * Header row for chat identity lists that hides the separator on the first row and sets a fixed
 * Dutch title for children.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class IdentityChatHeaderItemModel extends IdentityHeaderItemModel{

    public IdentityChatHeaderItemModel(boolean isSelectable, boolean isClickable, RIdentityPrimer wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(IdentityheaderViewHolder viewHolder, int position) {
        // Visibility is set both ways because recycled holders keep their previous state.
        if (position == 0) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        RIdentityPrimer identityPrimer = getWrappedItem();
        // The parent's bind is not called, so for non-child identities the title stays as the
        // layout or an earlier bind left it.
        if(identityPrimer instanceof RChildPrimer) {
            viewHolder.titleTextView.setText("Gesprek met leerkracht(en) over");
        }
    }
}
