/*
 * Draws a square progress ring as a stroked arc starting at 12 o'clock, with an optional
 * percentage in the center. setProgress animates mSweepAngle from its current value to the target
 * and invalidates on each frame. onDraw redraws the arc from mSweepAngle and derives the printed
 * percentage back from it, so the text counts along with the arc. onMeasure forces a square size
 * and computes rectF; rectF is recomputed only there, so a new stroke width changes the inset at
 * the next measure pass. The other setters store the value and invalidate.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View{
    // drawing tools
    private RectF rectF;
    private final Paint mPaint;

    // colors
    private int mProgressColor;
    private int mTextColor;

    // sizes
    private int mStrokeWidth;

    // attributes
    private boolean mRoundedCorners;
    private boolean mDrawText;

    private int mAnimationDuration;
    /**
     * In Canvas angles 0 points right and angles grow clockwise, so -90 starts the arc at the top.
     */
    private final float mStartAngle;
    private float mSweepAngle;
    private float mMaxSweepAngle;
    private int mMaxProgress;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * This is the divisor for the text size: the text size is the smaller view side divided by it,
     * so a 120px view with the default of 6 gets 20px text.
     */
    private float textSizeFracure;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStartAngle = -90;
        mSweepAngle = 0;
        mMaxSweepAngle = 360;
        // The stroke width is in raw pixels, not dp.
        mStrokeWidth = 4;
        mAnimationDuration = 400;
        mMaxProgress = 100;
        mDrawText = true;
        mRoundedCorners = true;
        mProgressColor = Color.BLACK;
        mTextColor = Color.BLACK;
        textSizeFracure = 6;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOutlineArc(canvas);
        if (mDrawText)
            drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // Taking the smaller of the two sizes makes the view square.
        final int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        mViewWidth = min;
        mViewHeight = min;
        // Insetting by half the stroke keeps the stroke inside the bounds. For example, with size
        // 100, stroke 4 and no padding, rectF is 2..98.
        rectF.set(0 + mStrokeWidth / 2 + getPaddingLeft(), 0
                + mStrokeWidth / 2 + getPaddingTop(), min - mStrokeWidth / 2
                - getPaddingRight(), min - mStrokeWidth / 2 - getPaddingBottom());
    }

    private void initMeasurments() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();

        mViewWidth = mViewWidth - getPaddingLeft() - getPaddingRight();
        mViewHeight = mViewHeight - getPaddingBottom() - getPaddingTop();
    }

    private void drawOutlineArc(Canvas canvas) {
        mPaint.setColor(mProgressColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mPaint.setStyle(Paint.Style.STROKE);
        // Passing false for useCenter draws only the arc stroke, with no wedge to the center.
        canvas.drawArc(rectF, mStartAngle, mSweepAngle, false, mPaint);
    }

    private void drawText(Canvas canvas) {
        // mViewWidth and mViewHeight are the square size stored by onMeasure.
        mPaint.setTextSize(Math.min(mViewWidth, mViewHeight) / textSizeFracure);

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        int xPos = (canvas.getWidth() / 2);
        // Subtracting the average of descent and ascent (ascent is negative) centers the text
        // vertically. With ascent -15 and descent 5 the baseline is the center plus 5.
        int yPos = (int) ((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint
                .ascent()) / 2));
        // The percentage comes from the current, possibly mid-animation, sweep and is truncated.
        canvas.drawText(
                calcProgressFromSweepAngle(mSweepAngle) + "%", xPos,
                yPos, mPaint);
    }

    private float calcSweepAngleFromProgress(int progress) {
        // With a 360° maximum and a progress maximum of 100, progress 25 gives 90°.
        return (mMaxSweepAngle / mMaxProgress) * progress;
    }

    private int calcProgressFromSweepAngle(float angle) {
        // The int cast truncates: 90° gives 25, and 45.9° gives 12.
        return (int) (angle * mMaxProgress / mMaxSweepAngle);
    }

    public void setProgress(int progress) {

        // The animation starts from the sweep currently shown, so a new call continues from the
        // displayed arc.
        final ValueAnimator va = ValueAnimator.ofFloat(mSweepAngle,
                calcSweepAngleFromProgress(progress));
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(mAnimationDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated angle and invalidates so onDraw shows it.
                mSweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.start();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void showProgressText(boolean show) {
        mDrawText = show;
        invalidate();
    }

    public void useRoundedCorners(boolean roundedCorners) {
        mRoundedCorners = roundedCorners;
        invalidate();
    }

    public void setTextSizeFracture(float textSizeFracture) {
        // This setter does not invalidate, so the new size appears at the next draw.
        this.textSizeFracure = textSizeFracture;
    }

}
