/*
 * FrameLayout subclass that adds no behaviour and only forwards the four standard view
 * constructors, giving footers their own type for code and XML layouts.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UltimateRecyclerFooter extends FrameLayout {

    public UltimateRecyclerFooter(Context context) {
        super(context);
    }

    public UltimateRecyclerFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateRecyclerFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, and TargetApi only
     * silences lint, so callers on older versions must not use it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UltimateRecyclerFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
