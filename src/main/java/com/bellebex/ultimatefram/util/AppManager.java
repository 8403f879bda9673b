/*
 * Keeps one process-wide stack of FragmentActivity instances so code outside an activity can find,
 * finish or drop them. The single instance comes from getAppManager, and its constructor creates
 * the static stack once. Callers add activities with addActivity and take them out with
 * removeActivity or a finish method; until then the stack holds them. The finish-by-class methods
 * collect matches first and remove them from the stack after the loop.
 */
package com.bellebex.ultimatefram.util;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity管理类
 */
public class AppManager {

	/**
	 * Newest activity sits at the end; addActivity skips null and entries already present, so each
	 * activity appears at most once.
	 */
	private static Stack<FragmentActivity> mActivityStack;
	private static AppManager mInstance;

	private AppManager() {
		if (mActivityStack == null) {
			mActivityStack = new Stack<>();
		}
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// Locks on the class so two threads calling at once cannot each build an instance.
		synchronized (AppManager.class) {
			if (mInstance == null) {
				mInstance = new AppManager();
			}
		}
		return mInstance;

	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(FragmentActivity activity) {
		if (activity != null && !mActivityStack.contains(activity)) {
			mActivityStack.add(activity);
		}
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public FragmentActivity currentActivity() {
		// Throws NoSuchElementException when the stack is empty, as Vector.lastElement does.
		return mActivityStack.lastElement();
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(FragmentActivity activity) {
		if (activity != null) {
			mActivityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 从堆栈中移除Activity，但没有finish
	 */
	public void removeActivity (FragmentActivity activity) {
		mActivityStack.remove(activity);
	}

	/**
	 * 从堆栈中获取指定的activity
	 */
	public FragmentActivity findActivityByClass (Class<?> cls) {
		for (FragmentActivity activity : mActivityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}

		return null;
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity (Class<?>... cls) {
		List<FragmentActivity> removes = null;
		for (FragmentActivity activity : mActivityStack) {
			for (Class<?> oneCls : cls) {
				// Matches only the exact runtime class; a subclass of a listed class is not
				// finished.
				if (activity.getClass().equals(oneCls)) {
					if (removes == null) {
						removes = new ArrayList<>();
					}

					removes.add(activity);
					activity.finish();
				}
			}
		}
		// Removing after the loop instead of inside it avoids a ConcurrentModificationException
		// from the iterator over the stack.
		if (!UltimateUtils.isCollectionEmpty(removes)) {
			mActivityStack.removeAll(removes);
		}
	}

	/**
	 * 除指定的Activity以外都结束
	 */
	public void finishAllActivityExcept(Class<?>...cls) {
		List<FragmentActivity> removes = null;
		for (FragmentActivity activity : mActivityStack) {
			// An activity is kept if its exact class is in cls; with an empty cls every activity
			// is finished.
			boolean keep = false;
			for (Class<?> oneCls : cls) {
				if (activity.getClass().equals(oneCls)) {
					keep = true;
					break;
				}
			}
			if (!keep) {
				if (removes == null) {
					removes = new ArrayList<>();
				}

				removes.add(activity);
				activity.finish();
			}
		}
		if (!UltimateUtils.isCollectionEmpty(removes)) {
			mActivityStack.removeAll(removes);
		}
	}

	/**
	 * 退出应用程序
	 */
	public void finishAllActivityAndExit () {
		for (FragmentActivity activity : mActivityStack) {
			activity.finish();
		}

		mActivityStack.clear();
	}
}
