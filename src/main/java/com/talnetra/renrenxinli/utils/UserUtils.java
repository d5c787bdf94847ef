/*
 * Stores a display name for each chat user and one pinned chat in a private SharedPreferences
 * file, through a singleton created on first use. Static helpers read login state and lock
 * settings from ActivityGlobal, open profile or advisory screens after a connectivity check, and
 * show confirm dialogs. roundTimeCheck summarizes a conversation's last message and posts it in
 * the background, while isBlockMe and isMyBlock fetch block lists and answer through a Boolean
 * callback. getInstance must run before any instance method, because that call sets the shared
 * editor those methods write through.
 */
package com.talnetra.renrenxinli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.ActivityFactory;
import com.talnetra.renrenxinli.activity.Login;
import com.talnetra.renrenxinli.activity.MarriageAdvisory;
import com.talnetra.renrenxinli.activity.PersonalHome;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;

public class UserUtils {
	/**
	 * Created by the first getInstance call with that call's context, and kept for later calls.
	 */
	private static UserUtils instance;
	private static SharedPreferences mSharedPreferences;
	/**
	 * Replaced with a new editor on every getInstance call; putMobileUserName and markTop write
	 * through it.
	 */
	private static SharedPreferences.Editor editor;
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	/**
	 * This is the name of the preferences file, not a key inside it.
	 */
	public final static String PREFERENCE_NAME = "username";

	private UserUtils(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context opens the file; later calls only refresh the editor.
	 */
	public static UserUtils getInstance(Context cxt) {
		if (instance == null) {
			instance = new UserUtils(cxt);
		}
		editor = mSharedPreferences.edit();
		return instance;
	}

	/**
	 * Falls back to JabberUtil.toUid of the chat user when no name has been stored for them.
	 */
	public String getShowMobileUserName(String jabberUser) {
		String mobileUserName = getMobileUserName(jabberUser);
		if (mobileUserName == null) {
			mobileUserName = JabberUtil.toUid(jabberUser);
		}
		return mobileUserName;
	}

	/**
	 * The chat user string itself is the key; returns null when nothing is stored.
	 */
	public String getMobileUserName(String jabberUser) {
		return mSharedPreferences.getString(jabberUser, null);
	}

	/**
	 * commit writes synchronously; its boolean result is ignored.
	 */
	public void putMobileUserName(String jabberUser, String name) {
		editor.putString(jabberUser, name);
		editor.commit();
	}

	/**
	 * Like the other navigation helpers, it shows a toast and starts nothing when there is no
	 * internet.
	 */
	public static void toProfile(Context context, String uid, String name) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, PersonalHome.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * Unlike toMarriageAdvisory, it also sets the "more" extra to true.
	 */
	public static void toUserInfo(Context context, String masterId) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, MarriageAdvisory.class);
		intent.putExtra("masterId", masterId);
		intent.putExtra("more", true);
		context.startActivity(intent);
	}

	/**
	 * The literals come first, so a null code gives false instead of throwing.
	 */
	public static boolean isMaster(String master) {
		return "1".equals(master) || "9".equals(master);
	}

	public static void toMarriageAdvisory(Context context, String uid) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, MarriageAdvisory.class);
		intent.putExtra("masterId", uid);
		context.startActivity(intent);
	}

	/**
	 * The whole Relation goes in as one extra named "item" instead of separate uid and name
	 * extras.
	 */
	public static void toProfile(Context context, Relation item) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, PersonalHome.class);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	/**
	 * Returns an empty string while logged out, even if a user_id is still stored.
	 */
	public static String loginUserId() {
		return loginStatus() ? ActivityGlobal.getSpString("user_id", "") : "";
	}

	public static boolean loginStatus() {
		return ActivityGlobal.getSpBoolean("login_status", false);
	}

	public static void loginTip(final Activity context) {
		DialogUtil.tipsDialog(context, "登陆提示", "您还未登陆,是否现在登陆?",
				"取消", "确定", new Callback<Boolean>() {
					public void call(Boolean... params) {
						// params[0] is true when the user picks the confirm button.
						if (params[0]) {
							context.startActivity(new Intent(context,
									Login.class));
						}
					}
				});
	}

	public static void outAppTip(final Activity context) {
		DialogUtil.tipsDialog(context, "退出人人心理", "您是否现在退出?", "取消", "确定",
				new Callback<Boolean>() {
					public void call(Boolean... params) {
						if (params[0]) {
							// Confirming closes every activity that ActivityFactory tracks.
							ActivityFactory.killAll();
						}
					}
				});
	}

	public static boolean lockingPasswordSwitch() {
		return ActivityGlobal.getSpBoolean("locking_password_switch", false);
	}

	public static String lockingPassword() {
		return ActivityGlobal.getSpString("locking_password", "");
	}

	/**
	 * The conversation must hold at least one message, since the last index is read without a
	 * check.
	 */
	public static void roundTimeCheck(final boolean master,
			final EMConversation conversation, final Callback callback) {

		List<EMMessage> emMessages = conversation.getAllMessages();
		EMMessage lastMessage = emMessages.get(emMessages.size() - 1);
		String content = "";
		// Media types become a localized label, TXT becomes its text, and any other type leaves
		// content empty.
		switch (lastMessage.getType()) {
		case LOCATION:
			content = Application.getContext().getString(R.string.location);
			break;
		case IMAGE:
			content = Application.getContext().getString(R.string.photo);
			break;
		case VIDEO:
			content = Application.getContext().getString(R.string.video);
			break;
		case VOICE:
			content = Application.getContext().getString(R.string.voice);
			break;
		case FILE:
			content = Application.getContext().getString(R.string.file);
			break;
		case TXT:
			content = ((TextMessageBody) lastMessage.getBody()).getMessage();
			break;
		}
		final String finalContent = content;

		// Read from the app preferences under "master_" plus the peer's user name, defaulting to
		// false.
		final boolean addRound = Application.getSpBoolean(
				"master_" + conversation.getUserName(), false);

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected Result doInBackground(Object... params) {
				// With master true, the logged-in user goes first and the peer second; with master
				// false the two are swapped.
				return NetAccess.clinicMasterChatPost(
						master ? loginUserId() : JabberUtil.toUid(conversation
								.getUserName()), master ? JabberUtil
								.toUid(conversation.getUserName())
								: loginUserId(), addRound, finalContent);
			}

			@Override
			protected void onPostExecute(Result result) {
				// The callback runs with no arguments, whatever the result was.
				if (callback != null) {
					callback.call();
				}
			}
		});
	}

	/**
	 * Reports true when matchId appears as a uid in the list from blockByList; with no internet
	 * the callback never runs.
	 */
	public static void isBlockMe(Context context, final String matchId,
			final Callback<Boolean> callback) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}

		InternetUtil
				.startMyTask(new AsyncTask<Object, Object, Result<List<Relation>>>() {
					@Override
					protected Result<List<Relation>> doInBackground(
							Object... params) {
						// The numeric arguments passed are 1 and 9999.
						return NetAccess.blockByList(
								loginUserId(), 1, 9999);
					}

					@Override
					protected void onPostExecute(Result<List<Relation>> result) {
						if (result.isDataSuccess()) {
							boolean isBlock = false;
							List<Relation> blockItems = result.getData();
							for (Relation item : blockItems) {
								if (item.getUid().equals(matchId)) {
									isBlock = true;
									break;
								}
							}

							if (callback != null) {
								callback.call(new Boolean[] { isBlock });
							}

						} else {
							if (callback != null) {
								callback.call(new Boolean[] { false });
							}
						}
					}
				});
	}

	/**
	 * Same flow as isBlockMe, but it searches blockList and matches on match_id.
	 */
	public static void isMyBlock(Context context, final String matchId,
			final Callback<Boolean> callback) {
		if (!InternetUtil.hasInternet()) {
			Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			return;
		}

		InternetUtil
				.startMyTask(new AsyncTask<Object, Object, Result<List<Relation>>>() {
					@Override
					protected Result<List<Relation>> doInBackground(
							Object... params) {
						return NetAccess.blockList(
								loginUserId(), 1, 9999);
					}

					@Override
					protected void onPostExecute(Result<List<Relation>> result) {
						// Starts as false, so a failed request also reports false.
						boolean isBlock = false;
						if (result.isDataSuccess()) {
							List<Relation> blockItems = result.getData();
							for (Relation item : blockItems) {
								if (item.getMatch_id().equals(matchId)) {
									isBlock = true;
									break;
								}
							}
						}

						if (callback != null) {
							callback.call(new Boolean[] { isBlock });
						}
					}
				});
	}

	/**
	 * Removes every key in the file, stored names and the pinned chat included, through a fresh
	 * editor.
	 */
	public boolean clear() {
		return mSharedPreferences.edit().clear().commit();
	}
	
	/**
	 * Only one chat can be pinned: pinning overwrites the previous one, and unpinning removes the
	 * key whatever username is passed.
	 */
	public void markTop(String username, boolean top) {
		if (top) {
			editor.putString("top_chat", username);
			editor.commit();
		} else {
			editor.remove("top_chat").commit();
		}
	}

	public boolean isTop(String username) {
		String topUser = mSharedPreferences.getString("top_chat", null);
        // True only when a pinned user exists and equals username, so a null username gives false.
        return topUser != null && topUser.equals(username);
	}
	
	/**
	 * "2" gives true and every other code gives false; sex must not be null, because equals is
	 * called on it.
	 */
	public static boolean isMale(String sex) {
		if(sex.equals("1")) {
			return false;
		} else {
			if (sex.equals("2")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * "1" maps to 女 and "2" to 男; any other code gives an empty string, and null throws.
	 */
	public static String sexLabel(String sex) {
		if (sex.equals("1")) {
			return "女";
		} else if (sex.equals("2")) {
			return "男";
		}
		return "";
	}

	/**
	 * The options list of type marital: "1" 单身, "2" 恋爱中, "3" 已婚, "4" 离异; anything else 未知.
	 */
	public static String maritalLabel(String marital) {
		// The literal comes first, so a null code falls through to 未知.
		if ("1".equals(marital)) {
			return "单身";
		} else if ("2".equals(marital)) {
			return "恋爱中";
		} else if ("3".equals(marital)) {
			return "已婚";
		} else if ("4".equals(marital)) {
			return "离异";
		}
		return "未知";
	}
}
