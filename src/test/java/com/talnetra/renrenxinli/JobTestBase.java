/*
 * Every helper that waits goes through waitFor, which runs the posted main-looper work between
 * short sleeps while AsyncTask threads do their requests. The helpers act as a user or the device
 * would: they seed users and sessions, cut the network or the server, scroll, pull, and open the
 * activities the app starts. Together with the after-test drain, they keep one test's requests and
 * callbacks out of the next.
 */
package com.talnetra.renrenxinli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.easemob.chat.EMChatManager;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.ui.PullToRefreshView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Server;
import server.Store;

/**
 * Base of the job tests: starts the server replacement once per test JVM, points the app at it
 * through the setting renrenxinli.server, and lets background tasks and the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static Server server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// Port 0 lets the server take a free port; the address the app needs comes from
			// baseUrl.
			server = Server.start(0);
		}
		// Set for every class, not only the first, because unreachable swaps this property for the
		// app.
		System.setProperty("renrenxinli.server", server.baseUrl());
	}

	/** Lets the test's background tasks end here, so that none of them acts in the next test. */
	@After
	public void finishBackgroundWork() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until no AsyncTask is running or queued; a task still in flight could otherwise
		// deliver its result into the next test.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		EMChatManager.getInstance().logout();
	}

	/**
	 * A user stored on the server replacement as registration stores one (table "users", password
	 * "123456"), returned with its id.
	 */
	public static Map<String, Object> newUser(String username) {
		return server.store.insert("users", Store.row("username", username, "password", "123456", "sex", "1",
				"marital", "1", "state_id", "1", "state", "北京", "city_id", "1", "city", "北京", "resume", "",
				"master_active", "", "mail_bind", 0, "msg_notify_flag", 1, "flag_sys_notify", 1, "cat", 0));
	}

	/** Stores the session of a user in the preferences as Login does after a successful login. */
	public static void loginAs(Map<String, Object> user) {
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", String.valueOf(user.get("id")));
		ActivityGlobal.setSpString("user_name", (String) user.get("username"));
		ActivityGlobal.setSpString("user_sex", (String) user.get("sex"));
		// Only the value "1" counts as master, so a user from newUser, whose master_active is
		// empty, is stored as not a master.
		ActivityGlobal.setSpBoolean("user_master", "1".equals(user.get("master_active")));
	}

	/** Runs the main looper, giving background tasks time, until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Posted main-thread work runs before each check, and the 20 ms pause gives the
			// background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more turn after the condition holds, so callbacks posted along with it also run
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a step while the server can't be reached (nothing listens at the address) and lets its requests fail. */
	public static void unreachable(Runnable step) {
		// Port 1 on loopback normally has no listener, so connections are refused quickly instead
		// of timing out.
		System.setProperty("renrenxinli.server", "http://127.0.0.1:1/");
		try {
			step.run();
			shadowOf(Looper.getMainLooper()).idle(); // what the step posted starts its requests
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		} finally {
			// Restored in finally, so a failing step can't leave later steps pointed at the dead
			// address.
			System.setProperty("renrenxinli.server", server.baseUrl());
		}
	}

	/** The device's network goes (false) or comes back (true). */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is how the connectivity service reports being offline; on gives a
		// connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The user stops scrolling with the list's last row on screen. */
	public static void scrollEnd(AbsListView list) {
		// max keeps an empty list at row 0. The registered scroll listener then gets the idle
		// state directly, as at the end of a real scroll.
		list.setSelection(Math.max(0, list.getCount() - 1));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The pull-to-refresh layout around a list, pulled down from its top (down) or up from its end. */
	public static PullToRefreshView pullAround(View list, boolean down) {
		View v = list;
		// Walks up the parents; the list must sit inside a PullToRefreshView.
		while (!(v instanceof PullToRefreshView)) {
			v = (View) v.getParent();
		}
		PullToRefreshView pull = (PullToRefreshView) v;
		long t = SystemClock.uptimeMillis();
		// A press at y 400 and a release 20 ms later at y 900 (500 down) or y 0 (400 up), with no
		// move events between them.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, down ? 900 : 0, 0));
		return pull;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds and shows the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The component's class must be on the test classpath; setup takes the activity
			// through creation to a resumed, visible state.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
