/*
 * Describes the account-conversion popup for the shared popup base model. It names the layout stub
 * to inflate, reports its action as disabled, and takes its title and button labels from string
 * resources.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class PopupConvertAccount extends PopupBaseModel {
    private Integer startYear;

    @Override
    public int getStubId() {
        return R.layout.stubbed_popup_account;
    }

    @Override
    public boolean actionEnabled() {
        return false;
    }

    /**
     * Nothing is wired up after inflation, so the stub's views stay exactly as inflated.
     */
    @Override
    public void onAfterInflate(View inflated) {
    }

    @Override
    public String getActionButtontext() {
        return Constants.getString(R.string.popup_action_positive);
    }

    @Override
    public String getCancelButtonText() {
        // The cancel button carries the update label here, while the positive label goes to the
        // action button, which this model reports as disabled.
        return Constants.getString(R.string.convert_account_update);
    }

    @Override
    public String getTitle() {
        return Constants.getString(R.string.account_convert_title);
    }

    public void setGroupStartYear(Integer groupStartYear) {
        this.startYear = groupStartYear;
    }

}
