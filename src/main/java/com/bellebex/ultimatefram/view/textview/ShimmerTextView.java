/*
 * Animates a moving color band across the text by installing a LinearGradient as the text paint's
 * shader and shifting it on each draw. The gradient is built once the view first gets a positive
 * width and rebuilt when mode, colors or positions change. Each draw advances the offset and
 * schedules the next draw after the interval, so the animation runs as a self-repeating redraw
 * loop while enabled. Colors, tile mode, direction, stop positions and interval come from XML
 * attributes or setters.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;

import com.bellebex.ultimatefram.R;

import java.util.Arrays;

public class ShimmerTextView extends CompatTextView {
    /**
     * Zero until the first size change with a positive width; after that onSizeChanged leaves it
     * as is.
     */
    private int mViewWidth = 0;
    /**
     * Current horizontal offset of the gradient in pixels, advanced each frame.
     */
    private int mTranslate = 0;
    private boolean mShimmerEnable = true;
    /**
     * Colors from the attribute or setter; when null, buildShader uses mDefGradientColors.
     */
    private int[] mGradientColors;
    /**
     * Optional stop positions; null lets LinearGradient spread the colors evenly, and otherwise
     * the length must match the color count.
     */
    private float[] mShimmerPosition;
    private Matrix mGradientMatrix;
    private LinearGradient mLinearGradient;
    private Shader.TileMode mShimmerMode;
    private boolean mShimmerReverse;
    private int mShimmerInterval;
    private int[] mDefGradientColors;


    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Without attributes the default colors and REPEAT mode are used, and positions and
        // interval keep their field defaults.
        if (null == attrs) {
            mDefGradientColors = getResources().getIntArray(R.array.c_array_light);
            mShimmerMode = Shader.TileMode.REPEAT;
            return;
        }
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);


        // 0 means the attribute is absent, so the default color array is loaded instead.
        int colors = array.getResourceId(R.styleable.ShimmerTextView_shimmerColors, 0);

        if (colors != 0) {
            mGradientColors =getResources().getIntArray(colors) ;
        } else {
            mDefGradientColors = getResources().getIntArray(R.array.c_array_light);
        }
        // Attribute value 0, 1 or 2 maps to CLAMP, MIRROR or REPEAT, defaulting to REPEAT; any
        // other value throws.
        switch (array.getInt(R.styleable.ShimmerTextView_shimmerMode, 2)) {
            case 0:

                mShimmerMode = Shader.TileMode.CLAMP;
                break;
            case 1:
                mShimmerMode = Shader.TileMode.MIRROR;
                break;
            case 2:
                mShimmerMode = Shader.TileMode.REPEAT;
                break;
            default:
                throw new IllegalArgumentException("Must is CLAMP,MIRROR or REPEAT");

        }
        mShimmerReverse = array.getBoolean(R.styleable.ShimmerTextView_shimmerReverse, false);
        // Each entry is parsed as a float, so a non-numeric entry throws NumberFormatException.
        CharSequence[] positionArray = array.getTextArray(R.styleable.ShimmerTextView_shimmerPosition);
        if (positionArray != null) {
            mShimmerPosition = new float[positionArray.length];
            for (int i = 0; i < positionArray.length; i++) {
                mShimmerPosition[i] = Float.valueOf(positionArray[i].toString());
            }
        }
        // Delay between frames in milliseconds, 100 when absent.
        mShimmerInterval = array.getInt(R.styleable.ShimmerTextView_shimmerInterval, 100);

        array.recycle();


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Builds the shader only on the first positive width, since the gradient spans exactly one
        // view width.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                buildShader();
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to animate until the shader exists, so draws before sizing show plain text.
        if (mLinearGradient == null) {
            return;
        }
        if (mGradientMatrix == null) {
            mGradientMatrix = new Matrix();
        }

        if (mShimmerEnable) {

            // Steps a tenth of the width per frame and wraps past twice the width: width 200 steps
            // by 20 and after reaching 420 restarts at -200. Integer division makes the step 0 for
            // widths under 10.
            mTranslate += mViewWidth / 10;
            if (mTranslate > mViewWidth * 2) {
                mTranslate = -mViewWidth;
            }
            // Reverse mode negates the offset so the band moves leftwards.
            mGradientMatrix.setTranslate(mShimmerReverse ? (-mTranslate) : mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            // Schedules the next frame; a draw while disabled posts nothing, which ends the loop.
            postInvalidateDelayed(mShimmerInterval);
        }


    }


    /**
     * Turning it off stops the loop at the next draw; turning it back on takes effect only when
     * something else redraws the view.
     */
    public void setShimmerEnable(boolean shimmerEnable) {
        mShimmerEnable = shimmerEnable;
    }


    /**
     * The same mode is ignored; otherwise the shader is rebuilt with the current width.
     */
    public void setShimmerMode(Shader.TileMode mode) {
        if (mShimmerMode == mode) {
            return;
        }
        mShimmerMode = mode;
        buildShader();

    }

    public void setShimmerColorPosition(@ArrayRes int colors, float[] position) {

        int[] temp = getResources().getIntArray(colors);
        boolean isChange = false;
        // Rebuilds only when colors or positions actually differ, compared by content.
        if (!Arrays.equals(mGradientColors, temp)) {

            mGradientColors = temp;
            isChange = true ;
        }
        if (!Arrays.equals(mShimmerPosition, position)) {

            mShimmerPosition = position;
            isChange = true ;
        }
        if (isChange) {

            buildShader();
        }
    }


    public void setShimmerInterval(int shimmerInterval) {
        this.mShimmerInterval = shimmerInterval;
    }

    public void setShimmerReverse(boolean shimmerReverse) {
        mShimmerReverse = shimmerReverse;
    }


    private void buildShader() {
        mLinearGradient = null;
        // The gradient runs from -width to 0, so at offset 0 it sits just left of the text and the
        // per-frame translate sweeps it across.
        mLinearGradient = new LinearGradient(-mViewWidth, 0, 0, 0, mGradientColors == null ? mDefGradientColors : mGradientColors, mShimmerPosition, mShimmerMode);
        getPaint().setShader(mLinearGradient);
    }


}
