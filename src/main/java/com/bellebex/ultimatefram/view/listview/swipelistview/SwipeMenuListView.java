/*
 * Turns each list row into a horizontally scrolling container whose hidden right side holds a row
 * of menu buttons, and drives that scroll from touch. MenuAdapter wraps the caller's adapter, and
 * its getView binds the inner row plus a newly created menu into a SwipeRow. On ACTION_DOWN,
 * onInterceptTouchEvent calls onGestureDown to record the row and start point. The move handlers
 * then decide when a horizontal swipe begins and drag the row, and the up handler settles it open
 * or closed. mOpenRow holds the single row left open between gestures.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.util.List;

/**
 * 可侧滑出菜单的 ListView：行向左滑动超过菜单一半宽度松手后展开菜单，否则收回；同一时间只展开一行，
 * 按在其他位置会先收起已展开的行。每行的菜单由 {@link SwipeMenuCreator} 生成，点击菜单项回调
 * {@link OnMenuItemClickListener}。未滑动时条目点击、长按与普通 ListView 相同。
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Length of the open and close animations, in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	private int mTouchSlop;
	/** 当前展开的行 */
	private SwipeRow mOpenRow;
	/** 本次手势按下的行 */
	private SwipeRow mTouchRow;
	/**
	 * Press point and the row's scroll at that moment, so a drag continues from where the row was.
	 * Example: an open row at scrollX 160 dragged 40px right goes to dragTo(120).
	 */
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private boolean mSwiping;
	/** 本次手势只用来收起已展开的行 */
	private boolean mBlocked;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	/**
	 * 适配器被包装：每行放进可侧滑的容器，位置、条目与 id 不变。
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows are rebuilt for the new adapter, so any open row is forgotten; null is passed
		// through unwrapped.
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void onGestureDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mBlocked = false;
		// Children that are not SwipeRows, such as list headers, leave mTouchRow null, so they
		// never swipe.
		final int position = pointToPosition((int) mDownX, (int) mDownY);
		final View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		mDownScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		if (mOpenRow != null) {
			// 按在展开行的菜单上交给菜单项处理，其余位置只收起该行
			final boolean onOpenMenu = mTouchRow == mOpenRow
					&& mDownX - mOpenRow.getLeft() >= mOpenRow.getWidth() - mOpenRow.getScrollX();
			if (!onOpenMenu) {
				mOpenRow.smoothScrollTo(0);
				mOpenRow = null;
				// The rest of this gesture is swallowed; it only closes the open row.
				mBlocked = true;
			}
		}
	}

	private boolean shouldStartSwipe(MotionEvent ev) {
		// Rows with no menu items never start a swipe.
		if (mTouchRow == null || mTouchRow.getMenuWidth() == 0) {
			return false;
		}
		final float dx = ev.getX() - mDownX;
		final float dy = ev.getY() - mDownY;
		// The move must pass the slop horizontally and be more horizontal than vertical.
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onGestureDown(ev);
				// Intercepting the DOWN keeps it from the children and sends the rest of the
				// gesture to onTouchEvent.
				if (mBlocked) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mSwiping && shouldStartSwipe(ev)) {
					mSwiping = true;
					// Stops enclosing scrollers from taking over the gesture once a row is being
					// dragged.
					requestParentDisallowIntercept();
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mBlocked) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mBlocked) {
					return true;
				}
				if (!mSwiping && shouldStartSwipe(ev)) {
					mSwiping = true;
					requestParentDisallowIntercept();
					// 取消列表自己的按下、点击与长按
					final MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					// Row offset is its start scroll plus the leftward travel. Example: a closed
					// row pressed at x 500 and now at x 420 goes to dragTo(80), clamped to 0..menu
					// width.
					mTouchRow.dragTo((int) (mDownScrollX + mDownX - ev.getX()));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A blocked gesture ends here, and the flag is cleared for the next one.
				if (mBlocked) {
					mBlocked = false;
					return true;
				}
				if (mSwiping) {
					mSwiping = false;
					// More than half the menu width opens the row. With a 160px menu, scroll 90
					// opens it and scroll 80 closes it.
					if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
						mTouchRow.smoothScrollTo(mTouchRow.getMenuWidth());
						mOpenRow = mTouchRow;
					} else {
						mTouchRow.smoothScrollTo(0);
						if (mOpenRow == mTouchRow) {
							mOpenRow = null;
						}
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void requestParentDisallowIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void onMenuItemClick(SwipeRow row, int index) {
		// With no listener, or when it returns false, the row closes.
		final boolean keepOpen = mMenuItemClickListener != null
				&& mMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
		if (!keepOpen) {
			row.smoothScrollTo(0);
			if (mOpenRow == row) {
				mOpenRow = null;
			}
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position 行在适配器中的位置
		 * @param menu     该行的菜单
		 * @param index    被点击的菜单项序号
		 * @return true 保持菜单展开，false 收起
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 行容器：左边是原条目，右边紧接着是菜单，通过横向滚动露出菜单。
	 */
	private class SwipeRow extends ViewGroup {
		/**
		 * mPosition is the adapter position reported to the menu listener. mMenuWidth is the sum
		 * of the item widths in pixels.
		 */
		private final Scroller mScroller;
		private final LinearLayout mMenuView;
		private View mContent;
		private SwipeMenu mMenu;
		private int mPosition;
		private int mMenuWidth;

		SwipeRow(Context context) {
			super(context);
			mScroller = new Scroller(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			// The menu is added once here; bind inserts the content at index 0, so the menu always
			// comes after it.
			addView(mMenuView);
		}

		/**
		 * 放入该位置的条目与菜单，行回到收起状态。
		 */
		void bind(View content, SwipeMenu menu, int position) {
			// A view can have only one parent, so content coming from elsewhere is detached before
			// it is added. The same recycled content is left in place.
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				mContent = content;
				addView(content, 0);
			}
			mMenu = menu;
			mPosition = position;
			// The menu views are rebuilt from scratch on every bind, and their total width is
			// recomputed.
			mMenuView.removeAllViews();
			mMenuWidth = 0;
			final List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final SwipeMenuItem item = items.get(i);
				final CompatTextView itemView = new CompatTextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setText(item.getTitle());
				if (item.hasTitleColor()) {
					itemView.setTextColor(item.getTitleColor());
				}
				if (item.getTitleSize() > 0) {
					itemView.setTextSize(item.getTitleSize());
				}
				// Background resource 0 means none.
				if (item.getBackground() != 0) {
					itemView.setBackgroundResource(item.getBackground());
				}
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(SwipeRow.this, index);
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			// A recycled row starts closed, even if it was mid-animation.
			mScroller.forceFinished(true);
			scrollTo(0, 0);
		}

		View getContent() {
			return mContent;
		}

		int getMenuWidth() {
			return mMenuWidth;
		}

		void dragTo(int x) {
			mScroller.forceFinished(true);
			// Clamped so the row never scrolls right of closed or beyond the full menu width.
			scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
		}

		void smoothScrollTo(int x) {
			// Animates from the current scroll; computeScroll applies each step and requests the
			// next frame until the Scroller finishes.
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
			postInvalidateOnAnimation();
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidateOnAnimation();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (mContent != null) {
				final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
				// Content is measured at the exact row width, with its height spec taken from its
				// layout params against the list's spec. The menu is then forced to the same
				// height so its buttons fill the row.
				mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
				height = mContent.getMeasuredHeight();
			}
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final int width = r - l;
			final int height = b - t;
			if (mContent != null) {
				mContent.layout(0, 0, width, height);
			}
			// The menu sits just past the right edge and shows only while scrollX is above 0.
			mMenuView.layout(width, 0, width + mMenuWidth, height);
		}
	}

	/**
	 * 逐项转发原适配器，把每行放进 {@link SwipeRow}。
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mInner;
		/**
		 * Passes inner adapter changes on to this adapter's observers.
		 */
		private final DataSetObserver mInnerObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
		/**
		 * The inner observer is registered when the first observer arrives and removed when the
		 * last one leaves, so it is registered at most once.
		 */
		private int mObserverCount;

		MenuAdapter(ListAdapter inner) {
			mInner = inner;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			if (mObserverCount++ == 0) {
				mInner.registerDataSetObserver(mInnerObserver);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (--mObserverCount == 0) {
				mInner.unregisterDataSetObserver(mInnerObserver);
			}
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row that was the open one is forgotten, because bind closes it.
			final SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
			if (row == mOpenRow) {
				mOpenRow = null;
			}
			// The previous content is passed back as convertView; view types are forwarded
			// unchanged, so the list recycles rows by the inner adapter's types.
			final View content = mInner.getView(position, row.getContent(), parent);
			// A fresh menu is created, and the creator is called each time a row is bound.
			final SwipeMenu menu = new SwipeMenu();
			if (mMenuCreator != null) {
				mMenuCreator.create(menu, position);
			}
			row.bind(content, menu, position);
			return row;
		}
	}
}
