/*
 * Checkable text view. A click flips mChecked through toggle and setChecked, which refresh the
 * drawable state and swap the shown text via update, and then the listener is notified. Setting
 * the state from code changes the state and text but never calls the listener.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.widget.Checkable;

/**
 * 可切换选中状态的文本：点击时在选中/未选中之间切换并回调监听，两种状态各显示自己的文字；
 * 选中状态参与 drawable state（state_checked）。
 */
public class ToggleTextView extends TypefaceTextView implements Checkable {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

	private boolean mChecked;
	private CharSequence mTextOn;
	private CharSequence mTextOff;
	private OnCheckedChangeListener mListener;

	public ToggleTextView(Context context) {
		super(context);
		setClickable(true);
	}

	public void setTextOn(String textOn) {
		mTextOn = textOn;
	}

	public void setTextOff(String textOff) {
		mTextOff = textOff;
	}

	/**
	 * 显示当前状态对应的文字；未设置的一侧取当前文字。
	 */
	public void update() {
		if (mTextOn == null) {
			// The fallback stores whatever text is showing at that moment; later setText calls do
			// not change the cached on/off strings.
			mTextOn = getText();
		}
		if (mTextOff == null) {
			mTextOff = getText();
		}
		setText(mChecked ? mTextOn : mTextOff);
	}

	/**
	 * 代码设置状态不回调监听，只有点击切换才回调。
	 */
	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			update();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		// Toggles before super.performClick so any OnClickListener already sees the new state; the
		// checked listener runs last, after the click listener.
		toggle();
		final boolean handled = super.performClick();
		if (mListener != null) {
			mListener.onCheckedChanged(this, mChecked);
		}
		return handled;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so mergeDrawableStates has room to add state_checked.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(ToggleTextView view, boolean isChecked);
	}
}
