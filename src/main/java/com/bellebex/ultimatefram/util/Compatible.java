/*
 * Rescales view widths and heights by the factor from ScreenInfo.getScale, leaving MATCH_PARENT
 * and WRAP_CONTENT untouched. An instance, made by inject around a root view, resolves ids to
 * views through a cached lookup and hands them to the static overloads. Every overload ends in
 * compatWidth, compatHeight or compatSize on a single View, which reads or creates its layout
 * params, scales the values and sets the params back. Array overloads pair entries by index, so
 * the size arrays must be at least as long as the view or id arrays.
 */
package com.bellebex.ultimatefram.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class Compatible {

    private View mSource;
    /**
     * Cache from view id to the view found under mSource, filled lazily by findViewById.
     */
    private SparseArray<View> mViews;

    private Compatible(View source) {
        // Fails at construction because every id lookup goes through mSource.
        if (source == null) {
            throw new NullPointerException("source == null");
        }
        this.mViews = new SparseArray<>();
        this.mSource = source;
    }

    public static Compatible inject(View source) {
        return new Compatible(source);
    }

    /**
     * 多个控件应用同一个宽度
     */
    public void compatWidth(int[] viewIds, int width) {
        for (int viewId : viewIds) {
            compatWidth(viewId, width);
        }
    }

    /**
     * 控件与宽度一一对应
     */
    public void compatWidth(int[] viewIds, int[] widths) {
        // widths is read at the same index; a shorter widths array throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i<viewIds.length; i++) {
            compatWidth(viewIds[i], widths[i]);
        }
    }

    /**
     * 控件与宽度一一对应
     */
    public static void compatWidth(View[] views, int[] widths) {
        for(int i=0; i<views.length; i++) {
            compatWidth(views[i], widths[i]);
        }
    }

    public void compatWidth(int viewId, int width) {
        compatWidth(findViewById(viewId), width);
    }

    public static void compatWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        layoutParams.width = compatParamsIfNeed(width) ? compatibleSize(width) : width;
        // Setting the params back makes the view lay out again, and attaches fresh params when
        // getLayoutParams had to create them.
        view.setLayoutParams(layoutParams);
    }

    public void compatHeight(int[] viewIds, int height) {
        for (int viewId : viewIds) {
            compatHeight(findViewById(viewId), height);
        }
    }

    public void compatHeight(int viewId, int height) {
        compatHeight(findViewById(viewId), height);
    }

    /**
     * 控件与高度一一对应
     */
    public void compatHeight(int[] viewIds, int[] heights) {
        for(int i=0; i<viewIds.length; i++) {
            compatHeight(findViewById(viewIds[i]), heights[i]);
        }
    }
    /**
     * 控件与高度一一对应
     */
    public static void compatHeight(View[] views, int[] heights) {
        for (int i = 0; i < views.length; i++) {
            compatHeight(views[i], heights[i]);
        }
    }

    /**
     * 多个View应用同一个高度
     */
    public static void compatHeight(View[] views, int height) {
        for (View view : views) {
            compatHeight(view, height);
        }
    }

    public static void compatHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        layoutParams.height = compatParamsIfNeed(height) ? compatibleSize(height) : height;
        view.setLayoutParams(layoutParams);
    }

    public static void compatSize(View[] views, int[] sizes) {
        // Passing the same array twice gives each view a square size: width and height both come
        // from sizes[i].
        compatSize(views, sizes, sizes);
    }

    /**
     * 宽高使用同一组尺寸
     */
    public void compatSize(int[] viewIds, int[] size) {
        compatSize(viewIds, size, size);
    }

    public void compatSize(int[] viewIds, int[] widths, int[] heights) {
        View[] views = new View[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            views[i] = findViewById(viewIds[i]);
        }
        compatSize(views, widths, heights);
    }

    public void compatSize(int[] viewIds, int width, int height) {
        for (int viewId : viewIds) {
            compatSize(findViewById(viewId), width, height);
        }
    }

    public void compatSize(int viewId, int width, int height) {
        compatSize(findViewById(viewId), width, height);
    }

    public void compatSize(int viewId, int size) {
        compatSize(findViewById(viewId), size);
    }

    public static void compatSize(View[] views, int[] widths, int[] heights) {
        for (int i = 0; i < views.length; i++) {
            compatSize(views[i], widths[i], heights[i]);
        }
    }

    /**
     * 宽高使用同一尺寸适配
     */
    public static void compatSize(View view, int size) {
        compatSize(view, size, size);
    }

    /**
     * 按屏幕比例适配宽高，MATCH_PARENT和WRAP_CONTENT保持不变
     */
    public static void compatSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        layoutParams.width = compatParamsIfNeed(width) ? compatibleSize(width) : width;
        layoutParams.height = compatParamsIfNeed(height) ? compatibleSize(height) : height;
        view.setLayoutParams(layoutParams);
    }

    public static ViewGroup.LayoutParams getLayoutParams(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view not yet added to a parent may have no params, so a WRAP_CONTENT pair is made for
        // the caller to fill and set.
        return layoutParams == null ? new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : layoutParams;
    }

    public static int compatibleSize(int size) {
        // Scales and truncates: with a scale of 1.5, size 100 gives 150 and size 3 gives 4 (4.5
        // truncated). A product of zero or less, such as size 0, becomes 1.
        float s = size * ScreenInfo.getScale();
        return s <= 0 ? 1 : (int) s;
    }

    /**
     * 按屏幕比例计算文本大小
     */
    public static int compatTextSize(float textSize) {
        // Subtracts 0.5 and then truncates toward zero: 20 at scale 1.5 gives 29.5, so 29.
        double v = textSize * ScreenInfo.getScale() - 0.5;
        return (int) v;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        // A null result from mSource is stored too, but since get then returns null again, the
        // search is repeated on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mSource.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException at
        // the caller.
        return (T) view;
    }

    private static boolean compatParamsIfNeed(int paramSize) {
        // Only the two special constants are exempt; any other value, other negatives included,
        // goes through compatibleSize.
        return paramSize != ViewGroup.LayoutParams.MATCH_PARENT
                && paramSize != ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
