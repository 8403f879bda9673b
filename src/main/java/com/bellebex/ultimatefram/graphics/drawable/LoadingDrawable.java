/*
 * Adapts a BaseRenderer to the Drawable and Animatable APIs. start, stop and isRunning go to the
 * renderer, and alpha and color filter go to its paint. The renderer's redraw requests come back
 * through mCallback to this Drawable's own callback.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 由渲染器驱动的加载动画Drawable：渲染器的动画每帧通知本Drawable重绘，draw时交给渲染器在bounds内绘制。
 */
public class LoadingDrawable extends Drawable implements Animatable {

	private final BaseRenderer mRenderer;

	/**
	 * Forwards renderer requests to this Drawable's own invalidation and scheduling and ignores
	 * the who argument.
	 */
	private final Callback mCallback = new Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			invalidateSelf();
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			scheduleSelf(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			unscheduleSelf(what);
		}
	};

	public LoadingDrawable(BaseRenderer renderer) {
		mRenderer = renderer;
		// A renderer holds one callback, so a renderer shared by two drawables redraws only the
		// one constructed last.
		mRenderer.setCallback(mCallback);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (bounds.isEmpty()) {
			return;
		}
		// The save and restore undo any translate or rotate the renderer applies, such as the
		// gear's.
		int saveCount = canvas.save();
		mRenderer.draw(canvas, bounds);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		mRenderer.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mRenderer.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		mRenderer.start();
	}

	@Override
	public void stop() {
		mRenderer.stop();
	}

	@Override
	public boolean isRunning() {
		return mRenderer.isRunning();
	}
}
