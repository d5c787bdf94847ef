/*
 * Walks the launch without asserting anything. After building Start, it prints the current screen,
 * lets 4 seconds of main-looper time pass, and opens whatever activity was started. It stops after
 * five screens or when nothing new starts. print and collect flatten the visible view tree into
 * bracketed texts on one line.
 */
package com.talnetra.renrenxinli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetra.renrenxinli.activity.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/**
 * Starts the app: the server replacement on a free loopback port, the setting pointed at it, the
 * real Application (Robolectric creates it from the manifest) and activity.Start as Android
 * launches it; then follows each screen that opens and prints its class and visible texts.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Starts its own server, because this class does not extend JobTestBase and so has no
		// shared one.
		Server server = Server.start(0);
		System.setProperty("renrenxinli.server", server.baseUrl());
		System.out.println("server replacement at " + server.baseUrl());
		Activity screen = Robolectric.buildActivity(Start.class).setup().get();
		for (int i = 0; i < 5 && screen != null; i++) {
			print(screen);
			// idleFor moves the looper clock forward, so posts delayed by up to 4 seconds also
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : JobTestBase.open(next);
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("screen " + screen.getClass().getName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view prunes its whole subtree, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
