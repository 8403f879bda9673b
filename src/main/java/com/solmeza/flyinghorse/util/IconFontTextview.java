package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用图标字体（assets/ultimateIconfont/iconfont.ttf）显示文字的 TextView，图标字形见 R.string.eXXX 等字符串。
 */
public class IconFontTextview extends AppCompatTextView {

    private static final String ICON_FONT_PATH = "ultimateIconfont/iconfont.ttf";
    // 字体只加载一次，所有实例共用
    private static Typeface sIconFont;

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface iconFont = getIconFont(context);
        if (iconFont != null) {
            setTypeface(iconFont);
        }
    }

    /**
     * 先确认字体文件存在再创建；不存在时记日志，保留默认字体。
     */
    private static synchronized Typeface getIconFont(Context context) {
        if (sIconFont == null) {
            AssetManager am = context.getApplicationContext().getAssets();
            try {
                InputStream stream = am.open(ICON_FONT_PATH);
                stream.close();
                sIconFont = Typeface.createFromAsset(am, ICON_FONT_PATH);
            } catch (IOException e) {
                Log.e("IconFontTextview", "icon font not found: " + ICON_FONT_PATH, e);
            }
        }
        return sIconFont;
    }
}
