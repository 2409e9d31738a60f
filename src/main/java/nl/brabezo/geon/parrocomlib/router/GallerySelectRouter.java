/*
 * Runs a photo-album screen in which several photos and videos can be picked, and returns their
 * IDs to the caller. The caller sets selectedThumbs and maxSelect before start(). start() pushes
 * selectedThumbs into the activity-scoped ThumbnailViewModel and hands maxSelect to the album
 * fragment. Selection ends in onPhotosSelected, which sets RESULT_OK with both ID lists and
 * finishes the activity.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.enums.ToolbarAction;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.PhotoAlbumFragment;
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;
import nl.brabezo.geon.parrocomlib.model.ThumbnailViewModel;

/**
 * {@link BaseActivityRouter} implementation for {@link PhotoAlbumFragment}s
 * where multiple photos can be selected.
 */
public class GallerySelectRouter extends BaseActivityRouter<ParroBaseActivity>
        implements PhotoAlbumFragment.OnFragmentInteractionListener {

    /**
     * Copied into the ThumbnailViewModel in start(); this router does not change it afterwards.
     */
    private Integer selectedThumbs;
    /**
     * Passed to PhotoAlbumFragment.newInstance in start(); it is null if setMaxSelect was never
     * called.
     */
    private Integer maxSelect;

    public GallerySelectRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public void start() {
        // ViewModelProviders.of(activity) scopes the view model to the container activity, so
        // fragments of that activity that ask for ThumbnailViewModel get this same instance.
        ThumbnailViewModel thumbnailViewModel = ViewModelProviders.of(getContainerActivity()).get(ThumbnailViewModel.class);
        thumbnailViewModel.setSelectedThumbs(selectedThumbs);
        ParroBaseFragment albumFragment = PhotoAlbumFragment.newInstance(this, maxSelect);
        albumFragment.setToolbarAction(ToolbarAction.CHANGE_TITLE);
        albumFragment.setShowEditTitleIcon(false);
        getContainerActivity().replaceMasterFragmentWithoutBackstack(albumFragment);
    }

    @Override
    public void onPhotosSelected(List<Integer> thumbs, List<Integer> videoIds) {
        Intent i = new Intent();
        // The lists are copied into ArrayLists because putExtra accepts an ArrayList, which is
        // Serializable, but not a plain List.
        ArrayList<Integer> selectedThumbs = new ArrayList<>(thumbs);
        i.putExtra("SELECTED_THUMBS", selectedThumbs);
        ArrayList<Integer> selectedVideos = new ArrayList<>(videoIds);
        i.putExtra("SELECTED_VIDEO_IDS", selectedVideos);
        // The caller reads the results from "SELECTED_THUMBS" and "SELECTED_VIDEO_IDS".
        getContainerActivity().setResult(Activity.RESULT_OK, i);
        getContainerActivity().finish();
    }

    @Override
    public void onAlbumSelected(PhotoAlbum album) {

    }

    public Integer getSelectedThumbs() {
        return selectedThumbs;
    }

    public void setSelectedThumbs(Integer selectedThumbs) {
        this.selectedThumbs = selectedThumbs;
    }

    public Integer getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(Integer maxSelect) {
        this.maxSelect = maxSelect;
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
