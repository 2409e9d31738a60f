/*
 * Row for choosing one guardian during a migration. It is a radio button labelled with the
 * guardian's full name, with the email on a second line when there is one. Each instance keeps the
 * chosen guardian, set from outside through setSelectedParnassysGuardian. Binding checks the radio
 * only when the wrapped guardian equals that choice. The container and the radio button share the
 * converter's one click listener, and both carry the position tag.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;

public class ParnassysGuardianItemModel extends ItemModel<RMigrationParnassysGuardian, ParnassysGuardianItemModel.IdentityViewHolder> {
    private RMigrationParnassysGuardian selectedParnassysGuardian;

    public ParnassysGuardianItemModel(boolean isSelectedMode, boolean selected, RMigrationParnassysGuardian guardian) {
        super(isSelectedMode, selected, guardian);
    }

    @Override
    public void bindViewHolder(IdentityViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);

        RMigrationParnassysGuardian identityItemModel = getWrappedItem();

        // The radio also gets the position tag because it has its own click listener.
        viewHolder.migrateParentRadio.setTag(position);

        String text;
        // Example: name "A B" with email "x@y" gives the label "A B\nx@y", and with no email just
        // "A B".
        if (identityItemModel.getEmail() == null)
            text = identityItemModel.getFullname();
        else
            text = identityItemModel.getFullname() + "\n" + identityItemModel.getEmail();

        Spannable spanText = new SpannableString(text);
        // Only the name, from 0 to its length, is colored black; the email keeps the radio
        // button's default text color. A non-null full name is required here, since its length is
        // read.
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(viewHolder.containerView.getContext(), R.color.parro_black)), 0, identityItemModel.getFullname().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.migrateParentRadio.setText(spanText);
        // The checked state is worked out again on each bind, so a reused holder never keeps an
        // old check. With no selection, equals(null) is false and the row stays unchecked.
        viewHolder.migrateParentRadio.setChecked(identityItemModel.equals(selectedParnassysGuardian));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_migrate_identity;
    }

    @Override
    public ParnassysGuardianItemModel.IdentityViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        View containerView = itemView.findViewById(R.id.identity_item_container);

        containerView.setOnClickListener(itemconverter.getOnCLickListener());

        View migrateRadioButton = containerView.findViewById(R.id.radio_migrate_parent);
        // Tapping the radio button directly reaches the same listener as tapping the row.
        migrateRadioButton.setOnClickListener(itemconverter.getOnCLickListener());

        return new ParnassysGuardianItemModel.IdentityViewHolder(containerView);
    }

    /**
     * Only changes what later binds show; the adapter must rebind the rows to update visible
     * radios.
     */
    public void setSelectedParnassysGuardian(RMigrationParnassysGuardian selectedParnassysGuardian) {
        this.selectedParnassysGuardian = selectedParnassysGuardian;
    }

    @Override
    public int getViewHolderType() {
        return 1;
    }

    public static class IdentityViewHolder extends ItemModel.DefaultViewHolder {

        public View containerView;
        public AppCompatRadioButton migrateParentRadio;

        public IdentityViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            this.migrateParentRadio = containerView.findViewById(R.id.radio_migrate_parent);
        }
    }
}
