/*
 * Shows a bottom sheet offering the camera or the gallery as the source of a new image. A tap
 * posts an ImageSourceEvent with the matching enum value on the bus and closes the sheet, so any
 * subscriber can act on the choice. The sheet opens fully expanded. When it is swiped down to the
 * hidden state, the callback dismisses the fragment as well.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageSourceEvent;

/**
 * Bottom sheet asking where a new avatar comes from; the choice is posted on the bus as an
 * ImageSourceEvent, which the profile screen answers with the camera or the gallery.
 */
public class ImageSourceSelectDialogFragment extends BottomSheetDialogFragment {

    /**
     * Registered on the sheet's behavior in setupDialog; only the hidden state matters here.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // A sheet swiped away dismisses the fragment, so no empty dialog stays attached.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        // Sliding needs no reaction; the method is present only because the callback type requires
        // it.
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    public static ImageSourceSelectDialogFragment newInstance() {
        return new ImageSourceSelectDialogFragment();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView then places it inside the dialog's bottom-sheet
        // container.
        View contentView = View.inflate(getContext(), R.layout.fragment_dialog_image_source, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container, and its CoordinatorLayout params carry
        // the behavior that drives the sheet.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The instanceof check skips callback and state setup if the container carries no
        // BottomSheetBehavior, rather than failing on the cast.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        TextView sourceCamera = (TextView) contentView.findViewById(R.id.source_camera);
        TextView sourceGallery = (TextView) contentView.findViewById(R.id.source_gallery);
        sourceCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing right after posting means the sheet never waits for the result; the
                // subscriber acts on the event on its own.
                BusProvider.getInstance().post(new ImageSourceEvent(ImageSource.CAMERA));
                dismiss();
            }
        });
        sourceGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new ImageSourceEvent(ImageSource.GALLERY));
                dismiss();
            }
        });
    }

    /**
     * Carried inside ImageSourceEvent so a subscriber can tell the two taps apart.
     */
    public enum ImageSource {
        CAMERA, GALLERY;
    }
}
