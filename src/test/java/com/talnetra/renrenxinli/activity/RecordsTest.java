/*
 * Robolectric tests of the records ("diandi") area: Ai_Record's plaza, friends and mine tabs,
 * posting through PostedDynamic, praise, replies, follow, delete, photo slides, the plaza city
 * choice and mood categories. record inserts rows straight into the server store. Lists are found
 * under a decor view by the type of their adapter, with any HeaderViewListAdapter unwrapped, so
 * headers never shift the indexes that rows, item and row use. Pull-ups call the refresh library's
 * private listener, and results between activities are delivered with receiveResult.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.FriendsRecordsAdapter;
import com.talnetra.renrenxinli.adapter.MyRecordAdapter;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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

public class RecordsTest extends JobTestBase {

	/** A record stored as diandi/post stores one. */
	static Map<String, Object> record(Map<String, Object> user, String content, boolean anonymous, String... photos) {
		// The dateline is the current Unix time in seconds, so records made in the same second
		// share one. The state and city are copied from the user map, so a test that wants another
		// area sets those ids on the user first. The photos go into a mutable list, and the
		// returned row supplies the new record's id.
		return server.store.insert("diandi", Store.row("uid", user.get("id"), "cat_id", "1", "content", content,
				"anonymous", anonymous, "dateline", String.valueOf(System.currentTimeMillis() / 1000),
				"photos", new ArrayList<>(Arrays.asList(photos)), "state_id", user.get("state_id"), "city_id", user.get("city_id")));
	}

	/** The list shown on the screen whose adapter is of the given type, or null. */
	static ListView list(View root, Class<?> adapterType) {
		// Depth-first search: a ListView ends its branch, matching only if its unwrapped adapter
		// is of adapterType, so lists nested inside a ListView are never searched. The first match
		// in child order wins, and null means none exists under root.
		if (root instanceof ListView) {
			ListAdapter a = ((ListView) root).getAdapter();
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			return adapterType.isInstance(a) ? (ListView) root : null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = list(((ViewGroup) root).getChildAt(i), adapterType);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Only the wrapped adapter's rows are counted, so header and footer views never add to the
		// number; a list with one header and 10 records gives 10.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	static DianDiItem item(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		// Index i counts from the first record, not from the first header.
		return (DianDiItem) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getItem(i);
	}

	/** A row's view as the list builds it. */
	static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		ListAdapter inner = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		// A null convertView makes the adapter build a new row on every call. A row taken before a
		// change does not show it, which is why the tests fetch the row again after each tap.
		return inner.getView(i, null, list);
	}

	/** The pull-up a finger makes at the list's end. */
	@SuppressWarnings("unchecked")
	static void pullUp(ListView list) throws Exception {
		// The list's direct parent must be the PullToRefreshBase. Its private listener field is
		// read by reflection and called as a finger pull would call it.
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) list.getParent();
		Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullUpToRefresh(pull);
	}

	/** A small picture file, as the camera leaves one. */
	static String png(String path) throws IOException {
		// Writes an 8×8 RGB PNG at path with desktop ImageIO, creating missing folders first, and
		// returns path so it can be used inline.
		new File(path).getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(path));
		return path;
	}

	@Test
	public void plazaFriendsAndMyRecordsArePaged() throws Exception {
		Map<String, Object> author = newUser("点滴作者1");
		Map<String, Object> me = newUser("点滴读者1");
		// 12 author records, then one of me's, with me following author. The plaza's first page
		// holds 10 rows, newest first: me's record, then "作者的第12条". The friends tab reaches 12
		// rows after one pull-up, with the oldest last, and a second pull-up shows the last-page
		// toast. The mine tab holds only me's record.
		for (int i = 1; i <= 12; i++) {
			record(author, "作者的第" + i + "条", false);
		}
		server.store.insert("follows", Store.row("uid", me.get("id"), "match_id", author.get("id"), "dateline", "1"));
		record(me, "我自己的一条", false);
		loginAs(me);

		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		waitFor(() -> list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class)) == 10);
		ListView plaza = list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class);
		assertEquals("我自己的一条", item(plaza, 0).getContent());
		assertEquals("作者的第12条", item(plaza, 1).getContent());

		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.ai_record_title_view);
		tabs.getChildAt(1).performClick();
		waitFor(() -> list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class)) == 10);
		ListView friends = list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class);
		pullUp(friends);
		waitFor(() -> rows(friends) == 12);
		assertEquals("作者的第1条", item(friends, 11).getContent());
		pullUp(friends);
		// The main looper runs 1500 ms of delayed work before the last-page toast is awaited.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		waitFor(() -> getString(R.string.toast_last_page).equals(ShadowToast.getTextOfLatestToast()));

		tabs.getChildAt(2).performClick();
		waitFor(() -> list(screen.getWindow().getDecorView(), MyRecordAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), MyRecordAdapter.class)) == 1);
		ListView mine = list(screen.getWindow().getDecorView(), MyRecordAdapter.class);
		assertEquals("我自己的一条", item(mine, 0).getContent());
	}

	@Test
	public void aClosedRecordsScreenStopsListening() {
		Robolectric.buildActivity(Ai_Record.class).setup().pause().stop().destroy();
		// After the full teardown, no receiver may remain for the login-status action, so the
		// screen must unregister what it registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER")));
	}

	@Test
	public void myRecordsAskALoggedOutUserToLogIn() {
		// Nobody is logged in, so the mine tab shows a dialog whose yes button starts Login.
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		((LinearLayout) screen.findViewById(R.id.ai_record_title_view)).getChildAt(2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Opens Ai_Record on a tab and waits for its first page. */
	static ListView tab(Ai_Record screen, int index, Class<?> adapterType) {
		((LinearLayout) screen.findViewById(R.id.ai_record_title_view)).getChildAt(index).performClick();
		// Waits for at least one row, so this helper only fits tabs that will have records.
		waitFor(() -> list(screen.getWindow().getDecorView(), adapterType) != null
				&& rows(list(screen.getWindow().getDecorView(), adapterType)) > 0);
		return list(screen.getWindow().getDecorView(), adapterType);
	}

	/** Adds a photo as the camera would, and waits for its thumbnail. */
	static void takePhoto(PostedDynamic post) throws IOException {
		// The count taken before lets the wait notice one more thumbnail. The wait also ends on
		// the limit toast, so a ninth shot does not hang.
		int before = ((ViewGroup) post.findViewById(R.id.add_picture_view)).getChildCount();
		post.findViewById(R.id.button_camera).performClick();
		Intent camera = shadowOf(post).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT names the file the screen expects. A PNG is written there before an OK
		// result with no data arrives, as a camera app would leave it.
		png(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((ViewGroup) post.findViewById(R.id.add_picture_view)).getChildCount() > before
				|| "最多选8张图片！!".equals(ShadowToast.getTextOfLatestToast()));
	}

	static PostedDynamic openPost(Ai_Record screen) {
		screen.findViewById(R.id.top_right_view).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PostedDynamic.class.getName(), intent.getComponent().getClassName());
		// PostedDynamic is built from the started intent, so any extras Ai_Record put on it reach
		// the form.
		return Robolectric.buildActivity(PostedDynamic.class, intent).setup().get();
	}

	@Test
	public void postedRecordShowsAtTheTopOfMineAndOfThePlaza() throws Exception {
		Map<String, Object> me = newUser("点滴发布者");
		loginAs(me);
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		screen.findViewById(R.id.top_right_view).performClick();
		// The controller is kept so the form can be recreated while the camera is open.
		ActivityController<PostedDynamic> form = Robolectric.buildActivity(PostedDynamic.class, shadowOf(screen).getNextStartedActivity()).setup();
		form.get().findViewById(R.id.button_camera).performClick();
		Intent camera = shadowOf(form.get()).getNextStartedActivity();
		png(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		form.recreate(); // the system rebuilds the screen while the camera is open
		PostedDynamic post = form.get();
		// The result goes to the rebuilt instance, which must still know the pending output path
		// to add the thumbnail.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((ViewGroup) post.findViewById(R.id.add_picture_view)).getChildCount() == 1);
		((EditText) post.findViewById(R.id.content)).setText("今天很开心" + com.talnetra.renrenxinli.utils.SmileUtils.ee_1);
		// The mood button opens an alert list; its item 0 sets the label "“开心”".
		post.findViewById(R.id.button_cat).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("“开心”", ((TextView) post.findViewById(R.id.mood_cat)).getText().toString());
		// Anonymity is switched on before posting. Posting finishes the form with result code 186
		// and stores one anonymous record with one uploaded photo.
		post.findViewById(R.id.anonymity_posted).performClick();
		post.findViewById(R.id.top_right_view).performClick();
		waitFor(post::isFinishing);
		assertEquals(186, shadowOf(post).getResultCode());

		List<Map<String, Object>> stored = server.store.findAll("diandi", "uid", me.get("id"));
		assertEquals(1, stored.size());
		assertEquals(true, stored.get(0).get("anonymous"));
		assertEquals(1, ((List<?>) stored.get(0).get("photos")).size());
		assertNotNull(server.store.file((String) ((List<?>) stored.get(0).get("photos")).get(0)));

		// Ai_Record gets the 186 result by hand. The mine tab then lists the new record first,
		// with the smiley code kept in its content.
		shadowOf(screen).receiveResult(new Intent(screen, PostedDynamic.class), 186, null);
		ListView mine = tab(screen, 2, MyRecordAdapter.class);
		assertEquals("今天很开心" + com.talnetra.renrenxinli.utils.SmileUtils.ee_1, item(mine, 0).getContent());
		((LinearLayout) screen.findViewById(R.id.ai_record_title_view)).getChildAt(0).performClick();
		waitFor(() -> true);
		ListView plaza = list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class);
		((PullToRefreshBase<?>) plaza.getParent()).setRefreshing();
		waitFor(() -> rows(plaza) > 0 && item(plaza, 0).getId() == (Integer) stored.get(0).get("id"));
		assertEquals(getString(R.string.anonymous),
				((TextView) row(plaza, 0).findViewById(R.id.record_plaza_item_name)).getText().toString());
	}

	@Test
	public void postRefusesEmptyTextNoMoodAndANinthPhoto() throws Exception {
		Map<String, Object> me = newUser("点滴拒绝者");
		loginAs(me);
		PostedDynamic post = openPost(Robolectric.buildActivity(Ai_Record.class).setup().get());
		// Checks run in order: empty text first, then a missing mood, each refused with a toast.
		// Nine camera shots stop at 8 thumbnails with the limit toast, and nothing is stored.
		post.findViewById(R.id.top_right_view).performClick();
		assertEquals("文字内容没有填写！", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.content)).setText("没有心情");
		post.findViewById(R.id.top_right_view).performClick();
		assertEquals("心情类型没有选择", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 9; i++) {
			takePhoto(post);
		}
		assertEquals("最多选8张图片！!", ShadowToast.getTextOfLatestToast());
		assertEquals(8, ((ViewGroup) post.findViewById(R.id.add_picture_view)).getChildCount());
		assertTrue(server.store.findAll("diandi", "uid", me.get("id")).isEmpty());
	}

	@Test
	public void praiseAndUnpraiseOthersRecordButNotOnesOwn() {
		Map<String, Object> author = newUser("被赞者");
		Map<String, Object> me = newUser("点赞者");
		// The test expects the later-inserted rec at row 0 and own at row 1.
		Map<String, Object> own = record(me, "我的不能自己赞", false);
		Map<String, Object> rec = record(author, "请给我点赞", false);
		loginAs(me);
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		ListView plaza = tab(screen, 0, RecordPlazaAdapter.class);
		assertEquals(rec.get("id"), item(plaza, 0).getId());
		// The first tap adds a diandi_praises row, and the item shows a total of "1" and praised;
		// the second tap removes it and the total goes back to "0".
		row(plaza, 0).findViewById(R.id.praise).performClick();
		waitFor(() -> server.store.find("diandi_praises", "diandi_id", rec.get("id")) != null);
		assertEquals("1", item(plaza, 0).getPraise_total());
		assertTrue(item(plaza, 0).isPraised());
		row(plaza, 0).findViewById(R.id.praise).performClick();
		waitFor(() -> server.store.find("diandi_praises", "diandi_id", rec.get("id")) == null);
		assertEquals("0", item(plaza, 0).getPraise_total());

		// Praising one's own record only shows a toast, and its total stays "0".
		row(plaza, 1).findViewById(R.id.praise).performClick();
		assertEquals("自己不能给自己点赞!", ShadowToast.getTextOfLatestToast());
		assertEquals(own.get("id"), item(plaza, 1).getId());
		assertEquals("0", item(plaza, 1).getPraise_total());
	}

	/**
	 * Fills the latest dialog's text field and taps send.
	 */
	static void replyWith(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_edit_text)).setText(text);
		dialog.findViewById(R.id.reply_button_send).performClick();
	}

	@Test
	public void replyToARecordAndToAReplyAndShowMoreReplies() {
		Map<String, Object> author = newUser("被回复者");
		Map<String, Object> me = newUser("回复者");
		Map<String, Object> rec = record(author, "等你回复", false);
		loginAs(me);
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		ListView plaza = tab(screen, 0, RecordPlazaAdapter.class);
		row(plaza, 0).findViewById(R.id.reply).performClick();
		// An empty reply stores nothing: the total reaches "1" only after the real reply, and
		// exactly one row exists.
		replyWith("");
		row(plaza, 0).findViewById(R.id.reply).performClick();
		replyWith("第一条回复");
		waitFor(() -> "1".equals(item(plaza, 0).getReply_total()));
		Map<String, Object> first = server.store.find("diandi_replies", "diandi_id", rec.get("id"));
		assertEquals("第一条回复", first.get("content"));
		assertEquals(1, server.store.findAll("diandi_replies", "diandi_id", rec.get("id")).size());

		LinearLayout replies = (LinearLayout) row(plaza, 0).findViewById(R.id.replies);
		// Tapping the first shown reply opens the dialog hinted with "@" and that reply's author.
		// The new reply's root is the first reply's id, and it shows as that reply's sub_reply.
		replies.getChildAt(0).performClick();
		assertEquals("@" + me.get("username"), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reply_edit_text)).getHint().toString());
		replyWith("回复你的回复");
		waitFor(() -> "2".equals(item(plaza, 0).getReply_total()));
		assertEquals(first.get("id"), server.store.find("diandi_replies", "content", "回复你的回复").get("root"));
		assertEquals(1, item(plaza, 0).getReplies().get(0).getSub_reply().size());

		// Six more top-level replies, with root "0", make 8 in all.
		for (int i = 0; i < 6; i++) {
			server.store.insert("diandi_replies", Store.row("diandi_id", rec.get("id"), "uid", author.get("id"), "reply_id", "0",
					"reply_uid", "0", "root", "0", "content", "又一条" + i, "dateline", "1"));
		}
		((PullToRefreshBase<?>) plaza.getParent()).setRefreshing();
		// After the refresh, child 6 of the replies view is the show-more label and child 7 stays
		// hidden until that label is tapped.
		waitFor(() -> "8".equals(item(plaza, 0).getReply_total()));
		LinearLayout all = (LinearLayout) row(plaza, 0).findViewById(R.id.replies);
		assertEquals(getString(R.string.show_more_reply), ((TextView) all.getChildAt(6)).getText().toString());
		assertEquals(View.GONE, all.getChildAt(7).getVisibility());
		all.getChildAt(6).performClick();
		assertEquals(View.VISIBLE, all.getChildAt(7).getVisibility());
	}

	@Test
	public void followTheAuthorAndOpenHisPageFromThePlaza() {
		Map<String, Object> author = newUser("被关注者");
		Map<String, Object> me = newUser("关注者");
		record(author, "关注我吧", false);
		loginAs(me);
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		ListView plaza = tab(screen, 0, RecordPlazaAdapter.class);
		// Following sets isCollected and writes a follows row from me to author, and the button
		// text becomes concerns_cancel; a second tap reverses all three.
		row(plaza, 0).findViewById(R.id.record_plaza_concerns_add).performClick();
		waitFor(() -> item(plaza, 0).isCollected());
		assertEquals(String.valueOf(me.get("id")), server.store.find("follows", "match_id", author.get("id")).get("uid").toString());
		TextView follow = (TextView) row(plaza, 0).findViewById(R.id.record_plaza_concerns_add);
		assertEquals(getString(R.string.concerns_cancel), follow.getText().toString());
		follow.performClick();
		waitFor(() -> !item(plaza, 0).isCollected());
		assertNull(server.store.find("follows", "match_id", author.get("id")));
		assertEquals(getString(R.string.add_concerns),
				((TextView) row(plaza, 0).findViewById(R.id.record_plaza_concerns_add)).getText().toString());

		// The avatar starts PersonalHome with the author's id as the uid extra.
		row(plaza, 0).findViewById(R.id.record_plaza_item_avatar).performClick();
		Intent profile = nextStarted();
		assertEquals(PersonalHome.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(author.get("id")), profile.getStringExtra("uid"));
	}

	@Test
	public void deleteMyRecord() {
		Map<String, Object> me = newUser("删除者");
		Map<String, Object> rec = record(me, "我要删掉这条", false);
		loginAs(me);
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		ListView mine = tab(screen, 2, MyRecordAdapter.class);
		// The row's menu opens a dialog list whose item 0 deletes the record. The list empties and
		// the store row is gone.
		row(mine, 0).findViewById(R.id.my_record_item_down).performClick();
		ListView buttons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list);
		shadowOf(buttons).performItemClick(0);
		waitFor(() -> rows(mine) == 0);
		assertTrue(server.store.findAll("diandi", "id", rec.get("id")).isEmpty());
	}

	@Test
	public void photosOfARecordOpenTheSlideAtTheTappedOne() {
		Map<String, Object> author = newUser("晒图者");
		// Both photo files exist in the store before the record names them.
		server.store.putFile("diandi/photo/t_0.png", new byte[] { 1 });
		server.store.putFile("diandi/photo/t_1.png", new byte[] { 2 });
		record(author, "两张图", false, "diandi/photo/t_0.png", "diandi/photo/t_1.png");
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		ListView plaza = tab(screen, 0, RecordPlazaAdapter.class);
		ViewGroup pictures = (ViewGroup) row(plaza, 0).findViewById(R.id.pictures);
		android.widget.GridView grid = (android.widget.GridView) pictures.findViewById(R.id.gridview);
		// Tapping the second thumbnail starts a slide with index 1 and a photos list of server
		// URLs.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent slide = nextStarted();
		assertEquals(1, slide.getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		ArrayList<Photo> photos = (ArrayList<Photo>) slide.getSerializableExtra("photos");
		assertEquals(server.url("diandi/photo/t_1.png"), photos.get(1).getImg());
		// The pager opens on page 1 of 2. After moving to page 0, a view tagged with the first
		// photo's URL must exist.
		PictureSlideActivity gallery = open(slide);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.picture_gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		waitFor(() -> true);
		assertNotNull(pager.findViewWithTag(photos.get(0).getImg()));
	}

	@Test
	public void plazaOfACityChosenAmongHotCitiesIsKeptForNextTime() {
		Map<String, Object> author = newUser("成都作者");
		author.put("state_id", "4"); // areas as the area list (system/get_city) gives them
		author.put("city_id", "5");
		Map<String, Object> local = record(author, "成都的记录", false);
		Map<String, Object> elsewhere = newUser("广州作者");
		elsewhere.put("state_id", "2");
		elsewhere.put("city_id", "2");
		record(elsewhere, "广州的记录", false);
		record(newUser("北京作者"), "北京的记录", false);
		loginAs(newUser("看广场的人"));
		// The viewer's own area is set to "1"/"1" (北京), so the plaza opens on the Beijing record
		// with that name in the top-right view.
		ActivityGlobal.setSpString("user_state_id", "1");
		ActivityGlobal.setSpString("user_city_id", "1");
		ActivityGlobal.setSpString("user_city_name", "北京");

		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		home.findViewById(R.id.def_mood_view).performClick();
		View plazaScreen = ((ViewGroup) home.findViewById(R.id.mainView)).getChildAt(0);
		waitFor(() -> rows(list(plazaScreen, RecordPlazaAdapter.class)) > 0);
		ListView plaza = list(plazaScreen, RecordPlazaAdapter.class);
		assertEquals("北京的记录", item(plaza, 0).getContent());
		assertEquals("北京", ((TextView) plazaScreen.findViewById(R.id.top_right_view)).getText().toString());

		plazaScreen.findViewById(R.id.top_right_view).performClick();
		Intent select = shadowOf(home).getNextStartedActivity();
		SelectArea area = open(select);
		android.widget.ExpandableListView cities = (android.widget.ExpandableListView) area.findViewById(R.id.ExpandableListView);
		waitFor(() -> cities.getExpandableListAdapter().getGroupCount() > 0);
		// Group 0, the hot cities, is expanded. Its header is flat position 0, so position 5 is
		// its fifth child.
		cities.expandGroup(0);
		cities.performItemClick(null, 5, 0); // 热门城市: 北京, 广州, 深圳, 上海, 成都
		assertTrue(area.isFinishing());
		assertEquals(624, shadowOf(area).getResultCode());
		shadowOf(home).receiveResult(select, 624, shadowOf(area).getResultIntent());
		// The plaza reloads with only the Chengdu record. Its city id "5" is saved, and a new
		// RecordPlaza opens on 成都.
		waitFor(() -> rows(plaza) == 1 && item(plaza, 0).getId() == (Integer) local.get("id"));
		assertEquals("5", ActivityGlobal.getSpString("record_plaza_city_id", ""));

		RecordPlaza again = Robolectric.buildActivity(RecordPlaza.class).setup().get();
		assertEquals("成都", ((TextView) again.findViewById(R.id.top_right_view)).getText().toString());
	}

	@Test
	public void aPlazaPageThatFailedToLoadIsAskedForAgainOnTheNextPull() throws Exception {
		Map<String, Object> author = newUser("重试作者");
		author.put("state_id", "5"); // a city whose plaza no other test has loaded
		author.put("city_id", "7");
		record(author, "重试的记录", false);
		loginAs(newUser("重试看广场的人"));
		// The saved plaza area points RecordPlaza at state "5", city "7" when it opens.
		ActivityGlobal.setSpString("record_plaza_state_id", "5");
		ActivityGlobal.setSpString("record_plaza_city_id", "7");
		// A one-element array lets the lambda hand the built activity out.
		RecordPlaza[] plaza = new RecordPlaza[1];
		// The screen is built inside unreachable, so its first page load is expected to fail. The
		// pull-up that follows must ask for that page again and get the record.
		unreachable(() -> plaza[0] = Robolectric.buildActivity(RecordPlaza.class).setup().get());
		ListView list = list(plaza[0].getWindow().getDecorView(), RecordPlazaAdapter.class);
		pullUp(list);
		waitFor(() -> rows(list) > 0);
		assertEquals("重试的记录", item(list, 0).getContent());
	}

	@Test
	public void recordsByMoodCategoryFollowAChangeMadeElsewhere() {
		Map<String, Object> rec = record(newUser("心情作者"), "开心的一天", false);
		loginAs(newUser("看心情的人"));
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		// The showing tab's item_xqq starts ShowingMoodCatActivity with 6 categories, 开心 first.
		// Tapping that category opens MoodCatRecordActivity titled 开心, which lists the record.
		home.findViewById(R.id.def_showing_view).performClick();
		((ViewGroup) home.findViewById(R.id.mainView)).getChildAt(0).findViewById(R.id.item_xqq).performClick();
		ShowingMoodCatActivity cats = open(shadowOf(home).getNextStartedActivity());
		ListView catList = (ListView) cats.findViewById(R.id.show_cat_list);
		waitFor(() -> catList.getAdapter().getCount() == 6);
		assertEquals("开心", ((TextView) catList.getAdapter().getView(0, null, catList).findViewById(R.id.show_item_title)).getText().toString());
		shadowOf(catList).performItemClick(0);
		MoodCatRecordActivity records = open(shadowOf(cats).getNextStartedActivity());
		assertEquals("开心", ((TextView) records.findViewById(R.id.top_title)).getText().toString());
		waitFor(() -> rows(list(records.getWindow().getDecorView(), RecordPlazaAdapter.class)) > 0);
		ListView list = list(records.getWindow().getDecorView(), RecordPlazaAdapter.class);
		assertEquals(rec.get("id"), item(list, 0).getId());

		// the record as another screen (PersonalHome) holds it, praised there
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// A Gson round trip makes an independent copy, so addPraise does not alter the list's own
		// item.
		DianDiItem changed = gson.fromJson(gson.toJson(item(list, 0)), DianDiItem.class);
		changed.addPraise(1);
		Intent change = new Intent("com.talnetra.yaoji.DIANDI_CHANGE");
		change.putExtra("item", changed);
		// Broadcasting the changed item must make the category list update the matching record, so
		// its row shows a praise count of "1".
		records.sendBroadcast(change);
		waitFor(() -> true);
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.praise)).getText().toString());
	}

	static String getString(int id) {
		// Reads a string resource from the Robolectric application.
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
