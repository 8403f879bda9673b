/*
 * Draws a horizontal row of step circles joined by line segments, with optional text inside each
 * circle and an optional label below it. Steps whose zero-based index is below mArrivedPosition
 * get the arrived color, and the rest get the unarrived color. init reads the step count, sizes,
 * colors, style and comma-separated texts and labels from XML attributes, then fills in fallback
 * colors. The add and set methods change the same fields and call invalidate so that render draws
 * them again. onMeasure works out the height from the circle diameter, the padding and, when
 * labels exist, the label height.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤指示view
 *
 */

public class StepsView extends GraphicalView {

    /**
     * Step styles for mStepStyle. NORMAL draws plain circles, DIFFUSION adds a translucent halo
     * around the last arrived step, and RT draws a label only under that last arrived step.
     */
    public static final int NORMAL = 0;
    public static final int DIFFUSION = 1;
    public static final int RT = 2;

    /**
     * 默认字体大小
     */
    private static final float STEP_TEXT_SIZE = 40f;
    /**
     * 默认标签字体大小
     */
    private static final float STEP_LABEL_SIZE = 50f;
    /**
     * 默认步骤半径
     */
    private static final float STEP_RADIUS = ScreenInfo.dip2Px(7f) + 20;
    /**
     * 默认线段宽度
     */
    private static final float STEP_WIDTH = ScreenInfo.dip2Px(2f);
    /**
     * 默认间距
     */
    private static final float DEFAULT_SPACE = ScreenInfo.dip2Px(5f);

    /**
     * 默认左边距
     */
    private final float DEFAULT_PADDING_LEFT = ScreenInfo.px2Dip(50f);
    /**
     * 默认右边距
     */
    private final float DEFAULT_PADDING_RIGHT = ScreenInfo.px2Dip(50f);

    /**
     * 步骤数目
     */
    private int mNumOfStep;
    /**
     * 当前位置
     */
    private int mArrivedPosition;
    /**
     * 步骤list
     */
    private List<String> mStepList;
    /**
     * 标签list
     */
    private List<String> mLabelList;
    /**
     * 画笔
     */
    private Paint mTextPaint, mStepPaint;
    /**
     * 已到步骤颜色
     */
    private int mStepArrivedColor;
    /**
     * 未到步骤颜色
     */
    private int mStepUnArrivedColor;
    /**
     * 标签距离
     */
    private float mSpacing;
    /**
     * 步骤半径
     */
    private float mStepRadius;
    /**
     * 线段宽度
     */
    private float mStepWidth;
    /**
     * 步骤字体颜色
     */
    private int mStepTextColor;
    /**
     * 步骤字体大小
     */
    private float mStepTextSize;
    /**
     * 标签字体颜色
     */
    private int mStepLabelColor;
    /**
     * 标签字体大小
     */
    private float mStepLabelSize;
    /**
     * 步骤样式
     */
    private int mStepStyle;

    public StepsView(Context context) {
        super(context);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the StepsView attributes. A color left at 0 counts as unset and is replaced
     * afterwards, so an explicit 0 in XML also takes the fallback.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mStepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStepPaint.setStyle(Paint.Style.FILL);
        // This attribute array must be recycled before ta is reused for the theme lookup below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StepsView, defStyleAttr, defStyleRes);
        mNumOfStep = ta.getInt(R.styleable.StepsView_numberOfSteps, 0);
        mArrivedPosition = ta.getInt(R.styleable.StepsView_arrivedPosition, 0);
        mStepRadius = ta.getFloat(R.styleable.StepsView_stepRadius, STEP_RADIUS);
        mStepWidth = ta.getFloat(R.styleable.StepsView_stepWidth, STEP_WIDTH);
        mSpacing = ta.getFloat(R.styleable.StepsView_space, DEFAULT_SPACE);
        mStepArrivedColor = ta.getColor(R.styleable.StepsView_stepArrivedColor, 0);
        mStepUnArrivedColor = ta.getColor(R.styleable.StepsView_stepUnArrivedColor, 0);
        String stepTexts = ta.getString(R.styleable.StepsView_text);
        // Step texts come as one comma-separated string, and each piece is appended in order
        // through addStepText.
        if (!UltimateUtils.isEmpty(stepTexts)) {
            String[] stepTextArray = stepTexts.split(",");
            for (String text : stepTextArray) {
                addStepText(text);
            }
        }
        mStepTextColor = ta.getColor(R.styleable.StepsView_textColor, Color.WHITE);
        mStepTextSize = Compatible.compatTextSize(ta.getFloat(R.styleable.StepsView_textSize, STEP_TEXT_SIZE));
        String labels = ta.getString(R.styleable.StepsView_label);
        if (!UltimateUtils.isEmpty(labels)) {
            String[] labelArray = labels.split(",");
            for (String text : labelArray) {
                addLabel(text);
            }
        }
        mStepLabelColor = ta.getColor(R.styleable.StepsView_labelColor, 0);
        mStepLabelSize = Compatible.compatTextSize(ta.getFloat(R.styleable.StepsView_labelSize, STEP_LABEL_SIZE));
        mStepStyle = ta.getInt(R.styleable.StepsView_stepStyle, NORMAL);
        ta.recycle();
        // The arrived color falls back to the theme's flexBackgroundColor, or to c_53ccde when the
        // theme does not set it. The label color then defaults to the arrived color, so this block
        // must run before the label fallback.
        if (mStepArrivedColor == 0) {
            ta = context.obtainStyledAttributes(new int[]{R.attr.flexBackgroundColor});
            int backgroundColor = ta.getColor(0, getResources().getColor(R.color.c_53ccde));
            ta.recycle();
            mStepArrivedColor = backgroundColor;
        }
        if (mStepLabelColor == 0) {
            mStepLabelColor = mStepArrivedColor;
        }
        if (mStepUnArrivedColor == 0) {
            mStepUnArrivedColor = getResources().getColor(R.color.c_999999);
        }
        // 加点默认top padding
        if (getPaddingTop() == 0) {
            setPadding(getPaddingLeft(), (int) ScreenInfo.px2Dip(10f), getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Works out how many steps to draw. For each index it then draws the circle, its inner text,
     * the segment to the next circle and the label, in that order.
     */
    @Override
    protected void render(Canvas canvas) {
        // regular step size
        int stepListSize = 0;
        // If either list is empty, the count is the size of whichever list has items. If both have
        // items, it is the smaller size, so every index used below exists in both lists. A nonzero
        // mNumOfStep then caps the count, or supplies it when both lists are empty. Example: 4
        // texts, 3 labels and mNumOfStep 5 give 3.
        if (UltimateUtils.isCollectionEmpty(mStepList) || UltimateUtils.isCollectionEmpty(mLabelList)) {
            stepListSize = UltimateUtils.getCollectionSize(mStepList);
            if (stepListSize == 0) {
                stepListSize = UltimateUtils.getCollectionSize(mLabelList);
            }
        } else {
            stepListSize = Math.min(UltimateUtils.getCollectionSize(mStepList), UltimateUtils.getCollectionSize(mLabelList));
        }
        if (mNumOfStep != 0) {
            if (stepListSize == 0) {
                stepListSize = mNumOfStep;
            } else {
                stepListSize = Math.min(stepListSize, mNumOfStep);
            }
        }
        // With fewer than two steps, the spacing division by stepListSize - 1 would divide by
        // zero, so the method throws instead.
        if (stepListSize < 2) {
            throw new IllegalArgumentException("The size must be larger than 2.");
        }

        boolean stepStringShow = !UltimateUtils.isCollectionEmpty(mStepList);
        boolean labelStringShow = !UltimateUtils.isCollectionEmpty(mLabelList);

        // 步骤绘制实现,拆分成3点实现
        // 步骤中心y坐标，有标签时为上边距+步骤半径，否则居中
        float centerHeight = labelStringShow ? getPaddingTop() + mStepRadius : (getHeight() / 2);
        // 起始X坐标
        int startingPoint = (int) ((getPaddingLeft() == 0 ? DEFAULT_PADDING_LEFT : getPaddingLeft()) + mStepRadius);
        // 结束X坐标
        int endPoint = (int) (getWidth() - (getPaddingRight() == 0 ? DEFAULT_PADDING_RIGHT : getPaddingRight()) - mStepRadius);
        // 两个相邻步骤中间距离
        int spacing = (endPoint - startingPoint) / (stepListSize - 1);
        // Example: with padding 40 on each side, radius 30, width 1000 and 4 steps, startingPoint
        // is 70, endPoint is 930 and spacing is 860 / 3 = 286. Integer division drops the
        // remainder, so the last circle is pinned to 930 rather than 70 + 3 * 286 = 928.
        for (int index = 0; index < stepListSize; index++) {
            // 第一步，绘制实心圆
            // 每个步骤圆心的x坐标，最后一步固定在结束X坐标
            int circleX = (index == stepListSize - 1) ? endPoint : (startingPoint + index * spacing);
            // All three styles use the same coloring rule. mArrivedPosition counts steps from one
            // while index starts at zero, so position 2 colors indexes 0 and 1. A style value
            // outside these cases draws no circle.
            switch (mStepStyle) {
                case RT:
                    if (index < mArrivedPosition) {
                        mStepPaint.setColor(mStepArrivedColor);
                    } else {
                        mStepPaint.setColor(mStepUnArrivedColor);
                    }
                    canvas.drawCircle(circleX, centerHeight, mStepRadius, mStepPaint);
                    break;
                case DIFFUSION:
                    if (index < mArrivedPosition) {
                        mStepPaint.setColor(mStepArrivedColor);
                    } else {
                        mStepPaint.setColor(mStepUnArrivedColor);
                    }

                    canvas.drawCircle(circleX, centerHeight, mStepRadius, mStepPaint);
                    // 当前位置绘制背景
                    if (index == mArrivedPosition - 1) {
                        // The halo is 1.5 times the radius and uses a fifth of the arrived color's
                        // alpha. It is painted over the filled circle, and the step text comes
                        // after it so it stays on top.
                        mStepPaint.setColor(getColorWithAlpha(mStepArrivedColor, 0.2f));
                        canvas.drawCircle(circleX, centerHeight, mStepRadius * 1.5f, mStepPaint);
                    }
                    break;
                case NORMAL:
                    if (index < mArrivedPosition) {
                        mStepPaint.setColor(mStepArrivedColor);
                    } else {
                        mStepPaint.setColor(mStepUnArrivedColor);
                    }

                    canvas.drawCircle(circleX, centerHeight, mStepRadius, mStepPaint);
                    break;
            }

            if (stepStringShow) {
                // 设置文字显示
                String stepText = mStepList.get(index);
                mTextPaint.setColor(mStepTextColor);
                mTextPaint.setTextSize(mStepTextSize);
                Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
                // drawText的Y坐标是指baseLine的坐标
                int baseLine = labelStringShow ? (int) ((mStepRadius * 2 - fontMetrics.bottom - fontMetrics.top) / 2) + getPaddingTop() : ((getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
                canvas.drawText(stepText, circleX, baseLine, mTextPaint);
            }

            // 第二步，绘制步骤连线
            if (index != stepListSize - 1) {
                mStepPaint.setStrokeWidth(mStepWidth);
                // 两端都已到达的连线用已到颜色
                if (index < mArrivedPosition - 1) {
                    mStepPaint.setColor(mStepArrivedColor);
                } else {
                    mStepPaint.setColor(mStepUnArrivedColor);
                }
                // The segment runs from the right edge of this circle to the next circle's center.
                // The next circle, drawn in the following iteration, covers that end.
                canvas.drawLine(circleX + mStepRadius, centerHeight, circleX + spacing, centerHeight, mStepPaint);
            }

            // 第三步，绘制下方标题文字
            if (labelStringShow) {
                // In RT style only the last arrived step gets a label, so mArrivedPosition 0 draws
                // no labels at all.
                switch (mStepStyle) {
                    case RT:
                        if (index == mArrivedPosition - 1) {
                            drawLabel(canvas, centerHeight, index, circleX);
                        }
                        break;
                    case NORMAL:
                    case DIFFUSION:
                    default:
                        drawLabel(canvas, centerHeight, index, circleX);
                        break;
                }
            }

        }
    }

    /**
     * Labels of arrived steps use mStepLabelColor, and the others use the unarrived color.
     */
    private void drawLabel(Canvas canvas, float centerHeight, int index, int circleX) {
        // 绘制下方标签
        String label = mLabelList.get(index);
        // 标签文字颜色
        mTextPaint.setColor(index < mArrivedPosition ? mStepLabelColor : mStepUnArrivedColor);
        mTextPaint.setTextSize(mStepLabelSize);
        // centerHeight + radius is the circle's bottom, and mSpacing adds the gap. Adding the font
        // height and subtracting descent places the baseline so the descent ends one font height
        // below the gap, which is the same height measureHeight reserves.
        float BaseLineX = centerHeight + mStepRadius + mSpacing + GraphicsUtil.getPaintFontHeight(mTextPaint) - mTextPaint.getFontMetrics().descent;
        canvas.drawText(label, circleX, BaseLineX, mTextPaint);
    }

    /**
     * 添加标签
     *
     * @param label
     */
    public void addLabel(String label) {
        // A negative position appends to the end.
        addLabel(label, -1);
    }

    /**
     * 按照位置添加标签
     *
     * @param label
     * @param pos
     */
    public void addLabel(String label, int pos) {
        // Empty labels are ignored. The list is created on first use, so until then render and
        // measureHeight treat it as having no labels. A position larger than the current size
        // makes ArrayList.add throw IndexOutOfBoundsException.
        if (UltimateUtils.isEmpty(label)) {
            return;
        }
        if (mLabelList == null) {
            mLabelList = new ArrayList<>();
        }
        if (pos < 0) {
            mLabelList.add(label);
        } else {
            mLabelList.add(pos, label);
        }
        this.invalidate();
    }

    /**
     * 添加步骤内文本
     *
     * @param stepText
     */
    public void addStepText(String stepText) {
        addStepText(stepText, -1);
    }

    /**
     * 添加步骤内文本
     *
     * @param stepText
     */
    public void addStepText(String stepText, int pos) {
        // Same rules as addLabel: empty text is skipped, a negative position appends, and a
        // position past the end throws.
        if (UltimateUtils.isEmpty(stepText)) {
            return;
        }
        if (mStepList == null) {
            mStepList = new ArrayList<>();
        }
        if (pos < 0) {
            mStepList.add(stepText);
        } else {
            mStepList.add(pos, stepText);
        }
        this.invalidate();
    }

    /**
     * 设置步骤个数，与StepList.size()运算取最小
     *
     * @param stepNumber
     */
    public void setStepSize(int stepNumber) {
        // A count of 0 removes the cap, so render uses the list sizes alone.
        mNumOfStep = stepNumber;
        this.invalidate();
    }

    /**
     * 设置当前步骤位置
     *
     * @param position
     */
    public void setArriveStepPosition(int position) {
        // Positions count from one. 0 leaves every step unarrived, and any value at or above the
        // step count marks every step arrived.
        mArrivedPosition = position;
        this.invalidate();
    }

    /**
     * 步骤回退
     */
    public void goBack() {
        // Steps back only while the position is above 1, so goBack never leaves the first step
        // unarrived. At 1 or below nothing changes and no redraw is requested.
        if (mArrivedPosition > 1) {
            -- mArrivedPosition;
            this.invalidate();
        }
    }

    /**
     * 设置上下间距
     *
     * @param spacing
     */
    public void setSpacing(float spacing) {
        mSpacing = spacing;
        // 一定要自己调用一下requestlayout 更新自己的高度 不然不会走onmeasure的
        requestLayout();
        this.invalidate();
    }

    /**
     * 设置步骤样式
     *
     * @param stepStyle
     */
    public void setStepStyle(int stepStyle) {
        // A value other than NORMAL, DIFFUSION or RT draws no circles but still draws a label
        // under every step.
        mStepStyle = stepStyle;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        //测量宽度
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        //测量高度
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Every mode other than EXACTLY, AT_MOST included, returns the computed content height
        // without limiting it to specSize.
        if (specMode == MeasureSpec.EXACTLY) {
            //父容器为子View指定了一个面积
            return specSize;
        } else {
            //wrap_content 情况,自己测量个高度
            int h = 0;
            //步骤圆的直径
            h += mStepRadius * 2 + getPaddingTop() + getPaddingBottom();
            //如果有标签
            if (!UltimateUtils.isCollectionEmpty(mLabelList)) {
                //文字高度
                mTextPaint.setTextSize(mStepLabelSize);
                // The label text size is set here because measuring can run before render has set
                // it. Example: radius 30, top padding 10, bottom padding 0, spacing 15 and a font
                // height of 40 give 60 + 10 + 15 + 40 = 125. The float sum is truncated when added
                // into the int h.
                h += mSpacing + GraphicsUtil.getPaintFontHeight(mTextPaint);
            }
            return h;
        }
    }


    /**
     * 设置十六进制RGB颜色的透明度
     *
     * @param color 十六进制RGB颜色
     * @param alpha 0~1.0
     * @return 最终的颜色值
     */
    private static int getColorWithAlpha(int color, float alpha) {
        // Scales the color's existing alpha rather than replacing it. For an opaque color and 0.2,
        // the new alpha is round(255 * 0.2) = 51.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }
}
