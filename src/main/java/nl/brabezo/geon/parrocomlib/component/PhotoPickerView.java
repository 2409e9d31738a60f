/*
 * A view that shows media thumbnails in a RecyclerView, either as a one-row horizontal strip or as
 * a vertical grid, and turns taps into events and callbacks. The constructor inflates the layout,
 * builds the layout manager, lists and adapter, applies the photo limit from RPricingPlan, and
 * loads only if storage permission is granted. Data comes from an album query or from a cursor
 * given to onCursorFinished. Selected images post BitmapSelectedEvent and videos
 * VideoSelectedEvent on the BusProvider bus; camera, gallery and attachment taps go to the
 * RequestPermissionCallback.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.ThumbnailAdapter;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.BitmapSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoSelectedEvent;
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;

public class PhotoPickerView extends LinearLayout {
    /**
     * Request code sent with the storage permission request in updateThumbnails.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final String THUMBNAIL_LIST = "THUMBNAIL_LIST";
    private static final int PREVIEW_CURSOR_LOADER_ID = 6556;
    protected View containerView;
    private LinearLayout containerLayout;
    protected RecyclerView thumbnailRecycler;
    protected GridLayoutManager layoutManager;
    private ThumbnailAdapter thumbnailAdapter;
    protected boolean galleryMode;
    protected RequestPermissionCallback permissionCallback;
    /**
     * Container width in pixels, captured once on the first global layout and 0 until then;
     * setGalleryMode only builds the grid when it is positive, and setWidth can supply it earlier.
     */
    protected int width;
    private PhotoAlbum photoAlbum;
    private ArrayList<Integer> thumbnails;
    protected List<Integer> idList;
    /**
     * Photo selection limit; starts from RPricingPlan in the constructor and later changes only
     * through setMaxSelection while an adapter exists.
     */
    private int maxSelection;

    public void setPhotoAlbum(PhotoAlbum photoAlbum) {
        // Hides the camera tile and stores the album but does not reload; updateThumbnails must
        // follow to show the album's items.
        thumbnailAdapter.setShowCamera(false);
        this.photoAlbum = photoAlbum;
    }

    public PhotoPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        containerView = inflater.inflate(R.layout.component_photo_picker, this, true);
        containerLayout = (LinearLayout) containerView.findViewById(R.id.container_layout);
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        width = containerView.getWidth();
                    }
                });

        thumbnailRecycler = (RecyclerView) containerView.findViewById(R.id.thumbnail_recycler);
        // Order matters: the layout manager must exist before setLayoutManager, the lists before
        // initAdapter passes thumbnails to the adapter, and the adapter before setMaxSelection,
        // which does nothing without one.
        createLayoutManager();
        thumbnailRecycler.setLayoutManager(layoutManager);

        Constants.getPricingPlan();
        maxSelection = RPricingPlan.getNumberOfPhotos();

        initLists();
        initAdapter(context);

        setMaxSelection(maxSelection);

        // No callback or album can be set yet at this point, so in this class the call only resets
        // the offset and lists; the real load comes from a later updateThumbnails.
        if (checkPermissions()){
            initThumbnailRecycler(context, 0);
        }
    }

    protected void createLayoutManager() {
        layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    protected void initThumbnailRecycler(Context context, int startIndex){
        thumbnailAdapter.setImageCountOffset(startIndex);
        if(thumbnails != null) {
            thumbnails.clear();
        }
        if(idList != null) {
            idList.clear();
        }

        // Without an album the data comes from the host: the callback receives this view and can
        // pass a cursor back through onCursorFinished; with an album the thumbnails are queried
        // directly.
        if(photoAlbum == null) {
            if(permissionCallback != null) {
                permissionCallback.getCursor(this);
            }
        }
        else {
            thumbnailAdapter.changeCursor(BitmapUtil.getImageAndVideoThumsForAlbum(getContext(), photoAlbum));
        }
        thumbnailAdapter.notifyDataSetChanged();
    }

    protected void initAdapter(Context context){

        if(!isInEditMode()){
            thumbnailAdapter = new ThumbnailAdapter(context, thumbnails){
                @Override
                protected void onBitmapSelected(ArrayList<Integer> bitmaps) {
                    BusProvider.getInstance().post(new BitmapSelectedEvent(bitmaps));
                }

                @Override
                protected void onVideoSelected(ArrayList<Integer> videos) {
                    List<Uri> resultVideos = new ArrayList<>();
                    for (Integer videoId : videos) {
                        // Each video id becomes a content URI under the external video collection,
                        // so id 42 gives EXTERNAL_CONTENT_URI with "/42" appended; images, by
                        // contrast, are posted as raw ids.
                        Uri videoContentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(videoId));
                        resultVideos.add(videoContentUri);
                    }
                    BusProvider.getInstance().post(new VideoSelectedEvent(resultVideos));
                }

                @Override
                protected void onCamSelected() {
                    permissionCallback.startCam();
                }

                @Override
                protected void onGallerySelected() {
                    permissionCallback.showSelectFromGallery();
                }

                @Override
                protected void onChooseAttachment() {
                    permissionCallback.chooseAttachment();
                }
            };
        }
        thumbnailRecycler.setAdapter(thumbnailAdapter);
    }

    protected void initLists() {
        thumbnails = new ArrayList<>();
        idList = new ArrayList<>();
    }


    public void setGalleryMode(boolean galleryMode){
        this.galleryMode = galleryMode;
        if(galleryMode && width > 0) {
            int imageDimen = Utils.convertDpToPixel(getContext(), 130);
            // Example: with width 1080 px and 130 dp converting to 390 px, 1080 / 390 gives 2,
            // raised to the minimum of 3 columns, so cells are 360 px less the 2 dp margin.
            int imagePerRow = width / imageDimen;
            if (imagePerRow < 3) {
                imagePerRow = 3;
            }
            int imageWidth = width / imagePerRow;
            layoutManager.setSpanCount(imagePerRow);
            int margin = Utils.convertDpToPixel(getContext(), 2);
            thumbnailAdapter.setWidth(imageWidth - margin);
            AutoTransition transition = new AutoTransition();
            // In grid mode the recycler's children take part in the transition; the strip branch
            // below excludes them, and only the grid branch notifies the adapter.
            transition.excludeChildren(R.id.thumbnail_recycler, false);
            TransitionManager.beginDelayedTransition(containerLayout, transition);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            thumbnailAdapter.notifyDataSetChanged();

        }
        else {
            // Strip mode, also used while width is still 0: fixed 100 dp thumbnails in one
            // horizontal row.
            thumbnailAdapter.setWidth(Utils.convertDpToPixel(getContext(), 100));
            layoutManager.setSpanCount(1);
            AutoTransition transition = new AutoTransition();
            transition.excludeChildren(R.id.thumbnail_recycler, true);
            TransitionManager.beginDelayedTransition(containerLayout, transition);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        containerView.setVisibility(VISIBLE);
    }

    public boolean updateThumbnails(int startIndex){
        // Without storage permission it asks the host to request WRITE_EXTERNAL_STORAGE and
        // returns false, so the caller has to call again once permission is granted.
        if(!checkPermissions()){
            if(permissionCallback != null) {
                permissionCallback.requestPhotoPickerPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            return false;
        }
        else{
            initThumbnailRecycler(getContext(), startIndex);
            return true;
        }
    }

    public boolean checkPermissions(){
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setPermissionCallback(RequestPermissionCallback callback){
        this.permissionCallback = callback;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Hands the cursor to the adapter in place of the one it held; this completes the callback
     * path of initThumbnailRecycler.
     */
    public void onCursorFinished(Cursor cursor){
        thumbnailAdapter.changeCursor(cursor);
    }

    public interface RequestPermissionCallback{
        void requestPhotoPickerPermissions(String[] permissions, int requestId);
        void startCam();
        void showSelectFromGallery();
        void chooseAttachment();
        void getCursor(PhotoPickerView thumbnailView);
    }

    public void setSelectedImages(ArrayList<Integer> selectedImages, ArrayList<Integer> selectedVideos, int numberOfSelectedImages) {
        // Null lists become empty ones, and the adapter receives copies, so later changes to the
        // caller's lists don't reach it.
        if(selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        if(selectedVideos == null) {
            selectedVideos = new ArrayList<>();
        }
        if(thumbnailAdapter != null) {
            thumbnailAdapter.setSelectedImages(new ArrayList<>(selectedImages),new ArrayList<>(selectedVideos),numberOfSelectedImages);
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    public void setMaxSelection(int maxSelection) {
        if(thumbnailAdapter != null) {
            // The field only changes when an adapter exists; otherwise the call is ignored and
            // getMaxSelection keeps the previous value.
            this.maxSelection = maxSelection;
            thumbnailAdapter.setMaxSelection(maxSelection);
        }
    }

    public void setAttachmentChosen(boolean chosen){
        if(thumbnailAdapter != null){
            thumbnailAdapter.setAttachmentChosen(chosen);
        }
    }

    public void showAttachmentThumb(boolean attachmentThumb){
        if(thumbnailAdapter != null){
            thumbnailAdapter.showAttachmentThumb(attachmentThumb);
        }
    }

    public int getMaxSelection(){
        return maxSelection;
    }
}
