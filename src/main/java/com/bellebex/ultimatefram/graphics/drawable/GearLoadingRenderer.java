/*
 * Draws a gear whose outline is rebuilt only when the available radius changes, then rotates the
 * canvas by 360 degrees times mProgress. These canvas transforms rely on LoadingDrawable restoring
 * the canvas after draw.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 加载中动画：一个带中心孔的白色齿轮，每轮匀速转一圈，循环播放。
 */
public class GearLoadingRenderer extends BaseRenderer {

	private static final int TEETH = 8;
	private static final float ROOT_RATIO = 0.78f;
	private static final float HOLE_RATIO = 0.32f;

	private final Paint mPaint;
	private final Path mGear = new Path();
	/**
	 * -1 never equals a positive radius, so the first draw always builds the path.
	 */
	private float mGearRadius = -1;

	public GearLoadingRenderer(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas, Rect bounds) {
		float radius = Math.min(bounds.width(), bounds.height()) / 2f - mStrokeWidth;
		if (radius <= 0) {
			return;
		}
		// The float comparison is exact, so any size change, even a fraction of a pixel, rebuilds
		// the path.
		if (radius != mGearRadius) {
			buildGear(radius);
		}
		// Translating to the center lets the path, built around the origin, rotate in place.
		canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
		canvas.rotate(360f * mProgress);
		canvas.drawPath(mGear, mPaint);
	}

	/**
	 * 以原点为圆心构造齿轮轮廓：每个齿占齿距的一半，齿顶略窄于齿根；中心孔用EVEN_ODD挖空
	 */
	private void buildGear(float radius) {
		mGearRadius = radius;
		float root = radius * ROOT_RATIO;
		// With 8 teeth each pitch is 45 degrees. A tooth rises from the root at 0, spans the tip
		// from 4.5 to 18 degrees and drops back at 22.5, then the root edge runs straight to the
		// next tooth at 45.
		double step = 2 * Math.PI / TEETH;
		mGear.reset();
		mGear.setFillType(Path.FillType.EVEN_ODD);
		for (int i = 0; i < TEETH; i++) {
			double a = i * step;
			if (i == 0) {
				mGear.moveTo(x(root, a), y(root, a));
			} else {
				mGear.lineTo(x(root, a), y(root, a));
			}
			mGear.lineTo(x(radius, a + step * 0.1), y(radius, a + step * 0.1));
			mGear.lineTo(x(radius, a + step * 0.4), y(radius, a + step * 0.4));
			mGear.lineTo(x(root, a + step * 0.5), y(root, a + step * 0.5));
		}
		mGear.close();
		// Under EVEN_ODD a point inside this circle is enclosed by two contours, so it stays
		// unfilled.
		mGear.addCircle(0, 0, radius * HOLE_RATIO, Path.Direction.CCW);
	}

	private static float x(float r, double angle) {
		return (float) (r * Math.cos(angle));
	}

	private static float y(float r, double angle) {
		return (float) (r * Math.sin(angle));
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}
}
