/*
 * Section header row in an organisation list. It shows a text given through setHeaderText, not any
 * field of the wrapped organisation, and its container gets no click listener.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

public class OrganisationHeaderItemModel extends ItemModel<ROrganisationPrimer, OrganisationHeaderItemModel.OrganisationHeaderViewHolder> {

    private String headerText;


    public OrganisationHeaderItemModel(boolean isSelectedMode, boolean selected, ROrganisationPrimer model) {
        super(isSelectedMode, selected, model);
    }

    @Override
    public void bindViewHolder(OrganisationHeaderViewHolder viewHolder, int position) {
        // headerText stays null until setHeaderText is called; TextView shows null as an empty
        // header.
        viewHolder.titleTextView.setText(this.headerText);
    }

    /**
     * Takes effect on the next bind, so the adapter must rebind the row after a change.
     */
    public void setHeaderText(String s) {
        this.headerText = s;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_header;
    }


    @Override
    public OrganisationHeaderViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        View containerView = itemView.findViewById(R.id.header_item_container);

        // The holder wraps header_item_container rather than the inflated root.
        return new OrganisationHeaderViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        return 906;
    }

    public static class OrganisationHeaderViewHolder extends ItemModel.DefaultViewHolder {
        public TextView titleTextView;

        public OrganisationHeaderViewHolder(View containerView) {
            super(containerView);
            this.titleTextView = containerView.findViewById(R.id.header);
        }


    }
}
