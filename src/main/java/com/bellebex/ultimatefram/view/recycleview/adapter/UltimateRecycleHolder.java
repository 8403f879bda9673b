/*
 * Wraps a RecyclerView item view and gives adapters one set of helpers to fill it. Each setter
 * comes in an id form and a View form: the id form resolves the child through a per-holder cache
 * and hands it to the View form, which does the real work. Text, color, size, padding and image
 * calls are passed on to the project utilities UltimateUtils, Compatible, ScreenInfo,
 * UltimateImageLoaderHelper and UltimateViewHelper. The adapter given at construction is kept only
 * to answer item count and last-item questions.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateRecycleHolder extends UltimateRecyclerviewViewHolder implements Holder {

    /**
     * Adapter this holder belongs to; read only by getItemCount, which backs isLastItem.
     */
    private final RecyclerView.Adapter mAdapter;
    /**
     * Child views cached by view id, so repeated binds of the same holder skip findViewById after
     * the first hit.
     */
    private final SparseArray<View> mViews;

    /**
     * Passes the item view to the library holder and starts with an empty view cache.
     */
    @SuppressWarnings("unchecked")
    public UltimateRecycleHolder(View itemView, RecyclerView.Adapter adapter) {
        super((View) itemView);
        mViews = new SparseArray<>();
        mAdapter = adapter;
    }


    /**
     * Returns the cached child if present, else looks it up under itemView and caches it. A
     * missing id yields null, and because a null entry reads as absent, that id is searched again
     * on every call. The cast to T is unchecked, so a wrong target type fails with
     * ClassCastException at the caller.
     */
    @Override
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }


    @Override
    public <T extends View> T getContentView() {
        return (T) itemView;
    }

    @Override
    public void setText(int viewId, Object text) {
        setText(getView(viewId), text);
    }

    /**
     * Converts any object to display text through UltimateUtils.getString; the view must be a
     * TextView or the cast throws ClassCastException.
     */
    @Override
    public void setText(View view, Object text) {
        ((TextView) view).setText(UltimateUtils.getString(text));
    }

    @Override
    public void setTypeFace(int viewId, String text) {
        setTypeFace(getView(viewId), text);
    }

    /**
     * Treats the text as the name of a string resource in the app's own package rather than as
     * text to show. Empty input, or a name that resolves to no resource, clears the view to an
     * empty string.
     */
    @Override
    public void setTypeFace(View view, String text) {
        if (UltimateUtils.isEmpty(text)) {
            setText(view, "");
        } else {
            // Strips every '&', '#' and ';' before the lookup, so "&icon_home;" is looked up as
            // "icon_home"; getIdentifier returns 0 when no resource matches.
            int resId = view.getResources().getIdentifier(text.replaceAll("&", "").replaceAll("#", "").replaceAll(";", ""), "string", view.getContext().getPackageName());

            if (resId == 0) {
                setText(view, "");
            } else {
                ((TextView) view).setText(resId);
            }
        }
    }

    @Override
    public void setForegroundColorSpanText(int viewId, Object text, int[] itemNum, int[] regex, int[] regexN, int[] regexColor) {
        setForegroundColorSpanText(getView(viewId), text, itemNum, regex, regexN, regexColor);
    }

    /**
     * Wraps the four int arrays into a single ForegroundColorSpan TextSpanSet and applies it
     * through setTextSpanSet, so UltimateViewHelper decides how the arrays are read.
     */
    @Override
    public void setForegroundColorSpanText(View view, Object text, int[] itemNum, int[] regex, int[] regexN, int[] regexColor) {
        setTextSpanSet(view, text, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, itemNum, regex, regexN, regexColor));
    }

    @Override
    public void setTextSpanSet(int viewId, Object text, UltimateViewHelper.TextSpanSet... spanSet) {
        setTextSpanSet(getView(viewId), text, spanSet);
    }

    @Override
    public void setTextSpanSet(View view, Object text, UltimateViewHelper.TextSpanSet... spanSet) {
        UltimateViewHelper.setTextSpanSet(view, text, spanSet);
    }

    @Override
    public void setTextColor(int viewId, String color) {
        setTextColor(getView(viewId), color);
    }

    @Override
    public void setTextColor(int viewId, int color) {
        setTextColor(getView(viewId), color);
    }

    /**
     * An empty color string leaves the current color alone; otherwise Color.parseColor is used,
     * which throws IllegalArgumentException on text it cannot parse.
     */
    @Override
    public void setTextColor(View view, String color) {
        if (!UltimateUtils.isEmpty(color)) {
            setTextColor(view, Color.parseColor(color));
        }
    }

    @Override
    public void setTextColor(View view, int color) {
        ((TextView) view).setTextColor(color);
    }

    @Override
    public void setTextSize(int viewId, float size) {
        setTextSize(getView(viewId), size);
    }

    /**
     * CompatTextView instances take the size unchanged through the default setTextSize, while
     * other TextViews get the Compatible.compatTextSize result applied as raw pixels.
     */
    @Override
    public void setTextSize(View view, float size) {
        if (view instanceof CompatTextView) {
            ((TextView) view).setTextSize(size);
        } else {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
        }
    }

    @Override
    public void setImageResource(int viewId, int resId) {
        setImageResource(getView(viewId), resId);
    }

    /**
     * Sends a drawable resource id through the image loader as a DRAWABLE load with no thumbnail,
     * so it takes the same path as address-based images.
     */
    @Override
    public void setImageResource(View view, int resId) {
        setImageViewByAddress(resId, (ImageView) view, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }

    @Override
    public void setBackgroundResource(int viewId, int resId) {
        setBackgroundResource(getView(viewId), resId);
    }

    @Override
    public void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundColor(int viewId, int color) {
        setBackgroundColor(getView(viewId), color);
    }

    @Override
    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(int viewId, Drawable color) {
        setBackgroundDrawable(getView(viewId), color);
    }

    @Override
    public void setBackgroundDrawable(View view, Drawable color) {
        view.setBackgroundDrawable(color);
    }

    @Override
    public void setImageBitmap(int viewId, Bitmap bitmap) {
        setImageBitmap(getView(viewId), bitmap);
    }

    @Override
    public void setImageBitmap(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    public void setVisibility(int viewId, int visibility) {
        setVisibility(getView(viewId), visibility);
    }

    /**
     * Skips setVisibility when the view already has the requested state.
     */
    @Override
    public void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public int getVisibility(int viewId) {
        return getVisibility(getView(viewId));
    }

    @Override
    public int getVisibility(View view) {
        return view.getVisibility();
    }

    @Override
    public void setPadding(int viewId, int left, int top, int right, int bottom) {
        setPadding(getView(viewId), left, top, right, bottom);
    }

    /**
     * Arguments are in dp; each is converted by ScreenInfo.dip2Px and the float result is cast to
     * int, dropping its fraction.
     */
    @Override
    public void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding((int) ScreenInfo.dip2Px(left), (int) ScreenInfo.dip2Px(top), (int) ScreenInfo.dip2Px(right), (int) ScreenInfo.dip2Px(bottom));
    }

    @Override
    public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail) {
        setImageViewByAddress(address, viewId, type, thumbnail, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail) {
        setImageViewByAddress(address, iv, type, thumbnail, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options) {
        setImageViewByAddress(address, viewId, type, thumbnail, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options) {
        setImageViewByAddress(address, iv, type, thumbnail, options, null);

    }

    /**
     * Resolves the id with an ImageView cast, then joins the View-form chain; the shorter
     * overloads above fill missing options and listener with null.
     */
    @Override
    public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener) {
        setImageViewByAddress(address, (ImageView) getView(viewId), type, thumbnail, options, listener);
    }

    /**
     * Every image overload ends here, handing its arguments unchanged to
     * UltimateImageLoaderHelper.loadImage.
     */
    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener) {
        UltimateImageLoaderHelper.loadImage(address, iv, type, thumbnail, options, listener);
    }

    @Override
    public void setOnClickListener(int viewId, View.OnClickListener clicker) {
        setOnClickListener(getView(viewId), clicker);
    }

    @Override
    public void setOnClickListener(View view, View.OnClickListener clicker) {
        view.setOnClickListener(clicker);

    }

    @Override
    public void setEnable(int viewId, boolean enable) {
        setEnable(getView(viewId), enable);
    }

    @Override
    public void setEnable(View view, boolean enable) {
        view.setEnabled(enable);
    }

    /**
     * True only for the final index: with 5 items, position 4. With an empty adapter the count is
     * 0, so the target is -1 and no valid position matches.
     */
    @Override
    public boolean isLastItem(int position) {
        return position == (getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // For an UltimateRecycleAdapter the count comes from getAdapterItemCount, so isLastItem
        // measures against that count; any other adapter reports its plain getItemCount.
        if (mAdapter instanceof UltimateRecycleAdapter) {

            return ((UltimateRecycleAdapter) mAdapter).getAdapterItemCount();

        }
        return mAdapter.getItemCount();
    }
}
