package nl.brabezo.geon.parrocomlib.component.pull2refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

/**
 * Contains all the code needed to display the custom loader design, including the
 * sky and clouds.
 */
public class ParroRefreshView extends BaseRefreshView implements Animatable {
  private static final float SKY_RATIO = 0.65f;
  private static final int ANIMATION_DURATION = 1000;
  private static final float SKY_INITIAL_SCALE = 1.15f;
  private static final float SCALE_START_PERCENT = 0.5f;

  private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

  private PullToRefreshView mParent;
  private Matrix mMatrix;
  private Animation mAnimation;

  private int mTop;
  private int mScreenWidth;
  private int mSkyHeight;
  // gap between sky when fully extended and top of screen
  private float mSkyMoveOffset;

  private float smallCloudTopOffset;
  private float bigCloudTopOffset;

  private List<Integer> offsetList;
  private float sunLeftOffsetPercentage = 0;

  private Bitmap smallCloud;
  private Bitmap bigCloud;

  private Bitmap plane;
  private int planeWidth = 50;      // dp
  private float planeTopOffset;

  private float mPercent = 0.0f;
  private float mRotate = 0.0f;
  private boolean isFlying = false;

  private Handler handler;
  private Runnable runnable;

  private Paint textPaint;
  private float testTextSize;
  private Rect bounds;
  private String instructionText = Constants.getString(R.string.pull_refresh_ondown);

  public ParroRefreshView(final Context context, final PullToRefreshView parent) {
    super(context, parent);
    mParent = parent;
    mMatrix = new Matrix();
    setupAnimations();
    if (!parent.isInEditMode()) {
      // Width is only known after layout, so the first initiateDimens call is posted. It is
      // skipped in the layout editor.
      parent.post(new Runnable()
      {
        public void run()
        {
          initiateDimens(parent.getWidth());
        }
      });
    }
    handler = new Handler();
    // Adds one unit of mRotate every 50 ms while the view is pulled, independently of mAnimation.
    runnable = new Runnable() {
      @Override
      public void run() {
        setRotate(1);

        // do not start next loop iteration when PullToRefreshView is being pulled
        if (mPercent <= 0 || !isFlying) {
          return;
        }
        handler.postDelayed(runnable, 50);
      }
    };

    textPaint = new Paint();
    textPaint.setARGB(200, 254, 254, 254);
    textPaint.setTextAlign(Paint.Align.CENTER);
    testTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.loader_instruction_text_size);
    textPaint.setTextSize(testTextSize);
    bounds = new Rect();
    textPaint.getTextBounds(instructionText, 0, instructionText.length(), bounds);
  }

  @Override
  public void initiateDimens(int parentWidth)
  {
    // This method cannot depend on bitmap dimensions, since they have not (always)
    // been loaded yet when this method is called.
    if (parentWidth <= 0 || parentWidth == mScreenWidth) return;
    mScreenWidth = parentWidth;
    mSkyHeight = (int) (mScreenWidth * SKY_RATIO);
    smallCloudTopOffset = mParent.getTotalDragDistance() / 5 * 3;
    bigCloudTopOffset = mParent.getTotalDragDistance() / 5;
    mSkyMoveOffset = Utils.convertDpToPixel(getContext(), 15);
    mTop = -mParent.getTotalDragDistance() / 2;
    //initialize list
    offsetList = new ArrayList<>();
    // Each pair mirrors its random fraction: one cloud sits within the left 30% of the width, the
    // other at the same distance from the right edge.
    double firstRandomPercentage = Math.random() * 0.3;
    double secondRandomPercentage = Math.random() * 0.3;
    offsetList.add((int) (mScreenWidth * firstRandomPercentage));
    offsetList.add((int) (mScreenWidth * (1d - firstRandomPercentage)));
    offsetList.add((int) (mScreenWidth * secondRandomPercentage));
    offsetList.add((int) (mScreenWidth * (1 - secondRandomPercentage)));
    createBitmaps();
  }

  private void createBitmaps()
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
    opts.inPreferredConfig = Bitmap.Config.RGB_565;
    smallCloud = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cloud1, opts);
    bigCloud = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cloud2, opts);
    bigCloud = Bitmap.createScaledBitmap(bigCloud, bigCloud.getWidth() * 2, bigCloud.getHeight() * 2, true);

    plane = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plane, opts);
    final float ratio = ((float) plane.getWidth()) / plane.getHeight();
    final float planeWidthPx = Utils.convertDpToPixel(getContext(), planeWidth);
    plane = Bitmap.createScaledBitmap(plane, (int) planeWidthPx, (int) (planeWidthPx / ratio), true);
    // Centres the scaled plane vertically within the drag distance.
    planeTopOffset = (mParent.getTotalDragDistance() - plane.getHeight()) / 2;
  }

  public void setPercent(float percent, boolean invalidate)
  {
    setPercent(percent);
    // The isFlying flag makes sure only one runnable loop is queued at a time.
    if (percent > 0 && !isFlying) {
      isFlying = true;
      handler.postDelayed(runnable, 50);
    }
    else if (percent <= 0 || sunLeftOffsetPercentage >= 1.5f) {
      // Cancel the flying animation when the PullToRefreshView is not dragged down anymore
      handler.removeCallbacksAndMessages(null);
      isFlying = false;

      // also reset the overall settings in order to make next start from initial state.
      resetOriginals();
    }

    if (invalidate) {
      setRotate(percent);
    }
  }

  public void offsetTopAndBottom(int offset)
  {
    // Offsets accumulate onto mTop, which starts at minus half the drag distance.
    mTop += offset;
    // No need to invalidate here, since the setBounds, called after this method,
    // will always invalidate as well.
  }

  @Override
  public void offsetLeft(float pullProgress)
  {
    sunLeftOffsetPercentage = pullProgress;
    invalidateSelf();
  }

  @Override
  public void draw(Canvas c)
  {
    // offsetList is created in initiateDimens right after mScreenWidth is set, so this guard also
    // keeps the offsetList reads below from failing before the first layout.
    if (mScreenWidth <= 0)
    {
      // We haven't been initialized yet (due to invalid screen size) -> ignore.
      return;
    }
    // The complete refreshview will be painted on the canvas with top equal to the
    // top of the first visible pixel.
    // Therefore we need to store the state of the canvas (translation etc.),
    // since it must be restored at the end of this method (since the
    // canvas is being used for other PullToRefreshDrawables as well.
    final int canvasSaveCount = c.save();

    // Now we must map the top of the refreshview to the visible top, which
    // is specified in the mTop variable.
    // When translating the canvas, this mapping will automatically be done when
    // using (0, 0) as pixel-mapping for this drawable.
    c.translate(0, mTop);

    // only draw the area between the visible top and the total drag distance
    c.clipRect(0, -mTop, mScreenWidth, mParent.getTotalDragDistance());

    // draw the sky
    c.drawColor(ContextCompat.getColor(getContext(), R.color.parro_sky));
    // Drawing order sets layering: small clouds go behind the plane, big clouds and the text go in
    // front of it.
    drawSmallCloud(c, offsetList.get(0));
    drawSmallCloud(c, offsetList.get(1));
    drawPlane(c);
    drawBigCloud(c, offsetList.get(2));
    drawBigCloud(c, offsetList.get(3));
    drawInstructionText(c);

    // Restores the translation and clip, because the same canvas is shared with other drawables.
    c.restoreToCount(canvasSaveCount);
  }

  private void drawInstructionText(Canvas c)
  {
    // Subtracting half of ascent + descent centres the text vertically around a quarter of the
    // drag distance.
    int textPositionY = (int) (mParent.getTotalDragDistance()/4 - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
    int textPositionX = (mScreenWidth - (int) (testTextSize/bounds.width()))/2;
    c.drawText(instructionText, textPositionX, textPositionY, textPaint);
  }

  private void drawSmallCloud(Canvas canvas, Integer offset) {
    final Matrix matrix = mMatrix;
    matrix.reset();

    final float percent = Math.min(1.0f, Math.abs(mPercent));

    float scale = SKY_INITIAL_SCALE;
    float scalePercent = percent - SCALE_START_PERCENT;
    if (scalePercent > 0) {
      // Scale stays at 1.15 up to half the drag distance, then shrinks linearly to 1.0 at a full
      // pull. Example: percent 0.75 gives 1.15 - 0.5 * 0.15 = 1.075.
      scale = SKY_INITIAL_SCALE - (scalePercent / SCALE_START_PERCENT) * (SKY_INITIAL_SCALE - 1.0f);
    }

    final float translateY = (1f - percent) * mParent.getTotalDragDistance() - smallCloudTopOffset //
        - mSkyHeight * (scale - 1.0f) / 2 + mSkyMoveOffset * percent;

    //the amount of times the clouds should cycle across the screen, note that the '+' shown also means '>='
    int cycle = (int) (mRotate / (((mScreenWidth + smallCloud.getWidth()))));
    int cycleWidth = 0;
    if (cycle > 0) {
      cycleWidth = smallCloud.getWidth() * cycle;
    }
    float translateX = offset - mRotate + mScreenWidth * cycle + cycleWidth; // offset + rotation to alter the offset and mScreenWith * cycle + cycleWidth to offset the offset

    // Once the cloud is fully past the left edge, shift it one period right so it re-enters from
    // the right side.
    if (translateX < 0-smallCloud.getWidth()) {  //if so, this cloud is out of screen now and should be reset for next cycle
      translateX += (mScreenWidth + smallCloud.getWidth());
    }

    matrix.postScale(scale, scale);
    matrix.postTranslate(translateX, translateY);

    canvas.drawBitmap(smallCloud, matrix, null);
  }


  private void drawBigCloud(Canvas canvas, Integer offset) {
    final Matrix matrix = mMatrix;
    matrix.reset();

    final float percent = Math.min(1.0f, Math.abs(mPercent));

    float scale = SKY_INITIAL_SCALE;
    float scalePercent = percent - SCALE_START_PERCENT;
    if (scalePercent > 0) {
      scale = SKY_INITIAL_SCALE - (scalePercent / SCALE_START_PERCENT) * (SKY_INITIAL_SCALE - 1.0f);
    }

    final float translateY = (1f - percent) * mParent.getTotalDragDistance() - bigCloudTopOffset //
        - mSkyHeight * (scale - 1.0f) / 2 + mSkyMoveOffset * percent;

    matrix.postScale(scale, scale);

    //the amount of times the clouds should cycle across the screen
    int cycle = (int) (mRotate * 3 / (mScreenWidth + bigCloud.getWidth()));
    int cycleWidth = 0;
    if (cycle > 0) {
      cycleWidth = bigCloud.getWidth() * cycle;
    }
    float translateX = offset - mRotate * 3 + mScreenWidth * cycle + cycleWidth;

    if (translateX < 0-bigCloud.getWidth()) {  //if so, this cloud is out of screen now and should be reset for next cycle
      translateX += (mScreenWidth + bigCloud.getWidth());
    }

    matrix.postTranslate(translateX, translateY);
    canvas.drawBitmap(bigCloud, matrix, null);
  }

  private void drawPlane(Canvas canvas) {
    final Matrix matrix = mMatrix;
    matrix.reset();

    float percent = mPercent;

    // Beyond a full pull, only a tenth of the overshoot moves the plane. Example: 2.0 becomes (2.0
    // + 9) / 10 = 1.1.
    if (percent > 1.0f) {
      // if it is more than 100%, increase the percent slowly so that the plane could reach the
      // top of the screen.
      percent += 9.0f;
      percent = percent / 10;
    }

    float percentOverMiddle = percent - SCALE_START_PERCENT;
    float horizontalPercent = percentOverMiddle / 2;
    // let the plane move with a little bit of translations depending on the value of mRotate.
    float sinForTranslateY = (float) Math.sin(mRotate / 5); //between -1 and 1
    final float translateY = (1f - percent) * mParent.getTotalDragDistance() - planeTopOffset + sinForTranslateY * Utils.convertDpToPixel(getContext(), 2);

    // x is a fraction of screen width. Example: percent 1.0 and no left offset give 0.25 * width.
    float offset = sunLeftOffsetPercentage + horizontalPercent;
    matrix.setTranslate(mScreenWidth * offset, translateY);

    canvas.drawBitmap(plane, matrix, null);
  }

  public void setPercent(float percent)
  {
    mPercent = percent;
  }

  public void setRotate(float rotate)
  {
    mRotate += rotate;
    invalidateSelf();
  }

  public void resetOriginals()
  {
    setPercent(0);
    sunLeftOffsetPercentage = 0;
  }

  @Override
  protected void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom)
  {
    // We always need the complete loader to be drawn by the Drawable, since the
    // Rect-representation of the view might be smaller than the complete
    // DrawView.
    super.setBounds(left, top, right, top + mSkyHeight);
  }

  @Override
  public boolean isRunning()
  {
    // TODO implement correctly, so not only always returns false
    return false;
  }

  @Override
  public void start()
  {
    mAnimation.reset();
    mParent.startAnimation(mAnimation);
  }

  @Override
  public void stop()
  {
    mParent.clearAnimation();
    resetOriginals();
  }

  @Override
  public void setInstructionText(String instructionText) {
    this.instructionText = instructionText;
  }

  private void setupAnimations()
  {
    mAnimation = new Animation()
    {
      @Override
      public void applyTransformation(float interpolatedTime, Transformation t)
      {
        // interpolatedTime (0..1) is added on every frame, so mRotate grows with the frame rate
        // rather than with elapsed time.
        setRotate(interpolatedTime);
      }
    };
    mAnimation.setRepeatCount(Animation.INFINITE);
    mAnimation.setRepeatMode(Animation.RESTART);
    mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
    mAnimation.setDuration(ANIMATION_DURATION);
  }

}
