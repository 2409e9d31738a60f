/*
 * Shows either a Picasso-loaded image or a one-character label on a colored shape, depending on
 * whether url or name was set last. The setters only store values and mark the view as changed.
 * The switch between image and label, and any Picasso load, happen in updateView, which runs from
 * invalidate(), so callers must invalidate after setting values. Remote images pass through
 * RoundedBitmapTransformation, which rounds the corners and lowers the alpha when the avatar is
 * shown as disabled.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class AvatarView extends RelativeLayout {
	private ImageView imageView;
	private TextView initialView;
	/**
	 * Declared in dp here and overwritten with its pixel value in the constructor.
	 */
	private int cornerRadius = 5;
	private int circleRadius = 0;
	private boolean userParroFont = false;
	private String url;
	private String name;
	private int strokeWidth;


	private Typeface original;
	/**
	 * A dirty flag set by the setters and cleared by updateView, so repeated invalidate() calls do
	 * not restart the Picasso load.
	 */
	private boolean changed;
	private boolean showDisabled;

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In edit mode (layout preview) nothing is inflated and the child fields stay null.
		// invalidate() skips updateView for the same reason.
		if (!this.isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.component_avatar, this, true);

			cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					cornerRadius, context.getResources().getDisplayMetrics());

			// The view has not been measured yet inside the constructor, so getWidth() is normally
			// 0 and the 48 dp fallback is used.
			circleRadius = v.getWidth() > 0 ? v.getWidth() : Utils.convertDpToPixel(getContext(), 48);
			initialView = (TextView) v.findViewById(R.id.initialView);
			initialView.setTypeface(StaticValues.getParroFont());

			initialView.setVisibility(GONE);
			imageView = (ImageView) v.findViewById(R.id.imageView);
			imageView.setVisibility(VISIBLE);
			strokeWidth = Utils.convertDpToPixel(context, 1);
			changed = true;
		}
	}


	@Override
	public void invalidate() {
		if (!isInEditMode()) {
			updateView();
		}
		super.invalidate();
	}

	protected void updateView() {
		if (changed) {
			changed = false;
			// With neither value set, the bundled placeholder is loaded. If that load fails, the
			// initial label is shown instead.
			if (name == null && url == null) {

				Picasso.with(getContext())
						.load(R.drawable.avatar_placeholder)
						.into(imageView, new Callback() {
							@Override
							public void onSuccess() {
								initialView.setVisibility(GONE);
								imageView.setVisibility(VISIBLE);
							}

							@Override
							public void onError() {
								initialView.setVisibility(VISIBLE);
								imageView.setVisibility(GONE);
							}
						});
			} else if (url == null) {
				// With a name but no url, the label text and background prepared by setName or
				// setIcon are shown.
				initialView.setVisibility(VISIBLE);
				imageView.setVisibility(GONE);
			} else {
				initialView.setVisibility(GONE);
				imageView.setVisibility(VISIBLE);

				// The placeholder drawable covers both loading and failure. The transformation
				// receives circleRadius * 2 as its corner radius, which is 96 dp in pixels when
				// the fallback applied.
				Picasso.with(getContext()).load(url)
						.error(R.drawable.avatar_placeholder)
						.fit()
						.centerCrop()
						.placeholder(R.drawable.avatar_placeholder)
						.transform(new RoundedBitmapTransformation(circleRadius * 2, url, showDisabled))
						.into(imageView);
			}
		}
	}


	/**
	 * Clears url so that updateView chooses the label. A null or empty name leaves the label text
	 * and color unchanged. Otherwise only the uppercased first character is shown. The typeface is
	 * reset because setIcon may have switched it to the icon font.
	 */
	public void setName(String name, boolean coloredByName) {
		this.name = name;
		url = null;
		changed = true;
		if (name != null && !name.isEmpty()) {
			initialView.setTypeface(null);
			initialView.setText(name.toUpperCase().substring(0, 1));
			if (coloredByName) {
				setTextBackground(StaticValues.getTextIndexColor(name));
			} else {
				setTextBackground(ContextCompat.getColor(initialView.getContext(), R.color.parro_grey_disabled));
			}
		}
	}

	/**
	 * Only recolors the label and does not set changed, so nothing is reloaded. It has no effect
	 * after setAvatar, which sets name to null.
	 */
	public void setShowEnableState(boolean enabled) {
		if (name == null) {
			return;
		}
		if(enabled) {
			setTextBackground(StaticValues.getTextIndexColor(name));
		} else {
			setTextBackground(ContextCompat.getColor(initialView.getContext(), R.color.parro_grey_disabled));
		}
	}

	public void setName(String name) {
		this.setName(name, true);
	}

	public void setTextBackground(int color, boolean transparant) {
		// mutate() lets this color change apply only to this view's background and not to other
		// views sharing the same resource. The cast requires the background to be a
		// GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) initialView.getBackground().mutate();

		// The transparent variant draws a white fill with a colored outline and colored text. The
		// other variant draws a solid colored fill with white text.
		if (transparant) {
			drawable.setStroke(strokeWidth, color);
			drawable.setColor(ContextCompat.getColor(getContext(), R.color.parro_white));
			initialView.setTextColor(color);
		} else {
			drawable.setColor(color);
			drawable.setStroke(strokeWidth, color);
			initialView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_white));
		}
	}

	public void setTextBackground(int color) {
		this.setTextBackground(color, false);
	}

	public void setIcon(String text, String key, int color) {
		setIcon(text, key, color, false);
	}

	/**
	 * Stores text in name so that updateView shows the label. The background color comes from key,
	 * not from text. url is not cleared, so an earlier url still takes precedence in updateView.
	 */
	public void setIcon(String text, String key, int color, boolean transparant) {
		name = text;
		changed = true;
		initialView.setTypeface(StaticValues.getParroFont());
		initialView.setText(text);
		setTextBackground(StaticValues.getTextIndexColor(key), transparant);
	}

	public void setIconSize(float size) {
		initialView.setTextSize(size);
	}

	public void setAvatar(String url) {
		this.setAvatar(url, false);
	}

	/**
	 * Clears name, so setShowEnableState does nothing until a name is set again. showDisabled is
	 * passed to the transformation on the next updateView.
	 */
	public void setAvatar(String url, boolean showDisabled) {
		this.url = url;
		name = null;
		changed = true;
		this.showDisabled = showDisabled;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * A Picasso transformation that redraws the source into a new ARGB bitmap shaped as a rounded
	 * rectangle, optionally at reduced alpha.
	 */
	public static final class RoundedBitmapTransformation implements Transformation {
		private int cornerRadius = 0;
		private String url;
		private boolean disabled = false;

		public RoundedBitmapTransformation(int cornerRadius, String url) {
			// The two-argument form defaults to disabled = true.
			this(cornerRadius, url, true);
		}

		public RoundedBitmapTransformation(int cornerRadius, String url, boolean disabled) {
			this.cornerRadius = cornerRadius;
			this.url = url;
			this.disabled = disabled;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			try {
				Bitmap image =
						Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(image);
				RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());

				BitmapShader shader =
						new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(shader);
				// Alpha 100 of 255, about 39% opacity, when disabled. Fully opaque otherwise.
				paint.setAlpha(disabled ? 100 : 255);
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

				// Picasso requires a transformation that returns a new bitmap to recycle the
				// source.
				source.recycle();
				return image;
			} catch (Exception e) {
				// If any step throws, the source is returned unchanged and the image is shown
				// without rounded corners.
				return source;
			}
		}

		@Override
		public String key() {
			// Picasso caches by this key, so it must change whenever the output changes. For
			// example, radius 192 and enabled state append "192false" to the url.
			return url + cornerRadius + disabled;
		}
	}
}
