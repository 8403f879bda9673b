/*
 * Draws a horizontal strip of text segments side by side, each as wide as its text plus horizontal
 * padding, with rounded outer corners on the first and last segment and an optional triangle on
 * one side. onMeasure adds up the same per-item widths that onDraw lays out, so the measured size
 * and the drawn layout agree. While drawing, onDraw records each segment's right edge in
 * mSnakeXMap. On ACTION_UP, dispatchTouchEvent reads those edges to find the tapped segment, store
 * it as the selection and notify the listener. Items are appended or cleared through the public
 * add and clean methods, which request a new layout and a redraw.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A horizontal row of selectable text segments with rounded outer ends and an
 * optional triangle indicator.
 **/

public class SnakeView extends View {

    /**
     * Default triangle lengths in dip: the horizontal one is used for START and END, the vertical
     * one for TOP and BOTTOM.
     */
    private final int DEFAULT_HORIZONTAL_TRIANGLE_LEN = 3;

    private final int DEFAULT_VERTICAL_TRIANGLE_LEN = 5;

    private Paint mBgPaint;

    private Paint mTextPaint;

    private Paint mTextIconPaint;

    private List<String> mSnakeData;

    /**
     * Maps a segment index to its right edge x in pixels. It is cleared and refilled on every
     * draw, so it stays empty, and taps select nothing, until the first onDraw.
     */
    private Map<Integer, Float> mSnakeXMap;

    private float mStrokeWidth;

    /**
     * Triangle depth in pixels; the triangle's base spans twice this value.
     */
    private float mTriangleLen;

    /**
     * Selected segment index; the field defaults to 0, so the first segment is drawn as selected
     * until a tap changes it.
     */
    private int mSelectItem;

    private int mTextHeight;

    /**
     * START and END make measureWidth add mTriangleLen, while TOP and BOTTOM make measureHeight
     * add it.
     */
    public static final class Gravity {
        public final static int START = 1;
        public final static int END = 3;
        public final static int TOP = 2;
        public final static int BOTTOM = 4;
    }

    public interface OnSnakeItemClickListener {
        void onSnackItemClick(SnakeView view, int position, String item);
    }

    private OnSnakeItemClickListener mOnSnakeItemClickListener;

    private int mTriangleVisibility = View.VISIBLE;
    private int mBackgroundColor = Color.BLACK;
    /**
     * Color 0 is fully transparent, so the selected segment's background and text do not show
     * until setSnakeBackgroundColor and setTextColor provide select colors.
     */
    private int mBackgroundSelectColor = 0;
    private int mTextColor = Color.WHITE;
    private int mTextSelectColor = 0;
    private int mStrokeColor = Color.WHITE;
    private int mTriangleGravity = Gravity.END;

    /**
     * Neither color setter invalidates, so new colors appear only on the next draw.
     */
    public void setTextColor(int color, int textSelectColor) {
        mTextColor = color;
        mTextSelectColor = textSelectColor;
    }

    public void setSnakeBackgroundColor(int backgroundColor, int backgroundSelectColor) {
        mBackgroundColor = backgroundColor;
        mBackgroundSelectColor = backgroundSelectColor;
    }

    /**
     * Converted from dip once, when the instance is created.
     */
    private int mRadius = (int) ScreenInfo.dip2Px(4);
    private int mXPadding = (int) ScreenInfo.dip2Px(7);
    private int mYPadding = (int) ScreenInfo.dip2Px(4);

    public SnakeView(Context context) {
        this(context, null);
    }


    public SnakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SnakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * mTextHeight is computed once from the text paint. mTriangleLen is picked from the gravity at
     * construction time, and setTriangleGravity does not recompute it later.
     */
    private void init() {
        mSnakeData = new ArrayList<>();
        mSnakeXMap = new HashMap<>();
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(Compatible.compatTextSize(50f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextIconPaint = new Paint();
        mTextIconPaint.setColor(Color.WHITE);
        mTextIconPaint.setTextSize(Compatible.compatTextSize(50f));
        mTextIconPaint.setTextAlign(Paint.Align.CENTER);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mTextHeight = (int) GraphicsUtil.getPaintFontHeight(mTextPaint);

        // mTriangleGravity is still END here, so this picks the horizontal default, which
        // setTriangleLength then converts from dip to pixels.
        mTriangleLen = (mTriangleGravity == Gravity.TOP || mTriangleGravity == Gravity.BOTTOM) ? DEFAULT_VERTICAL_TRIANGLE_LEN : DEFAULT_HORIZONTAL_TRIANGLE_LEN;
        setTriangleLength(mTriangleLen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mSnakeXMap.clear();
        if (getSnakeSize() <= 0) return;
        // INVISIBLE counts as shown: it still reserves space, and the triangle is later painted
        // with color 0.
        boolean triangleShown = mTriangleVisibility == View.VISIBLE || mTriangleVisibility == View.INVISIBLE;
        // Running x cursor for the segments; it starts at mTriangleLen when the triangle sits at
        // START, so every segment shifts right.
        int leftPadding = triangleShown && mTriangleGravity == Gravity.START ? (int) mTriangleLen : 0;
        float topOffset = triangleShown && mTriangleGravity == Gravity.TOP ? mTriangleLen : 0;
        float strokeWidth = getSnakeStrokeWidth();

        for (int i = 0; i < getSnakeSize(); i++) {
            mBgPaint.setColor(Color.BLACK);
            String str = getSnakeItem(i);
            float textSourceWidth = GraphicsUtil.getPaintFontWidth(mTextPaint, str);
            // With mXPadding = 14 px and a text width of 60.5 starting at x 0, the right edge is
            // (int)(0 + 60.5 + 28) = 88. The top is pushed down by the triangle length when
            // gravity is TOP.
            RectF rectF = new RectF(leftPadding, topOffset, (int) (leftPadding + textSourceWidth + 2 * mXPadding), topOffset + 2 * mYPadding + mTextHeight);
            mSnakeXMap.put(i, rectF.right);
            // The compound assignment truncates to int, and after the loop this holds the last
            // segment's right edge, where the END triangle is drawn.
            leftPadding += 2 * mXPadding + textSourceWidth;
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(mBackgroundColor);
            drawBackground(canvas, i, rectF, mBgPaint);
            if (strokeWidth > 0)
                drawStroke(canvas, i, rectF);
            Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
            // Centers the glyphs vertically: with a rect from 0 to 60 and font metrics top -40 and
            // bottom 10, the baseline is (60 - 10 + 40) / 2 = 45.
            float baseline = (rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2;
            if (mSelectItem == i) {
                mTextPaint.setColor(mTextSelectColor);
            } else {
                mTextPaint.setColor(mTextColor);
            }
            canvas.drawText(str, rectF.centerX(), baseline, mTextPaint);
        }
        mBgPaint.setColor(Color.BLACK);
        mBgPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // GONE or any other value returns before a triangle is drawn; INVISIBLE draws it in the
        // transparent color 0.
        switch (mTriangleVisibility) {
            case View.VISIBLE:
                break;
            case View.INVISIBLE:
                mBgPaint.setColor(0);
                break;
            default:
                return;
        }

        switch (mTriangleGravity) {
            case Gravity.START:
                // Ends right before the first segment and points left, centered vertically.
                path.moveTo((int) mTriangleLen, getHeight() / 2 - mTriangleLen);
                path.lineTo((int) mTriangleLen, getHeight() / 2 + mTriangleLen);
                path.lineTo(0, getHeight() / 2);
                break;
            case Gravity.END:
                // The base sits on the last segment's right edge and the apex points right by
                // mTriangleLen.
                path.moveTo(leftPadding, getHeight() / 2 - mTriangleLen);
                path.lineTo(leftPadding, getHeight() / 2 + mTriangleLen);
                path.lineTo(leftPadding + mTriangleLen, getHeight() / 2);
                break;
            case Gravity.TOP:
                // Centered on the view width, with the apex at y 0 and the base at mTriangleLen,
                // where the segments begin.
                path.moveTo(getWidth() / 2 - mTriangleLen, mTriangleLen);
                path.lineTo(getWidth() / 2 + mTriangleLen, mTriangleLen);
                path.lineTo(getWidth() / 2, 0);
                break;
            case Gravity.BOTTOM:
                // The base sits on the segments' bottom edge and the apex is mTriangleLen below
                // it.
                path.moveTo(getWidth() / 2 - mTriangleLen, 2 * mYPadding + mTextHeight);
                path.lineTo(getWidth() / 2 + mTriangleLen, 2 * mYPadding + mTextHeight);
                path.lineTo(getWidth() / 2, 2 * mYPadding + mTextHeight + mTriangleLen);
                break;
        }
        path.close();
        canvas.drawPath(path, mBgPaint);

    }

    /**
     * For the first segment, the rounded rect plus a plain rect that starts past the radius square
     * off the right corners, so only the left end stays rounded. The last segment mirrors this on
     * the right, and middle segments are plain rects. A single item takes the position 0 branch,
     * so its right corners come out square.
     */
    private void drawBackground(Canvas canvas, int position, RectF rectF, Paint paint) {
        if (mSelectItem == position) {
            paint.setColor(mBackgroundSelectColor);
        } else {
            paint.setColor(mBackgroundColor);

        }
        if (position == 0) {
            RectF rectF1 = new RectF(rectF.left + mRadius + getSnakeStrokeWidth(), rectF.top, rectF.right, rectF.bottom);
            canvas.drawRect(rectF1, paint);
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        } else if (position == getSnakeSize() - 1) {
            RectF rectF1 = new RectF(rectF.left, rectF.top, rectF.right - mRadius - getSnakeStrokeWidth(), rectF.bottom);
            canvas.drawRect(rectF1, paint);
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);

        } else {
            canvas.drawRect(rectF, paint);
        }
    }

    /**
     * Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only
     * the strip's outer ends are rounded. Every segment after the first is widened left by the
     * stroke width, so its left border overlaps the previous segment's right border.
     */
    private void drawStroke(Canvas canvas, int position, RectF rectF) {
        GradientDrawable gradientDrawable = genDrawableIfNeed();
        gradientDrawable.setStroke((int) getSnakeStrokeWidth(), mStrokeColor);
        gradientDrawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        if (position == 0) {
            gradientDrawable.setCornerRadii(new float[]{mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius});
        } else if (position == getSnakeSize() - 1) {
            gradientDrawable.setBounds((int) (rectF.left - getSnakeStrokeWidth()), (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            gradientDrawable.setCornerRadii(new float[]{0, 0, mRadius, mRadius, mRadius, mRadius, 0, 0});
        } else {
            gradientDrawable.setBounds((int) (rectF.left - getSnakeStrokeWidth()), (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }

        gradientDrawable.draw(canvas);
    }

    /**
     * Creates a new GradientDrawable on every call.
     */
    private GradientDrawable genDrawableIfNeed() {
        return new GradientDrawable();
    }

    /**
     * Acts only on ACTION_UP and always returns true, which consumes every event. Segment 0
     * matches any x left of its right edge, including the START triangle area, while a later
     * segment needs x strictly between the previous and its own right edge. An x exactly on a
     * boundary, or past the last edge, leaves the selection unchanged. Tapping the already
     * selected item still calls the listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Keys run from 0 to size minus 1 because onDraw fills them in order, so get(i)
                // and get(i - 1) find entries here.
                for (int i = 0; i < mSnakeXMap.size(); i++) {
                    Float aFloat = mSnakeXMap.get(i);
                    if (i == 0) {
                        if (x < aFloat) {
                            mSelectItem = i;
                            if (mOnSnakeItemClickListener != null) {
                                mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
                            }
                        }
                    } else if (x < aFloat && x > mSnakeXMap.get(i - 1)) {
                        mSelectItem = i;
                        if (mOnSnakeItemClickListener != null) {
                            mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
                        }
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setOnItemClickListener(OnSnakeItemClickListener onSnakeItemClickListener) {
        mOnSnakeItemClickListener = onSnakeItemClickListener;
    }

    public int getItemCount() {
        return getSnakeSize();
    }

    /**
     * Adding items leaves mSelectItem unchanged.
     */
    public void addSnakeText(String str) {
        mSnakeData.add(str);
        requestLayout();
        invalidate();
    }


    public void addSnakeText(List<String> list) {
        mSnakeData.addAll(list);
        requestLayout();
        invalidate();
    }

    /**
     * mSelectItem is kept, so it can point past the cleared list, where no segment will match it.
     */
    public void cleanSnakeText() {
        mSnakeData.clear();
        requestLayout();
        invalidate();
    }

    /**
     * The triangle length keeps its current value, even when switching between horizontal and
     * vertical gravity.
     */
    public void setTriangleGravity(int newTriangleGravity) {
        mTriangleGravity = newTriangleGravity;
        requestLayout();
        invalidate();
    }

    /**
     * Only requests a layout; it makes no separate invalidate call.
     */
    public void setTriangleVisibility(int newTriangleVisibility) {
        mTriangleVisibility = newTriangleVisibility;
        requestLayout();
    }
    /**
     * Takes the length in dip and stores it in pixels; it is also called from init.
     */
    public void setTriangleLength(float triangleLength) {
        mTriangleLen = ScreenInfo.dip2Px(triangleLength);
        requestLayout();

    }

    /**
     * Takes the width in dip; the default of 0 makes onDraw skip drawStroke.
     */
    public void setSnakeStrokeWidth(float strokeWidth) {
        mStrokeWidth = ScreenInfo.dip2Px(strokeWidth);
        requestLayout();
    }

    public float getSnakeStrokeWidth() {
        return mStrokeWidth;
    }

    public int getCurrentSelectItem() {
        return mSelectItem;
    }

    /**
     * Takes dip, and the value applies to each side of every segment.
     */
    public void setHorizontalPadding(int dipPadding) {
        mXPadding = (int) ScreenInfo.dip2Px(dipPadding);
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the spec size as is. Any other mode returns the content width, without limiting
     * it to the spec size. For example, items 40 and 60 px wide with 14 px padding, no view
     * padding and a 6 px END triangle give 40 + 28 + 60 + 28 + 6 = 162.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {//明确指定了
            result = specSize;
        } else {
            int lValue = getPaddingLeft();
            int rValue = getPaddingRight();

            int leftPadding = lValue + rValue;
            int leftPadding2 = 0;
            for (int i = 0; i < getSnakeSize(); i++) {
                String str = getSnakeItem(i);
                float textSourceWidth = GraphicsUtil.getPaintFontWidth(mTextPaint, str);
                leftPadding2 += 2 * mXPadding + textSourceWidth;
            }
            result = leftPadding + leftPadding2;
            if (mTriangleVisibility == View.VISIBLE || mTriangleVisibility == View.INVISIBLE) {
                if (mTriangleGravity == Gravity.START || mTriangleGravity == Gravity.END) {
                    result += mTriangleLen;
                }
            }
        }
        return result;
    }

    private String getSnakeItem(int position) {
        return mSnakeData.get(position);
    }

    private int getSnakeSize() {
        return mSnakeData.size();
    }

    /**
     * For non-EXACTLY modes, this is the vertical view padding plus one segment height (2 *
     * mYPadding + mTextHeight), plus mTriangleLen when a shown triangle sits at TOP or BOTTOM.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int lValue = getPaddingTop();
            int rValue = getPaddingBottom();
            int summary = lValue + rValue;
            summary += (2 * mYPadding + mTextHeight);
            if (mTriangleVisibility == View.VISIBLE || mTriangleVisibility == View.INVISIBLE) {
                if (mTriangleGravity == Gravity.BOTTOM || mTriangleGravity == Gravity.TOP) {
                    summary += mTriangleLen;
                }
            }
            result = summary;
        }
        return result;
    }

}
