/*
 * Turns TextWatcher's three callbacks into one call after each change, passing the final Editable
 * and whether it is empty.
 */
package com.bellebex.ultimatefram.view.textview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 把输入框的文本变化转为一次回调：变化后的内容及其是否为空。
 */
public class UltimateTextWatcher implements TextWatcher {

	private final OnTextChangedListener mListener;

	public UltimateTextWatcher(OnTextChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 只在 afterTextChanged 中回调，此时 Editable 已是最终内容
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 同上
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mListener != null) {
			// Emptiness is only a length check, so a field holding just spaces counts as
			// non-empty.
			mListener.onTextChanged(s, s.length() == 0);
		}
	}

	public interface OnTextChangedListener {
		void onTextChanged(Editable s, boolean isEmpty);
	}
}
