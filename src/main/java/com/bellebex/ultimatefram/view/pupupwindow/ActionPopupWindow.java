/*
 * Shows a row of tappable action items in a rounded dark popup placed to the left of an anchor
 * view. build() creates the horizontal LinearLayout content and its background, and it must run
 * before setActionText, setContentBackGround, show or getText, because all of them use that
 * layout. setActionText fills the layout with one cell per row of strings, puts thin lines between
 * cells, and tags each cell with its row index. onClick passes that index, along with the popup's
 * own tag and flag, to the registered OnActionItemClickListener.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

public class ActionPopupWindow extends UltimatePopupWindow implements View.OnClickListener {
    private LinearLayout mContentView;

    public ActionPopupWindow(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
        setOutsideTouchable(true);
        // The popup does not take focus, yet the input method is still marked as needed, so it can
        // sit beside a view that keeps the keyboard.
        setFocusable(false);
        setAdjustInputMethod(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    private void setBackGround() {
        final float radius = ScreenInfo.dip2Px(3);
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight equal
        // values round every corner by 3dp.
        float radii[] = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.c_676767));
        mContentView.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * Creates the content layout that every other method here relies on. The layout is made
     * focusable in touch mode and given this popup as key listener, and the returned instance
     * allows chaining into setActionText.
     */
    public ActionPopupWindow build() {
        mContentView = new LinearLayout(getContext());
        mContentView.setOnKeyListener(this);
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        setContentView(mContentView);
        setBackGround();
        return this;
    }

    /**
     * Each inner array becomes one cell: its first string is drawn large with a little bottom
     * padding, and the rest are drawn smaller. A line is added after every cell and the last one
     * is removed at the end, so three rows give the children cell, line, cell, line, cell. Old
     * children are cleared first, so the call can be repeated.
     */
    public ActionPopupWindow setActionText(String[][] values) {
        mContentView.removeAllViews();
        LinearLayout linearLayout;
        for (int i = 0; i < values.length; i++) {
            String[] value = values[i];
            linearLayout = new LinearLayout(getContext());
            linearLayout.setGravity(Gravity.CENTER);
            // Cells have a fixed size of 270 by 120 multiplied by ScreenInfo.getScale(), for
            // example 405 by 180 at a scale of 1.5.
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (270 * ScreenInfo.getScale()), (int) (120 * ScreenInfo.getScale())));
            for (int j = 0; j < value.length; j++) {
                TypefaceTextView textView = new TypefaceTextView(getContext());
                textView.setText(value[j]);
                textView.setTextColor(0xffffffff);
                if (j == 0) {
                    textView.setTextSize(60);
                    textView.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(2));
                } else {
                    textView.setTextSize(47);
                    textView.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), 0);
                }
                linearLayout.addView(textView);
            }
            mContentView.addView(linearLayout);
            // The tag holds the row index, not the child index, so onClick reports positions 0, 1
            // and 2 even with lines between the cells.
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(this);

            View line = new View(getContext());
            // A divider one pixel wide that fills the height, inset by 5dp at top and bottom.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, (int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5));
            line.setLayoutParams(params);
            line.setBackgroundColor(getContext().getResources().getColor(R.color.c_4d4d4d));
            mContentView.addView(line);
        }
        mContentView.removeViewAt(mContentView.getChildCount() - 1);
        return this;
    }

    public void setContentBackGround(Drawable drawable) {
        mContentView.setBackgroundDrawable(drawable);
    }

    /**
     * Works as a toggle: if the popup is already showing, the call only dismisses it.
     */
    public void show(final View locationView) {
        if (isShowing())
            dismiss();
        else {
            final int[] location = new int[2];
            locationView.getLocationOnScreen(location);
            // The first placement puts the popup left of the anchor with a 10-pixel gap, using the
            // width the popup reports before layout.
            showAtLocation(locationView, Gravity.NO_GRAVITY, location[0] - getWidth() - 10, location[1]);
            // Once the content is laid out, the popup moves so its right edge meets the anchor's
            // left edge. For example, an anchor at x 500 and content 200 wide give x 300. The
            // listener removes itself, so this runs once per show.
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    update(location[0] - mContentView.getWidth(), location[1], getWidth(), getHeight());
                    mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        if (mActionListener != null)
            mActionListener.onActionItemClick(this, (Integer) view.getTag(), getTag(), getFlag());
    }

    public interface OnActionItemClickListener {
        void onActionItemClick(ActionPopupWindow popupWindow, int position, Object tag, int flag);
    }

    private OnActionItemClickListener mActionListener;

    public void setOnActionItemClickListener(OnActionItemClickListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    /**
     * position indexes mContentView's children, which include the divider lines, so the k-th cell
     * is child 2k. The text returned is the second string of that cell.
     */
    public CharSequence getText(int position) {
        return ((TextView) ((ViewGroup) mContentView.getChildAt(position)).getChildAt(1)).getText();
    }
}
