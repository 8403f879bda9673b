/*
 * Stand-in for MarqueeView (com.gongwen.marqueen.util.OnItemClickListener), not served: told of a tap on an item
 * of a SimpleMarqueeView, with the item's view, its data and its position.
 */
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener {

    void onItemClickListener(View view, Object data, int position);
}
