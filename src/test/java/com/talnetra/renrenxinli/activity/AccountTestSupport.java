/*
 * Static helpers built on JobTestBase's waitFor. They type into fields, work the app's choice and
 * button-list dialogs, feed results back as the gallery and crop screens would, and check which
 * activity was started.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;

import com.talnetra.renrenxinli.JobTestBase;

import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account and settings tests. */
public abstract class AccountTestSupport extends JobTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and picks the item of the choice dialog the click opens (after a server call). */
	static void choose(Activity a, int viewId, int item) {
		// The dialog shown before the click is remembered, so a left-over dialog can't pass the
		// wait; the new one must be showing with its items loaded.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(viewId).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && d.isShowing() && d.getListView() != null && d.getListView().getAdapter() != null;
		});
		pick(item);
	}

	/** Picks an item in the choice dialog that is open now. */
	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Clicks the item at position in the button list dialog (DialogUtil.dialogMoreButtons) shown last. */
	static void menu(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list);
		shadowOf(list).performItemClick(position);
	}

	/** Picks a picture from the album through the avatar menu and hands back the crop, as the gallery and crop screens would. */
	static void pickPictureAndCrop(Activity a) {
		// Item 1 of the avatar menu is the album, as the pick action checked next confirms.
		menu(1);
		Intent album = started(null);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album returns a content uri, and the app then starts the crop screen for it.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = started(null);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 20x20 bitmap in the data extra serves as the cropped picture.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
	}

	/** Waits until the app starts an activity and checks its class. */
	static Intent started(Class<?> type) {
		// A one-element array lets the lambda keep the intent it took, since nextStarted removes
		// it from Robolectric's queue.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		if (type != null) {
			assertEquals(type.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Map<String, Object> user(String name) {
		return server.store.find("users", "username", name);
	}

	static String unique(String prefix) {
		// Up to five digits from the clock, e.g. 新42817, keep names apart on the shared store.
		return prefix + (System.nanoTime() % 100000);
	}
}
