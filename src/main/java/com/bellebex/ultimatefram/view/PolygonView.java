/*
 * Draws a shape in one color, filled or outlined according to mIsHollow, with the shape type and
 * color read from the polygonType and polygonColor XML attributes. onDraw rebuilds the path from
 * the current width and height on each pass, so the shape scales with the view's size.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.ultimatefram.R;

/**
 * 多边形View
 */
public class PolygonView extends View {


    public enum Polygon {
        square, triangle, trapezoid, circle, pentagon
    }

    private Paint mPaint;
    private int mPolygonColor;
    /**
     * The square initializer never survives construction: every constructor path reaches init,
     * which sets the type from the attribute with triangle as the default.
     */
    private Polygon mPolygonType = Polygon.square;
    private int mLineColor = Color.BLACK;
    private boolean mIsHollow;

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PolygonView);
        // The attribute's integer is used as an index into Polygon.values(), so XML values must
        // follow the enum's declaration order; a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        int polygonTypeValue = typedArray.getInt(R.styleable.PolygonView_polygonType, Polygon.triangle.ordinal());
        mPolygonColor = typedArray.getColor(R.styleable.PolygonView_polygonColor, Color.BLACK);
        mPolygonType = Polygon.values()[polygonTypeValue];
        typedArray.recycle();
        mPaint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        // Hollow mode strokes with the paint's default stroke width of 0, which draws a hairline.
        mPaint.setStyle(mIsHollow ? Paint.Style.STROKE : Paint.Style.FILL);
        mPaint.setColor(mPolygonColor);
        switch (mPolygonType) {
            case triangle:
                Path path = new Path();
                // Apex at the top center, base along the bottom edge; for a 101 by 80 view the
                // points are (50, 0), (101, 80) and (0, 80), as width / 2 is integer division.
                path.moveTo(width / 2, 0);
                path.lineTo(width, height);
                path.lineTo(0, height);
                path.close();
                canvas.drawPath(path, mPaint);
                break;
        }
    }

    public void setHollow(boolean hollow) {
        this.mIsHollow = hollow;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
    }

    public void setPolygonColor(int polygonColor) {
        this.mPolygonColor = polygonColor;
    }

    public void setPolygonType(Polygon polygonType) {
        this.mPolygonType = polygonType;
    }

}
