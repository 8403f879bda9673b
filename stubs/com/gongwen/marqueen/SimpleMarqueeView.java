/*
 * Stand-in for MarqueeView (com.gongwen.marqueen.SimpleMarqueeView), not served: a ViewFlipper showing the
 * items of its SimpleMF one after another, each sliding up into view; a tap on an item goes to the
 * OnItemClickListener with the item's view, data and position.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

import java.util.List;

public class SimpleMarqueeView<E> extends ViewFlipper {

    private static final long SLIDE_MILLIS = 500;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only the ViewFlipper's own platform attributes take effect here: the library's custom layout
     * attributes, such as smvTextColor, smvTextSize or marqueeInterval, are not read, so the text
     * keeps TextView defaults and each slide takes a fixed 500 ms.
     */
    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    public void setMarqueeFactory(SimpleMF<E> factory) {
        factory.attach(this);
        showItems(factory);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    void showItems(SimpleMF<E> factory) {
        removeAllViews();
        final List<E> data = factory.getData();
        List<? extends View> views = factory.getViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            View view = views.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClickListener(v, data.get(position), position);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_MILLIS);
        return animation;
    }
}
