/*
 * Section header row whose title names the group of identities it wraps, teachers or guardians.
 * createViewHolder wraps the header container from the inflated layout and attaches no click
 * listener. Subclasses override bindViewHolder to change titles and use the separator field.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class IdentityHeaderItemModel extends ItemModel<RIdentityPrimer, IdentityHeaderItemModel.IdentityheaderViewHolder> {

    public IdentityHeaderItemModel(boolean isSelectable, boolean isClickable, RIdentityPrimer wrappedItem) {
        super(isSelectable, isClickable, wrappedItem);
    }

    @Override
    public void bindViewHolder(IdentityheaderViewHolder viewHolder, int position) {


        RIdentityPrimer identityPrimer = getWrappedItem();
        // Checked in order; an identity of neither type keeps the previous title, and the
        // separator is not touched here.
        if(identityPrimer instanceof RTeacherPrimer) {
            viewHolder.titleTextView.setText("Leerkrachten");
        } else if(identityPrimer instanceof RGuardianPrimer) {
            viewHolder.titleTextView.setText("Ouders");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_header;
    }

    public static class IdentityheaderViewHolder extends DefaultViewHolder {
        public TextView titleTextView;
        public View separator;

        public IdentityheaderViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.header);


            separator = v.findViewById(R.id.separator);
        }
    }

    @Override
    public int getViewHolderType() {
        // Row type 900, shared by the subclasses because none of them override it.
        return 900;
    }

    @Override
    public IdentityheaderViewHolder createViewHolder(View view, ItemConverter converter) {
        View v = view.findViewById(R.id.header_item_container);
        return new IdentityheaderViewHolder(v);
    }
}
