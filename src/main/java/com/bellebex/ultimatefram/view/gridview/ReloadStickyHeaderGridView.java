package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

/**
 * 可下拉刷新的分栏 GridView：内部为 {@link StickyHeaderGridView}，布局属性与 ReloadGridView 相同
 * （内边距、滚动条、列数）。
 */
public class ReloadStickyHeaderGridView extends ReloadAbsListView {

	private StickyHeaderGridView mGv;

	public ReloadStickyHeaderGridView(Context context) {
		this(context, null);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new StickyHeaderGridView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
		mGv = getAbsListView();
		final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ReloadGridView);
		final int padding = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_padding, 0);
		mGv.setPadding(ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingLeft, padding),
				ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingTop, padding),
				ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingRight, padding),
				ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingBottom, padding));
		if (ta.hasValue(R.styleable.ReloadGridView_android_scrollbars)) {
			// 0x200 = vertical scrollbar flag, 0x100 = horizontal scrollbar flag
			final int scrollbars = ta.getInt(R.styleable.ReloadGridView_android_scrollbars, 0x200);
			mGv.setVerticalScrollBarEnabled((scrollbars & 0x200) != 0);
			mGv.setHorizontalScrollBarEnabled((scrollbars & 0x100) != 0);
		}
		setNumColumns(ta.getInt(R.styleable.ReloadGridView_android_numColumns, 1));
		ta.recycle();
	}

	public void setNumColumns(int num) {
		mGv.setNumColumns(num);
	}

	/**
	 * 参数单位为 dp
	 */
	public void setVerticalSpacing(int spacing) {
		mGv.setVerticalSpacing((int) ScreenInfo.dip2Px(spacing));
	}

	/**
	 * 参数单位为 dp
	 */
	public void setHorizontalSpacing(int spacing) {
		mGv.setHorizontalSpacing((int) ScreenInfo.dip2Px(spacing));
	}

	public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
		mGv.setOnHeaderClickListener(listener);
	}
}
