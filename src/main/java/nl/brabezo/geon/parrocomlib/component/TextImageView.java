/*
 * Relative layout that stacks two full-size layers: a center-cropped image view below, and above
 * it a vertical, centered column with a large icon glyph and a small two-line caption. The
 * constructor builds both layers, so the view needs no XML layout. Each setter switches between
 * the layers. setAvatar hides the text column and loads a picture with Picasso. setIcon clears and
 * hides the image and shows only the glyph, and setVideoPreview builds on setIcon by adding the
 * caption. An optional listener hears only of successful Picasso loads.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

/**
 * Preview of a chosen attachment: the picture itself, or an icon glyph for a file, with the file
 * name and size for a video. The image view is the first child, so it can take part in a shared
 * element transition.
 */
public class TextImageView extends RelativeLayout {

    private ImageView imageView;
    private LinearLayout textContainer;
    private TextView iconTextView;
    private TextView descriptionTextView;
    /**
     * Null until a caller sets it, so the success callback in setAvatar checks it before use.
     */
    private OnImageLoadedListener onImageLoadedListener;

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }

    public TextImageView(Context context) {
        // Delegates with null attributes, so both constructors build the same children.
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(textContainer, textParams);

        iconTextView = new TextView(context);
        iconTextView.setGravity(Gravity.CENTER);
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        iconTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
        // The custom font from StaticValues is applied only at run time; the layout editor preview
        // keeps the default typeface.
        if (!isInEditMode()) {
            iconTextView.setTypeface(StaticValues.getParroFont());
        }
        textContainer.addView(iconTextView);

        descriptionTextView = new TextView(context);
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Two lines hold the name line and the size line that setVideoPreview writes.
        descriptionTextView.setMaxLines(2);
        descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
        textContainer.addView(descriptionTextView);

        // Until a setter picks a mode, only the image layer shows.
        textContainer.setVisibility(GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    /**
     * Shows the picture at the url (also a content uri); the listener hears when it is shown.
     */
    public void setAvatar(String url) {
        // Both layers fill the whole view, so the text column is hidden to keep it from covering
        // the picture.
        textContainer.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        Picasso.with(getContext())
                .load(url)
                .fit()
                .centerCrop()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (onImageLoadedListener != null) {
                            onImageLoadedListener.onImageLoaded();
                        }
                    }

                    // A failed load leaves the image view as it was, and the listener is not
                    // called.
                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Shows an icon glyph from the Parro font instead of a picture.
     */
    public void setIcon(String icon) {
        // Drops any picture set by an earlier setAvatar before the glyph takes its place.
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
        iconTextView.setText(icon);
        // Hiding the caption here means a plain icon never shows text left over from an earlier
        // video preview.
        descriptionTextView.setVisibility(GONE);
        textContainer.setVisibility(VISIBLE);
    }

    /**
     * Shows an icon glyph with the file name and its size in MB below it.
     */
    public void setVideoPreview(String icon, String fileName, float sizeInMb) {
        // Order matters: setIcon hides the caption, so it must run before the caption is shown
        // again below.
        setIcon(icon);
        // Example: the name "clip.mp4" with 12.345 gives "clip.mp4" on the first line and "12.3
        // MB" below it. The default locale picks the decimal sign, so it may read "12,3 MB".
        descriptionTextView.setText(String.format(Locale.getDefault(), "%s\n%.1f MB", fileName, sizeInMb));
        descriptionTextView.setVisibility(VISIBLE);
    }
}
