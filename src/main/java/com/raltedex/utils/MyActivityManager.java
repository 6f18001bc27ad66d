/*
 * Keeps one process-wide stack of Activity instances so that screens can be finished from
 * anywhere, with one lazily created instance handed out by getActivityManage. Callers add each
 * Activity with addActivity and can move an existing entry to the top with pushActivity. Screens
 * are then finished from the top down, down to a given class, or from the bottom. The stack is
 * static, so every caller works on the same entries.
 */
package com.raltedex.utils;

import android.app.Activity;

import java.util.Stack;

public class MyActivityManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();// Activity栈(管理Activity)
	private static MyActivityManager instance;
	private String TAG = "MyActivityManager";

	/**
	 * Synchronized so that two threads calling first at once cannot each build an instance.
	 */
	public synchronized static MyActivityManager getActivityManage() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 结束栈顶的activity
	 */
	public void removeActivity() {
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 将当前Activity推入栈中
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null)
			activityStack = new Stack<Activity>();
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity(栈顶Activity)
	 * 
	 * @return
	 */
	public Activity currentActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			return activityStack.lastElement();
		}
		return null;
	}

	/**
	 * 结束指定的Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// Dropping the entry after finishing it keeps currentActivity in step, so the loops
			// below see the next Activity down.
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void removeAllActivity() {
		// Each pass finishes the current top through removeActivity(Activity), which also removes
		// it, so the count falls by one until it reaches zero.
		while (getActivityStackNum() > 0) {
			if (activityStack.empty())
				continue;
			Activity activity = currentActivity();
			if (activity == null)
				break;
			removeActivity(activity);
		}
	}

	public int getActivityStackNum() {
		return activityStack.size();
	}

	/**
	 * 若Activity已在栈中，将其移到栈顶
	 */
	public void pushActivity(Activity activity) {
		// indexOf compares with equals; an Activity not in the stack is not added, so this only
		// reorders.
		int nIdx = activityStack.indexOf(activity);
		if (nIdx != -1) {
			activityStack.remove(nIdx);
			activityStack.push(activity);
		}
	}

	/**
	 * 从栈顶依次结束activity，直到遇到al或指定的主页面activity
	 * 
	 * @param al
	 */
	public void removeAllActivityExceptOne(Class<?> al) {
		Activity activity;
		// Works down from the top. For example, with the stack [HomeActivity, A, B] and al = A, it
		// finishes B and stops at A. With an unrelated al, it finishes B and A, then stops at
		// HomeActivity because that name is in the list below.
		while (true) {
			activity = currentActivity();
			if (activity == null) {
				break;
			}
			if (activity.getClass().equals(al)) {
				break;
			} else if (activity.getClass().getName()
					.equals("com.raltedex.activity.HomeActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.GoodsListActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.SearchActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.ShopCartActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.AboutActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.CatalogListActivity")
					|| activity.getClass().getName()
							.equals("com.raltedex.activity.CouponActivity")) {

				break;
			} else {
				removeActivity(activity);
			}
		}
	}

	/**
	 * 删除最底部的那个activity
	 * 
	 * @throws Exception
	 */
	public void removeBottomActivity() throws Exception {
		if (activityStack.size() > 0) {
			// remove(0) takes the oldest entry and then finishes it; an empty stack is left alone.
			activityStack.remove(0).finish();
		}
	}

}
