/*
 * Two stateless helpers: one reads a boolean preference through ActivityGlobal, the other names a
 * platform action code for logs.
 */
package com.talnetra.renrenxinli.shareDemo;

import me.joesupper.core.android.ActivityGlobal;

/**
 * Settings of the third-party sign-in, kept in the app's preferences.
 */
public class ShareConfig {

	/**
	 * The stored value of key, or def when it was never set.
	 */
	public static boolean getBoolean(String key, boolean def) {
		return ActivityGlobal.getSpBoolean(key, def);
	}

	/**
	 * The name of a platform action code, for logs; 1 is a sign-in.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		default:
			// Other codes keep their number, e.g. 7 gives ACTION_7.
			return "ACTION_" + action;
		}
	}
}
