/*
 * Static helpers that measure a Bitmap's memory and the size of text drawn with a Paint.
 */
package com.bellebex.ultimatefram.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;

/**
 * 绘图辅助：位图占用内存与画笔文字的宽高。
 */
public class GraphicsUtil {

	private GraphicsUtil() {
	}

	/**
	 * @return 位图实际分配的字节数(KitKat以下为像素数据字节数)
	 */
	public static int getBitmapAllocationByteCount(Bitmap bitmap) {
		// From KitKat a reused bitmap can hold more memory than its current pixels need, so the
		// allocation count can exceed getByteCount.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		return bitmap.getByteCount();
	}

	/**
	 * @return 画笔当前字号下一行文字的高度(descent - ascent)
	 */
	public static float getPaintFontHeight(Paint paint) {
		// Ascent is negative above the baseline, so an ascent of -28 and a descent of 7 give a
		// height of 35.
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * @return 画笔当前字号下text的绘制宽度
	 */
	public static float getPaintFontWidth(Paint paint, String text) {
		return paint.measureText(text);
	}
}
