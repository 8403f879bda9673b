/*
 * Carousel with dot indicators built from its inflated children. onFinishInflate moves the
 * children into a ViewPager through UltimatePagerAdapter and adds one dot per page, and each page
 * selection recolours the dots. Auto-scrolling is a Runnable that reposts itself while mRunning is
 * set. mAutoScroll records that scrolling was requested, so onResume and reattachment can restart
 * it. start and stop always remove pending posts first, so at most one post is queued.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 带圆点指示器的轮播：布局中写在本控件里的子 View 依次成为各页，底部居中的圆点标出当前页；
 * {@link #autoScroll()} 后每隔 {@value #SCROLL_INTERVAL} 毫秒自动翻到下一页（末页之后回到首页），
 * 拖动时、{@link #onPause()} 后及离开窗口时停止。
 */
public class ViewPagerIndicator extends RelativeLayout {

	private static final long SCROLL_INTERVAL = 3000;
	private static final int DOT_SELECTED_COLOR = Color.WHITE;
	private static final int DOT_NORMAL_COLOR = 0x80ffffff;

	private final List<View> mPages = new ArrayList<>();
	private final List<View> mDots = new ArrayList<>();
	private ViewPager mViewPager;
	private LinearLayout mDotContainer;
	private OnPageItemClickListener mItemClickListener;
	/**
	 * Set to true by autoScroll; no method here sets it back, so the request survives pauses and
	 * detaching.
	 */
	private boolean mAutoScroll;
	/**
	 * Whether the timer should run right now; both the task and the idle-state restart check it.
	 */
	private boolean mRunning;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (mRunning && mPages.size() > 1) {
				// Advances one page and wraps with modulo: with 3 pages, index 2 moves to 3 % 3 =
				// 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size(), true);
				postDelayed(this, SCROLL_INTERVAL);
			}
		}
	};

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 布局中的子 View 取出作为页面，再放入 ViewPager 与圆点。
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Copies the inflated children before removeAllViews, because they become pages inside the
		// ViewPager instead of direct children.
		for (int i = 0; i < getChildCount(); i++) {
			mPages.add(getChildAt(i));
		}
		removeAllViews();
		for (int i = 0; i < mPages.size(); i++) {
			final int position = i;
			final View page = mPages.get(i);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						// position is captured separately for each page, and the ViewPager is
						// passed as the parent.
						mItemClickListener.onPageItemClick(position, v, mViewPager);
					}
				}
			});
		}

		mViewPager = new ViewPager(getContext());
		// A generated id lets the ViewPager take part in view state saving.
		mViewPager.setId(View.generateViewId());
		mViewPager.setAdapter(new UltimatePagerAdapter(mPages));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 手指拖动时暂停，松手后重新计时
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					removeCallbacks(mScrollTask);
				} else if (state == ViewPager.SCROLL_STATE_IDLE && mRunning) {
					// Removes any pending post before rescheduling, so letting go after a drag
					// restarts the full interval.
					removeCallbacks(mScrollTask);
					postDelayed(mScrollTask, SCROLL_INTERVAL);
				}
			}
		});
		addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mDotContainer = new LinearLayout(getContext());
		mDotContainer.setOrientation(LinearLayout.HORIZONTAL);
		final int dotSize = dp(6);
		for (int i = 0; i < mPages.size(); i++) {
			final View dot = new View(getContext());
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Each 6dp dot gets 3dp on both sides, which puts dot centres 12dp apart.
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			mDotContainer.addView(dot, lp);
			mDots.add(dot);
		}
		mDotContainer.setVisibility(mPages.size() > 1 ? VISIBLE : GONE);
		final LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dotParams.addRule(ALIGN_PARENT_BOTTOM);
		dotParams.addRule(CENTER_HORIZONTAL);
		dotParams.bottomMargin = dp(8);
		addView(mDotContainer, dotParams);
		selectDot(0);
	}

	private int dp(float value) {
		// The cast truncates, so a fractional pixel result is rounded down.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			// Each call builds a fresh oval for every dot: white for the selected index,
			// half-transparent white for the others.
			final GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? DOT_SELECTED_COLOR : DOT_NORMAL_COLOR);
			mDots.get(i).setBackground(shape);
		}
	}

	/**
	 * 开始自动翻页
	 *
	 * @return 本控件，便于链式设置
	 */
	public ViewPagerIndicator autoScroll() {
		mAutoScroll = true;
		start();
		return this;
	}

	public void setOnItemClickListener(OnPageItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 宿主暂停时调用，停止自动翻页
	 */
	public void onPause() {
		stop();
	}

	/**
	 * 宿主恢复时调用，若已开启自动翻页则继续
	 */
	public void onResume() {
		if (mAutoScroll) {
			start();
		}
	}

	private void start() {
		mRunning = true;
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, SCROLL_INTERVAL);
	}

	private void stop() {
		mRunning = false;
		removeCallbacks(mScrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears only mRunning and the pending post; mAutoScroll stays set, so onAttachedToWindow
		// restarts scrolling.
		stop();
		super.onDetachedFromWindow();
	}
}
