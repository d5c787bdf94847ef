/*
 * Tests DefHome, the tabbed main screen, and the Home screen it hosts, against the in-process
 * server and chat client. The helpers log a user in and wait for the chat connection, report which
 * screen the last action started, click grid entries and bottom-list buttons by their text
 * resource id, and find a showing AlertDialog that belongs to a given activity. The tests cover
 * tab switching and the unread badge, and the grid for users, counsellors and logged-out visitors.
 * They also cover avatar upload through pick and crop results, the dialog after a login elsewhere,
 * the counsellor's open-question count, the showing tab's entries, image loading across activity
 * lifecycles, and exit.
 */
package com.talnetra.renrenxinli.activity;

import static com.talnetra.renrenxinli.activity.HomeTestSupport.hosted;
import static com.talnetra.renrenxinli.activity.HomeTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.utils.DialogUtil;

import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ChatApi;
import server.Store;

public class HomeTest extends JobTestBase {

	private DefHome loggedIn(Map<String, Object> user) {
		loginAs(user);
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		// Waiting for the chat connection lets chat-driven state, such as the badge and the
		// conflict dialog, appear in the tests that use this helper.
		waitFor(() -> EMChatManager.getInstance().isConnected());
		return home;
	}

	private static String startedClass() {
		Intent next = nextStarted();
		// Null when the last action started nothing, which the login-prompt test asserts.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void clickGrid(Activity home, int title) {
		GridView grid = (GridView) home.findViewById(R.id.home_cat);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((com.talnetra.renrenxinli.domain.HomeCatItem) grid.getAdapter().getItem(i)).getTitle() == title) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// A missing entry fails the test with its resource id in the message.
		throw new AssertionError("no entry " + title);
	}

	/** Picks an entry of the open bottom list (DialogUtil.dialogMoreButtons) by its text. */
	static void pickButton(int text) {
		// DialogUtil keeps the bottom list in a static field, so this reads the most recently
		// opened one.
		ListView list = (ListView) DialogUtil.buttonsDialog.findViewById(R.id.dialog_button_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.talnetra.renrenxinli.domain.DialogButtonItem) list.getAdapter().getItem(i)).getRid() == text) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void defHomeTabsSwitchScreensAndTheBadgeCountsUnreadMessages() {
		// A nanoTime suffix gives each test's user a distinct name.
		Map<String, Object> user = newUser("tab" + System.nanoTime());
		DefHome home = loggedIn(user);
		TextView badge = (TextView) home.findViewById(R.id.def_new_count);
		assertEquals(View.GONE, badge.getVisibility());

		// A message from "admin" to the user's chat name raises the unread count to 1, which the
		// badge then shows.
		ChatApi.send(server.store, "admin", "jabber" + user.get("id"), "欢迎", null);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		home.findViewById(R.id.def_showing_view).performClick();
		// Each tab click is checked by which activity hosts a view id unique to that tab's screen.
		assertTrue(hosted(home, R.id.item_xqq) instanceof ShowingActivity);
		assertTrue(home.findViewById(R.id.def_showing_view).isSelected());
		home.findViewById(R.id.def_clinic_view).performClick();
		assertTrue(hosted(home, R.id.clinic_question) instanceof ClinicHome);
		home.findViewById(R.id.def_mood_view).performClick();
		assertTrue(hosted(home, R.id.refresh_list_view) instanceof RecordPlaza);
		home.findViewById(R.id.def_me_view).performClick();
		assertTrue(hosted(home, R.id.my_chum_circle_topic) instanceof MyInfo);
		home.findViewById(R.id.def_new_view).performClick();
		assertTrue(hosted(home, R.id.home_cat) instanceof Home);
		// This user has no master_active, so the clinic count stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.def_clinic_count).getVisibility());
	}

	@Test
	public void homeHeaderAndGridOpenEachEntry() {
		Map<String, Object> user = newUser("grid" + System.nanoTime());
		// Set before the screen is built, so the header shows the marital text asserted below.
		ActivityGlobal.setSpString("user_marital", "3");
		Activity home = hosted(loggedIn(user), R.id.home_cat);
		assertEquals(user.get("username"), ((TextView) home.findViewById(R.id.home_account_name)).getText().toString());
		assertEquals("女", ((TextView) home.findViewById(R.id.home_sex)).getText().toString());
		assertEquals("已婚", ((TextView) home.findViewById(R.id.home_marriage)).getText().toString());

		// titles and screens are parallel arrays: entry i must start screens[i].
		int[] titles = { R.string.news, R.string.ai_record, R.string.clinic, R.string.chum_circle, R.string.chum_group,
				R.string.sisters, R.string.chum, R.string.personal_info };
		Class<?>[] screens = { News.class, Ai_Record.class, ClinicHome.class, ChumCircleActivity.class, ChumGroup.class,
				SistersHome.class, ChumActivity.class, MyInfo.class };
		for (int i = 0; i < titles.length; i++) {
			clickGrid(home, titles[i]);
			assertEquals(screens[i].getName(), startedClass());
		}
		// With user_master set, the clinic entry starts AdvisoryHome instead of ClinicHome.
		ActivityGlobal.setSpBoolean("user_master", true);
		clickGrid(home, R.string.clinic);
		assertEquals(AdvisoryHome.class.getName(), startedClass());
	}

	@Test
	public void entriesNeedingLoginAskToLogIn() {
		// Logged out, News starts nothing and opens a login prompt whose confirm button starts
		// Login, while Sisters opens without logging in.
		ActivityGlobal.setSpBoolean("login_status", false);
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		Activity screen = hosted(home, R.id.home_cat);
		assertEquals(screen.getString(R.string.not_login), ((TextView) screen.findViewById(R.id.home_account_name)).getText().toString());
		clickGrid(screen, R.string.news);
		assertNull(startedClass());
		assertEquals("登陆提示", ((TextView) DialogUtil.tipsDialog.findViewById(R.id.dialog_title)).getText().toString());
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(), startedClass());

		clickGrid(screen, R.string.sisters);
		assertEquals(SistersHome.class.getName(), startedClass());
	}

	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		Map<String, Object> user = newUser("ava" + System.nanoTime());
		DefHome home = loggedIn(user);
		Activity screen = hosted(home, R.id.home_cat);
		screen.findViewById(R.id.home_account_avatar).performClick();
		pickButton(R.string.take_album);
		// The album pick is started for a result. Returning a content Uri leads to a crop request,
		// and the bitmap returned in "data" is uploaded as the user's avatar file.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// A 20 by 20 bitmap is enough, because the test only waits for the stored file to appear.
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> server.store.file("avatar/show/uid/" + user.get("id")) != null);
	}

	@Test
	public void aLoginElsewhereShowsTheConflictDialogLeadingToLogin() throws Exception {
		Map<String, Object> user = newUser("cfl" + System.nanoTime());
		DefHome home = loggedIn(user);
		Activity screen = hosted(home, R.id.home_cat);
		// A second chat login for the same user from another device ends this session and brings
		// up the offline dialog.
		post("easemob/login", "username=jabber" + user.get("id") + "&password=CHAT_PASSWORD_PLACEHOLDER&device=other");
		// (chat client listeners of earlier tests' applications live on in this JVM: pick this screen's dialog)
		waitFor(() -> conflictDialog(screen) != null);
		AlertDialog dialog = conflictDialog(screen);
		assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
		// The conflict also writes false to the login flag; had it not been written, the default
		// true would be read.
		assertEquals(false, ActivityGlobal.getSpBoolean("login_status", true));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static AlertDialog conflictDialog(Activity owner) {
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			android.content.Context c = d.getContext();
			// A dialog's context may wrap the activity, so base contexts are unwound until an
			// Activity or a non-wrapper is reached.
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			// Only a showing AlertDialog owned by this activity counts.
			if (d instanceof AlertDialog && c == owner && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void aCounsellorSeesTheOpenQuestionCount() throws Exception {
		Map<String, Object> user = newUser("cou" + System.nanoTime());
		// master_active 1 gives the counsellor view, and a question with an empty master_id counts
		// as open.
		user.put("master_active", "1");
		server.store.insert("questions", Store.row("uid", user.get("id"), "master_id", "", "content", "怎么办", "dateline", "1700000000"));
		// The expected count is read from the store rather than fixed, so any other unassigned
		// question is counted too.
		int open = server.store.findAll("questions", "master_id", "").size();
		TextView count = (TextView) loggedIn(user).findViewById(R.id.def_clinic_count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(open), count.getText().toString());
	}

	@Test
	public void showingEntriesOpenTheirScreens() {
		DefHome home = loggedIn(newUser("show" + System.nanoTime()));
		home.findViewById(R.id.def_showing_view).performClick();
		Activity showing = hosted(home, R.id.item_xqq);
		int[] items = { R.id.item_xqq, R.id.item_xlsl, R.id.item_xlqz, R.id.item_xxhd };
		// Each view id in items must start the screen at the same index.
		Class<?>[] screens = { ShowingMoodCatActivity.class, ChumCircleChildActivity.class, ChumGroup.class, SistersHome.class };
		for (int i = 0; i < items.length; i++) {
			showing.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), startedClass());
		}
		// 心灵沙龙 opens the salon circle, which can be joined
		showing.findViewById(R.id.item_xlsl).performClick();
		// The salon screen's pager shows the circle as its first page, and the circle's name loads
		// asynchronously.
		View salon = ((ViewGroup) open(nextStarted()).findViewById(R.id.chum_circle_home_pager)).getChildAt(0);
		waitFor(() -> "心灵沙龙".equals(((TextView) salon.findViewById(R.id.name)).getText().toString()));
		// The select mark joins the circle, and a toast confirms it.
		salon.findViewById(R.id.chum_circle_select_mark).performClick();
		waitFor(() -> "加入圈成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closingAScreenLeavesTheOpenOnesAWorkingImageLoader() {
		// Another user's mood record gives the plaza a row whose avatar can be opened.
		RecordsTest.record(newUser("img" + System.nanoTime()), "开心", false);
		loginAs(newUser("img" + System.nanoTime()));
		ActivityGlobal.setSpString("user_state_id", "1");
		ActivityGlobal.setSpString("user_city_id", "1");
		ActivityController<DefHome> home = Robolectric.buildActivity(DefHome.class).setup();
		home.get().findViewById(R.id.def_mood_view).performClick();
		ListView plaza = RecordsTest.list(hosted(home.get(), R.id.refresh_list_view).getWindow().getDecorView(), RecordPlazaAdapter.class);
		waitFor(() -> RecordsTest.rows(plaza) > 0);
		RecordsTest.row(plaza, 0).findViewById(R.id.record_plaza_item_avatar).performClick();
		ActivityController<PersonalHome> page = Robolectric.buildActivity(PersonalHome.class, nextStarted());
		// These steps follow the platform order when one activity covers another. First the old
		// one pauses, the new one goes through create to resume, and the old one stops. Then, on
		// back, the new one pauses, the old one restarts and resumes, and the new one stops and is
		// destroyed.
		home.pause();
		page.setup();
		home.stop();
		page.get().findViewById(R.id.top_back_view).performClick();
		page.pause();
		home.restart().start().resume();
		page.stop().destroy();

		// After the covering screen is destroyed, the MyInfo tab must still load its avatar.
		home.get().findViewById(R.id.def_me_view).performClick();
		ImageView avatar = (ImageView) hosted(home.get(), R.id.my_info_avatar).findViewById(R.id.my_info_avatar);
		waitFor(() -> avatar.getDrawable() != null);
	}

	@Test
	public void stoppingTheScreenBelowLeavesTheNewScreensImagesLoading() {
		loginAs(newUser("img" + System.nanoTime()));
		// MySetting pauses before MyInfo starts, and stops only after MyInfo has resumed, so the
		// stop lands while MyInfo's image request is still running.
		ActivityController<MySetting> below = Robolectric.buildActivity(MySetting.class).setup();
		below.pause();
		ActivityController<MyInfo> info = Robolectric.buildActivity(MyInfo.class).create().start().resume();
		below.stop(); // while the avatar that MyInfo's resume asked for is still loading
		info.visible();
		ImageView avatar = (ImageView) info.get().findViewById(R.id.my_info_avatar);
		waitFor(() -> avatar.getDrawable() != null);
	}

	@Test
	public void exitClosesEveryScreen() {
		ActivityGlobal.setSpBoolean("login_status", false);
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		Login other = Robolectric.buildActivity(Login.class).setup().get();
		// Back on DefHome opens the tips dialog. Confirming it finishes every open activity,
		// including the separately built Login.
		home.onBackPressed();
		assertNotNull(DialogUtil.tipsDialog);
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}
}
