/*
 * Lets the user browse the device's albums, select photos and videos in them, and hand the
 * selected media ids to the router. The album picker lists the albums. Choosing one swaps it for
 * the photo picker, which is given the ids selected so far, so one selection can span several
 * albums. The pickers post their whole selection on the event bus, and the subscribers here
 * replace the stored id lists and enable the choose button whenever anything is selected. The open
 * album and both id lists survive recreation through the saved state.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.PhotoAlbumPickerView;
import nl.brabezo.geon.parrocomlib.component.PhotoPickerView;
import nl.brabezo.geon.parrocomlib.eventbus.event.BitmapSelectedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoSelectedEvent;
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;
import nl.brabezo.geon.parrocomlib.model.ThumbnailViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;

/**
 * Shows the photo and video albums of the phone; picking an album shows its media, from which
 * photos and videos can be selected across albums. The choose button hands the selected media ids
 * to the listener. Back from an album returns to the album list.
 */
public class PhotoAlbumFragment extends ParroBaseFragment
        implements PhotoAlbumPickerView.OnPhotoAlbumSelectListener, PhotoPickerView.RequestPermissionCallback {

    /**
     * Bundle keys: MAX_SELECT travels in the fragment arguments, the other three in the saved
     * instance state.
     */
    private static final String MAX_SELECT = "max_select";
    private static final String SELECTED_ALBUM = "selected_album";
    private static final String SELECTED_BITMAPS = "selected_bitmaps";
    private static final String SELECTED_VIDEOS = "selected_videos";

    private OnFragmentInteractionListener mListener;
    private PhotoAlbumPickerView albumPickerView;
    private PhotoPickerView photoPickerView;
    /**
     * The maximum given to newInstance. When it is null the photo picker keeps its own limit,
     * because setMaxSelection is then never called.
     */
    private Integer maxSelect;
    /**
     * Number of images already chosen on the calling screen; they count towards the maximum.
     */
    private int selectedThumbs = 0;
    /**
     * The album being shown, or null while the album list is visible; onBackPressed and
     * onRequestPermissionsResult choose their branch on it.
     */
    private PhotoAlbum selectedAlbum;
    /**
     * The selection is kept here rather than only in the picker, so it survives switching albums
     * and recreation. Both lists are replaced as a whole by the bus subscribers, never edited in
     * place.
     */
    private ArrayList<Integer> selectedBitmapIds = new ArrayList<>();
    private ArrayList<Integer> selectedVideoIds = new ArrayList<>();

    /**
     * The Integer goes in with putSerializable, so a null maximum passes through the arguments
     * unchanged.
     */
    public static PhotoAlbumFragment newInstance(BaseActivityRouter router, Integer maxSelect) {
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        args.putSerializable(MAX_SELECT, maxSelect);
        fragment.setActivityRouter(router, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            maxSelect = (Integer) getArguments().getSerializable(MAX_SELECT);
        }
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes all three keys, so these unchecked casts read back
            // the album and the ArrayLists it stored.
            selectedAlbum = (PhotoAlbum) savedInstanceState.getSerializable(SELECTED_ALBUM);
            selectedBitmapIds = (ArrayList<Integer>) savedInstanceState.getSerializable(SELECTED_BITMAPS);
            selectedVideoIds = (ArrayList<Integer>) savedInstanceState.getSerializable(SELECTED_VIDEOS);
        }

        // The router puts the number of images already chosen in the activity-scoped view model.
        Integer thumbs = ViewModelProviders.of(getActivity()).get(ThumbnailViewModel.class).getSelectedThumbs().getValue();
        // A missing view model value counts as zero images already chosen.
        selectedThumbs = thumbs == null ? 0 : thumbs;
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        int width = getResources().getDisplayMetrics().widthPixels;

        albumPickerView = (PhotoAlbumPickerView) view.findViewById(R.id.album_picker);
        albumPickerView.setListener(this);
        albumPickerView.setPermissionCallback(this);
        albumPickerView.setWidth(width);
        albumPickerView.setGalleryMode(true);

        photoPickerView = (PhotoPickerView) view.findViewById(R.id.photo_picker);
        photoPickerView.setPermissionCallback(this);
        photoPickerView.setWidth(width);
        if (maxSelect != null) {
            photoPickerView.setMaxSelection(maxSelect);
        }

        // After recreation with an album open, that album is shown again directly; otherwise the
        // album list loads its thumbnails with 0 rather than selectedThumbs.
        if (selectedAlbum != null) {
            showAlbum(selectedAlbum);
        } else {
            albumPickerView.updateThumbnails(0);
        }
    }

    @Override
    public void onAlbumSelected(PhotoAlbum photoAlbum) {
        // Recorded before showAlbum runs, so that back and the permission result know an album is
        // open.
        selectedAlbum = photoAlbum;
        if (mListener != null) {
            mListener.onAlbumSelected(photoAlbum);
        }
        showAlbum(photoAlbum);
    }

    /**
     * Shows the media of the album, with the selection made so far (also in other albums) marked.
     */
    private void showAlbum(PhotoAlbum photoAlbum) {
        photoPickerView.setPhotoAlbum(photoAlbum);
        // The selection is handed over before updateThumbnails, so the reloaded thumbnails show
        // the earlier marks. selectedThumbs goes in as well, so images chosen on the calling
        // screen count towards the maximum.
        photoPickerView.setSelectedImages(selectedBitmapIds, selectedVideoIds, selectedThumbs);
        photoPickerView.setGalleryMode(true);
        photoPickerView.updateThumbnails(selectedThumbs);

        albumPickerView.setVisibility(View.GONE);
        photoPickerView.setVisibility(View.VISIBLE);
        setTitle(photoAlbum.getName());
    }

    @Override
    public boolean onBackPressed() {
        // Inside an album, back returns to the album list instead of leaving the screen.
        if (selectedAlbum != null) {
            selectedAlbum = null;
            photoPickerView.setVisibility(View.GONE);
            albumPickerView.setVisibility(View.VISIBLE);
            setTitle(getFragmentTitle());
            return false;
        }
        // True is returned only while the album list is showing, meaning this fragment did not use
        // the back press.
        return true;
    }

    @Subscribe
    public void onBitmapsSelected(BitmapSelectedEvent event) {
        // The picker reports its whole photo selection, which started from the selection so far.
        selectedBitmapIds = new ArrayList<>(event.getSelectedBitmapUris());
        // The button is enabled while either list is non-empty. For example, clearing every photo
        // while one video stays selected keeps it enabled.
        setActionButtonEnabled(!selectedBitmapIds.isEmpty() || !selectedVideoIds.isEmpty());
    }

    @Subscribe
    public void onVideosSelected(VideoSelectedEvent event) {
        // Videos are reported as content uris whose last segment is the media store id.
        selectedVideoIds = new ArrayList<>();
        // The list is rebuilt from scratch on each event, so every event is taken as the full
        // video selection.
        for (Uri videoUri : event.getVideoUri()) {
            // A uri ending in "/42" adds 42. A last segment that is not a decimal integer makes
            // parseInt throw NumberFormatException.
            selectedVideoIds.add(Integer.parseInt(videoUri.getLastPathSegment()));
        }
        setActionButtonEnabled(!selectedBitmapIds.isEmpty() || !selectedVideoIds.isEmpty());
    }

    @Override
    protected void createButton(Button actionButton) {
        actionButton.setText(Constants.getString(R.string.photo_album_choose));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The live lists are passed to the router, not copies.
                    mListener.onPhotosSelected(selectedBitmapIds, selectedVideoIds);
                }
            }
        });
        // This sets the starting state from any restored selection, so after recreation with media
        // selected the button starts enabled.
        setActionButtonEnabled(!selectedBitmapIds.isEmpty() || !selectedVideoIds.isEmpty());
    }

    @Override
    public void requestPhotoPickerPermissions(String[] permissions, int requestId) {
        // The request goes through the fragment so that its result arrives in
        // onRequestPermissionsResult below.
        requestPermissions(permissions, requestId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. On a grant, whichever picker is visible reloads
        // with the same argument it got when it was first shown.
        if (requestCode == PhotoPickerView.REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (selectedAlbum != null) {
                photoPickerView.updateThumbnails(selectedThumbs);
            } else {
                albumPickerView.updateThumbnails(0);
            }
        }
    }

    /**
     * The pickers here always have an album or list albums, so camera and gallery tiles are not
     * shown and their callbacks do nothing.
     */
    @Override
    public void startCam() {
    }

    @Override
    public void showSelectFromGallery() {
    }

    @Override
    public void chooseAttachment() {
    }

    @Override
    public void getCursor(PhotoPickerView thumbnailView) {
        // Image and video thumbnails come from one BitmapUtil call and go back to the picker that
        // asked through onCursorFinished.
        thumbnailView.onCursorFinished(BitmapUtil.getImageAndVideoThumbs(getContext()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedThumbs is not saved, because onCreate reads it again from the view model.
        outState.putSerializable(SELECTED_ALBUM, selectedAlbum);
        outState.putSerializable(SELECTED_BITMAPS, selectedBitmapIds);
        outState.putSerializable(SELECTED_VIDEOS, selectedVideoIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_photo_album;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.photo_album_title);
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The cast throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * The router implements this. onAlbumSelected is called each time an album opens, and
     * onPhotosSelected only when the choose button is tapped.
     */
    public interface OnFragmentInteractionListener {
        void onPhotosSelected(List<Integer> thumbs, List<Integer> videoIds);

        void onAlbumSelected(PhotoAlbum album);
    }
}
