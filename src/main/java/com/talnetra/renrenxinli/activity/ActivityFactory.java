/*
 * Keeps one static, unsynchronized list of activities for the whole process.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的页面（Base 创建时加入、销毁时移除），killAll 关闭全部，用于退出应用
 */
public class ActivityFactory {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * True only when the list holds exactly this one activity; adding the same activity twice
	 * makes the size 2, so this returns false.
	 */
	public static boolean isOnly(Activity activity) {
		return activities.size() == 1 && activities.contains(activity);
	}

	public static boolean isEmpty() {
		return activities.isEmpty();
	}

	public static void killAll() {
		// Loops over a copy so that removals made while activities finish cannot disturb the loop,
		// and the clear afterwards empties the list even if some removals come later.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
