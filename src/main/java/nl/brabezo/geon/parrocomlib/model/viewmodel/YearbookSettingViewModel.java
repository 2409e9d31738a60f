/*
 * Exposes the yearbook settings list in live data. The getter asks AccountRepo for the settings,
 * passing this view model, and setYearbookSettings writes a list into the same live data.
 */
package nl.brabezo.geon.parrocomlib.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class YearbookSettingViewModel extends ViewModel {

    private MutableLiveData<java.util.List<RYearbookSetting>> yearbookSettingMutableLiveData;

    public YearbookSettingViewModel() {
        this.yearbookSettingMutableLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<List<RYearbookSetting>> getYearbookSettingMutableLiveData() {
        // Every call starts a new repository request, even when a list is already held.
        AccountRepo.getInstance().getYearbookSettings(this);
        return yearbookSettingMutableLiveData;
    }

    public void setYearbookSettings(List<RYearbookSetting> items) {
        this.yearbookSettingMutableLiveData.setValue(items);
    }

}
