/*
 * Draws one pager tab as centered text: an optional title above an optional description, colored
 * by the view's selected state, plus a red dot badge when the tab info's notify number is -1. All
 * content comes from the SwitcherTab given to setTabInfo. onDraw reads it without a null check, so
 * it must be set before the first draw. Text sizes are measured again on every draw into fields
 * that start at -1, meaning not measured yet.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;

class ViewPagerTab extends View {

    /**
     * Pixel offset that moves the title baseline up and the description baseline down, pulling the
     * two lines apart.
     */
    private static final float MIN_PADDING = 6.0f;
    private ViewPagerSwitcher1.SwitcherTab mTabInfo;

    private final Rect mBounds = new Rect();

    private Paint mPaint;
    private float mTitleHeight, mTitleWidth;
    private float mDescribeHeight, mDescribeWidth;

    public ViewPagerTab(Context context) {
        this(context, null);
    }

    public ViewPagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleHeight = -1;
        mTitleWidth = -1;
        mDescribeHeight = -1;
        mDescribeWidth = -1;
        init();
    }

    public ViewPagerTab(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mTitleHeight = -1;
        mTitleWidth = -1;
        mDescribeHeight = -1;
        mDescribeWidth = -1;
        init();
    }

    private void init() {
        // One paint serves both lines, and onDraw resets its text size, typeface and color before
        // each drawText, so the order of those setter calls matters.
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTabInfo(ViewPagerSwitcher1.SwitcherTab info) {
        mTabInfo = info;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Horizontal anchor for the CENTER-aligned text, computed in integer arithmetic; a
        // 200px-wide view with 10px padding on each side gives 90.
        float paddingW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;

        if (mTabInfo.getTitle() != null) {
            mPaint.setTextSize(mTabInfo.getTitleSize());
            mTitleHeight = GraphicsUtil.getPaintFontHeight(mPaint);
            mTitleWidth = GraphicsUtil.getPaintFontWidth(mPaint, mTabInfo.getTitle());
        }
        if (mTabInfo.getDescribe() != null) {
            mPaint.setTextSize(mTabInfo.getDescribeSize());
            mDescribeHeight = GraphicsUtil.getPaintFontHeight(mPaint);
            mDescribeWidth = GraphicsUtil.getPaintFontWidth(mPaint, mTabInfo.getDescribe());
        }

        // Vertical space left for the title once the description's font height is taken off; with
        // no description, the -1 sentinel makes this the view height plus one.
        float paddingH = getHeight() - mDescribeHeight;

        // Both drawText calls below use this color; the badge turns the paint red afterwards, and
        // the next draw resets it here.
        if (isSelected()) {
            mPaint.setColor(mTabInfo.getSelectedColor());
        } else {
            mPaint.setColor(mTabInfo.getColor());
        }

        if (mTabInfo.getTitle() != null && mTitleHeight != -1) {
            mPaint.setTextSize(mTabInfo.getTitleSize());
            if (mTabInfo.getTypeface() != null && mPaint.getTypeface() != mTabInfo.getTypeface()) {
                mPaint.setTypeface(mTabInfo.getTypeface());
            }
            String title = mTabInfo.getTitle(); // 默认

            // 如果选定 && 选定tab有内容 属性获取
            if (isSelected() && mTabInfo.getSelectedTitle() != null) {
                title = mTabInfo.getSelectedTitle();
            }
            // The title is placed by its real glyph bounds, not the font height: a 100px view with
            // a 20px description and a 30px glyph height gives paddingH (80-30)/2 = 25 and
            // baseline 25+30-6 = 49.
            mPaint.getTextBounds(title, 0, title.length(), mBounds);
            int titleHeight = mBounds.height();
            paddingH = (paddingH - titleHeight) / 2;
            canvas.drawText(title, paddingW, paddingH + titleHeight - MIN_PADDING, mPaint);
        }

        float describeHeight;
        if (mTabInfo.getTitle() != null) {
            // The description baseline mirrors the title's top gap from the bottom edge, so with
            // paddingH 25 in a 100px view it sits at 100-25+6 = 81.
            describeHeight = getHeight() - paddingH + MIN_PADDING;
        } else {// 直接居中
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Font top is negative and bottom positive, so this baseline centers the font box
            // vertically; the metrics come from the paint's last text size, which is the
            // description size when a description exists.
            describeHeight = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
        }

        if (mTabInfo.getDescribe() != null) {
            mPaint.setTextSize(mTabInfo.getDescribeSize());
            canvas.drawText(mTabInfo.getDescribe(), paddingW, describeHeight, mPaint);
        }

        // 通知
        if (mTabInfo.getNotifyNum() != 0) {
            canvas.save();
            // Moves the origin to the right edge of the centered text, half of view width plus
            // text width, at the title's top gap. The title width is used when it was measured,
            // otherwise the description width; save and restore keep this shift out of later
            // drawing.
            canvas.translate((getWidth() + (mTitleWidth == -1 ? mDescribeWidth : mTitleWidth)) / 2.f, paddingH);
            if (mTabInfo.getNotifyNum() == -1) {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(0, 0, 10, mPaint);
            }

            canvas.restore();
        }

    }
}
