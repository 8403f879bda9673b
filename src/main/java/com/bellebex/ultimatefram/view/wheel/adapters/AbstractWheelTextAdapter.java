/*
 * Turns subclass-supplied item text into views for WheelView. getItem reuses a passed TextView or
 * builds a centred single-line CompatTextView, styles a new view once through modifyTextView, and
 * sets the item's text on every call.
 */
package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * {@link com.bellebex.ultimatefram.view.wheel.WheelView} 的文本适配器：子类提供条目数与每项文字，
 * 本类把文字放进居中的 {@link CompatTextView}，子类可在 {@link #modifyTextView(TextView)} 中修改样式。
 */
public abstract class AbstractWheelTextAdapter {

	/** 默认字号，设计稿像素（经 CompatTextView 按屏幕比例换算） */
	private static final int DEFAULT_TEXT_SIZE = 48;

	private final Context mContext;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * 返回显示第 index 项的文本控件；convertView 为之前返回过的控件时复用它。
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView instanceof TextView) {
			// A reused view keeps the style it was given when created; only its text is replaced.
			view = (TextView) convertView;
		} else {
			view = new CompatTextView(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			final int padding = (int) ScreenInfo.dip2Px(6);
			// The 6dp vertical padding adds to the item height that WheelView measures.
			view.setPadding(0, padding, 0, padding);
			modifyTextView(view);
		}
		view.setText(getItemText(index));
		return view;
	}

	/**
	 * 新建条目控件时调用一次，默认设置字号；子类覆写以使用自己的样式。
	 */
	protected void modifyTextView(TextView view) {
		// This goes through CompatTextView's override, so 48 is converted for the screen before it
		// is applied as px.
		view.setTextSize(DEFAULT_TEXT_SIZE);
	}
}
