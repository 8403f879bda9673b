/*
 * Draws a progress symbol: a filled circle whose opacity follows progress, an arc that shrinks as
 * progress grows over a faint full ring, and a two-segment tick revealed along its length.
 * computeRender stores progress in mRatio, and draw then runs drawCircle, drawBorder and drawRoute
 * in that order on the shared mRectF and mPaint. The order matters because drawBorder insets
 * mRectF, drawRoute undoes that inset, and paint style, colour, width and alpha carry over from
 * one step to the next.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 按进度绘制圆环和对勾路径
 */
public class SymbolRenderer extends BaseRenderer {
    // 底部背景色
    private int mCircleColor;
    // 描边颜色
    private int mStrokeColor;
    private Paint mPaint;
    // 百分比因子
    private float mRatio;

    private final double SIN27 = Math.sin(Math.toRadians(27));
    private final double SIN63 = Math.sin(Math.toRadians(63));
    private final PathMeasure mPathMeasure;
    private final Path mPath;

    private final RectF mRectF;

    private static final float RATIO_OFFSET = 0.15f;
    private static final float LEFT_ROUTE_OFFSET = 20;
    private static final float PADDING_OFFSET = 10;

    public SymbolRenderer(Context context) {
        super(context);
        // 初始化
        mRectF = new RectF();
        mCircleColor = 0xaa6657;
        mStrokeColor = 0xff0000ff;
        mPathMeasure = new PathMeasure();
        mPath = new Path();

        setupPaint();
    }

    private void setupPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        // The rect is reset from bounds on every draw, so the insets applied here and in
        // drawBorder start from the original bounds each frame.
        mRectF.set(bounds);
        // 向内缩进绘制区域
        mRectF.inset(PADDING_OFFSET, PADDING_OFFSET);

        drawCircle(canvas, mRectF);
        drawBorder(canvas, mRectF);
        drawRoute(canvas, mRectF);

    }

    /**
     * 绘制中心点的半透明区域
     *
     * @param canvas
     * @param rectF
     */
    private void drawCircle(Canvas canvas, RectF rectF) {
        mPaint.setStyle(Paint.Style.FILL);
        // mCircleColor has no alpha byte, so opacity comes from the setAlpha that follows: 0 at
        // progress 0, 127 at 0.5 and 255 at 1.
        mPaint.setColor(mCircleColor);
        // 设置百分比乘以透明度的绘制颜色
        mPaint.setAlpha((int) (255 * mRatio));

        canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2 - mStrokeWidth, mPaint);
    }

    /**
     * 绘制描边以示范边界所在
     *
     * @param canvas
     * @param rectF
     */
    private void drawBorder(Canvas canvas, RectF rectF) {
        // drawRoute reverses exactly this inset plus the padding to get back to the original
        // bounds.
        rectF.inset(mStrokeWidth / 2, mStrokeWidth / 2);
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        // 进度角度额外放大15%，剩余的角度作为圆弧绘制
        float sweepAngle = 360 * mRatio;
        sweepAngle = sweepAngle + RATIO_OFFSET * sweepAngle;
        // For example, at progress 0.5 the sweep is 180 * 1.15 = 207, so 153 degrees are drawn
        // from 198. From about 0.87 upward the sweep reaches 360 and nothing is drawn.
        canvas.drawArc(rectF, 198, sweepAngle >= 360 ? 0 : 360 - sweepAngle, false, mPaint);
        // 半透明的完整圆环
        mPaint.setAlpha(64);
        // The ring keeps the stroke colour at alpha 64, so it shows faintly under the shrinking
        // arc.
        canvas.drawArc(rectF, 0, 360, false, mPaint);

    }

    /**
     * 绘制分段航线以及航点
     *
     * @param canvas
     * @param rectF
     */
    private void drawRoute(Canvas canvas, RectF rectF) {
        // After the rect is reset, width equals the original bounds width, and the points below
        // are placed from width alone, measured from zero.
        float offset = mStrokeWidth / 2 + PADDING_OFFSET;
        // 恢复到外扩后的绘制范围
        rectF.set(rectF.left - offset, rectF.top - offset,
                rectF.right + offset, rectF.bottom + offset);
        float width = rectF.width();
        float radius = (width - mStrokeWidth * 2) / 2;

        // 圆左边点的计算
        float firstPointX = LEFT_ROUTE_OFFSET - mStrokeWidth / 3;
        float firstPointY = (float) ((width / 2 - (radius - radius * SIN63 + radius * SIN27))) + LEFT_ROUTE_OFFSET - mStrokeWidth / 3;

        // 圆下点的计算
        float secondPointX = width / 3 + PADDING_OFFSET + mStrokeWidth;
        float secondPointY = 2 * width / 3;

        // 绘制起始点到下方的第二点的路径以生成路径测量对象
        mPath.reset();
        mPath.moveTo(firstPointX, firstPointY);
        mPath.lineTo(secondPointX, secondPointY);

        // 右上角的计算
        float thirdPointX = width - offset - LEFT_ROUTE_OFFSET;
        float thirdPointY = (width / 3 + firstPointY) * 0.38f + PADDING_OFFSET;
        mPath.lineTo(thirdPointX, thirdPointY);

        // The two segments are measured as one open path, so progress maps to a distance along
        // both of them.
        mPathMeasure.setPath(mPath, false);
        // 根据百分比的因子计算对应的点相对开始点的路径位置
        float ratio = mPathMeasure.getLength() * mRatio;
        float[] dst = new float[2];
        // 获得百分比因子所对应的位置
        mPathMeasure.getPosTan(ratio, dst, null);
        // ratio对应的是current .x current. y
        mPaint.setAlpha(255);
        float currentX = dst[0];
        float currentY = dst[1];

        mPath.reset();
        mPath.moveTo(firstPointX, firstPointY);
        // Once the point lies right of or below the corner, the path must pass through the corner
        // rather than cut straight to it.
        if (currentX > secondPointX || currentY > secondPointY) {
            // 接近结束时起点随进度向前移动
            if (mRatio >= 0.85) {
                // temp equals progress minus 0.85, so the start moves 5% along the length at 0.9
                // and 15% at 1.0. This moveTo replaces the start point set above.
                float temp = 0.15f - (1 - mRatio);
                float temRatio = mPathMeasure.getLength() * temp;
                mPathMeasure.getPosTan(temRatio, dst, null);
                mPath.moveTo(dst[0], dst[1]);

                mPath.lineTo(secondPointX, secondPointY);
                mPath.lineTo(currentX, currentY);
            } else {
                mPath.lineTo(secondPointX, secondPointY);
                mPath.lineTo(currentX, currentY);
            }
        } else {
            mPath.lineTo(currentX, currentY);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, mPaint);

    }

    @Override
    public void computeRender(float renderProgress) {
        // This only stores progress; the next draw call reads mRatio.
        this.mRatio = renderProgress;
    }

    @Override
    protected int getRepeatCount() {
        return 0;
    }

    @Override
    protected int getRestartMode() {
        return 0;
    }

    @Override
    protected Interpolator getInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    @Override
    public void setDuration(long duration) {
        // The requested value is ignored, and 500 is always passed.
        super.setDuration(500);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void reset() {

    }
}
