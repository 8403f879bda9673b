/*
 * Adapter for a range of integers: with min 1990 and max 2020 there are 31 items, and index 0
 * shows "1990".
 */
package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;

/**
 * 连续整数的滚轮适配器：第 index 项为 minValue + index，共 maxValue - minValue + 1 项。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int mMinValue;
	private final int mMaxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An out-of-range index returns null text.
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(mMinValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// A maximum below the minimum gives zero items instead of a negative count.
		return Math.max(0, mMaxValue - mMinValue + 1);
	}
}
