/*
 * Grid whose measured height always covers every row, whatever height limit the parent gives, so
 * an enclosing scroll container does the scrolling.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不自身滚动的 GridView：测量时展开全部行，高度等于所有行之和，供放在 ScrollView 等可滚动容器中使用。
 */
public class UnSlipGridView extends GridView {

	public UnSlipGridView(Context context) {
		super(context);
	}

	public UnSlipGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnSlipGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The incoming height spec is ignored in every mode. MAX_VALUE >> 2 keeps the size clear of
	 * the two high bits that MeasureSpec uses for the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加最大高度：GridView 按全部行计算高度
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
