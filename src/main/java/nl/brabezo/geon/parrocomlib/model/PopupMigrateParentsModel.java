/*
 * Describes a popup that inflates the migrate-parents stub, with a fixed Dutch title and action
 * label and a resource string for cancel. It does not override actionEnabled, so the base model's
 * default applies. A checked flag, false until setChecked is called, holds state for callers.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class PopupMigrateParentsModel extends PopupBaseModel {
    private boolean checked = false;

    @Override
    public int getStubId() {
        return R.layout.stubbed_popup_migrate_parents;
    }

    @Override
    public void onAfterInflate(View inflated) {

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getCancelButtonText() {
        return Constants.getString(R.string.popup_action_negative);
    }

    @Override
    public String getActionButtontext() {
        return "Akkoord";
    }

    @Override
    public String getTitle() {
        return "Akkoord met voorwaarden";
    }

}
