package com.bellebex.ultimatefram.util;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Android-UI相关帮助类
 */
public class UltimateViewHelper {
    /**
     * 判断View是否显示
     *
     * @param view
     * @return <br>
     * @功能 If visible return true else return false
     */
    public static boolean isViewVisibility(View view) {
        return View.VISIBLE == view.getVisibility();
    }

    /**
     * 设置View的可见性
     *
     * @param view
     * @param visible <br>
     * @功能 setViewVisibility
     */
    public static void setViewVisibility(View view, int visible) {
        view.setVisibility(visible);
    }

    /**
     * 获取View的可见性
     *
     * @param view
     * @功能 getViewVisibility
     */
    public static int getViewVisibility(View view) {
        return view.getVisibility();
    }

    /**
     * 设置View的Enable
     *
     * @param view
     * @param enable 设置false，控件是不可用的，一般无点击效果，其他样式不变;而GONE不仅是不可用，相当于隐藏状态
     * @功能 设置View的Enable
     */
    public static void setViewEnable(View view, boolean enable) {
        view.setEnabled(enable);
    }

    /**
     * 获取View的Enable
     *
     * @param view
     * @功能 获取View的Enable
     */
    public static boolean getViewEnable(View view) {
        return view.isEnabled();
    }

    /**
     * 设置TextView字体颜色
     *
     * @param view
     * @param color
     */
    public static void setTextViewColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /**
     * 设置TextView提示字颜色
     *
     * @param view
     * @param color
     */
    public static void setTextViewHintColor(TextView view, int color) {
        view.setHintTextColor(color);
    }

    /**
     * 获取View的Text
     *
     * @param view
     * @return <br>
     * @功能 获取View的Text
     */
    public static CharSequence getViewText(View view) {
        // Any view that is not a TextView gets null here, not an empty sequence.
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        return null;
    }

    /**
     * 设置View的背景色
     *
     * @param view
     * @param color <br>
     * @功能 设置View的BackgroundColor
     */
    public static void setViewBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     *「必须在ANDROID_UI线程中调用」<br>
     * 控制TextView里多个子字符串：颜色、大小、点击事件<br>
     * textSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 7, 10,
     * Spannable.SPAN_INCLUSIVE_EXCLUSIVE);<br>
     * new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new
     * int[] { 7 }, new int[] { 10 }, new int[] { Color.BLACK }, new int[] { Spannable
     * .SPAN_INCLUSIVE_INCLUSIVE });
     *
     * @param view 控制的控件
     * @param text  text
     * @param textSpanSets  支持链式传递TextSpanSet，常变量参数
     */
    public static void setTextSpanSet(View view, Object text, TextSpanSet... textSpanSets) {
        // Null or empty text returns without touching the view, so its previous text and spans
        // stay as they were.
        if (!UltimateUtils.isEmpty(text)) {
            String tmpStr = text.toString();
            SpannableStringBuilder styleContent = new SpannableStringBuilder(tmpStr);

            // Sets are applied in argument order. With no sets, the plain text is still written to
            // the view.
            for (TextSpanSet textSpanSet : textSpanSets) {
                SpanType spanType = textSpanSet.getSpanType();
                int[] start = textSpanSet.getStart();
                int[] end = textSpanSet.getEnd();
                int[] data = textSpanSet.getData();
                int[] flag = textSpanSet.getFlag();

                switch (spanType) {
                    case ForegroundColorSpan:// 控制颜色
                        // The length of data drives every loop, so start, end and flag must each
                        // have at least as many entries, or indexing throws.
                        for (int i = 0; i < data.length; i++) {
                            styleContent.setSpan(new ForegroundColorSpan(data[i]), start[i], end[i],
                                    flag[i]);
                        }
                        break;
                    case AbsoluteSizeSpan:// 控制字体大小
                        for (int i = 0; i < data.length; i++) {
                            // Each data value goes through Compatible.compatTextSize before it
                            // becomes the span's absolute size.
                            styleContent.setSpan(
                                    new AbsoluteSizeSpan(Compatible.compatTextSize(data[i])), start[i],
                                    end[i], flag[i]);
                        }
                        break;
                    case ClickableSpan:// 控制点击事件
                        // For click spans the data values are never read. Only the length of data
                        // decides how many ranges are set.
                        for (int i = 0; i < data.length; i++) {
                            ClickableSpan clickableSpan = textSpanSet.getClickableSpan();
                            styleContent.setSpan(i == 0 ? clickableSpan : copyClickableSpan(clickableSpan),
                                    start[i], end[i], flag[i]);
                        }
                        break;
                    default:
                        break;

                }
            }

            ((TextView) view).setText(styleContent);
        }
    }

    private static ClickableSpan copyClickableSpan(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                span.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                span.updateDrawState(ds);
            }
        };
    }

    public static enum SpanType {
        ForegroundColorSpan, AbsoluteSizeSpan, ClickableSpan
    }

    /**
     * Parallel arrays: entry i of start, end, data and flag describes one span range.
     */
    public static class TextSpanSet {
        private SpanType spanType;
        private ClickableSpan clickableSpan;
        private int[] start;
        private int[] end;
        private int[] data;
        private int[] flag;

        /**
         * 控制颜色及大小
         *
         * @param spanType
         * @param start
         * @param end
         * @param data
         * @param flag     <br>
         * @功能 设置TSpanSet
         */
        public TextSpanSet(SpanType spanType, int[] start, int[] end, int[] data, int[] flag) {
            // The ClickableSpan type is not meant for this constructor, because it leaves
            // clickableSpan null.
            super();
            this.spanType = spanType;
            this.start = start;
            this.end = end;
            this.data = data;
            this.flag = flag;
        }

        /**
         * 控制点击事件
         *
         * @param clickableSpan
         * @param start
         * @param end
         * @param data
         * @param flag          <br>
         * @功能 设置TSpanSet
         */
        public TextSpanSet(ClickableSpan clickableSpan, int[] start, int[] end, int[] data,
                           int[] flag) {
            super();
            // The type is fixed to ClickableSpan here, and the span object comes from the caller.
            // The other constructor leaves clickableSpan null.
            this.spanType = SpanType.ClickableSpan;
            this.clickableSpan = clickableSpan;
            this.start = start;
            this.end = end;
            this.data = data;
            this.flag = flag;
        }

        /**
         * @return the spanType
         */
        private SpanType getSpanType() {
            return spanType;
        }

        /**
         * @return the start
         */
        private int[] getStart() {
            return start;
        }

        /**
         * @return the end
         */
        public int[] getEnd() {
            return end;
        }

        /**
         * @return the data
         */
        private int[] getData() {
            return data;
        }

        /**
         * @return the flag
         */
        private int[] getFlag() {
            return flag;
        }

        /**
         * @return the clickableSpan
         */
        private ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }
}
