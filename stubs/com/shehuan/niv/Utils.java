/*
 * Stand-in for NiceImageView's helpers (com.shehuan.niv.Utils), not served: dp to px conversion.
 */
package com.shehuan.niv;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {

    private Utils() {
    }

    public static int dp2px(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }
}
