/*
 * Pages through a list of gallery images in a ViewPager, where each page is a zoomable
 * GestureImageView filled by Picasso. A page loads its image only after its first layout. For the
 * page at initialPosition that has a preview URI, the preview loads first and the full URI is kept
 * so loadEnhancedImage can load it into the same view later. With swipe-to-dismiss on, a vertical
 * drag near fit zoom moves and shrinks the page and reports a fade value through onDown. Releasing
 * past the threshold calls dismiss; otherwise the page animates back. setInitialPosition and
 * setSwipeToDismissEnabled are read as pages are created, so they affect only pages made
 * afterwards.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.brabezo.geon.parrocomlib.util.GalleryViewable;
import nl.brabezo.geon.parrocomlib.util.SharedElementTransformation;

public class PhotoViewPagerAdapter extends PagerAdapter {
	private OnImageClickListener imageClickListener;
	private Context context;
	private List<GalleryViewable> imageList;
	private ViewPager viewPager;
	/**
	 * With -1 no page matches, so no page takes the preview-first path or the given transition
	 * name.
	 */
	private int initialPosition = -1;

	// Y position the image returns to after dragging
	private float initialViewPosition;

	// Set when the image is dragged far enough to dismiss
	private boolean dismissTresholdPassed = false;
	private String transitionName;
	private boolean swipeToDismissEnabled = true;
	/**
	 * These two are set together, only for the initial page, in its layout callback, and are later
	 * used by loadEnhancedImage and by the dismiss path.
	 */
	private GestureImageView transitionPhotoView;
	private Uri secondUri;

	/**
	 * Does nothing until the initial page has stored a full-size URI; noPlaceholder keeps the
	 * preview on screen while the larger image loads.
	 */
	public void loadEnhancedImage() {
		if (secondUri != null) {
			Picasso.with(context).load(secondUri).noFade()
				.transform(new SharedElementTransformation()).noPlaceholder()
				.into(transitionPhotoView);
		}
	}


	public interface OnImageClickListener {
		void onImageClicked(View view, int position);
		void onImageLoaded();
		/**
		 * Gets a value that is 0 at rest and grows with drag distance, reaching 1 at half the
		 * container height and exceeding 1 beyond it.
		 */
		void onDown(float alpha);
		void dismiss();
	}

	public PhotoViewPagerAdapter(Context context, List<GalleryViewable> imageList,
		ViewPager viewPager) {
		this.imageList = imageList;
		this.context = context;
		this.viewPager = viewPager;
	}

	public PhotoViewPagerAdapter(Context ctx, List<GalleryViewable> imageList, ViewPager viewPager,
		OnImageClickListener imageClickListener, String transitionName) {
		this(ctx, imageList, viewPager);
		this.imageClickListener = imageClickListener;
		this.transitionName = transitionName;
	}

	@Override
	public int getCount() {
		return this.imageList.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	// Regular PagerAdapter stuff
	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		final GestureImageView photoView = new GestureImageView(container.getContext());

		if (Build.VERSION.SDK_INT >= 21) {
			// With no transitionName, every page gets a unique name built from its position; with
			// one, only the initial page carries it.
			if (transitionName == null) {
				photoView.setTransitionName("image_test_" + Integer.toString(position));
			} else if (position == initialPosition) {
				photoView.setTransitionName(transitionName);
			}
		}

		photoView.getController().getSettings().setMaxZoom(3f);
		photoView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the load below runs at most once per
					// page even on later layouts.
					PhotoViewPagerAdapter.removeOnGlobalLayoutListener(photoView, this);

					// Only load once the view has been laid out
					if (photoView.getHeight() > 0) {
						// The image may have been removed from the list in the meantime
						if (imageList.size() > position) {

							Uri UriLowRes = imageList.get(position).getPreviewUri();
							Uri UriHighRes = imageList.get(position).getUri();

							// Load the preview first; the full image follows in loadEnhancedImage
							if (UriLowRes != null && position == initialPosition) {
								secondUri = UriHighRes;
								transitionPhotoView = photoView;
								loadImageFromUri(UriLowRes, photoView, UriHighRes);
							}
							else {
								loadImageFromUri(UriHighRes, photoView, null);
							}
							// Rest position that the drag and the snap-back animation return to.
							initialViewPosition = photoView.getY();
						}
					}
				}
			});

		if (swipeToDismissEnabled) {
			GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
				// Zero means no start point yet; onDown normally sets it before the first scroll.
				float initial = 0f;

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
					// Multi-finger scrolls are consumed without moving the page.
					if (e1.getPointerCount() > 1) {
						return true;
					}
					if (initial == 0) {
						initial = e2.getRawY();
					}
					// Example: start raw Y 800, finger at 1040, container 1200 high gives Y 240,
					// scale -0.4 and alpha 0.4; 1 - 0.4 is not below 0.6, so the threshold is not
					// passed, and the view scales to about 0.87. Any drag over a fifth of the
					// container height, up or down, passes it.
					photoView.setY(e2.getRawY() - initial);

					float distanceToTop = initial - e2.getRawY();
					float scale = distanceToTop * 2f / container.getHeight();
					float alpha = Math.abs(scale);
					if (imageClickListener != null) {
						imageClickListener.onDown(alpha);
					}
					dismissTresholdPassed = (1 - alpha) < 0.6;

					photoView.setScaleX(1 - alpha / 3);
					photoView.setScaleY(1 - alpha / 3);

					return true;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					initialViewPosition = photoView.getY();
					initial = e.getRawY();
					return super.onDown(e);
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return super.onSingleTapUp(e);
				}
			};
			final GestureDetector gestureDetector = new GestureDetector(gestureListener);

			photoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Drags are handled only up to 10% above fit zoom; beyond that, returning
					// false leaves touches to the gesture view for panning and zooming.
					double minZoom = photoView.getController().getStateController()
						.getFitZoom(photoView.getController().getState()) * 1.1;

					//If zoomed in and reached a certain point, don't listen to swipes anymore
					if (photoView.getController()
						.getState().getZoom() > minZoom) {
						return false;
					}

					// If finger is gone
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// On dismiss, any pending full-size request for the initial page is
						// cancelled before the listener closes the view.
						if (dismissTresholdPassed) {
							if (transitionPhotoView != null) {
								Picasso.with(context).cancelRequest(transitionPhotoView);
							}
							if (imageClickListener != null) {
								imageClickListener.dismiss();
							}
						} else {
							// The snap-back animates Y over 300 ms, recomputing scale and fade
							// from the animated position so the listener's fade returns to 0.
							ObjectAnimator animator = ObjectAnimator
								.ofFloat(photoView, "y", photoView.getY(),
									initialViewPosition);

							// Also rescale while animating the view back to its position
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									float movement = (Float) animation.getAnimatedValue();
									float distanceToTop = initialViewPosition - movement;
									float scale = distanceToTop * 2f / container.getHeight();
									float alpha = Math.abs(scale);

									photoView.setScaleX(1 - alpha / 3);
									photoView.setScaleY(1 - alpha / 3);
									if (imageClickListener != null) {
										imageClickListener.onDown(alpha);
									}
								}
							});

							animator.setDuration(300);
							animator.start();
						}
						return false;
					}

					// If multiple fingers are detected, reset the drag and pass on to photoView for
					// handling
					if (event.getPointerCount() != 1) {
						if (photoView.getY() != initialViewPosition) {
							photoView.setY(initialViewPosition);
							photoView.setScaleX(1);
							photoView.setScaleY(1);
							if (imageClickListener != null) {
								imageClickListener.onDown(0f);
							}
						}
						return false;
					}

					//If not zoomed in, capture touch events and just scale down/animate view
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// The page fills the pager container.
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageClickListener != null) {
					imageClickListener.onImageClicked(v, position);
				}
			}
		});
		return photoView;
	}

	private void loadImageFromUri(Uri src, GestureImageView target, Uri uriToCancelOnAnimEnd) {
		// Zoom and pan are reset before loading, so a reused view starts at fit zoom.
		target.getController().resetState();
		Picasso.with(context).load(src).noFade()
			.transform(new SharedElementTransformation())
			.into(target, new Callback() {
				@Override
				public void onSuccess() {
					// onImageLoaded is also called after an error, so a listener waiting for the
					// load always continues.
					if (imageClickListener != null) {
						imageClickListener.onImageLoaded();
					}
				}

				@Override
				public void onError() {
					if (imageClickListener != null) {
						Toast.makeText(context, "Mislukt", Toast.LENGTH_SHORT).show();
						imageClickListener.onImageLoaded();
					}
				}
			});
	}

	public static void removeOnGlobalLayoutListener(View v,
		ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Below API 16 only the older, differently named removal method exists.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	public void removeImage(int position) {
		// Detaching and reattaching the adapter makes the pager rebuild every page instead of
		// keeping the removed one; the position must be valid for the list.
		viewPager.setAdapter(null);
		imageList.remove(position);
		viewPager.setAdapter(this);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setInitialPosition(int initialPosition) {
		this.initialPosition = initialPosition;
	}

	public void setSwipeToDismissEnabled(boolean enabled) {
		this.swipeToDismissEnabled = enabled;
	}
}
