/*
 * Reads the photos, the edit flag, the start page and the shared element name from the intent and
 * hands them to PhotoViewPagerAdapter. The adapter calls back through OnImageClickListener: a tap
 * toggles the top bar, the first load starts the postponed transition and the full image, a drag
 * fades the background, and dismiss acts as Back. Both ways out, Back and deleting the last photo,
 * set the same result before finishing.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.PhotoViewPagerAdapter;
import nl.brabezo.geon.parrocomlib.util.GalleryViewable;

/**
 * Shows photos full screen, one per page, opened with a shared element from a thumbnail. In edit
 * mode photos can be removed; the photos that are left and the page shown go back as the result
 * ("gallery_images", "current_position").
 */
public class GalleryActivity extends AppCompatActivity implements PhotoViewPagerAdapter.OnImageClickListener {

    private ViewPager viewPager;
    private PhotoViewPagerAdapter photoViewPagerAdapter;
    /**
     * The delete handler checks this list right after the adapter's removeImage, so it relies on
     * the adapter removing from this same list.
     */
    private ArrayList<GalleryViewable> galleryImages;
    private View background;
    private View topBar;
    /**
     * Makes loadEnhancedImage run at most once per activity instance, even if onImageLoaded is
     * called again.
     */
    private boolean enhancedImageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // The shared element waits until the opening photo is loaded.
        supportPostponeEnterTransition();

        // The cast is unchecked: the caller must put an ArrayList whose elements are
        // GalleryViewable.
        galleryImages = (ArrayList<GalleryViewable>) getIntent().getSerializableExtra("photo_uris");
        boolean editMode = getIntent().getBooleanExtra("edit_mode", false);
        // Without the extra, the gallery opens on the first photo.
        int initialPosition = getIntent().getIntExtra("initial_position", 0);
        String sharedElementName = getIntent().getStringExtra("SHARED_ELEMENT_NAME");

        background = findViewById(R.id.gallery_background);
        topBar = findViewById(R.id.gallery_top_bar);
        viewPager = findViewById(R.id.gallery_pager);

        photoViewPagerAdapter = new PhotoViewPagerAdapter(this, galleryImages, viewPager, this, sharedElementName);
        photoViewPagerAdapter.setInitialPosition(initialPosition);
        viewPager.setAdapter(photoViewPagerAdapter);
        viewPager.setCurrentItem(initialPosition);

        findViewById(R.id.gallery_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View deleteButton = findViewById(R.id.gallery_delete);
        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the photo on the current page; when that was the last one, the
                    // activity closes at once and returns an empty list.
                    photoViewPagerAdapter.removeImage(viewPager.getCurrentItem());
                    if (galleryImages.isEmpty()) {
                        setResult(RESULT_OK, getResultIntent());
                        finish();
                    }
                }
            });
        }
    }

    private Intent getResultIntent() {
        Intent data = new Intent();
        // The list goes back as a Serializable extra, so the caller gets it as it stands after any
        // deletions.
        data.putExtra("gallery_images", galleryImages);
        data.putExtra("current_position", viewPager.getCurrentItem());
        return data;
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, getResultIntent());
        super.onBackPressed();
    }

    @Override
    public void onImageClicked(View view, int position) {
        // Each tap flips the top bar between visible and gone.
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onImageLoaded() {
        supportStartPostponedEnterTransition();
        // The opening photo was loaded from its preview; the full image replaces it once.
        if (!enhancedImageLoaded) {
            enhancedImageLoaded = true;
            photoViewPagerAdapter.loadEnhancedImage();
        }
    }

    @Override
    public void onDown(float alpha) {
        // The black background fades while a photo is dragged away.
        background.setAlpha(1 - alpha);
        // The top bar fades by the same amount; an alpha of 0.25 leaves both of them at 0.75.
        topBar.setAlpha(1 - alpha);
    }

    @Override
    public void dismiss() {
        // A dismiss from the adapter goes through Back, so the result is set just as it is for the
        // close button.
        onBackPressed();
    }
}
