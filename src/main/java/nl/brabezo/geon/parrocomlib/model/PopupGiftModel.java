/*
 * Describes the gift popup. It inflates the gift stub, fills its info text with a two-year range,
 * reports its action as disabled and takes its labels from string resources. setGroupStartYear
 * must run before inflation.
 */
package nl.brabezo.geon.parrocomlib.model;

import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public class PopupGiftModel extends PopupBaseModel {
    private Integer startYear;

    @Override
    public int getStubId() {
        return R.layout.stubbed_popup_gift;
    }

    @Override
    public void onAfterInflate(View inflated) {
        final TextView giftInfo = inflated.findViewById(R.id.show_gift_info);
        // The format receives the start year and the year after it, so a start year Y yields Y and
        // Y+1. A null startYear throws on unboxing for the addition.
        giftInfo.setText(Constants.getString(R.string.gift_info, this.startYear, this.startYear + 1));
    }

    @Override
    public boolean actionEnabled() {
        return false;
    }

    @Override
    public String getActionButtontext() {
        return Constants.getString(R.string.popup_action_positive);
    }

    @Override
    public String getCancelButtonText() {
        return Constants.getString(R.string.gift_cancel_button);
    }

    @Override
    public String getTitle() {
        return Constants.getString(R.string.data_availability_header);
    }

    public void setGroupStartYear(Integer groupStartYear) {
        this.startYear = groupStartYear;
    }

}
