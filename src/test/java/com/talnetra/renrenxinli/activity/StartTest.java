/*
 * Checks where the Start screen leads, based on saved preferences, using Robolectric with a paused
 * main looper whose clock the tests move by hand. startAndWait builds Start, proves nothing is
 * launched before the clock moves, idles for the given time and returns the intent Start launched
 * while finishing itself. Each test seeds preferences through ActivityGlobal first, then opens
 * that intent to check the next screen's fields, or, when Start is left early, checks that nothing
 * is launched at all.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.applib.controller.HXSDKHelper;
import com.talnetra.renrenxinli.dao.DbDao;

import java.time.Duration;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends JobTestBase {

	/**
	 * Callers pass a wait long enough for their branch: 3000 ms for the login and home routes, 800
	 * ms for the unlock route. The first assertion holds only if Start defers its launch, and the
	 * isFinishing check requires Start to close itself when it launches.
	 */
	private Intent startAndWait(long ms) {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertNull(shadowOf(start).getNextStartedActivity());
		// Runs every main-looper task due within ms of simulated time, which is what lets the
		// delayed launch fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void notLoggedInOpensLoginWithTheStoredAccountName() {
		// The app singletons must exist and the DbDao cache must return what was stored before
		// Start is launched.
		assertNotNull(Application.getInstance());
		assertNotNull(HXSDKHelper.getInstance());
		DbDao.getInstance().storeCache("k", "v");
		assertEquals("v", DbDao.getInstance().findCache("k").getContent());
		// With no login_status set, Start goes to Login, which must prefill this stored account
		// name and leave the password empty.
		ActivityGlobal.setSpString("account_name", "小明");

		Intent next = startAndWait(3000);
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		Login login = open(next);
		assertEquals("小明", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_pass)).getText().toString());
	}

	@Test
	public void lockedOpensUnlockPassWhichChecksTheCode() {
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpBoolean("locking_password_switch", true);
		ActivityGlobal.setSpString("locking_password", "1234");

		Intent next = startAndWait(800);
		assertEquals(UnlockPass.class.getName(), next.getComponent().getClassName());
		// UnlockPass receives the caller's name as the activity extra.
		assertEquals("Start", next.getStringExtra("activity"));
		UnlockPass unlock = open(next);
		ViewGroup dots = (ViewGroup) unlock.findViewById(R.id.locking_pass_mark_view);
		// Entering 1,2,3,5 against the stored 1234 must toast an error, clear every marker dot
		// within 300 ms and start nothing; the correct code then leads to DefHome.
		for (int id : new int[] { R.id.lock_pass_button_1, R.id.lock_pass_button_2, R.id.lock_pass_button_3, R.id.lock_pass_button_5 }) {
			unlock.findViewById(id).performClick();
		}
		assertEquals("解锁密码输入错误!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertFalse(dots.getChildAt(i).isSelected());
		}
		assertNull(shadowOf(unlock).getNextStartedActivity());

		for (int id : new int[] { R.id.lock_pass_button_1, R.id.lock_pass_button_2, R.id.lock_pass_button_3, R.id.lock_pass_button_4 }) {
			unlock.findViewById(id).performClick();
		}
		assertEquals(DefHome.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingBeforeTheDelayOpensNothing() {
		// Start is finished and destroyed before its delay; idling past 3000 ms then proves the
		// pending launch was dropped rather than fired late.
		ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
		start.get().finish(); // as back does
		start.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(start.get()).getNextStartedActivity());
	}

	@Test
	public void loggedInOpensDefHomeShowingHome() {
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_name", "小红");

		Intent next = startAndWait(3000);
		assertEquals(DefHome.class.getName(), next.getComponent().getClassName());
		DefHome home = open(next);
		ViewGroup mainView = (ViewGroup) home.findViewById(R.id.mainView);
		// The hosted screen's window is the one child; a window's views are found from its own root.
		assertEquals(1, mainView.getChildCount());
		assertEquals("小红", ((TextView) mainView.getChildAt(0).findViewById(R.id.home_account_name)).getText().toString());
	}
}
