/*
 * Android ViewModel that holds one popup model of the chosen PopupAction type in a
 * MutableLiveData, so observers receive each model that is set.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PopupContentViewModel<POPUPTYPE extends PopupAction> extends ViewModel {

    private MutableLiveData<POPUPTYPE> popupContent = new MutableLiveData<>();

    public void setPopupData(POPUPTYPE popupData){
        // Must be called on the main thread, and active observers are notified at once.
        this.popupContent.setValue(popupData);
    }

    public MutableLiveData<POPUPTYPE> getPopupContent(){
        return this.popupContent;
    }
}
