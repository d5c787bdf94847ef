/*
 * Test helpers for the home area: hosted finds the activity behind the screen DefHome shows now,
 * and post sends a URL-encoded form to the test server and returns the HTTP status. The server's
 * base address comes from the renrenxinli.server system property.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnetra.renrenxinli.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


/** Helpers of the home-area tests: a hosted screen of DefHome, a raw post. */
final class HomeTestSupport {

	/** The screen DefHome shows now (the activity its hosted views belong to). */
	static Activity hosted(DefHome home, int viewId) {
		// The hosted screen is the first child of mainView, so viewId must exist inside that
		// child; the found view's context is the activity that is returned.
		ViewGroup mainView = (ViewGroup) home.findViewById(R.id.mainView);
		return (Activity) mainView.getChildAt(0).findViewById(viewId).getContext();
	}

	/** Posts a form to the server replacement; returns the HTTP status. */
	static int post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status is what sends the request and waits for the reply, so disconnect
		// comes only after it.
		int status = c.getResponseCode();
		c.disconnect();
		return status;
	}

	private static String base() {
		return System.getProperty("renrenxinli.server");
	}
}
