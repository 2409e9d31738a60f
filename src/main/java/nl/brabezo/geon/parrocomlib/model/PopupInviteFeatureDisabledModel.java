/*
 * Describes a notice popup whose action is disabled and whose title and two button labels are
 * fixed Dutch literals, with both buttons showing the same text. It inflates the same stub layout
 * as PopupMigrateParentsModel and keeps a checked flag, false by default, that callers can set and
 * read.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;

import nl.brabezo.geon.parrocomlib.R;

public class PopupInviteFeatureDisabledModel extends PopupBaseModel {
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
    public boolean actionEnabled() {
        return false;
    }

    @Override
    public String getActionButtontext() {
        return "Ik snap het";
    }

    @Override
    public String getCancelButtonText() {
        return "Ik snap het";
    }

    @Override
    public String getTitle() {
        return "Uitnodigen tijdelijk niet mogelijk";
    }

}
