/*
 * Concrete ReloadAbsListView backed by a plain ListView, applying padding, divider and scrollbar
 * attributes from the ReloadListView styleable to that inner list rather than to the frame. The
 * list is created by buildAbsListView and configured in initReloadAbsListView, both called from
 * the base constructor.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;

public class ReloadListView extends ReloadAbsListView {
	/**
	 * Has no initializer, so the value assigned from initReloadAbsListView during the base
	 * constructor is not reset when this class's own fields are initialized.
	 */
	private ListView mLv;

	public ReloadListView(Context context) {
		this(context, null);
	}

	public ReloadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new ListView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
		final Context context = getContext();
		mLv = getAbsListView();
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReloadListView);
		// Each side falls back to android:padding, then 0: padding 8 px with paddingLeft 16 px
		// gives 16, 8, 8, 8.
		final int padding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_padding, 0);
		final int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingLeft,
				padding);
		final int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingTop,
				padding);
		final int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingRight,
				padding);
		final int paddingBottom = a.getDimensionPixelSize(
				R.styleable.ReloadListView_android_paddingBottom, padding);
		// Divider and its height are set only when declared, so ListView's own defaults stay
		// otherwise.
		if (a.hasValue(R.styleable.ReloadListView_android_divider)) {
			final Drawable divider = a.getDrawable(R.styleable.ReloadListView_android_divider);
			mLv.setDivider(divider);
		}
		if (a.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
			final int dividerHeight = a.getDimensionPixelSize(
					R.styleable.ReloadListView_android_dividerHeight, 1);
			mLv.setDividerHeight(dividerHeight);
		}
		// Padding is always applied, so with no padding attributes the inner list gets zero
		// padding.
		mLv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if (a.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
			// 0x200 = vertical scrollbar flag, 0x100 = horizontal scrollbar flag
			final int type = a.getInt(R.styleable.ReloadListView_android_scrollbars, 0x200);
			// A value with both bits, such as 0x300, turns on both bars; when the attribute is
			// absent the ListView's scrollbar settings are left as they are.
			mLv.setVerticalScrollBarEnabled((type & 0x200) != 0);
			mLv.setHorizontalScrollBarEnabled((type & 0x100) != 0);
		}
		a.recycle();
	}

	public void setDividerHeight(int height) {
		mLv.setDividerHeight(height);
	}
	
	public void setDivider(Drawable divider){
		mLv.setDivider(divider);
	}

	/**
	 * Narrows the generic getter so callers get a ListView without a cast.
	 */
	@Override
	public ListView getAbsListView() {
		return (ListView) super.getAbsListView();
	}
}
