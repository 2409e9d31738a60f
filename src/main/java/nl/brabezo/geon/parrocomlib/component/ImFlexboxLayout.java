/*
 * Lays out two chosen children, a TextView and a trailing view, so that the trailing view sits at
 * the bottom-right and either shares the text's last line or drops below it. The children are
 * looked up on attach from ids given in the viewPartMain and viewPartSlave attributes. onMeasure
 * lets RelativeLayout measure them first, then replaces this layout's own size using their
 * margin-inclusive sizes and the text's line count. onLayout then pins the text top-left and the
 * trailing view bottom-right, reusing sizes stored by onMeasure, so it depends on a measure pass
 * having run with both children found.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;

public class ImFlexboxLayout extends RelativeLayout {

    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays
     * null.
     */
    private TypedArray typedArray = null;

    private TextView viewPartMain;
    private View viewPartSlave;
    private RelativeLayout.LayoutParams viewPartMainLayoutParams;
    private RelativeLayout.LayoutParams viewPartSlaveLayoutParams;

    private int viewPartMainWidth, viewPartSlaveWidth;
    private int viewPartMainHeight, viewPartSlaveHeight;

    public ImFlexboxLayout(Context context) {
        super(context);
    }


    public ImFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImFlexboxLayout, 0, 0);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {

            // With a null typed array these lookups throw and land in the catch below, leaving
            // both children null, so onMeasure and onLayout keep RelativeLayout's results; a
            // missing attribute gives id -1, for which findViewById returns null.
            viewPartMain = (TextView) findViewById(typedArray.getResourceId(R.styleable.ImFlexboxLayout_viewPartMain, -1));
            viewPartSlave = findViewById(typedArray.getResourceId(R.styleable.ImFlexboxLayout_viewPartSlave,-1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Returning here keeps the size that super.onMeasure already set.
        if(viewPartMain == null || viewPartSlave == null || widthSize <= 0) { return; }

        // Width left for content; e.g. a 400 px spec with 10 px padding on each side leaves 380.
        final int widthPadding = widthSize - getPaddingLeft() - getPaddingRight();

        viewPartMainLayoutParams = (LayoutParams) viewPartMain.getLayoutParams();
        viewPartMainWidth = viewPartMain.getMeasuredWidth() + viewPartMainLayoutParams.leftMargin + viewPartMainLayoutParams.rightMargin;
        viewPartMainHeight = viewPartMain.getMeasuredHeight() + viewPartMainLayoutParams.topMargin + viewPartMainLayoutParams.bottomMargin;

        viewPartSlaveLayoutParams = (LayoutParams) viewPartSlave.getLayoutParams();
        viewPartSlaveWidth = viewPartSlave.getMeasuredWidth() + viewPartSlaveLayoutParams.leftMargin + viewPartSlaveLayoutParams.rightMargin;
        viewPartSlaveHeight = viewPartSlave.getMeasuredHeight() + viewPartSlaveLayoutParams.topMargin + viewPartSlaveLayoutParams.bottomMargin;

        // Width of the last rendered text line, which is the space the trailing view may share.
        int lastIndex = viewPartMain.getLineCount();
        float lastLineWidth;
        if(lastIndex > 0) {
            lastLineWidth = viewPartMain.getLayout().getLineWidth(lastIndex - 1);
        } else {
            lastLineWidth = 0f;
        }

        int newHeight = 0;
        int newWidth = 0;

        int layoutPaddingWidth = getPaddingLeft() + getPaddingRight();
        int layoutPaddingHeight = getPaddingTop() + getPaddingBottom();

        if(lastIndex > 1 && viewPartSlaveWidth+lastLineWidth < (float) viewPartMain.getMeasuredWidth()) {

            newWidth = layoutPaddingWidth + viewPartMainWidth;
            newHeight = viewPartMainHeight + layoutPaddingHeight;

        } else if(lastIndex > 1 && lastLineWidth+viewPartSlaveWidth > widthPadding) {

            // Multi-line text whose last line plus the trailing view is wider than the content
            // width: the trailing view drops below, so its height is added.
            newWidth = layoutPaddingWidth + viewPartMainWidth;
            newHeight = viewPartMainHeight + viewPartSlaveHeight + layoutPaddingHeight;

        } else if(lastIndex == 1 && viewPartMainWidth+viewPartSlaveWidth > widthPadding) {

            // A single line that cannot fit beside the trailing view: they are stacked, and the
            // width uses the text's measured width without its margins.
            newWidth = layoutPaddingWidth + viewPartMain.getMeasuredWidth();
            newHeight = viewPartMainHeight + viewPartSlaveHeight + layoutPaddingHeight;

        } else if(viewPartMainWidth + viewPartSlaveWidth <= widthPadding) {

            // Both fit on one row, so the widths add and only the text's height counts; margins
            // are left out of this width.
            newWidth = layoutPaddingWidth + viewPartMain.getMeasuredWidth() + viewPartSlave.getMeasuredWidth();
            newHeight = viewPartMainHeight + layoutPaddingHeight;

        } else {

            // Remaining cases, such as zero lines or multi-line text that passes neither test,
            // stack the two views.
            newWidth = layoutPaddingWidth + viewPartMainWidth;
            newHeight = viewPartMainHeight + viewPartSlaveHeight + layoutPaddingHeight;

        }

        setMeasuredDimension(newWidth, newHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(viewPartMain == null || viewPartSlave == null) { return; }

        // The text keeps its current size and is placed at the top-left inside the padding.
        viewPartMain.layout(
                getPaddingLeft(),
                getPaddingTop(),
                viewPartMain.getWidth() + getPaddingLeft(),
                viewPartMain.getHeight() + getPaddingTop()
        );

        // The trailing view is anchored to the bottom-right corner using the margin-inclusive
        // width and height stored in onMeasure.
        viewPartSlave.layout(
                 (r - l) - viewPartSlaveWidth - getPaddingRight(),
                (b - t) - getPaddingBottom() - viewPartSlaveHeight,
                (r - l) - getPaddingRight(),
                 (b - t) - getPaddingBottom()
        );

    }


    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returns false, so touches are never taken from the children.
        super.onInterceptTouchEvent(ev);
        return false;
    }

}
