/*
 * A toggle view drawn entirely in onDraw: a rounded track whose colour blends between the off and
 * on colours, and a circular thumb whose horizontal place follows mThumbFraction. A click flips
 * mChecked at once, animates the fraction toward the new end over 200 ms, and notifies the
 * listener right away, not when the slide ends. setChecked jumps to the end position with neither
 * animation nor notification.
 */
package com.solmeza.flyinghorse.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：画出轨道和圆形滑块，点一下切换开/关（滑块滑动过去），切换时通知 OnCheckedChangeListener。
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void OnCheckedChanged(boolean isChecked);
    }

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;
    /**
     * The two track colours are the ends of the blend in onDraw; the thumb gets a white fill and a
     * translucent dark outline.
     */
    private static final int COLOR_TRACK_ON = 0xffe4a766;
    private static final int COLOR_TRACK_OFF = 0xffdddddd;
    private static final int COLOR_THUMB = 0xffffffff;
    private static final int COLOR_THUMB_BORDER = 0x22000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrackRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private boolean mChecked;
    // 滑块位置：0 在左（关），1 在右（开）
    private float mThumbFraction;
    /**
     * Kept so that a new toggle or setChecked can cancel a slide still in progress; otherwise two
     * animators would both write mThumbFraction.
     */
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so a tap reaches performClick, which is where the toggle happens.
        setClickable(true);
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 直接设为开或关（不动画、不通知监听）。
     */
    public void setChecked(boolean checked) {
        if (mAnimator != null) {
            // Cancelling first stops a running slide from overwriting the fraction set just below.
            mAnimator.cancel();
        }
        mChecked = checked;
        mThumbFraction = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any OnClickListener already sees the new
        // checked state.
        toggle();
        return super.performClick();
    }

    /**
     * 点按切换：滑块滑到另一端并通知监听。
     */
    private void toggle() {
        mChecked = !mChecked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The slide starts from the current fraction, not from 0 or 1, so a quick second tap
        // reverses from mid-way, for example from 0.4 back to 0 over the full 200 ms.
        mAnimator = ValueAnimator.ofFloat(mThumbFraction, mChecked ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // The listener is told when the animation starts, so it gets the new value while the thumb
        // is still moving.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.OnCheckedChanged(mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp plus padding, rounded to whole pixels, and resolveSize lets an exact
        // or smaller limit from the parent win; at density 2 with no padding the request is 100x60
        // px.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Corner radius is half the height, so the track ends are semicircles.
        float radius = height / 2f;

        // 轨道：颜色随滑块位置从关的灰色过渡到开的颜色
        mTrackRect.set(left, top, right, bottom);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor((int) mArgbEvaluator.evaluate(mThumbFraction, COLOR_TRACK_OFF, COLOR_TRACK_ON));
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

        // 滑块：比轨道略小的白色圆
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb centre travels from left+radius to right-radius; with an inner width of 100
        // and a height of 60, radius is 30 and the centre moves from 30 to 70, sitting at 50 when
        // the fraction is 0.5.
        float cx = left + radius + (right - left - 2 * radius) * mThumbFraction;
        float cy = top + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, cy, thumbRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(COLOR_THUMB_BORDER);
        // The outline is a 1 px stroke drawn over the fill; the paint keeps STROKE style
        // afterwards, which is why the track step sets FILL again on every draw.
        canvas.drawCircle(cx, cy, thumbRadius, mPaint);
    }
}
