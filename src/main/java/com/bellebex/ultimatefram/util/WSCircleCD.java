/*
 * Draws a stroked ring, a small centre circle and two nested pairs of opposite arcs, and spins the
 * whole view with an endless rotate animation. setMode throttles redraws through invalidateRunner,
 * using a delay that depends on the mode. refreshComplete fires the completion callback through a
 * delayed closeHeaderRunner. Geometry from onSizeChanged feeds onDraw, and dip2px converts every
 * dp size using the context stored in init.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class WSCircleCD extends View {
    public static final int MODE_PULLING = 0;
    public static final int MODE_LOADING = 1;
    public static final int MODE_LOADING_COMPLETE = 2;
    public static final int MODE_ALL_COMPLETE = 3;
    public static final int MODE_INIT = -1;
    private static final float RADIUS_RATIO = 2 / 3f;
    private Paint mPaint;
    private Context mContext;
    private float currentPosition;
    private int degree;
    private int circleCenterX, circleCenterY;
    private int circleRadius;
    private OnRefreshCompleteCallback completeCallback;

    /**
     * Milliseconds between the last refreshComplete call and the completion callback.
     */
    private int delayToCloseHeader = 1000;

    public void setCompleteCallback(OnRefreshCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public WSCircleCD(Context context) {
        this(context, null);
    }

    public WSCircleCD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so the paint is always set up before the first measure or
     * draw.
     */
    public WSCircleCD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setDither(true);
        mPaint.setColor(0xFFFFFFFF); // 白色
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 这里定义 View 的「直径」属性
        int size = dip2px(100);

        // The size is only overridden for AT_MOST modes. When both dimensions are EXACTLY or
        // UNSPECIFIED, the result of super.onMeasure stands.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(size, size);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(size, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleCenterX = w / 2;
        circleCenterY = h / 2;

        // The radius uses the smallest padded distance from the centre to an edge, scaled by 2/3.
        // For example, 300x300 with no padding gives centre 150 and radius 100.
        int min = Math.min(circleCenterY - getPaddingTop(), circleCenterY - getPaddingBottom());
        int min2 = Math.min(circleCenterX - getPaddingLeft(), circleCenterX - getPaddingRight());
        circleRadius = (int) (Math.min(min, min2) * RADIUS_RATIO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画大圆
        mPaint.setStrokeWidth(dip2px(2));

        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, mPaint);

        // The centre dot has a fixed 4dp radius, independent of the view size.
        canvas.drawCircle(circleCenterX, circleCenterY, dip2px(4), mPaint);


        // 画小圆
        RectF f = new RectF(circleCenterX - circleRadius * RADIUS_RATIO, circleCenterY - circleRadius * RADIUS_RATIO, circleCenterX + circleRadius * RADIUS_RATIO, circleCenterY + circleRadius * RADIUS_RATIO
        );

        // Each ring gets two 80-degree arcs starting at 0 and 180 degrees, so the arcs sit
        // opposite each other. With radius 100, this ring has radius about 66.7.
        canvas.drawArc(f, 0, 80, false, mPaint);
        canvas.drawArc(f, 180, 80, false, mPaint);

        // 画小小圆
        RectF factF = new RectF(circleCenterX - circleRadius / 2, circleCenterY - circleRadius / 2, circleCenterX + circleRadius / 2, circleCenterY + circleRadius / 2
        );
        // Integer division makes the innermost radius circleRadius/2, so radius 100 gives 50.
        canvas.drawArc(factF, 0, 80, false, mPaint);
        canvas.drawArc(factF, 180, 80, false, mPaint);
    }

    public void startAnimator() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                startAnimation(animation);
            }
        };
        // Posting defers starting the animation to the view's message queue. The rotation pivots
        // on the view centre at one turn per second.
        post(runnable);
    }

    public synchronized void refreshComplete() {
        //先移除掉
        removeCallbacks(closeHeaderRunner);
        // Removing the pending runner first means repeated calls produce one callback, 1000 ms
        // after the latest call.
        postDelayed(closeHeaderRunner, delayToCloseHeader);
    }

    public void setMode(int mode) {
        degree = 0;
        // Pulling redraws on every call, because position changes arrive while the mode stays the
        // same. Other modes only schedule a redraw when the mode actually changes.
        if (mode == MODE_PULLING) {
            this.mode = mode;
            dispatchInvalidate();
        } else {
            if (this.mode != mode) {
                this.mode = mode;

                if (mode == MODE_LOADING_COMPLETE) {
                    invalidDelayTime = 50;
                } else if (mode == MODE_LOADING) {
                    invalidDelayTime = 15;
                } else if (mode == MODE_ALL_COMPLETE) {
                    invalidDelayTime = 5;
                } else {
                    invalidDelayTime = 30;
                }
                uiChange();
            }
        }
    }

    /**
     * 状态改变，更新UI显示
     */
    private synchronized void uiChange() {
        //先移除掉runnable
        removeCallbacks(invalidateRunner);
        postDelayed(invalidateRunner, invalidDelayTime);
    }

    public void dispatchInvalidate() {
        // Hidden views skip the redraw. postInvalidate allows this to be called from any thread.
        if (isShown()) {
            postInvalidate();
        }
    }

    public void onUIPositionChange(int position) {
        currentPosition = position;
        setMode(MODE_PULLING);
    }

    public void setPaintColor(int paintColor) {
        mPaint.setColor(paintColor);
    }

    /**
     * 转换dp为px
     *
     * @param dp
     * @return
     */
    public int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel. At density 1.5, 2dp gives 3.5, which truncates
        // to 3.
        float s = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * s + 0.5f);
    }

    public interface OnRefreshCompleteCallback {
        abstract void onRefreshComplete();
    }

    /**
     * 延迟刷新的时间间隔
     */
    private long invalidDelayTime = 30;
    /**
     * Redraws once per scheduled delay; uiChange cancels any earlier pending run.
     */
    private Runnable invalidateRunner = new Runnable() {
        @Override
        public void run() {
            dispatchInvalidate();
        }
    };

    /**
     * 关闭Header的操作
     */
    private Runnable closeHeaderRunner = new Runnable() {

        @Override
        public void run() {
            // When no callback has been set, the delayed completion does nothing.
            if (completeCallback != null) {
                completeCallback.onRefreshComplete();
            }
        }
    };

    /**
     * 当前状态
     */
    private int mode = MODE_INIT;
}
