/*
 * A TextView that draws its text with the app's icon font, loaded from assets once and shared by
 * every instance.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 用图标字体（assets/ultimateIconfont/iconfont.ttf）显示文字的 TextView，图标字形见 R.string.eXXX 等字符串。
 */
public class IconFontTextview extends AppCompatTextView {

    private static final String ICON_FONT_PATH = "ultimateIconfont/iconfont.ttf";
    // 字体只加载一次，所有实例共用
    private static Typeface sIconFont;

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the application context's assets, so the cached Typeface is not tied to the first
        // activity that created it.
        if (sIconFont == null) {
            sIconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ICON_FONT_PATH);
        }
        setTypeface(sIconFont);
    }
}
