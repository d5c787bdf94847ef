/* Replacement of the support library's application base (the library itself can't be had): keeps the app context and one preference store. */
package me.joesupper.core.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ActivityGlobal extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
	}

	public static Context getContext() {
		return context;
	}

	private static SharedPreferences sp() {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static String getSpString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void setSpString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static boolean getSpBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void setSpBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static int getSpInteger(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void setSpInteger(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	/** Removes every stored value. */
	public static void clear() {
		sp().edit().clear().commit();
	}

	/** Removes every stored value except those whose key starts with keepPrefix. */
	public static void clear(String keepPrefix) {
		SharedPreferences.Editor editor = sp().edit();
		for (String key : new ArrayList<String>(sp().getAll().keySet())) {
			if (!key.startsWith(keepPrefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
