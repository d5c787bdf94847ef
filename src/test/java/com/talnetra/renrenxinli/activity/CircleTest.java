/*
 * Checks the topic circles end to end against rows written straight into the server store, shaped
 * as the server's own create and post calls store them. The circle, thread and reply helpers seed
 * the data, and home and tab open a circle's home and its pager pages. row and has find a laid-out
 * row by its text, so clickRow and longPress can act on it the way a finger would. pick and
 * popupPick drive the shared DialogUtil button dialog and the latest popup, so each test must open
 * the dialog or popup just before picking.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.utils.DialogUtil;

import java.util.Map;

import me.joesupper.core.ui.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CircleTest extends JobTestBase {

	/** A circle stored as miquan/create stores one, its owner a member. */
	static Map<String, Object> circle(Map<String, Object> owner, String name) {
		// Uses category 1.
		return circle(owner, name, 1);
	}

	static Map<String, Object> circle(Map<String, Object> owner, String name, int cat) {
		// The pic is left empty and the dateline is fixed at 1. The owner also gets a member row,
		// as the real create does.
		Map<String, Object> c = server.store.insert("circles", Store.row("uid", owner.get("id"), "name", name, "intr",
				name + "的介绍", "cat_id", cat, "pic", "", "dateline", 1L));
		server.store.insert("circle_members", Store.row("mid", c.get("id"), "uid", owner.get("id"), "dateline", 1L));
		return c;
	}

	/** A topic stored as miquan/thread_post stores one. */
	static Map<String, Object> thread(Map<String, Object> c, Map<String, Object> u, String title, boolean top) {
		// Dated now in seconds, with an empty photo list that a test may add to later through the
		// returned row.
		return server.store.insert("threads", Store.row("mid", c.get("id"), "uid", u.get("id"), "title", title,
				"content", title + "的内容", "anonymous", false, "top", top, "last_dateline", System.currentTimeMillis() / 1000,
				"photos", new java.util.ArrayList<>()));
	}

	static Map<String, Object> reply(Map<String, Object> t, Map<String, Object> u, Object parent, String text) {
		// parent 0 makes a top-level reply; a reply's id makes a sub-reply under it.
		return server.store.insert("thread_replies", Store.row("tid", t.get("id"), "reply_id", parent, "uid", u.get("id"),
				"content", text, "dateline", System.currentTimeMillis() / 1000));
	}

	/** The circle's home as a list row opens it. */
	static ChumCircleChildActivity home(Map<String, Object> c) {
		MiQuanItem item = new MiQuanItem();
		// The id and owner uid are enough for the home to load the rest and to tell whether the
		// viewer is the owner.
		item.setId((Integer) c.get("id"));
		item.setUid(String.valueOf(c.get("uid")));
		return Robolectric.buildActivity(ChumCircleChildActivity.class,
				new Intent().putExtra("item", item)).setup().get();
	}

	/** The page of the home's tab: its pinned list, its topic list, and its header views. */
	static View tab(ChumCircleChildActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.chum_circle_home_pager)).getChildAt(i);
	}

	static boolean member(Map<String, Object> c, Map<String, Object> u) {
		// Store.same is used for both fields, since ids can be stored as numbers or strings.
		return !server.store.where("circle_members", m -> Store.same(m.get("mid"), c.get("id"))
				&& Store.same(m.get("uid"), u.get("id"))).isEmpty();
	}

	/** The shown row of a list holding the text, or null. */
	static View row(AbsListView list, String text) {
		// Measures and lays out the list at 480 × 4000 so its adapter creates child views. Only
		// rows that are laid out can be found, so a long list may hide later rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static boolean has(View v, String text) {
		// Searches depth first through the view tree for a TextView whose text matches exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void clickRow(AbsListView list, String text) {
		View row = row(list, text);
		// Turns the child index into an adapter position by adding the first visible position, as
		// a real tap would report it.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
	}

	static void longPress(AbsListView list, String text) {
		View row = row(list, text);
		int pos = list.indexOfChild(row) + list.getFirstVisiblePosition();
		// Calls the listener directly with the same position sum, since a long press is not
		// simulated.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, 0);
	}

	static void pick(int title) {
		// Reads the static buttonsDialog, so it picks from the last button dialog any screen
		// opened.
		clickRow((ListView) DialogUtil.buttonsDialog.findViewById(R.id.dialog_button_list), RuntimeText.get(title));
	}

	static void popupPick(int title) {
		// The popup belongs to the application's shadow, so it works whichever activity opened it.
		ListView list = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_list);
		clickRow(list, RuntimeText.get(title));
	}

	static class RuntimeText {
		static String get(int res) {
			// Resolves a string resource, so rows are matched by the text the user sees.
			return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
		}
	}

	@Test
	public void circlesShowsRecommendedJoinsAndOpensCircleHome() {
		Map<String, Object> owner = newUser("圈主1");
		Map<String, Object> me = newUser("圈友1");
		Map<String, Object> c = circle(owner, "读书会1");
		loginAs(me);
		DefHome defHome = Robolectric.buildActivity(DefHome.class).setup().get();
		View homeView = ((ViewGroup) defHome.findViewById(R.id.mainView)).getChildAt(0);
		// The home grid's topic circle category opens the circle list.
		clickRow((AbsListView) homeView.findViewById(R.id.home_cat), "话题圈");
		ChumCircleActivity a = open(nextStarted());
		ListView recommended = (ListView) a.findViewById(R.id.pager_cat_list_view);
		waitFor(() -> row(recommended, "读书会1") != null);

		// Joining adds the member row and removes the circle from the recommended list.
		row(recommended, "读书会1").findViewById(R.id.chum_circle_item_add_concerns).performClick();
		waitFor(() -> member(c, me));
		waitFor(() -> row(recommended, "读书会1") == null);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());

		((ViewGroup) a.findViewById(R.id.chum_circle_title_view)).getChildAt(0).performClick();
		ListView mine = (ListView) a.findViewById(R.id.pager_cat_joined_view);
		waitFor(() -> row(mine, "读书会1") != null);
		clickRow(mine, "读书会1");
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(ChumCircleChildActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(c.get("id"), ((MiQuanItem) home.getSerializableExtra("item")).getId());

		// The top-right button opens a popup whose items create a circle or search for one.
		a.findViewById(R.id.top_right_view).performClick();
		popupPick(R.string.created_chumcircle);
		assertEquals(CreateChumCircle.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.top_right_view).performClick();
		popupPick(R.string.search_chumcircle);
		assertEquals(ChumCircleCat.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCirclesAndCreatingAskToLogInWhenNobodyIs() {
		ChumCircleActivity a = Robolectric.buildActivity(ChumCircleActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.chum_circle_title_view)).getChildAt(0).performClick();
		// With nobody logged in, my circles shows a tip dialog whose yes button starts Login.
		waitFor(() -> DialogUtil.tipsDialog != null && DialogUtil.tipsDialog.isShowing());
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		DialogUtil.tipsDialog.dismiss();

		a.findViewById(R.id.top_right_view).performClick();
		popupPick(R.string.created_chumcircle);
		assertTrue(DialogUtil.tipsDialog.isShowing());
		// Creating also asks for a login, so every screen started so far must be Login.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			assertEquals(Login.class.getName(), i.getComponent().getClassName());
		}
	}

	/** Picks the avatar as a user does: album, then the crop screen's bitmap. */
	static void pickAvatar(Activity a, int addPicture) {
		// The album is picked first. Its result then starts the crop screen, whose result carries
		// the bitmap under "data".
		a.findViewById(addPicture).performClick();
		clickRow((ListView) DialogUtil.buttonsDialog.findViewById(R.id.dialog_button_list), RuntimeText.get(R.string.take_album));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** A picture file as the album would hand one over. */
	static Uri picture() {
		try {
			// A real 20 × 20 PNG file, so code that decodes the picture from disk gets a readable
			// image. An IOException fails the test.
			java.io.File f = java.io.File.createTempFile("pic", ".png");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return Uri.fromFile(f);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the first emoticon of the open emoticon panel. */
	static void firstEmoticon(Activity a) {
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.vPager)).getChildCount() > 0);
		android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) a.findViewById(R.id.vPager))
				.getChildAt(0).findViewById(R.id.gridview);
		// The grid is measured and laid out so its first child view exists to be clicked.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	/** A thread's detail opened from the circle home's topic list, as a user taps it. */
	static TopicDetail openTopic(ChumCircleChildActivity a, String title) {
		ListView items = (ListView) tab(a, 0).findViewById(R.id.chum_circle_home_info_items);
		waitFor(() -> row(items, title) != null);
		clickRow(items, title);
		TopicDetail d = open(shadowOf(a).getNextStartedActivity());
		waitFor(() -> title.equals(((TextView) d.findViewById(R.id.title)).getText().toString()));
		return d;
	}

	static View replyRow(TopicDetail d, String text) {
		waitFor(() -> row((AbsListView) d.findViewById(R.id.post_detail_comment_view), text) != null);
		return row((AbsListView) d.findViewById(R.id.post_detail_comment_view), text);
	}

	static void pickCategory(Activity a, int which) {
		a.findViewById(R.id.select_chum_circle_cat).performClick();
		AlertDialog[] d = new AlertDialog[1];
		// A loading dialog may show first, so the wait is for the newest AlertDialog that is not a
		// ProgressDialog.
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(d[0] instanceof android.app.ProgressDialog));
		shadowOf(d[0]).clickOnItem(which);
	}

	@Test
	public void createCircleStoresItAndItShowsInMyCircles() {
		Map<String, Object> me = newUser("建圈人2");
		loginAs(me);
		ChumCircleActivity circles = Robolectric.buildActivity(ChumCircleActivity.class).setup().get();
		circles.findViewById(R.id.top_right_view).performClick();
		popupPick(R.string.created_chumcircle);
		Intent start = shadowOf(circles).getNextStartedActivityForResult().intent;
		CreateChumCircle create = open(start);
		((TextView) create.findViewById(R.id.desc)).setText("一起聊聊育儿");
		((TextView) create.findViewById(R.id.name)).setText("育儿圈2");
		// The category at list index 2 is shown as its name and stored as cat_id 3, so the stored
		// category is the index plus one.
		pickCategory(create, 2);
		assertEquals("亲子", ((TextView) create.findViewById(R.id.select_chum_circle_cat)).getText().toString());
		pickAvatar(create, R.id.upload_add_picture);
		create.findViewById(R.id.submit).performClick();
		waitFor(create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> c = server.store.find("circles", "name", "育儿圈2");
		assertEquals("一起聊聊育儿", c.get("intr"));
		assertEquals(3, c.get("cat_id"));
		// The avatar is stored as a file under the new circle's id.
		assertNotNull(server.store.file("miquan/pic/" + c.get("id")));

		// The create screen's result is handed back by hand, and the list then reloads to show the
		// new circle.
		shadowOf(circles).receiveResult(start, shadowOf(create).getResultCode(), null);
		ListView mine = (ListView) circles.findViewById(R.id.pager_cat_joined_view);
		waitFor(() -> row(mine, "育儿圈2") != null);
	}

	@Test
	public void createCircleRefusesEachMissingFieldBeforeAnyCall() {
		loginAs(newUser("建圈人3"));
		CreateChumCircle create = Robolectric.buildActivity(CreateChumCircle.class).setup().get();
		int before = server.store.table("circles").size();
		// Each missing field is refused in turn: the description, then the name, then the
		// category, then the avatar.
		create.findViewById(R.id.submit).performClick();
		assertEquals("说明不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.desc)).setText("说明");
		// The top-right button submits the same way as the submit button.
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.name)).setText("空圈3");
		create.findViewById(R.id.submit).performClick();
		assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
		pickCategory(create, 0);
		create.findViewById(R.id.submit).performClick();
		assertEquals("请添加圈头像！", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.upload_add_picture).performClick();
		pick(R.string.take_album);
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// a crop screen that hands back no bitmap leaves the circle without an avatar
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("cropped-rect", new android.graphics.Rect(0, 0, 8, 8)));
		// Reset so the assertion below sees the toast of this click, not the one left from before.
		ShadowToast.reset();
		create.findViewById(R.id.submit).performClick();
		assertEquals("请添加圈头像！", ShadowToast.getTextOfLatestToast());
		// No circle was stored and the screen stays open.
		assertEquals(before, server.store.table("circles").size());
		assertTrue(!create.isFinishing());
	}

	@Test
	public void browseByCategoryAndSearchByNameOpenTheCircleHome() {
		Map<String, Object> c = circle(newUser("圈主4"), "职场圈4", 4);
		circle(newUser("圈主4b"), "情感圈4");
		ChumCircleCat cat = Robolectric.buildActivity(ChumCircleCat.class).setup().get();
		ListView groups = (ListView) cat.findViewById(R.id.chum_circle_cat_group);
		ListView children = (ListView) cat.findViewById(R.id.chum_circle_cat_child);
		// The first category is shown at start, and it holds the default category 1 circle.
		waitFor(() -> row(children, "情感圈4") != null);
		clickRow(groups, "职场");
		waitFor(() -> row(children, "职场圈4") != null);
		assertNull(row(children, "情感圈4"));
		clickRow(children, "职场圈4");
		Intent home = shadowOf(cat).getNextStartedActivity();
		assertEquals(ChumCircleChildActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(c.get("id"), ((MiQuanItem) home.getSerializableExtra("item")).getId());

		cat.findViewById(R.id.search_cat).performClick();
		// An empty search name is refused and starts nothing.
		assertEquals("您未输入你查找的圈名称!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cat).getNextStartedActivity());
		((TextView) cat.findViewById(R.id.search_cat_name)).setText("职场圈");
		cat.findViewById(R.id.search_cat).performClick();
		ChumCircleCatSearch search = open(shadowOf(cat).getNextStartedActivity());
		ListView found = (ListView) search.findViewById(R.id.search_list_view);
		waitFor(() -> row(found, "职场圈4") != null);
		assertNull(row(found, "情感圈4"));
		clickRow(found, "职场圈4");
		assertEquals(c.get("id"), ((MiQuanItem) shadowOf(search).getNextStartedActivity().getSerializableExtra("item")).getId());
	}

	@Test
	public void circleHomeShowsTopicsJoinsLeavesAndOpensDetails() {
		Map<String, Object> owner = newUser("圈主5");
		Map<String, Object> me = newUser("圈友5");
		Map<String, Object> c = circle(owner, "电影圈5", 2);
		Map<String, Object> answered = thread(c, owner, "有回复的话题5", false);
		thread(c, owner, "普通话题5", false);
		thread(c, owner, "置顶话题5", true);
		reply(answered, me, 0, "说得好");
		loginAs(me);
		ChumCircleChildActivity a = home(c);
		View all = tab(a, 0);
		ListView top = (ListView) all.findViewById(R.id.chum_circle_home_info_to_top);
		ListView items = (ListView) all.findViewById(R.id.chum_circle_home_info_items);
		// Pinned topics show only in the pinned list; the others, whether answered or not, show in
		// the topic list.
		waitFor(() -> row(items, "普通话题5") != null);
		assertEquals("电影圈5", ((TextView) all.findViewById(R.id.name)).getText().toString());
		assertNotNull(row(items, "有回复的话题5"));
		assertNotNull(row(top, "置顶话题5"));
		assertNull(row(items, "置顶话题5"));

		((ViewGroup) a.findViewById(R.id.top_pager_title_view)).getChildAt(1).performClick();
		ListView best = (ListView) tab(a, 1).findViewById(R.id.chum_circle_home_info_items);
		// The second tab lists only topics that have replies.
		waitFor(() -> row(best, "有回复的话题5") != null);
		assertNull(row(best, "普通话题5"));

		// For a non-owner the same button joins the circle and then, pressed again, leaves it.
		all.findViewById(R.id.chum_circle_select_mark).performClick();
		waitFor(() -> "加入圈成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member(c, me));
		all.findViewById(R.id.chum_circle_select_mark).performClick();
		waitFor(() -> "退出圈成功!!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!member(c, me));

		all.findViewById(R.id.chum_circle_detail_to).performClick();
		ChumCircleDetail detail = open(shadowOf(a).getNextStartedActivity());
		// The detail shows category 2 by its name, and the owner row opens the owner's profile.
		waitFor(() -> "婚姻".equals(((TextView) detail.findViewById(R.id.chum_circle_detail_cat)).getText().toString()));
		assertEquals("电影圈5的介绍", ((TextView) detail.findViewById(R.id.chum_circle_detail_info)).getText().toString());
		assertEquals("圈主5", ((TextView) detail.findViewById(R.id.chum_circle_detail_user_name)).getText().toString());
		detail.findViewById(R.id.chum_circle_detail_user_view).performClick();
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonalHome.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(owner.get("id")), profile.getStringExtra("uid"));
	}

	@Test
	public void ownerDissolvesCircleWithItsTopics() {
		Map<String, Object> owner = newUser("圈主6");
		Map<String, Object> c = circle(owner, "解散圈6");
		Map<String, Object> t = thread(c, owner, "话题6", false);
		loginAs(owner);
		ChumCircleChildActivity a = home(c);
		View all = tab(a, 0);
		waitFor(() -> row((ListView) all.findViewById(R.id.chum_circle_home_info_items), "话题6") != null);
		// For the owner that button dissolves the circle, which deletes the circle row, its
		// threads and its member rows, then closes the home.
		all.findViewById(R.id.chum_circle_select_mark).performClick();
		waitFor(a::isFinishing);
		assertNull(server.store.find("circles", "id", c.get("id")));
		assertNull(server.store.find("threads", "id", t.get("id")));
		assertTrue(server.store.findAll("circle_members", "mid", c.get("id")).isEmpty());
	}

	@Test
	public void ownerPinsUnpinsAndDeletesTopics() {
		Map<String, Object> owner = newUser("圈主7");
		Map<String, Object> c = circle(owner, "管理圈7");
		Map<String, Object> t = thread(c, owner, "要置顶的7", false);
		loginAs(owner);
		View all = tab(home(c), 0);
		ListView top = (ListView) all.findViewById(R.id.chum_circle_home_info_to_top);
		ListView items = (ListView) all.findViewById(R.id.chum_circle_home_info_items);
		waitFor(() -> row(items, "要置顶的7") != null);

		// The owner's long-press menu pins a topic, moving it from the topic list to the pinned
		// list and setting top on the stored row.
		longPress(items, "要置顶的7");
		pick(R.string.mark_top);
		waitFor(() -> row(top, "要置顶的7") != null);
		assertEquals(true, t.get("top"));
		assertNull(row(items, "要置顶的7"));

		// The pinned row's button unpins it again.
		row(top, "要置顶的7").findViewById(R.id.topButton).performClick();
		waitFor(() -> row(items, "要置顶的7") != null);
		assertEquals(false, t.get("top"));

		longPress(items, "要置顶的7");
		pick(R.string.delete);
		waitFor(() -> row(items, "要置顶的7") == null);
		assertNull(server.store.find("threads", "id", t.get("id")));
	}

	@Test
	public void othersCannotPinOrDelete() {
		Map<String, Object> owner = newUser("圈主8");
		Map<String, Object> c = circle(owner, "管理圈8");
		Map<String, Object> t = thread(c, owner, "话题8", true);
		loginAs(newUser("路人8"));
		View all = tab(home(c), 0);
		ListView top = (ListView) all.findViewById(R.id.chum_circle_home_info_to_top);
		waitFor(() -> row(top, "话题8") != null);
		// A non-owner sees no pin button, and the long press opens no menu.
		assertEquals(View.GONE, row(top, "话题8").findViewById(R.id.topButton).getVisibility());
		// Cleared first, so a dialog left from an earlier test cannot satisfy the null check.
		DialogUtil.buttonsDialog = null;
		longPress(top, "话题8");
		assertNull(DialogUtil.buttonsDialog);
		// the server refuses them too
		assertEquals("只有圈主可以这样做", com.talnetra.renrenxinli.net.NetAccess.chumCircleThreadDelete(
				String.valueOf(c.get("id")), com.talnetra.renrenxinli.utils.UserUtils.loginUserId(),
				String.valueOf(t.get("id"))).getMsg());
		assertNotNull(server.store.find("threads", "id", t.get("id")));
	}

	@Test
	public void postTopicWithEmoticonPhotoAnonymouslyShowsFirst() throws Exception {
		Map<String, Object> me = newUser("发帖人9");
		Map<String, Object> c = circle(newUser("圈主9"), "发帖圈9");
		thread(c, me, "旧话题9", false);
		server.store.insert("circle_members", Store.row("mid", c.get("id"), "uid", me.get("id"), "dateline", 1L));
		loginAs(me);
		ChumCircleChildActivity a = home(c);
		// The post button shows only once the home knows the viewer is a member.
		waitFor(() -> a.findViewById(R.id.top_right_view).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.top_right_view).performClick();
		Intent start = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(String.valueOf(c.get("id")), start.getStringExtra("mid"));
		ActivityController<TopicIssuance> form = Robolectric.buildActivity(TopicIssuance.class, start).setup();
		form.get().findViewById(R.id.upload_add_picture).performClick();
		pick(R.string.take_photo);
		Intent camera = shadowOf(form.get()).getNextStartedActivity();
		// The picture is written at the path the camera was asked to fill, before the screen is
		// rebuilt.
		RecordsTest.png(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		form.recreate(); // the system rebuilds the screen while the camera is open
		TopicIssuance post = form.get();
		// The rebuilt screen must still know where the camera wrote its picture.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		ViewGroup pictures = (ViewGroup) post.findViewById(R.id.upload_add_picture_view);
		// Each picture adds one child to this view: 2 after the camera photo and 3 after the album
		// picture.
		waitFor(() -> pictures.getChildCount() == 2);
		((TextView) post.findViewById(R.id.title)).setText("新话题9");
		((TextView) post.findViewById(R.id.content)).setText("大家好");
		post.findViewById(R.id.reply_button_emotion).performClick();
		firstEmoticon(post);
		post.findViewById(R.id.upload_add_picture).performClick();
		pick(R.string.take_album);
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture()));
		waitFor(() -> pictures.getChildCount() == 3);
		post.findViewById(R.id.anonymity_release).performClick();
		post.findViewById(R.id.top_right_view).performClick();
		waitFor(post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> t = server.store.find("threads", "title", "新话题9");
		// The emoticon is inserted after the typed content as its code.
		assertEquals("大家好[微笑]", t.get("content"));
		assertEquals(true, t.get("anonymous"));
		// The two pictures are stored in the order they were added, at indexes 0 and 1.
		assertNotNull(server.store.file("miquan/thread/" + t.get("id") + "/0"));
		assertNotNull(server.store.file("miquan/thread/" + t.get("id") + "/1"));

		shadowOf(a).receiveResult(start, shadowOf(post).getResultCode(), null);
		ListView items = (ListView) tab(a, 0).findViewById(R.id.chum_circle_home_info_items);
		waitFor(() -> row(items, "新话题9") != null);
		// Once the result comes back, the new topic is the first row and carries the anonymous
		// marker.
		assertEquals(0, items.indexOfChild(row(items, "新话题9")));
		assertTrue(has(row(items, "新话题9"), "匿名"));
	}

	@Test
	public void postTopicRefusesAnEmptyTitleAndNonMembers() {
		Map<String, Object> c = circle(newUser("圈主10"), "发帖圈10");
		loginAs(newUser("路人10"));
		TopicIssuance post = Robolectric.buildActivity(TopicIssuance.class,
				new Intent().putExtra("mid", String.valueOf(c.get("id")))).setup().get();
		post.findViewById(R.id.top_right_view).performClick();
		// The title is checked before the server call; membership is checked by the server, which
		// refuses a non-member.
		assertEquals("请填写话题的标题！", ShadowToast.getTextOfLatestToast());
		((TextView) post.findViewById(R.id.title)).setText("路人的话题10");
		post.findViewById(R.id.top_right_view).performClick();
		waitFor(() -> "请先加入该米圈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!post.isFinishing());
		assertNull(server.store.find("threads", "title", "路人的话题10"));
	}

	@Test
	public void topicShowsHeaderPhotosRepliesAndTakesReplies() {
		Map<String, Object> author = newUser("楼主11");
		Map<String, Object> other = newUser("网友11");
		Map<String, Object> me = newUser("读者11");
		Map<String, Object> c = circle(author, "话题圈11");
		Map<String, Object> t = thread(c, author, "带图的话题11", false);
		((java.util.List<Object>) t.get("photos")).add(Store.row("img", server.baseUrl() + "avatar/show/uid/1"));
		Map<String, Object> first = reply(t, other, 0, "第一条回复11");
		reply(t, author, first.get("id"), "楼主的回复11");
		loginAs(me);
		TopicDetail d = openTopic(home(c), "带图的话题11");
		assertEquals("楼主11", ((TextView) d.findViewById(R.id.topic_user_name)).getText().toString());
		// The count covers both replies, the sub-reply included.
		assertEquals("2", ((TextView) d.findViewById(R.id.topic_msg_count)).getText().toString());
		assertEquals("带图的话题11的内容", ((TextView) d.findViewById(R.id.content)).getText().toString());
		assertNotNull(replyRow(d, "楼主的回复11"));

		((ViewGroup) ((ViewGroup) d.findViewById(R.id.post_detail_picture_view)).getChildAt(0)).getChildAt(0).performClick();
		Intent slide = shadowOf(d).getNextStartedActivity();
		assertEquals(PictureSlideActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals(1, ((java.util.List<?>) slide.getSerializableExtra("photos")).size());

		((TextView) d.findViewById(R.id.post_detail_review_content)).setText("我也来说11");
		d.findViewById(R.id.post_detail_review_submit).performClick();
		assertNotNull(replyRow(d, "我也来说11"));
		assertEquals("", ((TextView) d.findViewById(R.id.post_detail_review_content)).getText().toString());
		// A reply from the bottom box is top-level, stored with reply_id 0.
		assertEquals(0, server.store.find("thread_replies", "content", "我也来说11").get("reply_id"));

		replyRow(d, "第一条回复11").findViewById(R.id.comment_group_item_reply).performClick();
		android.app.Dialog box = ShadowDialog.getLatestDialog();
		((TextView) box.findViewById(R.id.reply_edit_text)).setText("回复网友11");
		box.findViewById(R.id.reply_button_send).performClick();
		assertNotNull(replyRow(d, "回复网友11"));
		// The reply box opened from a reply stores that reply's id as the parent.
		assertEquals(first.get("id"), server.store.find("thread_replies", "content", "回复网友11").get("reply_id"));

		// the author hears of the replies in News, whose entry opens the topic at the reply
		Map<String, Object> note = server.store.where("chat_messages", m -> Store.same(m.get("to"), "jabber" + author.get("id"))).get(0);
		// The notice's ids attribute holds the topic id and then the reply id, separated by a
		// comma.
		String[] ids = String.valueOf(((Map<?, ?>) note.get("attributes")).get("ids")).split(",");
		assertEquals(String.valueOf(t.get("id")), ids[0]);
		loginAs(author);
		TopicDetail at = open(new Intent(d, TopicDetail.class).putExtra("tid", ids[0]).putExtra("child_id", ids[1]));
		assertNotNull(replyRow(at, "我也来说11"));
		String idOfReply = String.valueOf(server.store.find("thread_replies", "content", "我也来说11").get("id"));
		assertEquals(idOfReply, ids[1]);
		// Position 4: the header is at 0, the first reply at 1 with its two sub-replies at 2 and
		// 3, and this reply at 4.
		ExpandableListViewCheck.selected(at, 2 + 2);
		// a sub-reply's notice opens the topic at the reply it answers
		Map<String, Object> subNote = server.store.where("chat_messages", m -> Store.same(m.get("to"), "jabber" + author.get("id"))).get(1);
		String[] subIds = String.valueOf(((Map<?, ?>) subNote.get("attributes")).get("ids")).split(",");
		// A sub-reply's notice carries the parent reply's id, so the topic opens at position 1.
		assertEquals(String.valueOf(first.get("id")), subIds[1]);
		TopicDetail atParent = open(new Intent(d, TopicDetail.class).putExtra("tid", subIds[0]).putExtra("child_id", subIds[1]));
		assertNotNull(replyRow(atParent, "第一条回复11"));
		ExpandableListViewCheck.selected(atParent, 1);
	}

	static class ExpandableListViewCheck {
		/** The list was scrolled to the reply: its row (header, groups and their children) is selected. */
		static void selected(TopicDetail d, int position) {
			assertEquals(position, ((AbsListView) d.findViewById(R.id.post_detail_comment_view)).getSelectedItemPosition());
		}
	}

	@Test
	public void aTopicThatFailedToLoadOpensNoMenu() {
		TopicDetail d = open(new Intent(RuntimeEnvironment.getApplication(), TopicDetail.class).putExtra("tid", "999999"));
		waitFor(() -> "该话题不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		// Opening the menu after a failed load must not fail; the test passes if this click throws
		// nothing.
		d.findViewById(R.id.top_right_view).performClick();
	}

	@Test
	public void authorDeletesTopicAndTheListDropsIt() {
		Map<String, Object> author = newUser("楼主12");
		Map<String, Object> c = circle(newUser("圈主12"), "话题圈12");
		Map<String, Object> t = thread(c, author, "要删除的12", false);
		loginAs(author);
		ChumCircleChildActivity a = home(c);
		TopicDetail d = openTopic(a, "要删除的12");
		d.findViewById(R.id.top_right_view).performClick();
		pick(R.string.delete);
		waitFor(d::isFinishing);
		assertNull(server.store.find("threads", "id", t.get("id")));
		// Deleting from the detail finishes it with this result code. Passed to the home, that
		// result drops the topic from the list.
		assertEquals(122, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(d.getIntent(), 122, shadowOf(d).getResultIntent());
		assertNull(row((ListView) tab(a, 0).findViewById(R.id.chum_circle_home_info_items), "要删除的12"));
	}

	@Test
	public void repliesNeedTextAndLoginAndReportsRefuseOneself() {
		Map<String, Object> author = newUser("楼主13");
		Map<String, Object> other = newUser("网友13");
		Map<String, Object> c = circle(author, "话题圈13");
		Map<String, Object> t = thread(c, author, "话题13", false);
		reply(t, other, 0, "网友的回复13");
		TopicDetail d = openTopic(home(c), "话题13");
		// An empty reply is refused; a reply with text but no login starts Login and stores
		// nothing.
		d.findViewById(R.id.post_detail_review_submit).performClick();
		assertEquals("请输入主题评论内容!", ShadowToast.getTextOfLatestToast());
		((TextView) d.findViewById(R.id.post_detail_review_content)).setText("没登录13");
		d.findViewById(R.id.post_detail_review_submit).performClick();
		assertEquals(Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertNull(server.store.find("thread_replies", "content", "没登录13"));

		loginAs(other);
		replyRow(d, "网友的回复13").findViewById(R.id.comment_group_item_view).performLongClick();
		pick(R.string.report);
		// Reporting one's own reply is refused and starts nothing.
		assertEquals("自己不能举报自己!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.top_right_view).performClick();
		pick(R.string.report);
		Intent report = shadowOf(d).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The topic menu's report targets the topic's author.
		assertEquals(String.valueOf(author.get("id")), report.getStringExtra("uid"));
		loginAs(author);
		replyRow(d, "网友的回复13").findViewById(R.id.comment_group_item_view).performLongClick();
		pick(R.string.report);
		// A reply's report targets the reply's author.
		assertEquals(String.valueOf(other.get("id")), shadowOf(d).getNextStartedActivity().getStringExtra("uid"));
	}

	@Test
	public void myTopicsArePagedAndOpenTheTopic() {
		Map<String, Object> me = newUser("写手14");
		Map<String, Object> c = circle(newUser("圈主14"), "话题圈14");
		thread(c, newUser("别人14"), "别人的话题14", false);
		for (int i = 1; i <= 21; i++) {
			thread(c, me, "我的话题14-" + i, false);
		}
		loginAs(me);
		MyInfo info = Robolectric.buildActivity(MyInfo.class).setup().get();
		info.findViewById(R.id.my_chum_circle_topic).performClick();
		MyChumCircleTopic mine = open(shadowOf(info).getNextStartedActivity());
		ListView list = (ListView) mine.findViewById(R.id.my_chum_circle_topic_list);
		// Twenty-one topics: the first page holds 20, so a second page is needed for the last one.
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertNotNull(row(list, "我的话题14-21"));
		// Selecting row 19 and laying out puts the last row in view, and the idle scroll state
		// then asks for the next page.
		list.setSelection(19);
		row(list, "我的话题14-21");
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 21);
		// Once the last page is loaded, the end-of-list toast shows.
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());

		list.setSelection(0);
		clickRow(list, "我的话题14-21");
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(TopicDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(server.store.find("threads", "title", "我的话题14-21").get("id")), open.getStringExtra("tid"));
		// This result code, with selectItem 0, removes row 0, the newest topic, from the list.
		shadowOf(mine).receiveResult(open, 122, new Intent().putExtra("selectItem", 0));
		assertNull(row(list, "我的话题14-21"));
	}

	@Test
	public void ownerControlScreenPinsUnpinsListsFollowersAndPosts() {
		Map<String, Object> owner = newUser("圈主15");
		Map<String, Object> fan = newUser("圈友15");
		Map<String, Object> c = circle(owner, "管理圈15");
		server.store.insert("circle_members", Store.row("mid", c.get("id"), "uid", fan.get("id"), "dateline", 1L));
		Map<String, Object> t = thread(c, fan, "普通15", false);
		thread(c, owner, "置顶15", true);
		loginAs(owner);
		ChumCircleChildActivity a = home(c);
		waitFor(() -> a.findViewById(R.id.top_right_view).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.top_right_view).performClick();
		ChumCircleControl control = open(shadowOf(a).getNextStartedActivity());
		// The first visit shows a tip, and dismissing it stores false under this key so the tip
		// does not show again.
		assertTrue(DialogUtil.tipsDialog.isShowing());
		DialogUtil.tipsDialog.findViewById(R.id.dialog_no).performClick();
		assertEquals(false, com.talnetra.renrenxinli.Application.getSpBoolean("chum_circle_control_first", true));

		ViewGroup pager = (ViewGroup) control.findViewById(R.id.chum_circle_control_pager);
		ListView top = (ListView) pager.getChildAt(0).findViewById(R.id.chum_circle_topic_to_top);
		ListView items = (ListView) pager.getChildAt(0).findViewById(R.id.chum_circle_topic_items);
		waitFor(() -> row(items, "普通15") != null && row(top, "置顶15") != null);
		longPress(items, "普通15");
		pick(R.string.mark_top);
		waitFor(() -> row(top, "普通15") != null);
		assertEquals(true, t.get("top"));
		row(top, "普通15").findViewById(R.id.topButton).performClick();
		// Unpinning here asks for a confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> Boolean.FALSE.equals(t.get("top")));

		((ViewGroup) control.findViewById(R.id.chum_circle_control_title_view)).getChildAt(1).performClick();
		ListView fans = (ListView) pager.getChildAt(1).findViewById(R.id.pager_cat_line_left_list);
		waitFor(() -> row(fans, "圈友15") != null);
		clickRow(fans, "圈友15");
		// The second page lists the circle's members, and a member row opens that user's profile.
		assertEquals(String.valueOf(fan.get("id")), shadowOf(control).getNextStartedActivity().getStringExtra("uid"));

		control.findViewById(R.id.top_right_view).performClick();
		Intent post = shadowOf(control).getNextStartedActivity();
		assertEquals(TopicIssuance.class.getName(), post.getComponent().getClassName());
		// The top-right button posts a topic in this circle.
		assertEquals(String.valueOf(c.get("id")), post.getStringExtra("mid"));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
		Map<String, Object> me = newUser("写手16");
		Map<String, Object> c = circle(newUser("圈主16"), "重试圈16", 3);
		server.store.insert("circle_members", Store.row("mid", c.get("id"), "uid", me.get("id"), "dateline", 1L));
		thread(c, me, "我的话题16", false);
		loginAs(me);
		MyChumCircleTopic[] mine = new MyChumCircleTopic[1];
		// Each load below first fails while the server cannot be reached, and a scroll to the end
		// must ask for the same page again.
		unreachable(() -> mine[0] = Robolectric.buildActivity(MyChumCircleTopic.class).setup().get());
		ListView topics = (ListView) mine[0].findViewById(R.id.my_chum_circle_topic_list);
		scrollEnd(topics);
		waitFor(() -> row(topics, "我的话题16") != null);

		ChumCircleCatSearch[] search = new ChumCircleCatSearch[1];
		unreachable(() -> search[0] = Robolectric.buildActivity(ChumCircleCatSearch.class,
				new Intent().putExtra("search_title", "重试圈16")).setup().get());
		ListView found = (ListView) search[0].findViewById(R.id.search_list_view);
		scrollEnd(found);
		waitFor(() -> row(found, "重试圈16") != null);

		ChumCircleCat cat = Robolectric.buildActivity(ChumCircleCat.class).setup().get();
		ListView groups = (ListView) cat.findViewById(R.id.chum_circle_cat_group);
		ListView children = (ListView) cat.findViewById(R.id.chum_circle_cat_child);
		waitFor(() -> groups.getCount() > 0);
		// The first category's page is let finish, so that only the chosen category's load fails.
		finishBackgroundWork(); // the first category's page
		unreachable(() -> clickRow(groups, "亲子"));
		scrollEnd(children);
		waitFor(() -> row(children, "重试圈16") != null);

		MiQuanItem item = new MiQuanItem();
		item.setId((Integer) c.get("id"));
		ChumCircleControl control = Robolectric.buildActivity(ChumCircleControl.class, new Intent().putExtra("item", item)).setup().get();
		ListView fans = (ListView) ((ViewGroup) control.findViewById(R.id.chum_circle_control_pager)).getChildAt(1)
				.findViewById(R.id.pager_cat_line_left_list);
		unreachable(() -> ((ViewGroup) control.findViewById(R.id.chum_circle_control_title_view)).getChildAt(1).performClick());
		scrollEnd(fans);
		waitFor(() -> row(fans, "写手16") != null);
	}

	@Test
	public void circlePullsOfflineOrWithoutALoginCloseTheirIndicatorAndSkipNoPage() {
		circle(newUser("圈主17"), "离线圈17");
		ChumCircleActivity a = Robolectric.buildActivity(ChumCircleActivity.class).setup().get();
		waitFor(() -> row((ListView) a.findViewById(R.id.pager_cat_list_view), "离线圈17") != null);
		((ViewGroup) a.findViewById(R.id.chum_circle_title_view)).getChildAt(0).performClick();
		waitFor(() -> DialogUtil.tipsDialog != null && DialogUtil.tipsDialog.isShowing());
		DialogUtil.tipsDialog.dismiss();
		// Pulling the joined list with nobody logged in still closes the pull indicator.
		PullToRefreshView mine = pullAround(a.findViewById(R.id.pager_cat_joined_view), true);
		assertEquals(View.GONE, mine.getChildAt(0).getVisibility());

		online(false);
		ListView recommended = (ListView) a.findViewById(R.id.pager_cat_list_view);
		PullToRefreshView pull = pullAround(recommended, true);
		// Offline, a pull closes its indicator without loading.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		online(true);
		pullAround(recommended, false);
		// Back online, a pull completes and its last indicator is hidden, and the list still shows
		// the circle.
		waitFor(() -> pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE);
		assertNotNull(row(recommended, "离线圈17"));
	}
}
