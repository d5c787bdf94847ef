/*
 * Reads and writes three chat alert switches in the app's default shared preferences; each reads
 * true until it is set. Getters read the stored value on each call. Setters write with commit,
 * which finishes the write before returning. HXSDKHelper.onInit copies the getters' values into
 * the chat options.
 */
package com.talnetra.renrenxinli.applib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 聊天相关设置：新消息通知、声音、振动三项，保存在偏好设置里，默认都打开
 */
public class DefaultHXSDKModel {

	private static final String KEY_NOTIFICATION = "shared_key_setting_notification";
	private static final String KEY_SOUND = "shared_key_setting_sound";
	private static final String KEY_VIBRATE = "shared_key_setting_vibrate";

	private SharedPreferences preferences;

	public DefaultHXSDKModel(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getUseHXRoster() {
		return false;
	}

	public boolean isDebugMode() {
		return false;
	}

	public void setSettingMsgNotification(boolean enabled) {
		// This only stores the value. Nothing in this class pushes it to the chat options that
		// onInit already set.
		preferences.edit().putBoolean(KEY_NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(KEY_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(KEY_SOUND, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(KEY_VIBRATE, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_VIBRATE, true);
	}
}
