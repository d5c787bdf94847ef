/*
 * Static helpers shared by the counselling tests: they create approved counsellors through
 * NetAccess, read and drive views by id, and reach the app's toasts, dialogs and started
 * activities through Robolectric shadows. hasNext only peeks at the next started intent while
 * started consumes it, so tests wait on hasNext and then call started for that same intent.
 */
package com.talnetra.renrenxinli.advisory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the counselling tests: approved counsellors and driving the app's dialogs. */
public abstract class AdvisoryTestBase extends JobTestBase {

	/** A user whose counsellor application (sent as RegisterAdvisory sends it) the test approved. */
	protected static Map<String, Object> master(String name, String realname) {
		// The user is created first so its id can be sent with the counsellor reply; the other
		// fields are fixed sample values.
		Map<String, Object> user = newUser(name);
		NetAccess.clinicMasterReply(String.valueOf(user.get("id")), realname, "1", "二级", "幸福家庭中心",
				"13800138000", "从事婚姻家庭咨询十年，擅长情感修复与沟通。", null, null);
		// Marked on the returned map itself, so code given this map sees the user as an active
		// counsellor.
		user.put("master_active", "1");
		return user;
	}

	protected static String id(Map<String, Object> user) {
		// String.valueOf turns any id type into text, giving "null" when the map has no id.
		return String.valueOf(user.get("id"));
	}

	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	protected static String text(Activity a, int id) {
		// The cast to TextView covers EditText fields too.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(String text) {
		// Only the latest toast is compared, so a later toast with other text keeps this waiting.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks row position of the DialogUtil list dialog shown last. */
	protected static void pickMoreButton(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.dialog_button_list);
		// A fresh row view comes from the adapter, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for a list AlertDialog (GlobalActivityUtil.select) and picks the row at position. */
	protected static void chooseItem(int position) {
		// The list is read only once the latest alert dialog exists, is showing and has a list
		// view.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Answers yes in the DialogUtil tips dialog shown last. */
	protected static void answerYes() {
		// Only the latest dialog is searched, so call this right after the tips dialog appears.
		View yes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes);
		yes.performClick();
	}

	/** Whether the app started an activity not yet taken by started(). */
	protected static boolean hasNext() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** The activity the app started next, by class. */
	protected static Intent started(Class<?> screen) {
		// Consumes the intent; the error message shows the expected simple name and the actual
		// intent, or null.
		Intent next = nextStarted();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
		}
		return next;
	}

	protected static int resultCode(Activity a) {
		return shadowOf(a).getResultCode();
	}
}
