/*
 * An image cell that defaults to center-crop and, after normal measuring, resets its height from
 * the width and the LayoutParams aspect ratio.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.shehuan.niv.NiceImageView;

/**
 * 列表里的图片格：调用方用 LayoutParams 给定宽高（如 5:2 的横图、正方形缩略图），
 * 父布局拉伸宽度时高度按给定的宽高比跟着变；布局里没写 scaleType 时裁剪填满，图片不变形也不留白。
 */
public class MyNiceImageView extends NiceImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public MyNiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an android:scaleType attribute in XML prevents the default, and then the XML value
        // is kept.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the width is settled from the parent's spec. Only the height is
        // replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // 宽高都是给定的像素值时，按这个比例由实际宽度算高度
        if (lp != null && lp.width > 0 && lp.height > 0) {
            int width = getMeasuredWidth();
            // long arithmetic keeps the product from overflowing. With LayoutParams 500×200 and a
            // measured width of 1080 the height becomes 432. Wrap or match sizes, which are
            // negative, skip this branch.
            int height = (int) ((long) width * lp.height / lp.width);
            setMeasuredDimension(width, height);
        }
    }
}
