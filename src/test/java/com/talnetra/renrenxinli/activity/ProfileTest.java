/*
 * Robolectric tests of account and profile screens: the forgotten password, a password change,
 * MyInfo, the MyProfile edits, one-time renaming for third-party logins, and logout. The user map
 * from newUser is the server's copy of that user: tests put fields into it to set up server data,
 * and read it back to see what the app sent. Preferences read through ActivityGlobal show what
 * each screen stored locally. Results between activities are passed by hand with receiveResult.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AccountTestSupport {

	/**
	 * Creates a user with a unique name and logs in as it, returning the map so the test can
	 * change or check the server-side row.
	 */
	private static Map<String, Object> me(String prefix) {
		Map<String, Object> u = newUser(unique(prefix));
		loginAs(u);
		return u;
	}

	/**
	 * Starts the activity with a bare intent that carries no extras.
	 */
	private static <T extends Activity> T screen(Class<T> type) {
		return open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void forgottenPasswordAsksTheServerAboutTheEmail() {
		// The email and mail_bind are written straight into the user's row. An address nobody has
		// bound gets the no-account tip; the bound one gets the reset-mail tip, and the confirm
		// button is hidden.
		Map<String, Object> u = newUser(unique("忘"));
		u.put("email", u.get("id") + "@example.com");
		u.put("mail_bind", 1);
		screen(Login.class).findViewById(R.id.forget_password).performClick();
		UpdatePassword up = open(started(UpdatePassword.class));
		type(up, R.id.update_bind_mail, "nobody@example.com");
		up.findViewById(R.id.update_bind_mail_confirm).performClick();
		waitFor(() -> text(up, R.id.update_bind_mail_tips).equals("该邮箱没有绑定任何账号"));
		type(up, R.id.update_bind_mail, (String) u.get("email"));
		up.findViewById(R.id.update_bind_mail_confirm).performClick();
		waitFor(() -> text(up, R.id.update_bind_mail_tips).startsWith("重置密码的邮件已发送"));
		assertEquals(View.GONE, up.findViewById(R.id.update_bind_mail_confirm).getVisibility());
	}

	@Test
	public void malformedEmailIsRefusedBeforeAnyCall() {
		UpdatePassword up = screen(UpdatePassword.class);
		// "abc@" fails the local email check. The tip appears, and no dialog is shown, which the
		// test takes as the sign that no request started.
		type(up, R.id.update_bind_mail, "abc@");
		up.findViewById(R.id.update_bind_mail_confirm).performClick();
		assertEquals("请输入正确的邮箱！", text(up, R.id.update_bind_mail_tips));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void changePasswordFromMyProfile() {
		Map<String, Object> u = me("改");
		screen(MyProfile.class).findViewById(R.id.my_profile_change_pass).performClick();
		ChangePassWord cp = open(started(ChangePassWord.class));
		// The wrong old password "000000" gives a toast and leaves the screen open. The right one,
		// "123456", finishes it, and afterwards a login works only with the new "654321".
		type(cp, R.id.change_pass_old, "000000");
		type(cp, R.id.change_pass_new, "654321");
		type(cp, R.id.change_pass_confirm, "654321");
		cp.findViewById(R.id.top_right_view).performClick();
		waitToast("旧密码错误");
		assertFalse(cp.isFinishing());
		type(cp, R.id.change_pass_old, "123456");
		cp.findViewById(R.id.top_right_view).performClick();
		waitToast("密码修改成功");
		assertTrue(cp.isFinishing());
		assertTrue(NetAccess.login((String) u.get("username"), "654321").isSuccess());
		assertFalse(NetAccess.login((String) u.get("username"), "123456").isSuccess());
	}

	@Test
	public void myInfoLoadsTheProfileBindsMailAndReplacesTheAvatar() {
		Map<String, Object> u = me("信");
		// The resume is set on the server row before MyInfo opens. Loading stores it, and the
		// state name, in preferences.
		u.put("resume", "天天开心");
		MyInfo info = screen(MyInfo.class);
		waitFor(() -> "天天开心".equals(ActivityGlobal.getSpString("user_resume", "")));
		assertEquals("北京", ActivityGlobal.getSpString("user_state_name", ""));
		assertEquals("绑定邮箱", text(info, R.id.my_info_mail_mark));

		// With no mail bound, BindMail hides its bound view. Confirming an address writes it, with
		// mail_bind 1, onto the server row.
		info.findViewById(R.id.bind_mail_view).performClick();
		BindMail bind = open(started(BindMail.class));
		assertEquals(View.GONE, bind.findViewById(R.id.bind_mail_view_yes).getVisibility());
		type(bind, R.id.bind_mail, "me" + u.get("id") + "@example.com");
		bind.findViewById(R.id.bind_mail_confirm).performClick();
		waitFor(() -> text(bind, R.id.bind_mail_tips).equals("邮箱绑定成功"));
		assertEquals("me" + u.get("id") + "@example.com", u.get("email"));
		assertEquals(1, u.get("mail_bind"));

		// The avatar upload lands under "avatar/show/uid/" plus the id, and the row's avatar
		// becomes that file's server URL before the ImageView gets a drawable.
		info.findViewById(R.id.my_info_avatar).performClick();
		pickPictureAndCrop(info);
		String key = "avatar/show/uid/" + u.get("id");
		waitFor(() -> server.store.file(key) != null);
		assertEquals(server.url(key), u.get("avatar"));
		waitFor(() -> ((ImageView) info.findViewById(R.id.my_info_avatar)).getDrawable() != null);
	}

	@Test
	public void myProfileChangesReachTheServerAndThePreferences() {
		Map<String, Object> u = me("资");
		MyProfile profile = screen(MyProfile.class);
		// Item 2 of the marriage list sends marital "3", which is stored in preferences too, and a
		// newly opened MyProfile shows its label.
		choose(profile, R.id.my_profile_marriage_view, 2);
		waitFor(() -> "3".equals(u.get("marital")));
		assertEquals("3", ActivityGlobal.getSpString("user_marital", ""));
		assertEquals("已婚", text(screen(MyProfile.class), R.id.my_profile_marriage_status));

		profile.findViewById(R.id.my_profile_city_view).performClick();
		Intent pickArea = started(SearchArea.class);
		SearchArea area = open(pickArea);
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.ExpandableListView);
		// Five area groups must be loaded before a flat position can be clicked.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
		list.performItemClick(null, 4, 0); // 广东 深圳, every province opened
		// SearchArea finishes with result code 624. The profile gets that result, with its intent,
		// by hand, and then saves the state, the city and the city id "3".
		assertEquals(624, shadowOf(area).getResultCode());
		shadowOf(profile).receiveResult(pickArea, 624, shadowOf(area).getResultIntent());
		waitFor(() -> "深圳".equals(u.get("city")));
		assertEquals("广东", u.get("state"));
		assertEquals("3", ActivityGlobal.getSpString("user_city_id", ""));

		profile.findViewById(R.id.my_profile_signature_view).performClick();
		MySignature sign = open(started(MySignature.class));
		type(sign, R.id.my_signature_content, "好好生活");
		sign.findViewById(R.id.top_right_view).performClick();
		waitFor(sign::isFinishing);
		assertEquals("好好生活", u.get("resume"));
		assertEquals("好好生活", ActivityGlobal.getSpString("user_resume", ""));
	}

	@Test
	public void thirdPartyAccountChangesNameAndSexOnce() {
		Map<String, Object> u = me("三");
		// With login_other set, name and sex can each be changed once; after both changes, tapping
		// either row starts nothing.
		ActivityGlobal.setSpBoolean("login_other", true);
		MyProfile profile = screen(MyProfile.class);
		String name = unique("新名");
		profile.findViewById(R.id.my_profile_name_view).performClick();
		UploadUserName un = open(started(UploadUserName.class));
		type(un, R.id.upload_name, name);
		un.findViewById(R.id.top_right_view).performClick();
		waitFor(un::isFinishing);
		assertEquals(name, u.get("username"));
		assertEquals(name, ActivityGlobal.getSpString("user_name", ""));

		profile.findViewById(R.id.my_profile_sex_view).performClick();
		UploadUserSex us = open(started(UploadUserSex.class));
		// Position 1 of the sex list is sent as sex "2".
		choose(us, R.id.upload_sex_view, 1);
		us.findViewById(R.id.top_right_view).performClick();
		waitFor(us::isFinishing);
		assertEquals("2", u.get("sex"));
		assertEquals("2", ActivityGlobal.getSpString("user_sex", ""));

		profile.findViewById(R.id.my_profile_name_view).performClick();
		profile.findViewById(R.id.my_profile_sex_view).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void logoutFromMyProfileShowsLoginAndKeepsTheAccountName() {
		Map<String, Object> u = me("退");
		DefHome home = screen(DefHome.class);
		waitFor(() -> EMChatManager.getInstance().isConnected());
		home.findViewById(R.id.def_me_view).performClick();
		// The Me tab's screen is the first child of mainView.
		View me = ((ViewGroup) home.findViewById(R.id.mainView)).getChildAt(0);
		waitFor(() -> me.findViewById(R.id.register_advisory).getTag() != null); // the account has loaded
		me.findViewById(R.id.my_profile).performClick();
		Intent toProfile = started(MyProfile.class);
		MyProfile profile = open(toProfile);
		// Confirming logout finishes MyProfile and disconnects chat. Once home gets that result,
		// it finishes and starts Login, clearing login_status and user_id but keeping account_name
		// for the next login.
		profile.findViewById(R.id.my_profile_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		assertTrue(profile.isFinishing());
		assertFalse(EMChatManager.getInstance().isConnected());
		shadowOf(home).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		waitFor(home::isFinishing);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(ActivityGlobal.getSpBoolean("login_status", false));
		assertEquals("", ActivityGlobal.getSpString("user_id", ""));
		assertEquals(u.get("username"), ActivityGlobal.getSpString("account_name", ""));
	}
}
