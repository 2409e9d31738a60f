/*
 * Photo picker variant that lists photo albums instead of single items and reports the tapped
 * album to an OnPhotoAlbumSelectListener. The parent constructor calls the overridden
 * createLayoutManager, initLists, initAdapter and, with storage permission, initThumbnailRecycler,
 * so the album lists and adapter are built there. setGalleryMode switches the grid between a strip
 * and a vertical grid with its own sizing.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.adapter.ThumbnailAlbumAdapter;
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class PhotoAlbumPickerView extends PhotoPickerView {
    /**
     * These fields are set from the parent constructor through the overridden init methods; they
     * have no initializers, which is what keeps those values once this class's own field setup
     * runs.
     */
    private List<PhotoAlbum> thumbnails;
    private ThumbnailAlbumAdapter thumbnailAlbumAdapter;
    private List<PhotoAlbum> idList;
    private OnPhotoAlbumSelectListener listener;

    public PhotoAlbumPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPhotoAlbumSelectListener {
        void onAlbumSelected(PhotoAlbum photoAlbum);
    }

    public void setListener(OnPhotoAlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setGalleryMode(boolean galleryMode) {
        this.galleryMode = galleryMode;
        if (galleryMode && width > 0) {
            int imageDimen = Utils.convertDpToPixel(getContext(), 200);
            // Example: if width is 1080 px and 200 dp converts to 600 px, 1080 / 600 gives 1,
            // raised to the minimum of 2 columns, so each cell is 540 px less the 1 dp margin.
            int imagePerRow = width / imageDimen;
            if (imagePerRow < 2) {
                imagePerRow = 2;
            }
            int imageWidth = width / imagePerRow;
            layoutManager.setSpanCount(imagePerRow);
            int margin = Utils.convertDpToPixel(getContext(), 1);
            thumbnailAlbumAdapter.setWidth(imageWidth - margin);
            TransitionManager.beginDelayedTransition(thumbnailRecycler);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            thumbnailAlbumAdapter.notifyDataSetChanged();
        }
        else {
            // Before the first layout width is 0, so this strip branch is taken even when gallery
            // mode is requested.
            thumbnailAlbumAdapter.setWidth(Utils.convertDpToPixel(getContext(), 100));
            layoutManager.setSpanCount(1);
            TransitionManager.beginDelayedTransition(thumbnailRecycler);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        containerView.setVisibility(VISIBLE);
    }

    protected void createLayoutManager() {
        layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    protected void initThumbnailRecycler(Context context, int startIndex) {
        thumbnailAlbumAdapter.setImageCountOffset(startIndex);
        if (thumbnails != null) {
            thumbnails.clear();
        }
        if (idList != null) {
            idList.clear();
        }
        // idList is replaced by the list from BitmapUtil, while thumbnails is refilled in place,
        // keeping the same object handed to the adapter in initAdapter.
        idList = BitmapUtil.getAlbumIdUriMap(getContext());
        for (PhotoAlbum photoAlbum : idList) {
            thumbnails.add(photoAlbum);
        }
        thumbnailAlbumAdapter.notifyDataSetChanged();
    }

    protected void initLists() {
        thumbnails = new ArrayList<>();
        idList = new ArrayList<>();
    }

    protected void initAdapter(Context context) {

        // In the layout editor no adapter is built and the recycler gets a null adapter.
        if (!isInEditMode()) {
            thumbnailAlbumAdapter = new ThumbnailAlbumAdapter(context, thumbnails) {
                @Override
                protected void onChooseAttachment() {

                }

                @Override
                protected void onBitmapSelected(PhotoAlbum photoAlbum) {
                    if (listener != null) {
                        listener.onAlbumSelected(photoAlbum);
                    }
                }
            };
        }
        thumbnailRecycler.setAdapter(thumbnailAlbumAdapter);
    }
}
