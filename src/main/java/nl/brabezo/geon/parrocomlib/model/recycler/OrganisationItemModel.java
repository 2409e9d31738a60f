/*
 * Row that shows one organisation as a colored chip in a text view. In name mode the chip holds
 * the organisation's name; otherwise it holds a fixed label, so all such rows read the same. The
 * chip's color index is taken from the shown text through StaticValues.getTextIndexColor. The
 * container carries the converter's click listener, and the position tag set during binding
 * identifies the row.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

public class OrganisationItemModel extends ItemModel<ROrganisationPrimer, OrganisationItemModel.OrgansationViewHolder> {

    /**
     * Defaults to false, so the fixed label shows until setShowOrgNameMode(true) is called before
     * binding.
     */
    private boolean showOrgNameMode = false;

    public OrganisationItemModel(boolean isSelectedMode, boolean selected, ROrganisationPrimer organisationItemModel) {
        super(isSelectedMode, selected, organisationItemModel);

    }

    public void setShowOrgNameMode(boolean showOrgNameMode) {
        this.showOrgNameMode = showOrgNameMode;
    }

    @Override
    public void bindViewHolder(OrgansationViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        // A fresh builder on each bind, so spans from an earlier bind of a reused holder never
        // build up.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        ROrganisationPrimer organisationItemModel = getWrappedItem();

        String orgName;
        if (showOrgNameMode) {
            orgName = organisationItemModel.getName();
        } else {
            orgName = "Schoolmedewerker";
        }
        SpannableString groupString = new SpannableString(orgName);
        // The color index is worked out from the text itself, not from the position or the
        // organisation object.
        int groupIndex = StaticValues.getTextIndexColor(orgName);
        ChipSpanBubble chipSpan = new ChipSpanBubble(viewHolder.groupTextView.getContext(), groupIndex, true);
        // The span covers the whole text from 0 to its length and is exclusive at both ends, so it
        // applies to the entire text and not to text added later.
        groupString.setSpan(chipSpan, 0, orgName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(groupString);

        viewHolder.groupTextView.setText(builder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_group;
    }


    @Override
    public OrgansationViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        View containerView = itemView.findViewById(R.id.group_container);

        containerView.setOnClickListener(itemconverter.getOnCLickListener());

        return new OrgansationViewHolder(containerView);
    }

    @Override
    public int getViewHolderType() {
        return 5;
    }

    public static class OrgansationViewHolder extends ItemModel.DefaultViewHolder {
        public View containerView;
        public TextView groupTextView;
        private TextView noConversationTextView;

        public OrgansationViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            this.groupTextView = containerView.findViewById(R.id.group_name);

            // The layout's no_conversation view is hidden once, at creation; binding never shows
            // it again.
            noConversationTextView = containerView.findViewById(R.id.no_conversation);

            noConversationTextView.setVisibility(View.GONE);
        }


    }


}
