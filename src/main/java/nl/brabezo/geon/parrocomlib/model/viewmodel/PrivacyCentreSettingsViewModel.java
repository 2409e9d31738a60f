/*
 * Holds one privacy centre setting in live data that is created once in the constructor. The
 * setter replaces only the value, so observers attached through the getter keep receiving each
 * update.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;

public class PrivacyCentreSettingsViewModel extends ViewModel {

    private MutableLiveData<RPrivacyCentreSetting> privacyCentreSettingMutableLiveData;

    public PrivacyCentreSettingsViewModel() {
        this.privacyCentreSettingMutableLiveData = new MutableLiveData<>();

    }

    public MutableLiveData<RPrivacyCentreSetting> getPrivacyCentreSettingMutableLiveData() {
        return privacyCentreSettingMutableLiveData;
    }

    /**
     * Sets the value with setValue, which requires the main thread; the live data object itself is
     * never replaced.
     */
    public void setPrivacyCentreSettingMutableLiveData(RPrivacyCentreSetting privacyCentreSetting) {
        this.privacyCentreSettingMutableLiveData.setValue(privacyCentreSetting);
    }

}
