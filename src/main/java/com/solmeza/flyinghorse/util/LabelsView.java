/*
 * Lays out text labels as wrapping rows with spacing. Each label's tag is its index into mLabels.
 * Clicks go to OnLabelClickListener and, in MULTI mode, toggle the label's selected state, which
 * drives its color state lists, mSelectLabels and OnLabelSelectChangeListener. onMeasure and
 * onLayout share the same wrapping rule.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标签组：把一组文字标签按行排开，一行放不下就换行。点标签通知 OnLabelClickListener；
 * SelectType 为多选时点一下选中、再点取消，选中的标签换底色和字色，选中变化通知 OnLabelSelectChangeListener。
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    public enum SelectType {
        /** 不可选中 */
        NONE,
        /** 多选：点一下选中，再点取消 */
        MULTI
    }

    public interface OnLabelClickListener {
        void onLabelClick(View label, String text, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(View label, String text, boolean isSelect, int position);
    }

    /**
     * These colors feed the state lists in createLabel. The selected background uses one color for
     * both fill and border.
     */
    private static final int COLOR_TEXT = 0xff666666;
    private static final int COLOR_TEXT_SELECTED = 0xffffffff;
    private static final int COLOR_BORDER = 0xffdddddd;
    private static final int COLOR_BG = 0xffffffff;
    private static final int COLOR_BG_SELECTED = 0xffe4a766;

    /**
     * Spacing values are in pixels, converted from dp once in the constructor.
     */
    private final int mWordMargin;
    private final int mLineMargin;
    private final int mLabelPaddingH;
    private final int mLabelPaddingV;
    private final int mCornerRadius;

    private final ArrayList<String> mLabels = new ArrayList<>();
    // 选中标签的位置，按选中先后
    private final ArrayList<Integer> mSelectLabels = new ArrayList<>();
    private SelectType mSelectType = SelectType.NONE;
    private OnLabelClickListener mLabelClickListener;
    private OnLabelSelectChangeListener mLabelSelectChangeListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gaps are 10 dp between labels and between rows, label padding is 12×5 dp, and the corner
        // radius is 14 dp.
        mWordMargin = dp(10);
        mLineMargin = dp(10);
        mLabelPaddingH = dp(12);
        mLabelPaddingV = dp(5);
        mCornerRadius = dp(14);
    }

    /**
     * 用这组文字重建标签，原有的选中清空。
     */
    public void setLabels(ArrayList<String> labels) {
        // Old views, texts and selections are all dropped before rebuilding, so the tags (indexes)
        // always match mLabels. A null list leaves the view empty.
        removeAllViews();
        mLabels.clear();
        mSelectLabels.clear();
        if (labels != null) {
            mLabels.addAll(labels);
            for (int i = 0; i < labels.size(); i++) {
                addView(createLabel(labels.get(i), i));
            }
        }
    }

    /**
     * 选中标签的位置（与 setLabels 的顺序对应）。
     */
    public ArrayList<Integer> getSelectLabels() {
        // Returns a copy, so callers cannot change the internal list. Positions are listed in the
        // order they were selected, not sorted.
        return new ArrayList<>(mSelectLabels);
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mLabelClickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mLabelSelectChangeListener = listener;
    }

    private TextView createLabel(String text, int position) {
        TextView label = new TextView(getContext());
        label.setText(text);
        // The index stored as the tag is how onClick and setLabelSelect find the text and position
        // again.
        label.setTag(position);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(mLabelPaddingH, mLabelPaddingV, mLabelPaddingH, mLabelPaddingV);
        // The selected state comes first, because ColorStateList uses the first matching set and
        // the empty set matches everything.
        label.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{COLOR_TEXT_SELECTED, COLOR_TEXT}));
        // The same first-match rule applies here. Unselected labels get a white fill with a light
        // border, and selected labels get a solid fill.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, createLabelBackground(COLOR_BG_SELECTED, COLOR_BG_SELECTED));
        background.addState(new int[]{}, createLabelBackground(COLOR_BG, COLOR_BORDER));
        label.setBackground(background);
        // One listener, this view, handles every label, so clicks are told apart by their tag.
        label.setOnClickListener(this);
        return label;
    }

    private GradientDrawable createLabelBackground(int fillColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(dp(1), borderColor);
        drawable.setCornerRadius(mCornerRadius);
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // The click listener runs before the selection toggles, so it sees the label's old
        // selected state.
        int position = (Integer) v.getTag();
        String text = mLabels.get(position);
        if (mLabelClickListener != null) {
            mLabelClickListener.onLabelClick(v, text, position);
        }
        // In NONE mode a click never changes the selection.
        if (mSelectType == SelectType.MULTI) {
            setLabelSelect(v, !v.isSelected());
        }
    }

    private void setLabelSelect(View label, boolean select) {
        int position = (Integer) label.getTag();
        // Setting selected triggers the color state lists, so the label's text and background
        // follow without any other code.
        label.setSelected(select);
        if (select) {
            mSelectLabels.add(position);
        } else {
            // Removes by value with Integer.valueOf. A plain int would remove by index instead.
            mSelectLabels.remove(Integer.valueOf(position));
        }
        if (mLabelSelectChangeListener != null) {
            mLabelSelectChangeListener.onLabelSelectChange(label, mLabels.get(position), select, position);
        }
    }

    /**
     * 逐个量标签，一行放不下就换行；宽度不限时排成一行。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size minus horizontal padding. With UNSPECIFIED there is no usable
        // limit, so wrapping is turned off.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;

        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured against the full spec including padding. The row limit applied
            // after this is what keeps them in a line.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A row always takes at least one label, so a label wider than the row sits alone on
            // it. With a 300 px limit and a 10 px gap, widths 120, 120 and 80 fit 250 on the first
            // row, and 80 moves to the next row since 250+10+80 is over 300.
            if (lineWidth > 0 && wrap && lineWidth + mWordMargin + childWidth > maxLineWidth) {
                // 换行
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight + mLineMargin;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                // The gap is added only between labels, never before the first one in a row.
                lineWidth += (lineWidth > 0 ? mWordMargin : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Closes the last row, which the loop never adds because it only adds rows when wrapping.
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;

        // resolveSize keeps the content size within an AT_MOST limit and lets an EXACTLY spec
        // override it.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge is measured in the view's own coordinates, from the layout width minus
        // right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Follows the measuring rule: wrap only when the row already has a label and this one
            // would pass the edge.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mLineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // x ends up one gap past the last label. That is why the wrap test compares only x
            // plus the width.
            x += childWidth + mWordMargin;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. At density 2.75, 5 dp becomes 13.75 + 0.5, which gives 14.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
