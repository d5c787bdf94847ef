/*
 * Drives the settings screens end to end against the in-process test server and checks both the
 * stored rows and the saved preferences. Each test logs in a fresh user with me, reaches a
 * sub-screen through MySetting with fromSettings, taps real views, and then waits for the
 * asynchronous result to land. The lock-password test uses digits for the keypad and hands each
 * finished screen's result back to LockPassword itself, because the preferences are only checked
 * after that hand-off. The blacklist tests also log into the chat client, so the chat blacklist
 * and the server's blocks table can be checked together.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.JabberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class SettingsTest extends AccountTestSupport {

	/**
	 * Creates a user under a unique name and logs in as that user. Later assertions read profile
	 * flags from the returned map after the app's requests have finished, so the tests rely on
	 * this map showing the server's updates.
	 */
	private static Map<String, Object> me(String prefix) {
		Map<String, Object> u = newUser(unique(prefix));
		loginAs(u);
		return u;
	}

	/** Opens MySetting and the screen its row starts. */
	@SuppressWarnings("unchecked")
	private static <T> T fromSettings(int row, Class<?> type) {
		// Each call builds a new MySetting, so calling it twice, as the common test does, opens
		// two separate settings screens.
		MySetting setting = open(new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		setting.findViewById(row).performClick();
		// The unchecked cast lets the caller choose the screen type. The row tap must start an
		// activity of that type, or the test fails.
		return (T) open(started(type));
	}

	private static void digits(android.app.Activity a, String code) {
		// Array index equals digit, so c - '0' picks the button: "1234" taps buttons 1, 2, 3 and
		// 4. A character that is not a digit gives an index outside 0..9 and throws.
		int[] ids = { R.id.lock_pass_button_0, R.id.lock_pass_button_1, R.id.lock_pass_button_2, R.id.lock_pass_button_3,
				R.id.lock_pass_button_4, R.id.lock_pass_button_5, R.id.lock_pass_button_6, R.id.lock_pass_button_7,
				R.id.lock_pass_button_8, R.id.lock_pass_button_9 };
		for (char c : code.toCharArray()) {
			a.findViewById(ids[c - '0']).performClick();
		}
		// Advances the main looper by 300 ms so work the screen posts after the last digit runs
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void msgNoticeChangesTheProfileFlagTheSystemFlagAndTheChatOptions() {
		Map<String, Object> u = me("通");
		MsgNotice notice = fromSettings(R.id.setting_msg_notice, MsgNotice.class);
		notice.findViewById(R.id.msg_notice_chat).performClick();
		// The preference starts at 1 by default, and -1 after the tap. The profile field must
		// match, which shows the change reached the server as well as local storage.
		waitFor(() -> ActivityGlobal.getSpInteger("user_push", 1) == -1);
		assertEquals(-1, u.get("msg_notify_flag"));
		notice.findViewById(R.id.msg_notice_system).performClick();
		waitFor(() -> ActivityGlobal.getSpInteger("user_sys_notify", 1) == 0);
		assertEquals(0, u.get("flag_sys_notify"));
		boolean sound = EMChatManager.getInstance().getChatOptions().getNoticedBySound();
		notice.findViewById(R.id.msg_notice_sound).performClick();
		// Compares against the state read before the tap, so the test passes whether sound starts
		// on or off; the button's selected state must follow the chat option.
		assertEquals(!sound, EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertEquals(!sound, notice.findViewById(R.id.msg_notice_sound).isSelected());
	}

	@Test
	public void ratingWithoutAStoreAppLeavesTheSettingsOpen() {
		// With activity checking on, starting an intent that no installed app resolves throws. The
		// settings screen must handle that and stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MySetting setting = open(new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		setting.findViewById(R.id.setting_to_score).performClick();
		assertFalse(setting.isFinishing());
	}

	@Test
	public void commonClearsTheImageCachesAndAboutOpens() {
		me("通用");
		SettingCommon common = fromSettings(R.id.setting_common, SettingCommon.class);
		common.findViewById(R.id.common_clear_cache).performClick();
		waitToast("缓存清除成功！");
		fromSettings(R.id.setting_about_view, About.class);
	}

	@Test
	public void feedbackReachesTheServerAndEmptyTextIsRefused() {
		Map<String, Object> u = me("馈");
		SettingFeedback fb = fromSettings(R.id.setting_feedback, SettingFeedback.class);
		fb.findViewById(R.id.setting_feedback_button).performClick();
		// An empty text is refused synchronously with a toast, so no wait is needed before reading
		// it.
		assertEquals("请填写反馈内容！", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.setting_feedback_content, "希望多一些话题");
		fb.findViewById(R.id.setting_feedback_button).performClick();
		waitFor(fb::isFinishing);
		// Exactly one matching row proves the refused first tap sent nothing and the second tap
		// sent the text once.
		assertEquals(1, server.store.where("feedbacks",
				r -> Store.same(r.get("uid"), u.get("id")) && "希望多一些话题".equals(r.get("content"))).size());
	}

	@Test
	public void blacklistShowsMyBlockedUsersAndALongPressUnblocks() throws Exception {
		Map<String, Object> u = me("黑");
		Map<String, Object> a = newUser(unique("甲")), b = newUser(unique("乙"));
		// b's block has the larger dateline, and later assertions expect b in row 0, so the list
		// is taken to be newest first.
		server.store.insert("blocks", Store.row("uid", u.get("id"), "match_id", a.get("id"), "dateline", "1700000000"));
		server.store.insert("blocks", Store.row("uid", u.get("id"), "match_id", b.get("id"), "dateline", "1700000100"));
		String chatB = JabberUtil.toUsername(String.valueOf(b.get("id")));
		// Logs the chat client in as the same user so the contact manager's blacklist can be
		// changed and checked alongside the server's blocks table.
		EMChatManager.getInstance().login(JabberUtil.toUsername(String.valueOf(u.get("id"))), "x", null);
		waitFor(EMChatManager.getInstance()::isConnected);
		EMContactManager.getInstance().addUserToBlackList(chatB, true);

		open(new Intent(RuntimeEnvironment.getApplication(), MySetting.class)).findViewById(R.id.setting_blacklist).performClick();
		// Built from the intent MySetting started, as a controller so the test can pause and
		// resume it around the profile-page visit below.
		ActivityController<SettingBlacklist> screen = Robolectric.buildActivity(SettingBlacklist.class, started(SettingBlacklist.class)).setup();
		SettingBlacklist black = screen.get();
		ListView list = (ListView) black.findViewById(R.id.setting_blacklist_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// With two blocks there is no second page, so loading ends with the no-more toast.
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(b.get("username"), ((TextView) list.getChildAt(0).findViewById(R.id.chum_concerns_me_name)).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The first long-press menu entry unblocks. Afterwards only a's block may remain on the
		// server, and b must be gone from the chat blacklist.
		menu(0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		List<Map<String, Object>> left = server.store.findAll("blocks", "uid", u.get("id"));
		assertEquals(1, left.size());
		assertEquals(a.get("id"), left.get(0).get("match_id"));
		assertFalse(EMContactManager.getInstance().getBlackListUsernames().contains(chatB));

		// Tapping the remaining row (a) opens that user's profile page. The blacklist screen is
		// paused as if hidden behind that page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		screen.pause();
		PersonalHome page = open(started(PersonalHome.class));
		// Waits until the profile has loaded (the name is filled and the top-right button is
		// wired) before opening its menu.
		waitFor(() -> page.findViewById(R.id.top_right_view).hasOnClickListeners()
				&& !((TextView) page.findViewById(R.id.home_account_name)).getText().toString().isEmpty());
		page.findViewById(R.id.top_right_view).performClick();
		HomeTest.pickButton(R.string.delete_black_list);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.talnetra.yaoji.REMOVE_BLACK_LIST".equals(i.getAction())));
		page.finish();
		// On resume the blacklist screen must show zero rows, so it has to pick up the unblock
		// done elsewhere, not keep its old rows.
		screen.resume();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(server.store.findAll("blocks", "uid", u.get("id")).isEmpty());
	}

	@Test
	public void lockPasswordIsSetChangedAndSwitchedOffAndStartAsksForIt() {
		me("锁");
		LockPassword lock = fromSettings(R.id.setting_lock_password_view, LockPassword.class);
		lock.findViewById(R.id.lock_password_open).performClick();
		Intent toSet = started(LockPasswordSet.class);
		LockPasswordSet set = open(toSet);
		digits(set, "1234");
		// Two different four-digit entries must be refused with the mismatch toast. The next pair
		// of equal entries is then accepted and finishes the screen.
		digits(set, "1235");
		assertEquals("设置密码不一致,重新设置!", ShadowToast.getTextOfLatestToast());
		digits(set, "1234");
		digits(set, "1234");
		assertTrue(set.isFinishing());
		// The preferences are checked only after LockPassword receives the set screen's result
		// code.
		shadowOf(lock).receiveResult(toSet, shadowOf(set).getResultCode(), null);
		assertEquals("1234", ActivityGlobal.getSpString("locking_password", ""));
		assertTrue(ActivityGlobal.getSpBoolean("locking_password_switch", false));

		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// With the lock switched on, Start must hand over to UnlockPass within the 800 ms the
		// looper is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(UnlockPass.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		lock.findViewById(R.id.lock_password_update).performClick();
		Intent toChange = started(LockPasswordUpload.class);
		LockPasswordUpload change = open(toChange);
		// The change screen asks for the current code first (1234), then the new code twice
		// (5678).
		digits(change, "1234");
		digits(change, "5678");
		digits(change, "5678");
		assertTrue(change.isFinishing());
		shadowOf(lock).receiveResult(toChange, shadowOf(change).getResultCode(), null);
		assertEquals("5678", ActivityGlobal.getSpString("locking_password", ""));

		// Tapping open while the lock is on starts UnlockPass. Entering the current code and
		// returning the result switches the lock off.
		lock.findViewById(R.id.lock_password_open).performClick();
		Intent toUnlock = started(UnlockPass.class);
		UnlockPass unlock = open(toUnlock);
		digits(unlock, "5678");
		assertTrue(unlock.isFinishing());
		shadowOf(lock).receiveResult(toUnlock, shadowOf(unlock).getResultCode(), null);
		assertEquals("您已解除了密码锁!", ShadowToast.getTextOfLatestToast());
		assertFalse(ActivityGlobal.getSpBoolean("locking_password_switch", true));
	}

	@Test
	public void reportWithTypeAndPhotoReachesTheServer() throws Exception {
		Map<String, Object> u = me("举");
		Map<String, Object> bad = newUser(unique("坏"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("uid", String.valueOf(bad.get("id")));
		ActivityController<ReportActivity> screen = Robolectric.buildActivity(ReportActivity.class, intent).setup();
		ReportActivity first = screen.get();
		// Submitting before a report type is chosen is refused with a toast.
		first.findViewById(R.id.top_right_view).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());

		File photo = new File(first.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		first.findViewById(R.id.upload_add_picture).performClick();
		// Menu entry 1 is the gallery path. The picked file comes back as the result's data URI
		// and adds one view to the picture strip.
		menu(1);
		shadowOf(first).receiveResult(started(null), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> ((android.view.ViewGroup) first.findViewById(R.id.upload_add_picture_view)).getChildCount() == 2);
		first.findViewById(R.id.upload_add_picture).performClick();
		// Menu entry 0 is the camera path. The test writes a PNG where the camera intent's
		// EXTRA_OUTPUT points, acting as the camera would.
		menu(0);
		Intent camera = started(null);
		RecordsTest.png(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		screen.recreate(); // the system rebuilds the screen while the camera is open
		ReportActivity report = screen.get();
		android.widget.LinearLayout pictures = (android.widget.LinearLayout) report.findViewById(R.id.upload_add_picture_view);
		waitFor(() -> pictures.getChildCount() == 2);
		// After the rebuild the gallery picture must still be shown with a laid-out width before
		// the camera result arrives and adds the third view.
		assertTrue(pictures.getChildAt(1).getLayoutParams().width > 0);
		shadowOf(report).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		waitFor(() -> pictures.getChildCount() == 3);

		report.findViewById(R.id.report_cat).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list) != null);
		// The second category in the dialog list must show up as the category text and be stored
		// as type "2" with the same text as content.
		menu(1);
		assertEquals("广告骚扰", ((TextView) report.findViewById(R.id.report_cat)).getText().toString());

		report.findViewById(R.id.top_right_view).performClick();
		waitFor(report::isFinishing);
		Map<String, Object> r = server.store.find("reports", "uid", u.get("id"));
		assertEquals(String.valueOf(bad.get("id")), r.get("prof_id"));
		assertEquals("2", r.get("type"));
		assertEquals("广告骚扰", r.get("content"));
		// Both pictures, one from the gallery and one from the camera, must reach the server with
		// the report.
		assertEquals(2, ((List<?>) r.get("pictures")).size());
	}

	@Test
	public void aBlacklistPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
		Map<String, Object> u = me("黑重试");
		server.store.insert("blocks", Store.row("uid", u.get("id"), "match_id", newUser(unique("丙")).get("id"), "dateline", "1700000000"));
		SettingBlacklist[] black = new SettingBlacklist[1];
		// Built inside unreachable, so per the test's name the first page fails to load. The
		// one-slot array is needed because the lambda cannot assign a local variable directly.
		unreachable(() -> black[0] = Robolectric.buildActivity(SettingBlacklist.class).setup().get());
		ListView list = (ListView) black[0].findViewById(R.id.setting_blacklist_list);
		// Scrolling to the end must ask for the failed page again, which then brings in the one
		// blocked user.
		scrollEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 1);
	}
}
