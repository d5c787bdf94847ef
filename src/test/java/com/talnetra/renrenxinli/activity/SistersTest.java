/*
 * Tests the meet-up screens (SistersHome, CreateSisters, SistersDetail, MySisters) against the
 * test server, seeding the sisters and sister_members tables directly. meetUp and join build the
 * fixtures, tab switches a SistersHome tab and digs its ListView out of the private pagers field,
 * and titles and adapter read what that list shows. The dialog helpers yes and menu tap the app's
 * own dialog buttons, and camera acts as the camera app by writing a PNG where the intent asks.
 * Several tests keep one SistersHome open while changing data in SistersDetail, to check that the
 * home tabs refresh themselves.
 */
package com.talnetra.renrenxinli.activity;

import static com.talnetra.renrenxinli.activity.RecordsTest.png;
import static com.talnetra.renrenxinli.activity.RecordsTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.SistersHomePagerAdapter;
import com.talnetra.renrenxinli.domain.SisterDateItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@SuppressWarnings("unchecked")
public class SistersTest extends JobTestBase {

	/** A meet-up stored as jiemeiyue/post stores one, starting tomorrow, its owner a member. */
	static Map<String, Object> meetUp(Map<String, Object> owner, String title) {
		// Stores the file the photos list names, so a screen that loads the meet-up's photo finds
		// it.
		server.store.putFile("jiemeiyue/photo/t.png", new byte[] { 1 });
		Map<String, Object> x = server.store.insert("sisters", Store.row("uid", owner.get("id"), "title", title,
				"start_time", System.currentTimeMillis() / 1000 + 86400, "state_id", "1", "city_id", "1", "addr", "公园",
				"pay_type", 1, "detail_desc", "一起散步", "dateline", String.valueOf(System.currentTimeMillis() / 1000),
				"photos", new ArrayList<>(Arrays.asList("jiemeiyue/photo/t.png"))));
		// The owner is always a member, so a new meet-up counts one participant, as the detail
		// test expects.
		join(x, owner);
		return x;
	}

	static void join(Map<String, Object> x, Map<String, Object> user) {
		server.store.insert("sister_members", Store.row("sid", x.get("id"), "uid", user.get("id"), "dateline", "1"));
	}

	static SistersHomePagerAdapter adapter(ListView list) {
		// The list carries header views, so its adapter is a HeaderViewListAdapter. Callers need
		// the wrapped adapter to reach the meet-up items and their real count.
		return (SistersHomePagerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// A null list yields an empty list of titles, not an exception. The adapter is fetched
		// again on every pass, so rows that change during the loop are read from the current
		// adapter.
		for (int i = 0; list != null && i < adapter(list).getCount(); i++) {
			titles.add(adapter(list).getItem(i).getTitle());
		}
		return titles;
	}

	/** The list of SistersHome's tab (0 mine, 1 recommended), shown by a tap on the tab. */
	static ListView tab(SistersHome home, int index) throws Exception {
		((LinearLayout) home.findViewById(R.id.sisters_home_title_view)).getChildAt(index).performClick();
		waitFor(() -> true);
		// The pager views are not reachable by ID, so reflection reads SistersHome's private
		// pagers list. The index chosen here must match the tab tapped above.
		java.lang.reflect.Field f = SistersHome.class.getDeclaredField("pagers");
		f.setAccessible(true);
		View page = ((List<com.talnetra.renrenxinli.aishePager.BasePager>) f.get(home)).get(index).getContainer();
		return RecordsTest.list(page, SistersHomePagerAdapter.class);
	}

	static void yes() {
		// Waits until a dialog is actually showing, since it may appear only after an asynchronous
		// step, then taps its confirm button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
	}

	static void menu(int position) {
		ListView buttons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list);
		// Taps the entry at this position in the button list of the latest dialog; the caller must
		// make sure that dialog is the one it expects.
		shadowOf(buttons).performItemClick(position);
	}

	@Test
	public void recommendedAndMineArePagedAndARowOpensItsDetail() throws Exception {
		Map<String, Object> owner = newUser("姐妹会主人");
		// Eleven recommended meet-ups, one more than the ten the first page is expected to hold,
		// so pulling up has something to load.
		for (int i = 1; i <= 11; i++) {
			meetUp(owner, "推荐活动" + i);
		}
		Map<String, Object> me = newUser("姐妹会成员");
		Map<String, Object> joined = meetUp(owner, "我参加的活动");
		join(joined, me);
		loginAs(me);
		SistersHome home = Robolectric.buildActivity(SistersHome.class).setup().get();
		ListView recommended = tab(home, 1);
		waitFor(() -> adapter(recommended).getCount() == 10);
		// The last one created comes first. The meet-up the viewer joined is absent from
		// recommended and appears under mine.
		assertEquals("推荐活动11", adapter(recommended).getItem(0).getTitle());
		assertFalse(titles(recommended).contains("我参加的活动"));
		pullUp(recommended);
		waitFor(() -> adapter(recommended).getCount() > 10);

		ListView mine = tab(home, 0);
		waitFor(() -> adapter(mine).getCount() == 1);
		assertEquals("我参加的活动", adapter(mine).getItem(0).getTitle());
		// Position 1 because the header takes position 0. The only item opens SistersDetail with
		// its ID as an int extra.
		shadowOf(mine).performItemClick(1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SistersDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(joined.get("id"), detail.getIntExtra("id", 0));
	}

	private static CreateSisters openCreate() {
		SistersHome home = Robolectric.buildActivity(SistersHome.class).setup().get();
		home.findViewById(R.id.top_right_view).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CreateSisters.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CreateSisters.class, intent).setup().get();
	}

	/** Opens the camera from the add button and leaves a photo where it was told to. */
	private static Intent camera(CreateSisters create) throws Exception {
		create.findViewById(R.id.upload_add_picture).performClick();
		menu(0);
		Intent camera = shadowOf(create).getNextStartedActivity();
		png(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		return camera;
	}

	private static void submit(CreateSisters create, String refusal) {
		waitFor(() -> true);
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createdMeetUpShowsUnderMine() throws Exception {
		Map<String, Object> me = newUser("发起姐妹会");
		loginAs(me);
		// Presets the region values in shared preferences before the create screen is used.
		ActivityGlobal.setSpString("user_state_id", "1");
		ActivityGlobal.setSpString("user_city_id", "1");
		SistersHome home = Robolectric.buildActivity(SistersHome.class).setup().get();
		ListView mine = tab(home, 0);
		// Waits for the mine tab's first refresh to finish, so that "周末爬山" appearing later must
		// come from a refresh after creation.
		waitFor(() -> !((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) mine.getParent()).isRefreshing());
		home.findViewById(R.id.top_right_view).performClick();
		ActivityController<CreateSisters> screen = Robolectric.buildActivity(CreateSisters.class, shadowOf(home).getNextStartedActivity()).setup();
		// The first camera shot returns at once and adds one picture. The second shot is left
		// pending while the screen is rebuilt.
		shadowOf(screen.get()).receiveResult(camera(screen.get()), Activity.RESULT_OK, null);
		waitFor(() -> ((ViewGroup) screen.get().findViewById(R.id.upload_add_picture_view)).getChildCount() == 1);
		Intent camera = camera(screen.get());
		screen.recreate(); // the system rebuilds the screen while the camera is open
		CreateSisters create = screen.get();
		ViewGroup pictures = (ViewGroup) create.findViewById(R.id.upload_add_picture_view);
		waitFor(() -> pictures.getChildCount() == 1);
		// After the rebuild the first picture must still be present and laid out with a real width
		// before the pending camera result adds the second.
		assertTrue(pictures.getChildAt(0).getLayoutParams().width > 0);
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> pictures.getChildCount() == 2);

		((EditText) create.findViewById(R.id.title)).setText("周末爬山");
		create.findViewById(R.id.time).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.np_date)).setValue(2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((EditText) create.findViewById(R.id.address)).setText("香山");
		create.findViewById(R.id.pay_way).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Choice 0 of the payment dialog must show as "AA制".
		assertEquals("AA制", ((TextView) create.findViewById(R.id.pay_way)).getText().toString());
		((EditText) create.findViewById(R.id.desc)).setText("一起去爬山");
		waitFor(() -> true);
		create.findViewById(R.id.top_right_view).performClick();
		waitFor(create::isFinishing);

		Map<String, Object> stored = server.store.find("sisters", "title", "周末爬山");
		assertEquals(me.get("id"), stored.get("uid"));
		assertEquals("香山", stored.get("addr"));
		assertEquals(2, ((List<?>) stored.get("photos")).size());
		waitFor(() -> titles(mine).contains("周末爬山"));
	}

	@Test
	public void createRefusesEachMissingField() {
		Map<String, Object> me = newUser("漏填的人");
		loginAs(me);
		CreateSisters create = openCreate();
		// Each submit expects the toast for the first field still missing: title, time, address,
		// payment, description, then pictures. Each step fills only the field just refused.
		submit(create, "请输入标题！");
		((EditText) create.findViewById(R.id.title)).setText("标题");
		submit(create, "请选择时间！");
		create.findViewById(R.id.time).performClick();
		// Confirming the time picker without changing it already counts as a chosen time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		submit(create, "请输入详细地址!");
		((EditText) create.findViewById(R.id.address)).setText("地址");
		submit(create, "请选择费用方式！");
		create.findViewById(R.id.pay_way).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		submit(create, "请填写简介！");
		((EditText) create.findViewById(R.id.desc)).setText("简介");
		submit(create, "请添加图片！");
		// Six refusals must leave no stored meet-up for this user.
		assertNull(server.store.find("sisters", "uid", me.get("id")));
	}

	@Test
	public void joinQuitCollectCommentAndReportAMeetUp() throws Exception {
		Map<String, Object> owner = newUser("活动主人");
		Map<String, Object> x = meetUp(owner, "一起喝茶");
		Map<String, Object> me = newUser("想参加的人");
		loginAs(me);
		SistersHome home = Robolectric.buildActivity(SistersHome.class).setup().get();
		ListView recommended = tab(home, 1);
		// Loads both tabs first, so later waits see how these already-open lists react to joining
		// and quitting in the detail screen.
		waitFor(() -> titles(recommended).contains("一起喝茶"));
		ListView mine = tab(home, 0);

		Intent intent = new Intent(home, SistersDetail.class).putExtra("id", (int) x.get("id"));
		SistersDetail detail = Robolectric.buildActivity(SistersDetail.class, intent).setup().get();
		TextView join = (TextView) detail.findViewById(R.id.sisters_detail_join);
		waitFor(() -> "我要报名".equals(join.getText().toString()));
		// Only the owner is a member at this point; meetUp joins the owner.
		assertEquals("1人参加", ((TextView) detail.findViewById(R.id.sisters_detail_join_count)).getText().toString());
		join.performClick();
		yes();
		waitFor(() -> "取消报名".equals(join.getText().toString()));
		// Two members: the owner and the viewer. Joining must also move the meet-up from
		// recommended to mine in the open home screen.
		assertEquals(2, server.store.findAll("sister_members", "sid", x.get("id")).size());
		waitFor(() -> titles(mine).contains("一起喝茶"));
		assertFalse(titles(recommended).contains("一起喝茶"));

		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		yes();
		waitFor(() -> "我要报名".equals(join.getText().toString()));
		// Quitting removes only the viewer's membership, leaving the owner's, and the meet-up must
		// leave mine.
		assertEquals(1, server.store.findAll("sister_members", "sid", x.get("id")).size());
		waitFor(() -> !titles(mine).contains("一起喝茶"));

		TextView collect = (TextView) detail.findViewById(R.id.sisters_detail_attention_count);
		collect.performClick();
		// The collect button toggles: selected with a stored sister_collects row, then unselected
		// with that row deleted.
		waitFor(() -> collect.isSelected());
		assertNotNull(server.store.find("sister_collects", "sid", x.get("id")));
		collect.performClick();
		waitFor(() -> !collect.isSelected());
		assertNull(server.store.find("sister_collects", "sid", x.get("id")));

		detail.findViewById(R.id.reply_button_send).performClick();
		// An empty reply is refused with a toast before any request is made.
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.reply_edit_text)).setText("我也想去");
		detail.findViewById(R.id.reply_button_send).performClick();
		waitFor(() -> server.store.find("sister_replies", "sid", x.get("id")) != null);
		assertEquals("我也想去", server.store.find("sister_replies", "sid", x.get("id")).get("content"));
		ListView replies = (ListView) detail.findViewById(R.id.sisters_detail_list);
		waitFor(() -> replies.getAdapter().getCount() == 1);

		detail.findViewById(R.id.top_right_view).performClick();
		// For a non-owner, menu entry 1 of the top-right menu starts ReportActivity.
		menu(1);
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
	}

	@Test
	public void aMeetUpThatFailedToLoadIgnoresTheTaps() {
		loginAs(newUser("点得早的人"));
		SistersDetail detail = Robolectric.buildActivity(SistersDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), SistersDetail.class).putExtra("id", 999999)).setup().get();
		// Waiting for the activity's progressDialog field to be null means the failed load has
		// ended before the taps.
		waitFor(() -> detail.progressDialog == null);
		detail.findViewById(R.id.top_right_view).performClick();
		detail.findViewById(R.id.sisters_detail_join).performClick();
		detail.findViewById(R.id.sisters_detail_attention_count).performClick();
		((EditText) detail.findViewById(R.id.reply_edit_text)).setText("我也想去");
		detail.findViewById(R.id.reply_button_send).performClick();
		// progressDialog staying null after the menu, join, collect and reply taps shows none of
		// them began a request while no meet-up was loaded.
		assertNull(detail.progressDialog);
	}

	@Test
	public void ownerDeletesAMeetUp() throws Exception {
		Map<String, Object> owner = newUser("删活动的人");
		Map<String, Object> x = meetUp(owner, "要取消的聚会");
		loginAs(owner);
		SistersHome home = Robolectric.buildActivity(SistersHome.class).setup().get();
		ListView mine = tab(home, 0);
		waitFor(() -> titles(mine).contains("要取消的聚会"));
		SistersDetail detail = Robolectric.buildActivity(SistersDetail.class,
				new Intent(home, SistersDetail.class).putExtra("id", (int) x.get("id"))).setup().get();
		// The join button's text confirms the details have loaded before the menu is opened.
		waitFor(() -> "取消报名".equals(((TextView) detail.findViewById(R.id.sisters_detail_join)).getText().toString()));
		detail.findViewById(R.id.top_right_view).performClick();
		// For the owner, menu entry 2 deletes. The row must be gone from the server, and the
		// meet-up must leave the mine tab that is still open.
		menu(2);
		waitFor(detail::isFinishing);
		assertNull(server.store.find("sisters", "id", x.get("id")));
		waitFor(() -> !titles(mine).contains("要取消的聚会"));
	}

	@Test
	public void mySistersListsTheMeetUpsIJoined() {
		Map<String, Object> owner = newUser("别人的活动");
		Map<String, Object> x = meetUp(owner, "我报名的读书会");
		Map<String, Object> me = newUser("读书会成员");
		join(x, me);
		loginAs(me);
		MySisters mySisters = Robolectric.buildActivity(MySisters.class).setup().get();
		ListView list = (ListView) mySisters.findViewById(R.id.my_sisters_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Position 0, unlike the home lists, so this list has no header before its first item.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(mySisters).getNextStartedActivity();
		assertEquals(x.get("id"), detail.getIntExtra("id", 0));
	}

	@Test
	public void aFailedPageIsAskedForAgainAndMineWithoutALoginStopsItsSpinner() throws Exception {
		Map<String, Object> x = meetUp(newUser("重试活动主人"), "重试读书会");
		Map<String, Object> me = newUser("重试成员");
		join(x, me);
		loginAs(me);
		MySisters[] mySisters = new MySisters[1];
		// Built inside unreachable, so per the test's name the first page fails to load. The
		// one-slot array lets the lambda hand the activity out.
		unreachable(() -> mySisters[0] = Robolectric.buildActivity(MySisters.class).setup().get());
		ListView list = (ListView) mySisters[0].findViewById(R.id.my_sisters_list);
		scrollEnd(list);
		// Scrolling to the end must ask for the failed page again, which then brings in the one
		// joined meet-up.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// With login_status false, the mine tab's refresh spinner must still stop rather than keep
		// spinning.
		ActivityGlobal.setSpBoolean("login_status", false);
		ListView mine = tab(Robolectric.buildActivity(SistersHome.class).setup().get(), 0);
		waitFor(() -> !((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) mine.getParent()).isRefreshing());
	}
}
