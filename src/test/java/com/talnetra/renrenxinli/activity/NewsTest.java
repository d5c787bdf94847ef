/*
 * Robolectric tests of the News screen reached from DefHome's category grid. openNews first
 * creates and logs in a fresh user and starts DefHome. It then waits for the chat client to
 * connect, runs a sender that pushes messages through the server's ChatApi, and waits until the
 * unread count matches before tapping the news cell. send addresses each message from "jabber"
 * plus the sender's id to "jabber" plus me's id, so me must be set before the sender runs. The
 * tests read rows through the list adapter and check the intent that each tap starts.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.HomeCatItem;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ChatApi;
import server.Store;

public class NewsTest extends JobTestBase {

	/**
	 * The logged-in user of the current test. openNews sets it before the sender runs, and send
	 * reads it for the recipient.
	 */
	private Map<String, Object> me;

	/** Logs in, lets the chat client receive the messages sent by send, then opens News from Home's grid. */
	private News openNews(int expectedUnread, Runnable send) {
		// The nanoTime suffix keeps user names distinct, because the tests share one server store.
		me = newUser("me" + System.nanoTime());
		loginAs(me);
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		waitFor(() -> EMChatManager.getInstance().isConnected());
		send.run();
		// The unread count must reach exactly expectedUnread; for example, four messages give 4. A
		// wrong expectation makes this wait fail instead of letting the test go on with a partial
		// inbox.
		waitFor(() -> EMChatManager.getInstance().getUnreadMsgsCount() == expectedUnread);
		GridView grid = (GridView) HomeTestSupport.hosted(home, R.id.home_cat).findViewById(R.id.home_cat);
		// The news cell is picked by its position, the ordinal of HomeCatItem.news, with no view,
		// so this relies on the grid listing categories in the enum's order.
		grid.performItemClick(null, HomeCatItem.news.ordinal(), 0);
		return open(shadowOf(home).getNextStartedActivity());
	}

	private void send(Map<String, Object> from, String text, Object... attrs) {
		ChatApi.send(server.store, "jabber" + from.get("id"), "jabber" + me.get("id"), text, Store.row(attrs));
		try {
			Thread.sleep(5); // distinct message times
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds a fresh row for position from the adapter and reads one TextView in it, so the row
	 * need not be laid out on screen.
	 */
	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationsNewestFirstAndATapOpensTheChat() throws Exception {
		Map<String, Object> a = newUser("a" + System.nanoTime()), b = newUser("b" + System.nanoTime()),
				master = newUser("m" + System.nanoTime());
		// Four messages come from three senders: one from a, one marked from_master, then two from
		// b. Only two rows are expected, so the from_master message makes no row of its own. b's
		// row comes first with its last text and a count of "2", and a's row follows with "1".
		News news = openNews(4, () -> {
			send(a, "早上好", "from_user_name", a.get("username"));
			send(master, "我是咨询师", "from_user_name", "咨询师", "from_master", true);
			send(b, "晚上好", "from_user_name", b.get("username"));
			send(b, "在吗", "from_user_name", b.get("username"));
		});
		ListView list = (ListView) news.findViewById(R.id.news_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(b.get("username"), text(list, 0, R.id.news_list_item_name));
		assertEquals("在吗", text(list, 0, R.id.news_list_item_chat));
		assertEquals("2", text(list, 0, R.id.news_list_item_count));
		assertFalse(text(list, 0, R.id.news_list_item_time).isEmpty());
		assertEquals(a.get("username"), text(list, 1, R.id.news_list_item_name));
		assertEquals("1", text(list, 1, R.id.news_list_item_count));

		// Tapping b's row starts Chat with b's chat name, b's user name and chatType 1. The start
		// is awaited because it does not happen during the click.
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
		Intent chat = shadowOf(news).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("jabber" + b.get("id"), chat.getStringExtra("username"));
		assertEquals(b.get("username"), chat.getStringExtra("name"));
		assertEquals(1, chat.getIntExtra("chatType", 0));

		// A blocks row with uid a and match_id me means a has blocked me. Tapping a's row must
		// then show the blacklist toast and start nothing.
		server.store.insert("blocks", Store.row("uid", a.get("id"), "match_id", me.get("id")));
		list.performItemClick(null, 1, 1);
		waitFor(() -> "你在Ta的黑名单中，不能聊天!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void noticesOpenTheirScreensClearTheCountAndALongPressDeletes() {
		Map<String, Object> group = newUser("g" + System.nanoTime()), circle = newUser("c" + System.nanoTime());
		// The miquan_reply notice carries its ids attribute as "topic,child,name". Its row takes
		// the third part as its title, and a tap passes "5" and "7" on to TopicDetail as tid and
		// child_id.
		News news = openNews(2, () -> {
			send(group, "有人申请加入", "type", "miqun_apply");
			send(circle, "有人回复了你", "type", "miquan_reply", "ids", "5,7,心理圈");
		});
		ListView list = (ListView) news.findViewById(R.id.news_list);
		assertEquals("心理圈", text(list, 0, R.id.news_list_item_name));
		list.performItemClick(null, 0, 0);
		Intent topic = shadowOf(news).getNextStartedActivity();
		assertEquals(TopicDetail.class.getName(), topic.getComponent().getClassName());
		assertEquals("5", topic.getStringExtra("tid"));
		assertEquals("7", topic.getStringExtra("child_id"));
		// Each tap clears that conversation's unread messages: 2 fall to 1 after the topic notice,
		// and to 0 after the group notice.
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertEquals("群通知", text(list, 1, R.id.news_list_item_name));
		list.performItemClick(null, 1, 1);
		assertEquals(GroupCircularActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		news.findViewById(R.id.news_tips).performClick();
		assertEquals(SystemNews.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		// The long-press listener is called directly. Picking delete removes the row, leaving 1,
		// and removes the circle sender's conversation from the chat client.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		HomeTest.pickButton(R.string.delete);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(null, EMChatManager.getInstance().getAllConversations().get("jabber" + circle.get("id")));
	}
}
