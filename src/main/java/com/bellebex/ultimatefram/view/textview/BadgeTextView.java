/*
 * Draws a circular badge near the top-right of the text, with an optional count inside, and
 * enlarges the measured size so the badge fits. onMeasure widens the radius to hold the count text
 * and onDraw paints with that radius, so the two share mRadius and mBadgePaint. The public badge
 * setters all end in refresh, which redraws and re-measures, and setBadgeCount also turns a hidden
 * badge back on.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class BadgeTextView extends TypefaceTextView {


    private Paint mBadgePaint;
    private int mBadgeCount = 0;
    /**
     * Badge radius in pixels; starts at 4 dp and is overwritten by onMeasure with a whole-pixel
     * value wide enough for the count text.
     */
    private float mRadius = ScreenInfo.dip2Px(4);
    /**
     * Zero means the badge text size follows the view's own text size.
     */
    private float mBadgeTextSize = 0;
    private boolean mBadgeVisible = true;

    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);

        mBadgePaint = new Paint();
        setGravity(Gravity.CENTER_VERTICAL);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mBadgeVisible) {
            mBadgePaint.setColor(0xffff0000);
            // With no explicit size and a 30 px text size, the badge text is 30 * 2 / 5 = 12 px.
            mBadgePaint.setTextSize(mBadgeTextSize != 0 ? Compatible.compatTextSize(mBadgeTextSize) : getTextSize() * 2 / 5);


            // Centers the circle one radius in from the right padding edge, so the circle's right
            // side meets the padding.
            float x = getWidth() - getPaddingRight() - mRadius;

            // Ascent is negative, so baseline plus ascent is the top of the text line; the badge
            // center sits 3 px below it.
            float y = getBaseline() + getPaint().getFontMetricsInt().ascent + 3;

            canvas.drawCircle(x, y, mRadius, mBadgePaint);

            // A zero or negative count draws only the empty circle.
            if (mBadgeCount > 0) {
                mBadgePaint.setColor(0xffffffff);

                Paint.FontMetricsInt fm = mBadgePaint.getFontMetricsInt();

                // Worked example: y 20, top -12, bottom 3 gives (40 - 3 + 12) / 2 =
                // 24.5 as the baseline.
                float drawY = (y * 2 - fm.bottom - fm.top) / 2;

                mBadgePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(mBadgeCount), x, drawY, mBadgePaint);
            }
        }

        // The text is drawn after the badge, so it paints over any overlap.
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBadgeVisible) {

            // Measures with mBadgePaint, whose text size is only set in onDraw, so the first pass
            // uses the Paint default size.
            float paintHeight = Math.max(GraphicsUtil.getPaintFontWidth(mBadgePaint, String.valueOf(mBadgeCount)), GraphicsUtil.getPaintFontHeight(mBadgePaint));

            // E.g. radius 4 and a text extent of 14 give max(8, 14) / 2 = 7, which the cast keeps
            // as 7.
            float radius = Math.max(mRadius * 2, paintHeight) / 2;
            mRadius = (int) radius;
            // Both dimensions grow by one radius to leave room for the badge.
            int w = (int) (getMeasuredWidth() + mRadius);
            int h = (int) (getMeasuredHeight() + mRadius);
            setMeasuredDimension(w, h);
        }
    }


    public void setBadgeRadius(int mRadius) {
        this.mRadius = Compatible.compatibleSize(mRadius);
        refresh();
    }

    public void setBadgeCount(int mBadgeCount) {
        this.mBadgeCount = mBadgeCount;

        // setBadgeVisible already refreshes, so only the already-visible case calls refresh here.
        if (!isBadgeVisible()) {
            setBadgeVisible(true);
        } else {
            refresh();
        }


    }

    public int getBadgeCount() {
        return mBadgeCount;
    }


    public void setBadgeTextSize(int mBadgeTextSize) {
        this.mBadgeTextSize = mBadgeTextSize;
        refresh();
    }


    @Override
    public void setGravity(int gravity) {
        // CENTER_VERTICAL bits are ORed into every gravity passed in.
        super.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setBadgeVisible(boolean mBadgeVisible) {
        this.mBadgeVisible = mBadgeVisible;
        refresh();
    }

    /**
     * Invalidates for the new drawing and requests layout because onMeasure derives the size from
     * the badge.
     */
    private void refresh() {
        invalidate();
        requestLayout();
    }

    public boolean isBadgeVisible() {
        return mBadgeVisible;
    }

    private void setBadgeGravity(int gravity) {

    }


}
