/*
 * Groups adjacent rows of the adapter that share a header id into sections, lays them out as grid
 * cells through SectionAdapter, and paints the current section's header over the top of the list.
 * SectionAdapter.rebuild fills parallel per-cell arrays (kind, source position, section), and
 * performItemClick, the long-click wrapper and the adapter methods all read them to map a grid
 * cell back to a source position. dispatchDraw draws the pinned header after the children and
 * stores its vertical span in mStickyTop/mStickyBottom. The next ACTION_DOWN in dispatchTouchEvent
 * is tested against that span, so the touch area follows the last drawn frame. Any other adapter
 * goes straight to the superclass, and each override falls back to plain grid behaviour while
 * mWrapper is null.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridSimpleAdapter;

/**
 * 分栏的 GridView：适配器为 {@link StickyHeaderGridSimpleAdapter} 时，相邻且 headerId 相同的条目归为一栏，
 * 每栏前插入独占一行的栏头，栏内最后一行不足时以空白补齐；当前栏的栏头滚出顶部后固定显示在顶部，
 * 并被下一栏的栏头顶出。点击栏头（含固定的栏头）回调 {@link OnHeaderClickListener}；
 * 条目点击、长按与 getItemAtPosition 使用原适配器中的位置。
 */
public class StickyHeaderGridView extends ColumnsGridView<StickyHeaderGridView.SectionAdapter> {

	/**
	 * Cell kinds stored in SectionAdapter.mKinds: the first cell of a header row, the other cells
	 * of that row, a real item, and blank padding after the last item of a section.
	 */
	private static final int KIND_HEADER = 0;
	private static final int KIND_HEADER_FILLER = 1;
	private static final int KIND_ITEM = 2;
	private static final int KIND_ITEM_FILLER = 3;

	private OnHeaderClickListener mHeaderClickListener;

	/** 固定在顶部的栏头 */
	private View mStickyView;
	/**
	 * -1 means no header is cached; obtainStickyHeader rebinds whenever this differs from the
	 * section to draw, and rebuild resets it after data changes.
	 */
	private int mStickySection = -1;
	private int mStickyWidth;
	/**
	 * Span of the last drawn pinned header in view coordinates; top equal to bottom means none was
	 * drawn, which turns off touch capture.
	 */
	private int mStickyTop;
	private int mStickyBottom;
	/** 按在固定栏头上的手势 */
	private boolean mStickyTouched;
	/**
	 * Copy of the press held back while it may still be a header tap; it is replayed to the list
	 * if the finger moves past the slop and is recycled on up or cancel.
	 */
	private MotionEvent mStickyDownEvent;
	private int mTouchSlop;

	public StickyHeaderGridView(Context context) {
		super(context);
		init(context);
	}

	public StickyHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StickyHeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mHeaderClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		releaseWrapper();
		// Drop the cached pinned header so a view bound by the previous adapter is never drawn for
		// the new one.
		mStickySection = -1;
		mStickyView = null;
		if (adapter instanceof StickyHeaderGridSimpleAdapter) {
			mWrapper = new SectionAdapter((StickyHeaderGridSimpleAdapter) adapter);
			super.setAdapter(mWrapper);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * 条目点击换算为原适配器位置；栏头所在行的点击交给栏头监听，补齐的空白格不响应。
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mWrapper == null) {
			return super.performItemClick(view, position, id);
		}
		// position is a grid cell index. Items are passed on with their source position, so item
		// listeners never see header or filler cells in their numbering.
		switch (mWrapper.mKinds[position]) {
			case KIND_ITEM:
				return super.performItemClick(view, mWrapper.mDataPositions[position], id);
			case KIND_HEADER:
			case KIND_HEADER_FILLER:
				// Start of the header row: with 3 columns, a tap on cell 7 gives 7 - 1 = 6. The
				// FullRowCell there holds the real header view. If that child is off screen, the
				// tapped view is used instead.
				final int headerPosition = position - position % mWrapper.mColumns;
				final View cell = getChildAt(headerPosition - getFirstVisiblePosition());
				final View header = cell instanceof GridRowCells.FullRowCell
						? ((GridRowCells.FullRowCell) cell).getContent() : view;
				return performHeaderClick(header, mWrapper.mSections[position]);
			default:
				return false;
		}
	}

	/**
	 * Returns false when no listener is set, so the tap counts as unhandled. The id passed on is
	 * the header id of the section's first source item.
	 */
	private boolean performHeaderClick(View header, int section) {
		if (mHeaderClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mHeaderClickListener.onHeaderClick(this, header,
				mWrapper.mInner.getHeaderId(mWrapper.mSectionFirstItems[section]));
		return true;
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener(null);
			return;
		}
		// Only real item cells reach the caller's listener, and they arrive with the source
		// position; long presses on header or filler cells return false. mWrapper is read when the
		// press happens, so a later adapter change is respected.
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mWrapper == null) {
					return listener.onItemLongClick(parent, view, position, id);
				}
				return mWrapper.mKinds[position] == KIND_ITEM
						&& listener.onItemLongClick(parent, view, mWrapper.mDataPositions[position], id);
			}
		});
	}

	/**
	 * position 为原适配器中的位置
	 */
	@Override
	public Object getItemAtPosition(int position) {
		if (mWrapper == null) {
			return super.getItemAtPosition(position);
		}
		// Out-of-range source positions return null instead of reaching the inner adapter.
		return position < 0 || position >= mWrapper.mInner.getCount() ? null : mWrapper.mInner.getItem(position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Collapse the span before any early return, so a header that is no longer drawn cannot
		// capture touches.
		mStickyBottom = mStickyTop;
		if (mWrapper == null || getChildCount() == 0 || mWrapper.getCount() == 0) {
			return;
		}
		final int first = getFirstVisiblePosition();
		// Section of the first visible cell. No header is pinned when that cell is the section's
		// own header row and it is not scrolled above the top padding.
		final int section = mWrapper.mSections[first];
		final int top = getPaddingTop();
		// 本栏栏头完整可见时无需固定显示
		if (mWrapper.mSectionHeaders[section] == first && getChildAt(0).getTop() >= top) {
			return;
		}
		final View header = obtainStickyHeader(section);
		final int height = header.getMeasuredHeight();
		int drawTop = top;
		// When the next section's header row is on screen, the pinned header is pushed up.
		// Example: padding 0, header height 40, next header row top at 25 gives drawTop = min(0,
		// -15) = -15.
		if (section + 1 < mWrapper.mSectionHeaders.length) {
			final int nextIndex = mWrapper.mSectionHeaders[section + 1] - first;
			if (nextIndex < getChildCount()) {
				// 下一栏的栏头把当前栏头往上顶
				drawTop = Math.min(top, getChildAt(nextIndex).getTop() - height);
			}
		}
		canvas.save();
		// Clip to the padded content area so a header pushed upward does not paint over the top
		// padding.
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), drawTop);
		header.draw(canvas);
		canvas.restore();
		mStickyTop = drawTop;
		mStickyBottom = drawTop + height;
	}

	private View obtainStickyHeader(int section) {
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Rebind only when the section or the content width changed, passing the old view as
		// convertView. The view is drawn directly and not added as a child, so it is measured at
		// the exact content width with unbounded height and laid out at the origin here.
		if (section != mStickySection || mStickyView == null || width != mStickyWidth) {
			mStickyView = mWrapper.mInner.getHeaderView(mWrapper.mSectionFirstItems[section], mStickyView, this);
			mStickyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mStickyView.layout(0, 0, width, mStickyView.getMeasuredHeight());
			mStickySection = section;
			mStickyWidth = width;
		}
		return mStickyView;
	}

	/**
	 * 按在固定栏头上的轻触作为栏头点击；移动超过滑动阈值后把手势交还给列表滚动。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A press inside the last drawn header span is captured. Returning true keeps the DOWN
			// from the list and its rows.
			mStickyTouched = mStickyBottom > mStickyTop && ev.getY() >= mStickyTop && ev.getY() < mStickyBottom;
			if (mStickyTouched) {
				mStickyDownEvent = MotionEvent.obtain(ev);
				return true;
			}
		}
		if (!mStickyTouched) {
			return super.dispatchTouchEvent(ev);
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Moving past the touch slop on either axis gives the gesture back: the saved DOWN
				// is replayed first, then the current MOVE, so the list scrolls from the original
				// press point.
				if (Math.abs(ev.getY() - mStickyDownEvent.getY()) > mTouchSlop
						|| Math.abs(ev.getX() - mStickyDownEvent.getX()) > mTouchSlop) {
					mStickyTouched = false;
					super.dispatchTouchEvent(mStickyDownEvent);
					mStickyDownEvent.recycle();
					mStickyDownEvent = null;
					return super.dispatchTouchEvent(ev);
				}
				return true;
			case MotionEvent.ACTION_UP:
				mStickyTouched = false;
				mStickyDownEvent.recycle();
				mStickyDownEvent = null;
				// A release inside the span counts as a header click. A release outside it is
				// still consumed but clicks nothing.
				if (mStickySection >= 0 && ev.getY() >= mStickyTop && ev.getY() < mStickyBottom) {
					performHeaderClick(mStickyView, mStickySection);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mStickyTouched = false;
				mStickyDownEvent.recycle();
				mStickyDownEvent = null;
				return true;
			// Other actions, such as extra pointers, are swallowed while the header holds the
			// gesture.
			default:
				return true;
		}
	}

	public interface OnHeaderClickListener {
		/**
		 * @param parent 本 GridView
		 * @param view   被点击的栏头
		 * @param id     该栏的 headerId
		 */
		void onHeaderClick(AdapterView<?> parent, View view, long id);
	}

	/**
	 * 把原适配器的条目按栏排成 GridView 的格子：栏头格 + 占位格，栏内条目 + 行尾补齐的空白格。
	 */
	class SectionAdapter extends WrapperAdapter<StickyHeaderGridSimpleAdapter> {
		/**
		 * Parallel arrays indexed by grid cell, all of length getCount(). Header cells store the
		 * section's first source position, item fillers store -1, and every cell stores its
		 * section index.
		 */
		int[] mKinds = new int[0];
		int[] mDataPositions = new int[0];
		int[] mSections = new int[0];
		/** 每栏栏头格的位置 */
		int[] mSectionHeaders = new int[0];
		/** 每栏第一个条目在原适配器中的位置 */
		int[] mSectionFirstItems = new int[0];

		SectionAdapter(StickyHeaderGridSimpleAdapter inner) {
			super(inner, getColumns());
			// Build the arrays at construction, before the grid first asks for getCount.
			rebuild();
		}

		/**
		 * 原适配器或列数变了：先按新的条目与列数重排格子再通知
		 */
		@Override
		public void notifyDataSetChanged() {
			// Arrays must match the new data before observers are told, because the grid queries
			// getCount and getView while handling the notification.
			rebuild();
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			rebuild();
			super.notifyDataSetInvalidated();
		}

		private void rebuild() {
			// Forces the pinned header to be rebound from the new data.
			mStickySection = -1;
			final int count = mInner.getCount();
			// 先数出栏数与总格数
			int sectionCount = 0;
			int cells = 0;
			int sectionSize = 0;
			// Header ids are compared only with the previous item, so equal ids that are not
			// adjacent form separate sections. Example with 3 columns and ids A,A,A,A,B: section A
			// takes 3 + roundUp(4) = 9 cells and section B takes 3 + roundUp(1) = 6, 15 in all. An
			// empty adapter gives all arrays length 0.
			for (int i = 0; i < count; i++) {
				if (i == 0 || mInner.getHeaderId(i) != mInner.getHeaderId(i - 1)) {
					if (sectionCount > 0) {
						cells += roundUp(sectionSize);
					}
					sectionCount++;
					cells += mColumns;
					sectionSize = 0;
				}
				sectionSize++;
			}
			if (sectionCount > 0) {
				cells += roundUp(sectionSize);
			}
			mKinds = new int[cells];
			mDataPositions = new int[cells];
			mSections = new int[cells];
			mSectionHeaders = new int[sectionCount];
			mSectionFirstItems = new int[sectionCount];
			int cell = 0;
			int section = -1;
			// Second pass over the same example: cells 0-2 are header A, 3-6 hold items 0-3, 7-8
			// are fillers, 9-11 are header B, 12 holds item 4, and 13-14 are fillers.
			for (int i = 0; i < count; i++) {
				if (i == 0 || mInner.getHeaderId(i) != mInner.getHeaderId(i - 1)) {
					// Pads the previous section's last row before the new header. For the first
					// section the cell is 0, so nothing is written and the -1 section is never
					// stored.
					cell = fillRow(cell, section);
					section++;
					mSectionHeaders[section] = cell;
					mSectionFirstItems[section] = i;
					for (int c = 0; c < mColumns; c++, cell++) {
						mKinds[cell] = c == 0 ? KIND_HEADER : KIND_HEADER_FILLER;
						mDataPositions[cell] = i;
						mSections[cell] = section;
					}
				}
				mKinds[cell] = KIND_ITEM;
				mDataPositions[cell] = i;
				mSections[cell] = section;
				cell++;
			}
			// Pads the last section's final row; with no items, cell is 0 and nothing is written.
			fillRow(cell, section);
		}

		private int roundUp(int size) {
			// Rounds up to a whole number of rows: with 3 columns, size 4 gives (4 + 2) / 3 * 3 =
			// 6.
			return (size + mColumns - 1) / mColumns * mColumns;
		}

		/**
		 * 用空白格补齐 cell 所在行，返回下一行的第一格
		 */
		private int fillRow(int cell, int section) {
			// Fillers keep the section index, so mSections has a value for every cell.
			while (cell % mColumns != 0) {
				mKinds[cell] = KIND_ITEM_FILLER;
				mDataPositions[cell] = -1;
				mSections[cell] = section;
				cell++;
			}
			return cell;
		}

		@Override
		public int getCount() {
			return mKinds.length;
		}

		@Override
		public Object getItem(int position) {
			// Only real items map to data; header and filler cells return null.
			return mKinds[position] == KIND_ITEM ? mInner.getItem(mDataPositions[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			// Header cells report their section's header id, and both filler kinds report -1.
			switch (mKinds[position]) {
				case KIND_ITEM:
					return mInner.getItemId(mDataPositions[position]);
				case KIND_HEADER:
					return mInner.getHeaderId(mDataPositions[position]);
				default:
					return -1;
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// Header filler cells stay enabled, so a tap anywhere on a header row reaches
			// performItemClick. Only item fillers ignore taps.
			switch (mKinds[position]) {
				case KIND_ITEM:
					return mInner.isEnabled(mDataPositions[position]);
				case KIND_ITEM_FILLER:
					return false;
				default:
					return true;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Inner types keep 0..n-1. Type n is used for header cells, and n+1 is shared by both
			// filler kinds, which all use RowFiller.
			return mInner.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			switch (mKinds[position]) {
				case KIND_ITEM:
					return mInner.getItemViewType(mDataPositions[position]);
				case KIND_HEADER:
					return mInner.getViewTypeCount();
				default:
					return mInner.getViewTypeCount() + 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (mKinds[position]) {
				case KIND_ITEM:
					return mInner.getView(mDataPositions[position], convertView, parent);
				case KIND_HEADER:
					final GridRowCells.FullRowCell cell = convertView instanceof GridRowCells.FullRowCell
							? (GridRowCells.FullRowCell) convertView
							: new GridRowCells.FullRowCell(StickyHeaderGridView.this);
					// The header view held by a recycled FullRowCell is passed back as
					// convertView, so the inner adapter can reuse it.
					cell.setContent(mInner.getHeaderView(mDataPositions[position], cell.getContent(), cell));
					return cell;
				default:
					return convertView instanceof GridRowCells.RowFiller ? convertView
							: new GridRowCells.RowFiller(parent.getContext());
			}
		}
	}
}
