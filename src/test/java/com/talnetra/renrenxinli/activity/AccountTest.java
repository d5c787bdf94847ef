/*
 * Runs account scenarios end to end against the server replacement. Each test drives real screens
 * through the helpers, then checks both the rows the server stored and the preferences the app
 * wrote. Usernames come from unique, so tests that share the static store don't clash.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AccountTestSupport {

	private Login login() {
		return open(new Intent(RuntimeEnvironment.getApplication(), Login.class));
	}

	@Test
	public void registerCreatesTheAccountAndOpensDefHome() {
		String name = unique("新");
		Login login = login();
		login.findViewById(R.id.top_right_view).performClick();
		Registration reg = open(started(Registration.class));
		type(reg, R.id.registration_account, name);
		type(reg, R.id.registration_pass, "abc123");
		type(reg, R.id.registration_pass_confirm, "abc123");
		reg.findViewById(R.id.registration_button).performClick();
		Intent next = started(RegistrationDetail.class);
		assertEquals(name, next.getStringExtra("username"));
		RegistrationDetail detail = open(next);
		// Item indexes are stored one higher: sex item 1 is stored as "2" and marriage item 2 as
		// "3".
		choose(detail, R.id.registration_sex, 1);
		choose(detail, R.id.registration_marriage_status, 2);
		// Province item 1, then city item 1, yields 广东 深圳, whose city id "3" ends up in the
		// preferences.
		choose(detail, R.id.registration_address, 1);
		pick(1);
		assertEquals("广东 深圳", ((TextView) detail.findViewById(R.id.registration_address)).getText().toString());
		choose(detail, R.id.registration_address, 0); // another province, then its city list is cancelled
		// Cancelling the second city list must keep the first choice, as the stored city shows.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		type(detail, R.id.registration_personal_introduction, "你好");
		detail.findViewById(R.id.registration_sure).performClick();
		started(DefHome.class);

		Map<String, Object> u = user(name);
		assertEquals("abc123", u.get("password"));
		assertEquals("2", u.get("sex"));
		assertEquals("3", u.get("marital"));
		assertEquals("深圳", u.get("city"));
		assertEquals("你好", u.get("resume"));
		assertTrue(ActivityGlobal.getSpBoolean("login_status", false));
		assertEquals(String.valueOf(u.get("id")), ActivityGlobal.getSpString("user_id", ""));
		assertEquals("3", ActivityGlobal.getSpString("user_city_id", ""));
	}

	@Test
	public void registrationRefusesATakenNameAndADifferentConfirmation() {
		Map<String, Object> taken = newUser(unique("旧"));
		Registration reg = open(new Intent(RuntimeEnvironment.getApplication(), Registration.class));
		type(reg, R.id.registration_account, (String) taken.get("username"));
		type(reg, R.id.registration_pass, "abc123");
		type(reg, R.id.registration_pass_confirm, "abc124");
		reg.findViewById(R.id.registration_button).performClick();
		// The mismatch is caught before any request, so its toast is there at once; the taken name
		// needs the server, so that toast is waited for.
		assertEquals("两次输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_pass_confirm, "abc123");
		reg.findViewById(R.id.registration_button).performClick();
		waitToast("该用户名已存在，请使用其他用户名！");
		assertNull(nextStarted());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginStoresTheProfileAndOpensDefHome() {
		Map<String, Object> u = newUser(unique("登"));
		Login login = login();
		type(login, R.id.login_account, (String) u.get("username"));
		type(login, R.id.login_pass, "123456");
		login.findViewById(R.id.login_button).performClick();
		started(DefHome.class);
		assertTrue(ActivityGlobal.getSpBoolean("login_status", false));
		assertEquals(String.valueOf(u.get("id")), ActivityGlobal.getSpString("user_id", ""));
		assertEquals("北京", ActivityGlobal.getSpString("user_city_name", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresOnlyTheStatus() {
		Map<String, Object> u = newUser(unique("错"));
		Login login = login();
		type(login, R.id.login_account, (String) u.get("username"));
		type(login, R.id.login_pass, "654321");
		login.findViewById(R.id.login_button).performClick();
		waitToast("用户名或密码错误");
		// With a default of true, this passes only if the status was actually written as false.
		assertFalse(ActivityGlobal.getSpBoolean("login_status", true));
		assertEquals("", ActivityGlobal.getSpString("user_id", ""));
		assertNull(nextStarted());
	}

	@Test
	public void firstThirdPartyLoginRegistersThenLogsInAndNextTimeAtOnce() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Login login = login();
		// A platform still signed in from earlier signs out on a click, so this click starts the
		// test from signed out, as the second login below shows.
		if (qq.isValid()) {
			login.findViewById(R.id.login_qq).performClick();
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stdout is captured during the authorisation so the check below can scan everything
		// printed.
		System.setOut(new PrintStream(printed, true));
		Intent next;
		try {
			login.findViewById(R.id.login_qq).performClick();
			next = started(RegistrationOther.class);
		} finally {
			System.setOut(stdout);
		}
		assertFalse(printed.toString().contains(qq.getDb().getToken())); // the token stays out of the log
		// The cat extra "1" goes with QQ, and the platform's nickname is offered as the name.
		assertEquals("1", next.getStringExtra("cat"));
		assertEquals(qq.getDb().getUserName(), next.getStringExtra("name"));
		RegistrationOther other = open(next);
		String name = unique("扣");
		type(other, R.id.reg_other_name, name);
		other.findViewById(R.id.reg_other_avatar).performClick();
		pickPictureAndCrop(other);
		// Marriage item 0, then area item 4 with city 0, which the stored row shows as 杭州.
		choose(other, R.id.reg_other_marriage_status, 0);
		choose(other, R.id.reg_other_area, 4);
		pick(0);
		other.findViewById(R.id.reg_other_sure).performClick();
		waitFor(other::isFinishing);
		assertEquals(192, shadowOf(other).getResultCode());
		Map<String, Object> u = user(name);
		// The platform token is stored as openid, which links the account for the next sign-in.
		assertEquals(qq.getDb().getToken(), u.get("openid"));
		assertEquals("杭州", u.get("city"));
		assertTrue(server.store.file("avatar/show/uid/" + u.get("id")).length > 0);

		// The result is handed back by hand, because the test drives Login and RegistrationOther
		// as separate activities.
		shadowOf(login).receiveResult(next, 192, null);
		started(DefHome.class);
		assertEquals(String.valueOf(u.get("id")), ActivityGlobal.getSpString("user_id", ""));
		assertTrue(ActivityGlobal.getSpBoolean("login_other", false));

		// Cleared preferences make the next Login a fresh start, while the platform stays signed
		// in.
		ActivityGlobal.clear();
		Login again = login();
		again.findViewById(R.id.login_qq).performClick(); // a signed-in platform is signed out first
		again.findViewById(R.id.login_qq).performClick();
		// The openid is now known, so the server finds the user and DefHome opens without a new
		// registration.
		started(DefHome.class);
		assertEquals(String.valueOf(u.get("id")), ActivityGlobal.getSpString("user_id", ""));
	}
}
