package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import nl.brabezo.geon.parrocomlib.util.GalleryViewable;

/**
 * Shares gallery items between observers. The list reference is stored as given.
 */
public class GalleryViewableViewModel extends ViewModel {
    private MutableLiveData<List<GalleryViewable>> galleryItemsViewModel = new MutableLiveData<>();

    public void setGalleryItemsViewModel(List<GalleryViewable> galleryItems){
        this.galleryItemsViewModel.setValue(galleryItems);
    }

    public MutableLiveData<List<GalleryViewable>> getGalleryItemsViewModel(){
        return this.galleryItemsViewModel;
    }
}
