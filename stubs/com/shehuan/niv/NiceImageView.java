/*
 * Stand-in for NiceImageView (com.shehuan.niv.NiceImageView), not served: an ImageView drawn with rounded
 * corners (a radius of DEFAULT_CORNER_DP), clipping its drawing to a rounded-rect Path.
 */
package com.shehuan.niv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NiceImageView extends ImageView {

    private static final float DEFAULT_CORNER_DP = 6;

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private final int mCornerRadius;

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerRadius = Utils.dp2px(context, DEFAULT_CORNER_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
