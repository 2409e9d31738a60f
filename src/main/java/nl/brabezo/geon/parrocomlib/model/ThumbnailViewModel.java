/*
 * Shares one Integer between components in the same lifecycle scope. It stays null until
 * setSelectedThumbs is first called.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ThumbnailViewModel extends ViewModel {
    private final MutableLiveData<Integer> thumbOffset = new MutableLiveData<>();

    public void setSelectedThumbs(Integer pageCount) {
        // setValue requires the main thread.
        thumbOffset.setValue(pageCount);
    }

    public LiveData<Integer> getSelectedThumbs() {
        return thumbOffset;
    }
}
