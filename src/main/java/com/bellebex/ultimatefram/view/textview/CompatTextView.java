/*
 * TextView whose single-argument setTextSize treats the value as design-draft pixels, converts it
 * with Compatible.compatTextSize and applies the result as raw px. All four constructors pass
 * their arguments to init after the superclass constructor has run.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;

/**
 * 按屏幕比例适配字号的 TextView：setTextSize(float) 的值按设计稿像素经 {@link Compatible#compatTextSize(float)}
 * 换算后以 px 生效。子类在 {@link #init(Context, AttributeSet, int, int)} 中读取自己的属性。
 */
public class CompatTextView extends TextView {

	public CompatTextView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public CompatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * 构造时调用一次（在子类字段初始化之前），子类覆写时须先调用 super.init。
	 * 基类在此打开字形的亚像素定位：换算后的字号在各种屏幕上都保持均匀的字间距。
	 */
	void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// Subpixel text lets glyphs sit at fractional x positions instead of whole pixels.
		getPaint().setSubpixelText(true);
	}

	/**
	 * size 为设计稿（长边 1920）上的像素值，按当前屏幕比例换算为 px。
	 */
	@Override
	public void setTextSize(float size) {
		// The two-argument call goes to TextView's own setTextSize(int, float), so this override
		// does not call itself again.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
	}
}
