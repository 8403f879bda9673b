/*
 * Each frame is painted from mProgress alone: both the arc angle and the arrow's bob depend on it,
 * so one animator cycle gives one full turn and one up-down swing. The alpha is kept in a field
 * and applied to each layer rather than left on the paint.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 下载中动画：淡色圆环上一段旋转的圆弧，圆心处一个上下起伏的向下箭头，循环播放。
 */
public class DownloadRenderer extends BaseRenderer {

	private static final int COLOR = 0xFF2E9AFE;
	private static final int TRACK_ALPHA = 0x40;
	private static final float ARC_SWEEP = 90f;

	private final Paint mPaint;
	private final RectF mArcBounds = new RectF();
	private final Path mArrow = new Path();
	private int mAlpha = 0xFF;

	public DownloadRenderer(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(COLOR);
	}

	@Override
	public void draw(Canvas canvas, Rect bounds) {
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// Insets by the stroke width so the stroke stays inside bounds: 100x100 px with a 5px
		// stroke gives a radius of 45, and bounds smaller than twice the stroke draw nothing.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f - mStrokeWidth;
		if (radius <= 0) {
			return;
		}
		mPaint.setStrokeWidth(mStrokeWidth);
		mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// 底部圆环
		mPaint.setAlpha(TRACK_ALPHA * mAlpha / 0xFF);
		// The track alpha scales with the drawable alpha: 0x40 at alpha 255 and 32 at alpha 128.
		canvas.drawOval(mArcBounds, mPaint);

		// 旋转的圆弧，一轮转一圈
		mPaint.setAlpha(mAlpha);
		// Angles run clockwise from 3 o'clock, so the -90 offset starts the arc at 12 o'clock when
		// progress is 0.
		canvas.drawArc(mArcBounds, 360f * mProgress - 90f, ARC_SWEEP, false, mPaint);

		// 向下箭头，随进度上下起伏
		float offset = (float) Math.sin(2 * Math.PI * mProgress) * radius * 0.12f;
		// sin peaks at progress 0.25 and moves the arrow down by 0.12 of the radius (5.4px for a
		// radius of 45), and it moves the arrow up by the same amount at 0.75, since y grows
		// downward.
		float top = cy - radius * 0.45f + offset;
		float bottom = cy + radius * 0.35f + offset;
		float wing = radius * 0.3f;
		mArrow.reset();
		mArrow.moveTo(cx, top);
		mArrow.lineTo(cx, bottom);
		// The second moveTo starts a separate subpath, so the two wings meet the shaft at its
		// bottom without a line drawn back from it.
		mArrow.moveTo(cx - wing, bottom - wing);
		mArrow.lineTo(cx, bottom);
		mArrow.lineTo(cx + wing, bottom - wing);
		canvas.drawPath(mArrow, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}
}
