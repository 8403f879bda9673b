/*
 * Stand-in for MarqueeView (com.gongwen.marqueen.SimpleMF), not served: makes one single-line TextView per data
 * item (its String.valueOf) and hands them to the SimpleMarqueeView it is set on.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E> {

    private final Context mContext;
    private final List<E> mData = new ArrayList<>();
    private final List<TextView> mViews = new ArrayList<>();
    private SimpleMarqueeView<E> mMarqueeView;

    public SimpleMF(Context context) {
        this.mContext = context;
    }

    public void setData(List<E> data) {
        mData.clear();
        mViews.clear();
        if (data != null) {
            mData.addAll(data);
        }
        for (E item : mData) {
            TextView view = new TextView(mContext);
            view.setText(String.valueOf(item));
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setGravity(Gravity.CENTER_VERTICAL);
            mViews.add(view);
        }
        if (mMarqueeView != null) {
            mMarqueeView.showItems(this);
        }
    }

    void attach(SimpleMarqueeView<E> marqueeView) {
        this.mMarqueeView = marqueeView;
    }

    List<E> getData() {
        return mData;
    }

    List<TextView> getViews() {
        return mViews;
    }
}
