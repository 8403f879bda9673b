/*
 * Expandable list that grows to the full height of all rows, including expanded children, only
 * when the parent leaves its height unspecified.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可放进可滚动容器的 ExpandableListView：在 ScrollView 等不限高度的容器中测量时展开全部行（含已展开的子项），
 * 由外层容器滚动（普通 ListView 此时只量出一行）；在有界的父布局中与普通 ExpandableListView 一样自身滚动。
 */
public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context context) {
		super(context);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// EXACTLY and AT_MOST specs from a bounded parent pass through unchanged. MAX_VALUE >> 2
		// keeps the size out of MeasureSpec's mode bits.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// AT_MOST 加最大高度：ListView 逐行测量并累加全部行的高度
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
