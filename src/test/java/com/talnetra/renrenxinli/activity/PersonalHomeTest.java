/*
 * Robolectric tests of PersonalHome, the page showing another user's profile and records.
 * openProfile seeds "diandi" records for other, logs in me and starts Home, waits for the chat
 * client, then opens the page through UserUtils.toProfile. It returns only once the name is shown,
 * the first page of records has arrived and the top-right menu has a click handler; the follow,
 * chat and menu steps rely on that wait. The helpers reach the ListView inside PullToRefreshBase,
 * count records without header views, trigger a pull-up, and pick menu buttons the way a user
 * would.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class PersonalHomeTest extends JobTestBase {

	/**
	 * Both are set by openProfile; every test that reads them calls it first.
	 */
	private Map<String, Object> me, other;

	/** Me logged in, opening other's page the way a row's avatar does (UserUtils.toProfile). */
	private PersonalHome openProfile(int records) throws Exception {
		me = newUser("me" + System.nanoTime());
		other = newUser("ta" + System.nanoTime());
		for (int i = 0; i < records; i++) {
			// Each record takes the next diandi id and a dateline one second after the previous
			// one, so with 11 records "心情10" is the newest and comes first.
			server.store.insert("diandi", Store.row("id", server.store.nextId("diandi"), "uid", other.get("id"), "cat_id", "1",
					"content", "心情" + i, "anonymous", false, "dateline", String.valueOf(1700000000 + i), "photos", new ArrayList<>(),
					"state_id", "1", "city_id", "1"));
		}
		loginAs(me);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor(() -> EMChatManager.getInstance().isConnected());
		UserUtils.toProfile(home, String.valueOf(other.get("id")), (String) other.get("username"));
		PersonalHome page = open(shadowOf(home).getNextStartedActivity());
		// The first load is expected to hold at most 10 records: 11 seeded records show 10, and 0
		// show 0.
		waitFor(() -> !text(page, R.id.home_account_name).isEmpty() && records(page) == Math.min(records, 10)
				&& page.findViewById(R.id.top_right_view).hasOnClickListeners());
		return page;
	}

	private static ListView list(PersonalHome page) {
		// PullToRefreshBase wraps the real ListView, which is the view that holds the adapter and
		// the header views.
		return ((PullToRefreshBase<ListView>) page.findViewById(R.id.refresh_list_view)).getRefreshableView();
	}

	private static int records(PersonalHome page) {
		// Header views sit ahead of the records in the adapter, so they are left out of the count;
		// for example, 12 adapter rows with 1 header make 11 records.
		return list(page).getAdapter().getCount() - list(page).getHeaderViewsCount();
	}

	private static View row(PersonalHome page, int record) {
		ListView list = list(page);
		// Shifting by the header count makes record 0 the first record row rather than a header.
		return list.getAdapter().getView(list.getHeaderViewsCount() + record, null, list);
	}

	private static String text(PersonalHome page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PersonalHome page) throws Exception {
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) page.findViewById(R.id.refresh_list_view);
		// listener is a private field of PullToRefreshBase, read by reflection. Calling
		// onPullUpToRefresh on it does what a finger pull does, and the cast holds only if the
		// page registered an OnRefreshListener2.
		Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullUpToRefresh(pull);
	}

	private static void menu(PersonalHome page, int button) {
		// Opens the top-right menu and taps the button whose label is the given string resource.
		page.findViewById(R.id.top_right_view).performClick();
		HomeTest.pickButton(button);
	}

	@Test
	public void profileAndRecordsPagedFollowAndUnfollow() throws Exception {
		// 11 records give 10 rows on the first page. One pull-up loads the 11th record; a second
		// pull-up finds nothing more.
		PersonalHome page = openProfile(11);
		assertEquals(other.get("username"), text(page, R.id.home_account_name));
		assertEquals("女", text(page, R.id.personal_home_sex));
		assertEquals("北京 北京", text(page, R.id.home_account_city));
		// The row text puts the quoted mood label of cat_id "1" in front of the content.
		assertEquals("“开心” 心情10", ((TextView) row(page, 0).findViewById(R.id.record_plaza_item_msg)).getText().toString());
		pullUp(page);
		waitFor(() -> records(page) == 11);
		pullUp(page);
		// The toast is checked only after the main looper has run 1500 ms of delayed work, so a
		// toast posted with a delay is already shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("已经是最后一页了!", ShadowToast.getTextOfLatestToast());

		// The follow view's text holds the state as "1" or "0". The first tap adds one follows row
		// from me to other, and the second tap removes every follows row of me.
		page.findViewById(R.id.follow).performClick();
		waitFor(() -> "1".equals(text(page, R.id.follow)));
		assertEquals(1, server.store.where("follows", r -> Store.same(r.get("uid"), me.get("id"))
				&& Store.same(r.get("match_id"), other.get("id"))).size());
		page.findViewById(R.id.follow).performClick();
		waitFor(() -> "0".equals(text(page, R.id.follow)));
		assertEquals(0, server.store.findAll("follows", "uid", me.get("id")).size());
	}

	@Test
	public void praiseAndReplyToARecord() throws Exception {
		PersonalHome page = openProfile(1);
		Object record = server.store.findAll("diandi", "uid", other.get("id")).get(0).get("id");
		row(page, 0).findViewById(R.id.praise).performClick();
		waitFor(() -> server.store.findAll("diandi_praises", "diandi_id", record).size() == 1);

		// The reply button opens a dialog; sending its text stores one diandi_replies row with
		// exactly that content.
		row(page, 0).findViewById(R.id.reply).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.reply_edit_text)).setText("抱抱你");
		reply.findViewById(R.id.reply_button_send).performClick();
		waitFor(() -> server.store.findAll("diandi_replies", "diandi_id", record).size() == 1);
		assertEquals("抱抱你", server.store.findAll("diandi_replies", "diandi_id", record).get(0).get("content"));
	}

	@Test
	public void blockReportAndChat() throws Exception {
		PersonalHome page = openProfile(0);
		// The chat client names users "jabber" plus their id, and both the Chat intent and the
		// blacklist use that name.
		String chatName = "jabber" + other.get("id");
		page.findViewById(R.id.chat).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(chatName, chat.getStringExtra("username"));

		menu(page, R.string.report);
		Intent report = shadowOf(page).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(String.valueOf(other.get("id")), report.getStringExtra("uid"));

		// Blacklisting writes a blocks row on the server and puts the chat name on the chat
		// client's blacklist. Each is awaited on its own, and only then is a chat tap refused with
		// a toast.
		menu(page, R.string.add_blacklist);
		waitFor(() -> server.store.findAll("blocks", "uid", me.get("id")).size() == 1);
		waitFor(() -> EMContactManager.getInstance().getBlackListUsernames().contains(chatName));
		page.findViewById(R.id.chat).performClick();
		assertEquals("Ta在你的黑名单中，不能聊天!", ShadowToast.getTextOfLatestToast());

		// Removing the user from the blacklist undoes both: the chat name leaves the client
		// blacklist and the blocks rows are gone.
		menu(page, R.string.delete_black_list);
		waitFor(() -> !EMContactManager.getInstance().getBlackListUsernames().contains(chatName));
		assertTrue(server.store.findAll("blocks", "uid", me.get("id")).isEmpty());
	}

	@Test
	public void chatIsRefusedWhenThatUserBlockedMe() throws Exception {
		PersonalHome page = openProfile(0);
		// The block is added straight to the store after the page has loaded, so the refusal shows
		// that the chat tap checks the server's state at tap time.
		server.store.insert("blocks", Store.row("uid", other.get("id"), "match_id", me.get("id")));
		page.findViewById(R.id.chat).performClick();
		waitFor(() -> "你在Ta的黑名单中，不能聊天!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aReopenedPageKnowsIBlockedThatUser() throws Exception {
		PersonalHome page = openProfile(0);
		menu(page, R.string.add_blacklist);
		waitFor(() -> server.store.findAll("blocks", "uid", me.get("id")).size() == 1);
		// The page is finished and a new one is opened from it. The new page learns the block
		// while loading: chat is refused and the menu offers removal from the blacklist.
		page.finish();

		UserUtils.toProfile(page, String.valueOf(other.get("id")), (String) other.get("username"));
		PersonalHome again = open(shadowOf(page).getNextStartedActivity());
		waitFor(() -> again.findViewById(R.id.top_right_view).hasOnClickListeners() && !text(again, R.id.home_account_name).isEmpty());
		again.findViewById(R.id.chat).performClick();
		assertEquals("Ta在你的黑名单中，不能聊天!", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.top_right_view).performClick();
		HomeTest.pickButton(R.string.delete_black_list);
		waitFor(() -> server.store.findAll("blocks", "uid", me.get("id")).isEmpty());
	}

	@Test
	public void followAndChatDoNothingBeforeThePageHasLoaded() {
		loginAs(newUser("me" + System.nanoTime()));
		// uid 999999 belongs to no seeded user, so the page never finishes loading; follow and
		// chat taps must then start nothing.
		PersonalHome page = open(new Intent(RuntimeEnvironment.getApplication(), PersonalHome.class)
				.putExtra("uid", "999999").putExtra("name", "无此人"));
		page.findViewById(R.id.follow).performClick();
		page.findViewById(R.id.chat).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void myOwnPageRefusesFollowAndChat() throws Exception {
		PersonalHome page = openProfile(0);
		// Opening me's own page: follow is refused with a toast and no follows row is written, and
		// chat is refused with another toast.
		UserUtils.toProfile(page, String.valueOf(me.get("id")), (String) me.get("username"));
		PersonalHome mine = open(shadowOf(page).getNextStartedActivity());
		waitFor(() -> mine.findViewById(R.id.top_right_view).hasOnClickListeners() && !text(mine, R.id.home_account_name).isEmpty());
		mine.findViewById(R.id.follow).performClick();
		waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.findAll("follows", "uid", me.get("id")).isEmpty());
		mine.findViewById(R.id.chat).performClick();
		assertEquals("自己不能给自己发消息!", ShadowToast.getTextOfLatestToast());
	}
}
