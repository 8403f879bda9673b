package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper.SpanType;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The Class UltimateHolder.
 */
public class UltimateHolder implements Holder {

	/** The m convert view. */
	private final View mConvertView;

	/** The m views. */
	private final SparseArray<View> mViews;

	/** The m adapter. */
	private final BaseAdapter mAdapter;

	/**
	 * Instantiates a new ultimate holder.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param parent
	 *            the parent
	 * @param resId
	 *            the res id
	 * @param adapter
	 *            the adapter
	 */
	public UltimateHolder(LayoutInflater inflater,
						  ViewGroup parent, int resId, BaseAdapter adapter) {
		// attachToRoot is false, so the parent supplies layout params but the list adds the row
		// itself.
		this(inflater.inflate(resId, parent, false), adapter);
	}

	/**
	 * Instantiates a new ultimate holder.
	 * 
	 * @param convertView
	 *            the convert view
	 * @param adapter
	 *            the adapter
	 */
	public UltimateHolder(View convertView, BaseAdapter adapter) {
		mConvertView = convertView;
		// Tagging the view with this holder lets getHolder find it again when the list hands the
		// view back as convertView.
		convertView.setTag(this);
		// One cache per row view, filled lazily by getView.
		mViews = new SparseArray<View>();
		mAdapter = adapter;
	}

	/**
	 * Gets the content view.
	 * 
	 * @return the content view
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getContentView() {
		// The cast is unchecked, so asking for the wrong View type fails with ClassCastException
		// at the caller.
		return (T) mConvertView;
	}

	/**
	 * Gets the holder.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @param res
	 *            the res
	 * @param adapter
	 *            the adapter
	 * @return the holder
	 */
	public static UltimateHolder getHolder(LayoutInflater inflater,
			View convertView, ViewGroup parent, int res, BaseAdapter adapter) {
		// A non-null convertView must carry an UltimateHolder tag, which the constructor sets; any
		// other tag fails the cast. On reuse the adapter argument is ignored and the holder keeps
		// the adapter it was made with.
		return convertView == null ? new UltimateHolder(inflater, parent, res,
				adapter) : (UltimateHolder) convertView.getTag();
	}

	/**
	 * Get holder.
	 * 
	 * @param contentView
	 *            the content view
	 * @param adapter
	 *            the adapter
	 * @return the ultimate holder
	 */
	public static UltimateHolder getHolder(View contentView, BaseAdapter adapter) {
		// Unlike the overload above, a view without a holder tag is wrapped, and the new holder
		// replaces whatever tag the view held.
		if (contentView.getTag() instanceof UltimateHolder) {
			return (UltimateHolder) contentView.getTag();
		} else {
			return new UltimateHolder(contentView, adapter);
		}
	}

	/**
	 * Gets the view.
	 * 
	 * @param id
	 *            the id
	 * @return the view
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// Lookups are cached per id for the life of this row view. An id that is not found yields
		// null and is searched again on each call, since SparseArray returns null for absent keys
		// too.
		View view = mViews.get(id);
		if (null == view) {
			view = mConvertView.findViewById(id);
			mViews.put(id, view);
		}
		return (T) view;
	}

	/**
	 * Sets the text.
	 * 
	 * @param id
	 *            the id
	 * @param text
	 *            the text
	 */
	public void setText(int id, Object text) {
		// The view must be a TextView. The text goes through UltimateUtils.getString first.
		setText(getView(id), text);
	}

	/**
	 * Sets the text.
	 * 
	 * @param view
	 *            the view
	 * @param text
	 *            the text
	 */
	public void setText(View view, Object text) {
		((TextView) view).setText(UltimateUtils.getString(text));
	}

	/**
	 * Set text from the string resource named by str
	 * 
	 * @param id
	 *            the id
	 * @param str
	 *            the str
	 */
	public void setTypeFace(int id, String str) {
		setTypeFace(getView(id), str);
	}

	/**
	 * Set text from the string resource named by str
	 * 
	 * @param view
	 *            the view
	 * @param str
	 *            the str
	 */
	public void setTypeFace(View view, String str) {
		if (UltimateUtils.isEmpty(str)) {
			setText(view, "");
		} else {

			// &, # and ; are stripped before the lookup, so "&title;" looks up the string resource
			// named title in the app's own package.
			int tstResId = view.getResources().getIdentifier(
					str.replaceAll("&", "").replaceAll("#", "").replaceAll(";", ""),
					"string", view.getContext().getPackageName());
			// getIdentifier returns 0 when no such resource exists. The text is then cleared
			// rather than left over from a reused row.
			if (tstResId == 0)
				setText(view, "");
			else
				((TextView) view).setText(tstResId);
		}
	}

	/**
	 * Set foreground color span text
	 * 
	 * @param id
	 *            the id
	 * @param text
	 *            the text
	 * @param strings
	 *            the strings which need set
	 * @param start
	 *            the highlight start
	 * @param end
	 *            the highlight end
	 * @param color
	 *            the color need to set
	 */
	public void setForegroundColorSpanText(final int id, final Object text,
			final int[] strings, final int[] start, final int[] end,
			final int[] color) {
		setForegroundColorSpanText(getView(id), text, strings, start, end,
				color);
	}

	/**
	 * Set foreground color span text
	 * 
	 * @param view
	 *            the view
	 * @param text
	 *            the text
	 * @param strings
	 *            the strings which need set
	 * @param start
	 *            the highlight start
	 * @param end
	 *            the highlight end
	 * @param color the color need to set
	 */
	public void setForegroundColorSpanText(final View view, final Object text,
			final int[] strings, final int[] start, final int[] end,
			final int[] color) {
		// The four arrays are passed on unchanged as one ForegroundColorSpan set.
		setTextSpanSet(view, text, new TextSpanSet(SpanType.ForegroundColorSpan, 
				strings, start, end, color));
	}
	
	/**
	 * Set textSpan 
	 * @param id the id
	 * @param text the text
	 * @param textSpanSets the Object of TextSpanSet  
	 */
	public void setTextSpanSet(int id, Object text, TextSpanSet... textSpanSets) {
		setTextSpanSet(getView(id), text, textSpanSets);
	}

	/**
	 * Set textSpan
	 * @param view the view
	 * @param text the text
	 * @param textSpanSets the Object of TextSpanSet
	 */
	public void setTextSpanSet(View view, Object text, TextSpanSet... textSpanSets) {
		UltimateViewHelper.setTextSpanSet(view, text, textSpanSets);
	}

	/**
	 * Sets the text color.
	 * 
	 * @param id
	 *            the id
	 * @param color
	 *            the color
	 */
	public void setTextColor(int id, String color) {
		setTextColor(getView(id), color);
	}

	/**
	 * Sets the text color.
	 * 
	 * @param id
	 *            the id
	 * @param color
	 *            the color
	 */
	public void setTextColor(int id, int color) {
		setTextColor(getView(id), color);
	}

	/**
	 * Sets the text color.
	 * 
	 * @param view
	 *            the view
	 * @param color
	 *            the color
	 */
	public void setTextColor(View view, String color) {
		if (!UltimateUtils.isEmpty(color)) {
			// Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException on anything it cannot parse. An empty string leaves the
			// current color.
			setTextColor(view, Color.parseColor(color));
		}
	}

	/**
	 * Sets the text color.
	 * 
	 * @param view
	 *            the view
	 * @param color
	 *            the color
	 */
	public void setTextColor(View view, int color) {
		((TextView) view).setTextColor(color);
	}

	/**
	 * Sets the text size.
	 * 
	 * @param id
	 *            the id
	 * @param size
	 *            the size
	 */
	public void setTextSize(int id, float size) {
		setTextSize(getView(id), size);
	}

	/**
	 * Sets the text size.
	 * 
	 * @param view
	 *            the view
	 * @param size
	 *            the size
	 */
	public void setTextSize(View view, float size) {
		// CompatTextView takes the size as given and scales it to the screen itself. Other TextViews get
		// the value from Compatible.compatTextSize, applied as pixels.
		if (view instanceof CompatTextView) {
			((TextView) view).setTextSize(size);
		} else {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Compatible.compatTextSize(size));
		}
	}

	/**
	 * Sets the image resource.
	 * 
	 * @param id
	 *            the id
	 * @param resId
	 *            the res id
	 */
	public void setImageResource(int id, int resId) {
		setImageResource(getView(id), resId);
	}

	/**
	 * Sets the image resource.
	 * 
	 * @param view
	 *            the view
	 * @param resId
	 *            the res id
	 */
	public void setImageResource(View view, int resId) {
		// Goes through UltimateImageLoaderHelper with LoadType.DRAWABLE rather than setting the
		// resource on the view, and the view must be an ImageView.
		setImageViewByAddress(resId, (ImageView) view,
				LoadType.DRAWABLE, null);
	}

	/**
	 * Sets the background resource.
	 * 
	 * @param id
	 *            the id
	 * @param resId
	 *            the res id
	 */
	public void setBackgroundResource(int id, int resId) {
		setBackgroundResource(getView(id), resId);
	}

	/**
	 * Sets the background resource.
	 * 
	 * @param view
	 *            the view
	 * @param resId
	 *            the res id
	 */
	public void setBackgroundResource(View view, int resId) {
		view.setBackgroundResource(resId);
	}

	/**
	 * Sets the background color.
	 * 
	 * @param id
	 *            the id
	 * @param color
	 *            the color
	 */
	public void setBackgroundColor(int id, int color) {
		setBackgroundColor(getView(id), color);
	}

	/**
	 * Sets the background color.
	 * 
	 * @param view
	 *            the view
	 * @param color
	 *            the color
	 */
	public void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * Sets the background drawable.
	 * 
	 * @param id
	 *            the id
	 * @param drawable
	 *            the drawable
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(int id, Drawable drawable) {
		setBackgroundDrawable(getView(id), drawable);
	}

	/**
	 * Sets the background drawable.
	 * 
	 * @param view
	 *            the view
	 * @param drawable
	 *            the drawable
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Sets the image bitmap.
	 * 
	 * @param id
	 *            the id
	 * @param bm
	 *            the bm
	 */
	public void setImageBitmap(int id, Bitmap bm) {
		setImageBitmap(getView(id), bm);
	}

	/**
	 * Sets the image bitmap.
	 * 
	 * @param view
	 *            the view
	 * @param bm
	 *            the bm
	 */
	public void setImageBitmap(View view, Bitmap bm) {
		((ImageView) view).setImageBitmap(bm);
	}

	/**
	 * Sets the visibility.
	 * 
	 * @param id
	 *            the id
	 * @param visibility
	 *            the visibility
	 */
	public void setVisibility(int id, int visibility) {
		setVisibility(getView(id), visibility);
	}

	/**
	 * Sets the visibility.
	 * 
	 * @param view
	 *            the view
	 * @param visibility
	 *            the visibility
	 */
	public void setVisibility(View view, int visibility) {
		// The call is skipped when the visibility already matches.
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Gets the visibility.
	 * 
	 * @param id
	 *            the id
	 */
	public int getVisibility(int id) {
		return getVisibility(getView(id));
	}

	/**
	 * Gets the visibility.
	 * 
	 * @param view
	 *            the view
	 */
	public int getVisibility(View view) {
		return view.getVisibility();
	}

	/**
	 * Sets the padding
	 * 
	 * @param id
	 *            the id
	 * @param l
	 *            the l
	 * @param t
	 *            the t
	 * @param r
	 *            the r
	 * @param b
	 *            the b
	 */
	public void setPadding(int id, int l, int t, int r, int b) {
		setPadding(getView(id), l, t, r, b);
	}

	/**
	 * Sets the padding
	 * 
	 * @param view
	 *            the view
	 * @param l
	 *            the l
	 * @param t
	 *            the t
	 * @param r
	 *            the r
	 * @param b
	 *            the b
	 */
	public void setPadding(View view, int l, int t, int r, int b) {
		// Arguments are in dip. Each is converted by ScreenInfo.dip2Px and truncated toward zero
		// by the cast, so 10.75 px becomes 10.
		view.setPadding((int) ScreenInfo.dip2Px(l),
				(int) ScreenInfo.dip2Px(t),
				(int) ScreenInfo.dip2Px(r),
				(int) ScreenInfo.dip2Px(b));
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param id
	 *            the id
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 */
	public void setImageViewByAddress(Object address, int id,
			LoadType loadType, THUMBNAIL thumbnail) {
		// The shorter overloads fill the missing options and listener with null before reaching
		// loadImage.
		setImageViewByAddress(address, id, loadType, thumbnail, null);
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param iv
	 *            the iv
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 */

	public void setImageViewByAddress(Object address, ImageView iv,
			LoadType loadType, THUMBNAIL thumbnail) {
		setImageViewByAddress(address, iv, loadType, thumbnail, null);
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param id
	 *            the id
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 * @param options
	 *            the options
	 */
	public void setImageViewByAddress(Object address, int id,
			LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options) {
		setImageViewByAddress(address, id, loadType, thumbnail, options, null);
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param iv
	 *            the iv
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 * @param options
	 *            the options
	 */
	public void setImageViewByAddress(Object address, ImageView iv,
			LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options) {
		setImageViewByAddress(address, iv, loadType, thumbnail, options, null);
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param id
	 *            the id
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 * @param options
	 *            the options
	 * @param listener
	 *            the listener
	 */
	public void setImageViewByAddress(Object address, int id,
			LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options, ImageLoadingListener listener) {
		// The view with this id must be an ImageView.
		setImageViewByAddress(address, (ImageView) getView(id), loadType,
				thumbnail, options, listener);
	}

	/**
	 * Sets the image by address.
	 * 
	 * @param address
	 *            the address
	 * @param iv
	 *            the iv
	 * @param loadType
	 *            the load type
	 * @param thumbnail
	 *            the thumbnail
	 * @param options
	 *            the options
	 * @param listener
	 *            the listener
	 */
	public void setImageViewByAddress(Object address, ImageView iv,
			LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions options, ImageLoadingListener listener) {
		UltimateImageLoaderHelper.loadImage(address, iv, loadType, thumbnail,
				options, listener);
	}

	/**
	 * Sets the on click listener.
	 * 
	 * @param id
	 *            the id
	 * @param listener
	 *            the listener
	 */
	public void setOnClickListener(int id, View.OnClickListener listener) {
		// Views are reused across rows, so a listener stays until replaced; set one for every row
		// or pass null.
		setOnClickListener(getView(id), listener);
	}

	/**
	 * Sets the on click listener.
	 * 
	 * @param view
	 *            the view
	 * @param listener
	 *            the listener
	 */
	public void setOnClickListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * Sets the enable.
	 * 
	 * @param id
	 *            the id
	 * @param enable
	 *            the enable
	 */
	public void setEnable(int id, boolean enable) {
		setEnable(getView(id), enable);
	}

	/**
	 * Sets the enable.
	 * 
	 * @param view
	 *            the view
	 * @param enable
	 *            the enable
	 */
	public void setEnable(View view, boolean enable) {
		view.setEnabled(enable);
	}

	/**
	 * Whether the item is the last item.
	 * 
	 * @param index
	 *            the index
	 * @return true, if is last item
	 */
	public boolean isLastItem(int index) {
		// With an empty adapter the count is 0, so only index -1 matches.
		return index == getItemCount() - 1;
	}

	/**
	 * Get item count of the adapter
	 * 
	 * @return count
	 */
	public int getItemCount() {
		// Throws NullPointerException when the holder was made without an adapter, as
		// CommonExpandAdapter does.
		return mAdapter.getCount();
	}

}
