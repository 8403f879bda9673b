/*
 * Base for loading animations. start() lazily builds a ValueAnimator from the subclass hooks, and
 * each frame stores the fraction through computeRender and asks the owning LoadingDrawable to
 * redraw through the callback it set. draw then paints the stored mProgress. stop() cancels,
 * resets progress to 0 and redraws once, while subclasses supply drawing, alpha and color filter.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画的渲染器：一个ValueAnimator把0~1的进度交给{@link #computeRender(float)}，
 * 再通知所属的LoadingDrawable重绘，LoadingDrawable在draw时调用{@link #draw(Canvas, Rect)}。
 * 默认匀速、无限循环，进度记在{@link #mProgress}。
 */
public abstract class BaseRenderer {

	private static final long DEFAULT_DURATION = 1500;
	private static final float DEFAULT_STROKE_WIDTH_DP = 2.5f;

	/**
	 * 描边宽度(px)，默认2.5dp
	 */
	protected float mStrokeWidth;

	/**
	 * 当前进度(经插值器后的0~1)，停止后归0
	 */
	protected float mProgress;

	private long mDuration;
	private ValueAnimator mAnimator;
	private Drawable.Callback mCallback;

	public BaseRenderer(Context context) {
		// Converts dp to px; at density 3 the stroke is 7.5px.
		mStrokeWidth = DEFAULT_STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
		// No animator exists yet, so this only stores the duration for buildAnimator.
		setDuration(DEFAULT_DURATION);
	}

	/**
	 * 在bounds范围内按当前进度绘制
	 */
	public abstract void draw(Canvas canvas, Rect bounds);

	/**
	 * 记录动画进度(经插值器后的0~1)，供下一次draw使用
	 */
	public void computeRender(float renderProgress) {
		mProgress = renderProgress;
	}

	/**
	 * @return 动画重复次数，默认ValueAnimator.INFINITE
	 */
	protected int getRepeatCount() {
		return ValueAnimator.INFINITE;
	}

	/**
	 * @return 重复模式，ValueAnimator.RESTART(默认)或REVERSE
	 */
	protected int getRestartMode() {
		return ValueAnimator.RESTART;
	}

	/**
	 * @return 进度插值器，默认匀速；null亦为线性
	 */
	protected Interpolator getInterpolator() {
		return new LinearInterpolator();
	}

	public abstract void setAlpha(int alpha);

	public abstract void setColorFilter(ColorFilter colorFilter);

	/**
	 * 停止后恢复初始绘制状态：进度归0
	 */
	public void reset() {
		mProgress = 0f;
	}

	/**
	 * 设置一轮动画的时长(毫秒)，运行中的动画立即生效
	 */
	public void setDuration(long duration) {
		mDuration = duration;
		if (mAnimator != null) {
			mAnimator.setDuration(duration);
		}
	}

	/**
	 * 开始动画；已在运行时不重新开始
	 */
	public void start() {
		// The animator is built on the first start only, so the repeat, mode and interpolator
		// hooks are read once, and later changes to what they return have no effect.
		if (mAnimator == null) {
			mAnimator = buildAnimator();
		}
		// isStarted stays true while the animator is running, so a second start() neither restarts
		// it nor makes the progress jump.
		if (!mAnimator.isStarted()) {
			mAnimator.start();
		}
	}

	/**
	 * 停止动画并恢复初始状态
	 */
	public void stop() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		reset();
		// Redraws after the reset so the drawable shows the progress-0 frame instead of the last
		// animated one.
		invalidateSelf();
	}

	boolean isRunning() {
		return mAnimator != null && mAnimator.isRunning();
	}

	/**
	 * 由LoadingDrawable设置，进度变化时通过它重绘
	 */
	void setCallback(Drawable.Callback callback) {
		mCallback = callback;
	}

	protected void invalidateSelf() {
		if (mCallback != null) {
			// The owning LoadingDrawable's callback ignores the Drawable argument, so null is
			// passed.
			mCallback.invalidateDrawable(null);
		}
	}

	private ValueAnimator buildAnimator() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setRepeatCount(getRepeatCount());
		animator.setRepeatMode(getRestartMode());
		animator.setInterpolator(getInterpolator());
		animator.setDuration(mDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofFloat animates a Float, so the cast is exact, and the value has already passed
				// through the interpolator.
				computeRender((Float) animation.getAnimatedValue());
				invalidateSelf();
			}
		});
		return animator;
	}
}
