/*
 * Vertical wheel picker drawn entirely in onDraw from one reused adapter item view. The position
 * is mCurrentItem plus mScrollOffset: doScroll adds pixels to the offset and, each time the offset
 * crosses a whole item height, moves the current item and notifies listeners. Drags call doScroll
 * directly. Flings and snaps run through a Scroller, which computeScroll replays as pixel deltas,
 * and snap ends every gesture on a whole item.
 */
package com.bellebex.ultimatefram.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示适配器中的 visibleItems 项，当前项居中、以分隔线标出并高亮；
 * 拖动或快速滑动（惯性）后自动对齐到整项，当前项每次变化都通知 {@link OnWheelChangedListener}。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 300;
	private static final int CENTER_TEXT_COLOR = 0xff333333;
	private static final int OUTER_TEXT_COLOR = 0xffaaaaaa;
	private static final int LINE_COLOR = 0xffdddddd;

	private AbstractWheelTextAdapter mAdapter;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
	private int mCurrentItem;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean mCyclic;
	private String mLabel;

	/** 条目高度，换适配器后重新计算 */
	private int mItemHeight;
	/** 内容相对当前项居中位置的偏移，正值表示内容向下移（上一项靠近中心） */
	private int mScrollOffset;
	private Scroller mScroller;
	private int mLastScrollY;
	/**
	 * Set while a fling runs, so computeScroll can stop it at an edge and snap once it ends.
	 */
	private boolean mFlinging;
	/** 拖动距离中不足 1 像素、尚未滚动的部分 */
	private float mDragRemainder;
	private GestureDetector mGestureDetector;
	/** 绘制各项时复用的条目控件 */
	private View mItemView;
	private Paint mLinePaint;
	private Paint mLabelPaint;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new WheelGestureListener());
		mGestureDetector.setIsLongpressEnabled(false);
		mLinePaint = new Paint();
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(Math.max(1, dp(1) / 2));
		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setColor(CENTER_TEXT_COLOR);
	}

	/**
	 * 设置适配器，当前项回到第一项（不通知监听）。
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mScroller.forceFinished(true);
		mFlinging = false;
		mScrollOffset = 0;
		mCurrentItem = 0;
		mItemView = null;
		// Clears the cached height and shared view so the next measure binds them from the new
		// adapter.
		mItemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 显示在当前项右侧的单位文字，如“年”。
	 */
	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	/**
	 * 选中第 index 项；超出范围时循环模式取模，非循环模式忽略。当前项改变时通知监听。
	 */
	public void setCurrentItem(int index) {
		final int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// In cyclic mode an out-of-range index is wrapped: -1 with 10 items becomes 9.
			index = wrap(index, count);
		}
		// Stops any running animation and clears the offset so the new item lands exactly centred.
		mScroller.forceFinished(true);
		mFlinging = false;
		mScrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index != mCurrentItem) {
			final int old = mCurrentItem;
			mCurrentItem = index;
			// Loops over a copy, so a listener can add listeners during its callback without
			// breaking the loop.
			for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the sign of the index, so adding count and taking % again makes the
		// result positive: wrap(-1, 10) is 9 and wrap(12, 10) is 2.
		return ((index % count) + count) % count;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private View obtainItemView(int index) {
		// Each call rebinds the single shared view, so callers must finish measuring or drawing it
		// before the next call.
		mItemView = mAdapter.getItem(index, mItemView, null);
		return mItemView;
	}

	private int getItemHeight() {
		// Measured once from item 0 with no constraints and then cached; with no items or a zero
		// height, the 36dp fallback is returned but not cached.
		if (mItemHeight <= 0 && getItemsCount() > 0) {
			final View item = obtainItemView(0);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = item.getMeasuredHeight();
		}
		return mItemHeight > 0 ? mItemHeight : (int) dp(36);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int itemHeight = getItemHeight();
		int contentWidth = 0;
		final int count = getItemsCount();
		final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The width is that of the widest item, so every item is bound and measured once per
		// measure pass.
		for (int i = 0; i < count; i++) {
			final View item = obtainItemView(i);
			item.measure(unspecified, unspecified);
			contentWidth = Math.max(contentWidth, item.getMeasuredWidth());
		}
		if (mLabel != null && mItemView instanceof TextView) {
			mLabelPaint.setTextSize(((TextView) mItemView).getTextSize() * 0.8f);
			// The label uses 0.8 of the item text size, and twice its width plus 8dp is added to
			// the content width.
			contentWidth += (int) (mLabelPaint.measureText(mLabel) * 2 + dp(8));
		}
		final int width = contentWidth + getPaddingLeft() + getPaddingRight();
		// With 5 visible items 100px tall and no padding, the wheel asks for 500px.
		final int height = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int itemHeight = getItemHeight();
		final int left = getPaddingLeft();
		final int right = getWidth() - getPaddingRight();
		final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		final int centerTop = getPaddingTop() + (contentHeight - itemHeight) / 2;
		final int count = getItemsCount();
		float centerTextWidth = 0;
		if (count > 0) {
			canvas.save();
			canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
			// One extra item beyond each end of the visible range is drawn so that partly
			// scrolled-in items appear; with 5 visible items, i runs from -3 to 3.
			final int range = mVisibleItems / 2 + 1;
			for (int i = -range; i <= range; i++) {
				int index = mCurrentItem + i;
				if (mCyclic) {
					index = wrap(index, count);
				} else if (index < 0 || index >= count) {
					continue;
				}
				final int top = centerTop + i * itemHeight + mScrollOffset;
				// An item gets the dark centre colour while its top is less than half an item from
				// the centre slot.
				final boolean center = Math.abs(top - centerTop) * 2 < itemHeight;
				final View item = obtainItemView(index);
				if (item instanceof TextView) {
					final TextView text = (TextView) item;
					text.setTextColor(center ? CENTER_TEXT_COLOR : OUTER_TEXT_COLOR);
					if (i == 0) {
						// Only the logical current item (i == 0) sets the width used to place the
						// label, whatever the scroll offset is.
						centerTextWidth = text.getPaint().measureText(String.valueOf(text.getText()));
						mLabelPaint.setTextSize(text.getTextSize() * 0.8f);
					}
				}
				// For each slot, the shared view is measured and laid out at the full content
				// width and item height before it is drawn.
				item.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, right - left, itemHeight);
				canvas.save();
				canvas.translate(left, top);
				item.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		}
		// 中心项上下的分隔线
		canvas.drawLine(left, centerTop, right, centerTop, mLinePaint);
		canvas.drawLine(left, centerTop + itemHeight, right, centerTop + itemHeight, mLinePaint);
		if (mLabel != null && count > 0) {
			final Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
			final float x = (left + right) / 2f + centerTextWidth / 2 + dp(4);
			// Subtracting the mean of ascent and descent centres the label's glyphs vertically in
			// the centre slot.
			final float baseline = centerTop + itemHeight / 2f - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mLabel, x, baseline, mLabelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// On UP after a fling, the detector returns true and the fling snaps later in
		// computeScroll; otherwise UP or CANCEL snaps at once.
		if (!mGestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			snap();
		}
		return true;
	}

	/**
	 * 按 delta 像素移动内容；越过整项时更换当前项。非循环时首项之上、末项之下最多露出半项。
	 */
	private void doScroll(int delta) {
		final int count = getItemsCount();
		if (count == 0) {
			return;
		}
		final int itemHeight = getItemHeight();
		mScrollOffset += delta;
		// Integer division truncates toward zero. With itemHeight 100, current item 5 and offset
		// 250, moved is 2, the position becomes 3 and 50px of offset remain; an offset of -250
		// gives position 7 with -50 remaining.
		int moved = mScrollOffset / itemHeight;
		int position = mCurrentItem - moved;
		if (mCyclic) {
			position = wrap(position, count);
		} else if (position < 0) {
			// At the top end the move is limited to what reaches index 0: with current item 1 and
			// offset 250, moved becomes 1 and 150 remains, which the clamp below cuts to 50.
			moved = mCurrentItem;
			position = 0;
		} else if (position >= count) {
			moved = mCurrentItem - count + 1;
			position = count - 1;
		}
		mScrollOffset -= moved * itemHeight;
		if (!mCyclic) {
			// Non-cyclic wheels show at most half an item of empty space past either end.
			if (position == 0 && mScrollOffset > itemHeight / 2) {
				mScrollOffset = itemHeight / 2;
			} else if (position == count - 1 && mScrollOffset < -itemHeight / 2) {
				mScrollOffset = -itemHeight / 2;
			}
		}
		changeCurrentItem(position);
		invalidate();
	}

	/**
	 * 滚动到最近的整项：偏移超过半项且相邻项存在时移到相邻项，否则回到当前项。
	 */
	private void snap() {
		final int offset = mScrollOffset;
		if (offset == 0) {
			return;
		}
		final int itemHeight = getItemHeight();
		int target = 0;
		// With itemHeight 100, an offset of 60 goes on to the previous item by scrolling 40 more,
		// while an offset of 30 scrolls back by -30.
		if (Math.abs(offset) > itemHeight / 2) {
			final int next = mCurrentItem + (offset > 0 ? -1 : 1);
			if (mCyclic || (next >= 0 && next < getItemsCount())) {
				target = offset > 0 ? itemHeight : -itemHeight;
			}
		}
		mFlinging = false;
		mLastScrollY = 0;
		// The Scroller starts at 0, so mLastScrollY is reset to match and computeScroll passes on
		// only the change in y.
		mScroller.startScroll(0, 0, 0, target - offset, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	private boolean isAtEdge() {
		return !mCyclic && ((mCurrentItem == 0 && mScrollOffset > 0)
				|| (mCurrentItem == getItemsCount() - 1 && mScrollOffset < 0));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			final int y = mScroller.getCurrY();
			final int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Non-cyclic flings stop at the ends instead of pushing against the half-item clamp.
			if (mFlinging && isAtEdge()) {
				mScroller.forceFinished(true);
			}
			if (!mScroller.isFinished()) {
				postInvalidateOnAnimation();
				return;
			}
		}
		if (mFlinging) {
			// 惯性结束后对齐到整项
			mFlinging = false;
			// snap starts a plain scroll with mFlinging already false, so the snap's own end does
			// not trigger another snap.
			snap();
		}
	}

	private class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			mFlinging = false;
			mDragRemainder = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous position minus the current one, so a downward drag is
			// negative and moves content down. The fractional part carries over: -2.7 scrolls 2
			// and keeps 0.7.
			final float distance = mDragRemainder - distanceY;
			mDragRemainder = distance - (int) distance;
			doScroll((int) distance);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			mFlinging = true;
			// The y bounds are huge so the Scroller itself never stops the fling; doScroll and
			// isAtEdge handle the edges.
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postInvalidateOnAnimation();
			return true;
		}
	}
}
