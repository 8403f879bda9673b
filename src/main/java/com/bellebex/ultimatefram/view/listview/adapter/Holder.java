/*
 * Declares the operations binding code uses on a list row: find a child view by id, then set its
 * text, typeface, spans, colour, size, image, background, visibility, padding, click listener or
 * enabled state. Most operations come in pairs, one taking a view id and one taking the view
 * itself. Two queries report on the owning adapter.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 列表行的视图持有者：按 id 缓存行内控件并设置其内容。{@link UltimateHolder}（AbsListView）与
 * UltimateRecycleHolder（RecyclerView）实现同一组方法，适配器的 convert 只依赖本接口。
 */
public interface Holder {

	<T extends View> T getView(int viewId);

	<T extends View> T getContentView();

	void setText(int viewId, Object text);

	void setText(View view, Object text);

	void setTypeFace(int viewId, String text);

	void setTypeFace(View view, String text);

	/**
	 * The int arrays are passed together with the text; how they are combined is left to the
	 * implementation.
	 */
	void setForegroundColorSpanText(int viewId, Object text, int[] strings, int[] start, int[] end, int[] color);

	void setForegroundColorSpanText(View view, Object text, int[] strings, int[] start, int[] end, int[] color);

	void setTextSpanSet(int viewId, Object text, TextSpanSet... textSpanSets);

	void setTextSpanSet(View view, Object text, TextSpanSet... textSpanSets);

	/**
	 * Colour overloads take either a string or an int.
	 */
	void setTextColor(int viewId, String color);

	void setTextColor(int viewId, int color);

	void setTextColor(View view, String color);

	void setTextColor(View view, int color);

	void setTextSize(int viewId, float size);

	void setTextSize(View view, float size);

	void setImageResource(int viewId, int resId);

	void setImageResource(View view, int resId);

	void setBackgroundResource(int viewId, int resId);

	void setBackgroundResource(View view, int resId);

	void setBackgroundColor(int viewId, int color);

	void setBackgroundColor(View view, int color);

	void setBackgroundDrawable(int viewId, Drawable drawable);

	void setBackgroundDrawable(View view, Drawable drawable);

	void setImageBitmap(int viewId, Bitmap bitmap);

	void setImageBitmap(View view, Bitmap bitmap);

	void setVisibility(int viewId, int visibility);

	void setVisibility(View view, int visibility);

	/**
	 * Returns one of View's visibility constants.
	 */
	int getVisibility(int viewId);

	int getVisibility(View view);

	void setPadding(int viewId, int left, int top, int right, int bottom);

	void setPadding(View view, int left, int top, int right, int bottom);

	/**
	 * Image loading takes an address, a LoadType and a THUMBNAIL setting. Longer overloads add
	 * Universal Image Loader DisplayImageOptions and then an ImageLoadingListener.
	 */
	void setImageViewByAddress(Object address, int viewId, LoadType loadType, THUMBNAIL thumbnail);

	void setImageViewByAddress(Object address, ImageView iv, LoadType loadType, THUMBNAIL thumbnail);

	void setImageViewByAddress(Object address, int viewId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options);

	void setImageViewByAddress(Object address, ImageView iv, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options);

	void setImageViewByAddress(Object address, int viewId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options, ImageLoadingListener listener);

	void setImageViewByAddress(Object address, ImageView iv, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options, ImageLoadingListener listener);

	void setOnClickListener(int viewId, View.OnClickListener listener);

	void setOnClickListener(View view, View.OnClickListener listener);

	/**
	 * Enables or disables a view by id or by reference.
	 */
	void setEnable(int viewId, boolean enable);

	void setEnable(View view, boolean enable);

	/**
	 * 该位置是否为适配器的最后一项
	 */
	boolean isLastItem(int position);

	/**
	 * 所属适配器的条目数
	 */
	int getItemCount();
}
