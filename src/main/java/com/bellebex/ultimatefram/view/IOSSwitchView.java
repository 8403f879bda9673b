/*
 * A toggle switch drawn entirely on a canvas: a rounded track whose fill blends from grey toward
 * the tint as the knob slides right, a light inner pill that shrinks away when the switch is on,
 * and a knob that stretches while pressed. Three rates from 0 to 1 (knob move, knob expand, inner
 * content) drive all geometry, and nineoldandroids ObjectAnimators change them through
 * AnimatorProperty, which maps a property name to a setter. Touches enter onTouchEvent, which
 * commits the state on release and then forwards to a GestureDetector whose listener handles
 * press, tap and drag. onMeasure must run before the setters produce real bounds, because it fixes
 * the sizes and the knob's base rectangle.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bellebex.ultimatefram.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;

public class IOSSwitchView extends View {

    /**
     * Knob rectangle in pixels; onMeasure fixes its top and bottom, while the move and expand
     * setters rewrite only left and right.
     */
    private RectF knobBound;
    /**
     * Light pill inside the track, kept centered on the view and scaled by innerContentRate.
     */
    private RectF innerContentBound;
    /**
     * Scratch rectangle reused by drawRoundRect so onDraw allocates nothing per frame.
     */
    private final RectF tempForRoundRect;

    /**
     * Gap between the track edge and the knob or pill; shadowSpace is the margin outside the track
     * that leaves room for the knob shadow.
     */
    private int outerStrokeWidth;
    private int shadowSpace;

    private int height;
    private int width;
    private int centerX;
    private int centerY;
    private float cornerRadius;
    /**
     * Knob width at expand rate 1, capped in onMeasure at 1.25 times the resting knob width.
     */
    private float knobMaxExpandWidth;
    private float intrinsicKnobWidth;
    private float intrinsicInnerWidth;
    private float intrinsicInnerHeight;

    /**
     * Pill scale, where 1 fills the track (off look) and 0 collapses it; knobMoveRate is 0 at the
     * left and 1 at the right; knobExpandRate is 0 round and 1 fully stretched.
     */
    private float innerContentRate = 1;
    private float knobMoveRate;
    private float knobExpandRate;

    private GestureDetector gestureDetector;
    private Paint mPaint;

    private static final int backgroundColor = 0xffcccccc;
    private static final int foregroundColor = 0xffefefef;
    private int tintColor;
    /**
     * Current track fill, blended from backgroundColor toward tintColor by knobMoveRate; it starts
     * grey to match the off position.
     */
    private int colorStep = backgroundColor;
    /**
     * Holds the undimmed tint so setEnabled can restore it after dimming tintColor.
     */
    private int tempTintColor;

    /**
     * Side the knob is heading to during a gesture; isOn is the committed state, and preIsOn is
     * the state snapshotted at onDown, which is compared later to decide whether to notify.
     */
    private boolean knobState;
    private boolean isOn;
    private boolean preIsOn;

    /**
     * Set true by a tap and false by setOn; a drag released through onTouchEvent leaves it as it
     * was.
     */
    private boolean mIsSwitchByUser;

    private final Property<IOSSwitchView, Float> innerContentProperty;
    private final Property<IOSSwitchView, Float> knobExpandProperty;
    /**
     * Not final because onTouchEvent replaces this animator and innerContentAnimator with new
     * instances on release.
     */
    private ObjectAnimator knobExpandAnimator;
    private final ObjectAnimator knobMoveAnimator;
    private ObjectAnimator innerContentAnimator;

    private OnSwitchStateChangeListener mSwitchListener;

    private static final long ANIMATOR_DURATION = 300;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false when disabled makes the detector ignore the rest of this gesture.
            if (!isEnabled()) return false;
            preIsOn = isOn;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Called once the finger has rested briefly: the pill collapses and the knob stretches
            // as press feedback.
            innerContentAnimator.setFloatValues(innerContentRate,0);
            innerContentAnimator.start();
            knobExpandAnimator.setFloatValues(knobExpandRate,1);
            knobExpandAnimator.start();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mIsSwitchByUser = true;
            // onTouchEvent has already copied knobState into isOn on ACTION_UP before this runs.
            // For a plain tap on an off switch, knobState, isOn and preIsOn are all false, so the
            // equality check flips both to true.
            isOn = knobState;
            if (preIsOn == isOn) {
                isOn = !isOn;
                knobState = !knobState;
            }
            if (knobState) {
                knobMoveAnimator.setFloatValues(knobMoveRate, 1);
                knobMoveAnimator.start();

                innerContentAnimator.setFloatValues(innerContentRate, 0);
                innerContentAnimator.start();
            } else {
                knobMoveAnimator.setFloatValues(knobMoveRate, 0);
                knobMoveAnimator.start();

                innerContentAnimator.setFloatValues(innerContentRate, 1);
                innerContentAnimator.start();
            }

            // The knob returns to its round width whichever way it moved.
            knobExpandAnimator.setFloatValues(knobExpandRate, 0);
            knobExpandAnimator.start();
            // Notifies only on a real change; with the tap trace above, onTouchEvent saw no
            // change, so the tap is reported here once.
            if (mSwitchListener != null && isOn != preIsOn) {
                mSwitchListener.onSwitchStateChange(isOn);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The knob does not track the finger distance; it snaps to whichever half of the view
            // is under the finger. Moving back to the left half slides the knob but leaves the
            // pill collapsed; the pill regrows on release in onTouchEvent when knobState ends
            // false.
            if (e2.getX() > centerX) {
                if (!knobState) {
                    knobState = !knobState;
                    knobMoveAnimator.setFloatValues(knobMoveRate, 1);
                    knobMoveAnimator.start();

                    innerContentAnimator.setFloatValues(innerContentRate, 0);
                    innerContentAnimator.start();
                }
            } else {
                if (knobState) {
                    knobState = !knobState;

                    knobMoveAnimator.setFloatValues(knobMoveRate, 0);
                    knobMoveAnimator.start();
                }
            }
            return true;
        }
    };

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the tint, stroke width and shadow space from XML, defaulting to a fixed green,
        // 1.5dp and 5dp converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSSwitchView);
        tintColor = a.getColor(R.styleable.IOSSwitchView_tintColor, 0xff9ce949);
        tempTintColor = tintColor;

        int defaultStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics());
        int defaultShadowSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        outerStrokeWidth = a.getDimensionPixelOffset(R.styleable.IOSSwitchView_outerStrokeWidth, defaultStrokeWidth);
        shadowSpace = a.getDimensionPixelOffset(R.styleable.IOSSwitchView_shadowSpace, defaultShadowSpace);

        a.recycle();

        knobBound = new RectF();
        innerContentBound = new RectF();
        tempForRoundRect = new RectF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        // Paint.setShadowLayer, used for the knob, is rendered by hardware acceleration only for
        // text on many API levels, so the view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // The name string selects the setter inside AnimatorProperty and must match its case
        // labels exactly.
        innerContentProperty = new AnimatorProperty(Float.class, "innerBound");
        // Initial values are placeholders; every start below first calls setFloatValues from the
        // current rate.
        innerContentAnimator = ObjectAnimator.ofFloat(this, innerContentProperty, innerContentRate, 1);
        innerContentAnimator.setDuration(ANIMATOR_DURATION);
        innerContentAnimator.setInterpolator(new DecelerateInterpolator());

        knobExpandProperty = new AnimatorProperty(Float.class, "knobExpand");
        knobExpandAnimator = ObjectAnimator.ofFloat(this, knobExpandProperty, knobExpandRate, 1);
        knobExpandAnimator.setDuration(ANIMATOR_DURATION);
        knobExpandAnimator.setInterpolator(new DecelerateInterpolator());

        Property<IOSSwitchView, Float> knobMoveProperty = new AnimatorProperty(Float.class, "knobMove");
        knobMoveAnimator = ObjectAnimator.ofFloat(this, knobMoveProperty, knobMoveRate, 1);
        knobMoveAnimator.setDuration(ANIMATOR_DURATION);
        knobMoveAnimator.setInterpolator(new DecelerateInterpolator());
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.mSwitchListener = listener;
    }

    /**
     * Scales the intrinsic pill size around the center. Example: intrinsic 100 by 40 at rate 0.5
     * gives a 50 by 20 box centered on centerX and centerY.
     */
    void setInnerContentRate(float innerContentRate) {
        this.innerContentRate = innerContentRate;

        float halfWidth = intrinsicInnerWidth / 2 * innerContentRate;
        float halfHeight = intrinsicInnerHeight / 2 * innerContentRate;

        innerContentBound.left = centerX - halfWidth;
        innerContentBound.top = centerY - halfHeight;
        innerContentBound.right = centerX + halfWidth;
        innerContentBound.bottom = centerY + halfHeight;
        invalidate();
    }

    float getInnerContentRate() {
        return innerContentRate;
    }

    /**
     * Width grows from intrinsicKnobWidth toward knobMaxExpandWidth, for example 40 and 50 at rate
     * 0.5 give 45. The edge nearest the track end stays put, so a knob right of center grows
     * leftward and one left of center grows rightward.
     */
    void setKnobExpandRate(float expandRate) {
        this.knobExpandRate = expandRate;

        float increase = (knobMaxExpandWidth - intrinsicKnobWidth) * expandRate;
        float width = intrinsicKnobWidth + increase;
        boolean isOnRight = knobBound.left + knobBound.width() / 2 > centerX;
        if (isOnRight) {
            knobBound.left = knobBound.right - width;
        } else {
            knobBound.right = knobBound.left + width;
        }
        invalidate();
    }

    float getKnobExpandRate() {
        return knobExpandRate;
    }

    void setKnobMoveRate(float moveRate) {
        this.knobMoveRate = moveRate;

        // Travel uses the current knob width, so a stretched knob has less room. Example: width
        // 200, knob 40, shadow 5, stroke 2 gives 200 - 40 - 14 = 146; rate 0.5 puts left at 7 + 73
        // = 80.
        float knobWidth = knobBound.width();
        float canMoveWidth = (width - knobWidth) - (shadowSpace + outerStrokeWidth) * 2;
        float moveDistance = canMoveWidth * moveRate;
        colorStep = RGBColorTransform(moveRate, backgroundColor, tintColor);
        knobBound.left = shadowSpace + outerStrokeWidth + moveDistance;
        knobBound.right = knobBound.left + knobWidth;
        invalidate();
    }

    float getKnobMoveRate() {
        return knobMoveRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        if (height / (float) width < 0.33333f) {
            height = (int) (width * 0.33333f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

        centerX = width / 2;
        centerY = height / 2;
        // The track spans shadowSpace to height - shadowSpace, so this radius is half its height
        // and gives semicircular ends.
        cornerRadius = centerY - shadowSpace;

        innerContentBound.left = outerStrokeWidth + shadowSpace;
        innerContentBound.top = outerStrokeWidth + shadowSpace;

        innerContentBound.right = width - outerStrokeWidth - shadowSpace;
        innerContentBound.bottom = height - outerStrokeWidth - shadowSpace;
        intrinsicInnerWidth = innerContentBound.width();
        intrinsicInnerHeight = innerContentBound.height();

        // The knob starts as a square at the left whose side equals the pill height, height minus
        // twice (stroke + shadow).
        knobBound.left = outerStrokeWidth + shadowSpace;
        knobBound.top = outerStrokeWidth + shadowSpace;
        knobBound.right = height - outerStrokeWidth - shadowSpace;
        knobBound.bottom = height - outerStrokeWidth - shadowSpace;
        intrinsicKnobWidth = knobBound.height();

        // Stretch limit is 70% of the view width, but never more than 1.25 times the resting knob
        // width.
        knobMaxExpandWidth = width * 0.7f;
        if (knobMaxExpandWidth > knobBound.width() * 1.25f) knobMaxExpandWidth = knobBound.width() * 1.25f;
        // Re-applies the current rates so the knob, color and pill match the new size after a
        // resize.
        setKnobMoveRate(knobMoveRate);
        setInnerContentRate(innerContentRate);
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /**
     * Programmatic change; the early return means setting the current state does nothing and fires
     * no callback.
     */
    public void setOn(boolean on, boolean animate) {
        if (isOn == on) {
            return;
        }
        // Lets isSwitchByUser tell this change apart from a tap.
        mIsSwitchByUser = false;
        isOn = on;
        knobState = on;
        // Durations are cut to 1 ms and the animators are ended right after start so the jump is
        // instant, then durations are restored so later gestures animate at ANIMATOR_DURATION.
        if (!animate) {
            knobMoveAnimator.setDuration(1);
            innerContentAnimator.setDuration(1);
            knobExpandAnimator.setDuration(1);
        }
        if (knobState) {
            knobMoveAnimator.setFloatValues(knobMoveRate, 1);
            knobMoveAnimator.start();

            innerContentAnimator.setFloatValues(innerContentRate, 0);
            innerContentAnimator.start();
        } else {
            knobMoveAnimator.setFloatValues(knobMoveRate, 0);
            knobMoveAnimator.start();

            innerContentAnimator.setFloatValues(innerContentRate, 1);
            innerContentAnimator.start();
        }
        knobExpandAnimator.setFloatValues(knobExpandRate, 0);
        knobExpandAnimator.start();
        if (!animate) {
            knobMoveAnimator.end();
            innerContentAnimator.end();
            knobExpandAnimator.end();
            knobMoveAnimator.setDuration(ANIMATOR_DURATION);
            innerContentAnimator.setDuration(ANIMATOR_DURATION);
            knobExpandAnimator.setDuration(ANIMATOR_DURATION);
        }

        // The early return above ensures the state differs from the one before this call.
        if (mSwitchListener != null) {
            mSwitchListener.onSwitchStateChange(isOn);
        }
    }

    public void setTintColor(int color) {
        // colorStep is recomputed at the current knob position so the new tint shows without
        // moving the knob.
        tintColor = color;
        tempTintColor = tintColor;
        colorStep = RGBColorTransform(knobMoveRate, backgroundColor, tintColor);
        invalidate();
    }

    public int getTintColor() {
        return tintColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL commit knobState into isOn here, which is where a drag
        // release is reported; the listener fires only when the result differs from the onDown
        // snapshot.
        if (!isEnabled()) return false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pill regrows only when the knob ends on the off side; when on, it stays
                // collapsed.
                if (!knobState) {
                    // Fresh animators replace the fields, and later gesture callbacks reuse these
                    // new instances.
                    innerContentAnimator = ObjectAnimator.ofFloat(this, innerContentProperty, innerContentRate, 1);
                    innerContentAnimator.setDuration(ANIMATOR_DURATION);
                    innerContentAnimator.setInterpolator(new DecelerateInterpolator());
                    innerContentAnimator.start();
                }

                knobExpandAnimator = ObjectAnimator.ofFloat(this, knobExpandProperty, knobExpandRate, 0);
                knobExpandAnimator.setDuration(ANIMATOR_DURATION);
                knobExpandAnimator.setInterpolator(new DecelerateInterpolator());
                knobExpandAnimator.start();


                isOn = knobState;
                if (mSwitchListener != null && isOn != preIsOn) {
                    mSwitchListener.onSwitchStateChange(isOn);
                }
                break;
        }
        // Forwarding comes after the release handling, so onSingleTapUp already sees isOn equal to
        // knobState.
        return gestureDetector.onTouchEvent(event);
    }

    public boolean isSwitchByUser() {
        return mIsSwitchByUser;
    }

    public void setSwitchByUser(boolean isSwitchByUser) {
        this.mIsSwitchByUser = isSwitchByUser;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            tintColor = tempTintColor;
        } else {
            tintColor = RGBColorTransform(0.5f, tempTintColor, Color.WHITE);
        }
        colorStep = RGBColorTransform(knobMoveRate, backgroundColor, tintColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layers are painted back to front: track fill, pill, knob with shadow, then knob outline.
        // Style is reset to FILL because the previous frame ended in STROKE.
        mPaint.setColor(colorStep);
        mPaint.setStyle(Paint.Style.FILL);

        drawRoundRect(shadowSpace, shadowSpace, width - shadowSpace, height - shadowSpace, cornerRadius, canvas, mPaint);

        mPaint.setColor(foregroundColor);
        drawRoundRect(innerContentBound, innerContentBound.height() / 2, canvas, mPaint);

        // The shadow falls downward by half of shadowSpace and is lighter when disabled. It is
        // cleared right after the knob fill so the outline and the next frame's track carry no
        // shadow.
        mPaint.setShadowLayer(shadowSpace / 2, 0, shadowSpace / 2, isEnabled() ? 0x44000000 : 0x22000000);
        drawRoundRect(knobBound, cornerRadius - outerStrokeWidth, canvas, mPaint);
        mPaint.setShadowLayer(0, 0, 0, 0);

        mPaint.setColor(backgroundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        drawRoundRect(knobBound, cornerRadius - outerStrokeWidth, canvas, mPaint);

    }

    private void drawRoundRect(RectF rect, float radius, Canvas canvas, Paint paint) {
        drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, canvas, paint);
    }

    /**
     * Copies the edges into the shared scratch rectangle before drawing.
     */
    private void drawRoundRect(float left, float top, float right, float bottom, float radius, Canvas canvas, Paint paint) {
        tempForRoundRect.left = left;
        tempForRoundRect.top = top;
        tempForRoundRect.right = right;
        tempForRoundRect.bottom = bottom;
        canvas.drawRoundRect(tempForRoundRect, radius, radius, paint);
    }

    // Blends the RGB channels; the result is always fully opaque.
    private int RGBColorTransform(float percent, int srcColor, int dstColor) {
        int r1 = (srcColor & 0x00ff0000) >> 16;
        int g1 = (srcColor & 0x0000ff00) >> 8;
        int b1 = (srcColor & 0x000000ff);

        int r2 = (dstColor & 0x00ff0000) >> 16;
        int g2 = (dstColor & 0x0000ff00) >> 8;
        int b2 = (dstColor & 0x000000ff);

        int r, g, b;
        // The difference is scaled and truncated toward zero by the int cast. Example: channels
        // 200 and 100 at 0.25 give 200 + (int) -25.0 = 175. The alpha bytes of both inputs are
        // ignored.
        r = r1 + (int) ((r2 - r1) * percent);
        g = g1 + (int) ((g2 - g1) * percent);
        b = b1 + (int) ((b2 - b1) * percent);

        return 0xff000000 | r << 16 | g << 8 | b;
    }

    /**
     * One property class serves all three rates by switching on its name; an unknown name makes
     * set do nothing and get return null.
     */
    private class AnimatorProperty extends Property<IOSSwitchView, Float> {

        public AnimatorProperty(Class<Float> type, String name) {
            super(type, name);
        }

        @Override
        public void set(IOSSwitchView object, Float value) {
            switch (getName()) {
                case "innerBound":
                    object.setInnerContentRate(value);
                    break;
                case "knobExpand":
                    object.setKnobExpandRate(value);
                    break;
                case "knobMove":
                    object.setKnobMoveRate(value);
                    break;
            }
        }

        @Override
        public Float get(IOSSwitchView object) {
            switch (getName()) {
                case "innerBound":
                    return object.getInnerContentRate();
                case "knobExpand":
                    return object.getKnobExpandRate();
                case "knobMove":
                    return object.getKnobMoveRate();
            }
            return null;
        }
    }

    /**
     * Receives the new state from a tap, a drag release, or setOn when the state actually changes.
     */
    public interface OnSwitchStateChangeListener {
        public void onSwitchStateChange(boolean on);
    }
}
