package com.bellebex.ultimatefram.view.wheel;

/**
 * 滚轮当前项变化监听：每次 {@link WheelView} 的当前项改变（代码设置或手势滚动）时回调。
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
