package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bellebex.ultimatefram.R;

/**
 * 可下拉刷新的 ExpandableListView，布局属性与 ReloadListView 相同（内边距、分隔线、滚动条）。
 */
public class ReloadExpandListView extends ReloadAbsListView {

	private ExpandableListView mElv;

	public ReloadExpandListView(Context context) {
		this(context, null);
	}

	public ReloadExpandListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new ExpandableListView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
		mElv = getAbsListView();
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReloadListView);
		final int padding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_padding, 0);
		mElv.setPadding(a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingLeft, padding),
				a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingTop, padding),
				a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingRight, padding),
				a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingBottom, padding));
		if (a.hasValue(R.styleable.ReloadListView_android_divider)) {
			mElv.setDivider(a.getDrawable(R.styleable.ReloadListView_android_divider));
		}
		if (a.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
			mElv.setDividerHeight(a.getDimensionPixelSize(R.styleable.ReloadListView_android_dividerHeight, 1));
		}
		if (a.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
			// 0x200 = vertical scrollbar flag, 0x100 = horizontal scrollbar flag
			final int type = a.getInt(R.styleable.ReloadListView_android_scrollbars, 0x200);
			mElv.setVerticalScrollBarEnabled((type & 0x200) != 0);
			mElv.setHorizontalScrollBarEnabled((type & 0x100) != 0);
		}
		a.recycle();
	}

	/**
	 * ExpandableListView 只接受 ExpandableListAdapter
	 */
	public void setAdapter(ExpandableListAdapter adapter) {
		mElv.setAdapter(adapter);
	}

	public void setGroupIndicator(Drawable groupIndicator) {
		mElv.setGroupIndicator(groupIndicator);
	}

	public void setChildDivider(Drawable childDivider) {
		mElv.setChildDivider(childDivider);
	}

	public void setDivider(Drawable divider) {
		mElv.setDivider(divider);
	}

	@Override
	public ExpandableListView getAbsListView() {
		return (ExpandableListView) super.getAbsListView();
	}
}
