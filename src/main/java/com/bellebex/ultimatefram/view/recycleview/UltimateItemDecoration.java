/*
 * Draws dividers between RecyclerView items. getItemOffsets reserves mDividerSize pixels after
 * every item except the last, and onDraw paints a rectangle into exactly that gap, so both methods
 * must share the same orientation test and the same isLast rule. Orientation 0 puts the gap on the
 * right; any other value puts it below.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的分隔线：orientation 为 1（竖直列表）时在相邻两行之间画横线，为 0（水平列表）时在
 * 相邻两列之间画竖线；线宽（px，不足 1 按 1）与颜色由构造参数给出，最后一项之后不画。
 */
public class UltimateItemDecoration extends RecyclerView.ItemDecoration {

	private static final int HORIZONTAL = 0;

	private final int mOrientation;
	private final int mDividerSize;
	private final Paint mPaint = new Paint();

	/**
	 * @param context     上下文
	 * @param orientation 列表方向，0 水平、1 竖直（同 LinearLayoutManager）
	 * @param dividerSize 分隔线宽度，px
	 * @param color       分隔线颜色
	 */
	public UltimateItemDecoration(Context context, int orientation, float dividerSize, int color) {
		mOrientation = orientation;
		// Rounds up and enforces a minimum of one pixel: 0.4 becomes 1, and 2.3 becomes 3.
		mDividerSize = Math.max(1, (int) Math.ceil(dividerSize));
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * An item counts as last when it holds the final adapter position or has no adapter position
	 * at all (NO_POSITION), so such items get neither a gap nor a divider.
	 */
	private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (isLast(view, parent, state)) {
			outRect.set(0, 0, 0, 0);
		} else if (mOrientation == HORIZONTAL) {
			outRect.set(0, 0, mDividerSize, 0);
		} else {
			outRect.set(0, 0, 0, mDividerSize);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (isLast(child, parent, state)) {
				continue;
			}
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == HORIZONTAL) {
				// Starts the line at the child's right edge plus its margin, and adds translationX
				// so the divider follows the item while it animates.
				final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, parent.getPaddingTop(), left + mDividerSize,
						parent.getHeight() - parent.getPaddingBottom(), mPaint);
			} else {
				// Mirrors the horizontal case using bottomMargin and translationY; the line spans
				// the parent's width inside its padding.
				final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + mDividerSize, mPaint);
			}
		}
	}
}
