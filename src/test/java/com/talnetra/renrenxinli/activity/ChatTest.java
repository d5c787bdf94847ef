/*
 * Drives the chat screens end to end under Robolectric against the in-process server store. Users
 * are created and logged in, and DefHome is opened so the chat client connects. Chat is then
 * reached either by tapping through the screens a user would use or through an intent built the
 * way the app builds one. The chat_messages, chat_inbox, chat_data and orders tables are read to
 * check what reached the other side. jid turns a user row into the chat account name used both as
 * recipient key and conversation key.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChatStatus;
import com.talnetra.renrenxinli.domain.Enum.ChatType;
import com.talnetra.renrenxinli.domain.HomeCatItem;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ChatApi;
import server.Store;

/**
 * Every test calls home first, so the chat client is connected before any Chat screen sends or
 * listens.
 */
public class ChatTest extends JobTestBase {

	/** Logs the user in as Login does and opens DefHome, whose Home logs in to the chat service. */
	private static ActivityController<DefHome> home(Map<String, Object> user) {
		// The login comes before the home is built, so the home's setup already sees the logged-in
		// user.
		loginAs(user);
		ActivityController<DefHome> home = Robolectric.buildActivity(DefHome.class).setup();
		// Returns only once the chat client reports a connection; without this wait a send could
		// race the chat login.
		waitFor(() -> EMChatManager.getInstance().isConnected());
		return home;
	}

	/** Chat as PersonalHome (single) and ChumGroupPager (chatType 2) start it. */
	private static Chat chat(String username, String name, int chatType) {
		Intent intent = chatIntent(username, name);
		// The tests pass 1 for a one-to-one chat and 2 for a group chat.
		intent.putExtra("chatType", chatType);
		return open(intent);
	}

	/** The screen activity started (after its background check), opened as Android would. */
	private static <T extends android.app.Activity> T opened(android.app.Activity activity) {
		// Peeks first so the wait does not consume the intent; getNextStartedActivity then removes
		// it from the queue, so the same start cannot be opened twice.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return open(shadowOf(activity).getNextStartedActivity());
	}

	private static String jid(Map<String, Object> user) {
		// The chat account name is "jabber" followed by the user id, so id 12 gives jabber12. It
		// keys chat_messages.to, chat_inbox.user and the client's conversations.
		return "jabber" + user.get("id");
	}

	private static void send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).append(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The row the chat's list shows at position. */
	private static View row(Chat chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Builds the row fresh from the adapter with no recycled view, so it reflects the
		// adapter's data even before the list has been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<Map<String, Object>> sentTo(String to) {
		// Empty until the send reaches the server, which is why callers wait on it rather than
		// reading it once.
		return server.store.findAll("chat_messages", "to", to);
	}

	@Test
	public void textWithEmoticonReachesTheOtherUserAndShowsItsIcon() {
		Map<String, Object> a = newUser("聊天甲"), b = newUser("聊天乙");
		ActivityController<DefHome> homeA = home(a);
		UserUtils.toProfile(homeA.get(), String.valueOf(b.get("id")), "聊天乙");
		PersonalHome page = open(nextStarted());
		// The chat button is tapped only after the profile has loaded. The tag on the chat view
		// and the top-right listener are both set by that load.
		waitFor(() -> page.findViewById(R.id.top_right_view).hasOnClickListeners() && page.findViewById(R.id.chat).getTag() != null);
		page.findViewById(R.id.chat).performClick();
		Chat chat = opened(page);
		chat.findViewById(R.id.iv_emoticons_normal).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_face_container).getVisibility());
		waitFor(() -> ((ViewGroup) chat.findViewById(R.id.vPager)).getChildCount() > 0);
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
		// Inserts the first emoticon of the first page into the input, ahead of the text sent
		// next.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		send(chat, "你好");
		// The send reaches the store asynchronously, so the stored row is read only after it
		// appears.
		waitFor(() -> !sentTo(jid(b)).isEmpty());
		Map<String, Object> stored = sentTo(jid(b)).get(0);
		assertEquals("[微笑]你好", stored.get("text"));
		assertEquals("聊天甲", ((Map<?, ?>) stored.get("attributes")).get("from_user_name"));
		// A successful send clears the input.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals("[微笑]你好", ((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText().toString());
		chat.finish();
		page.finish();
		// A's screens are stopped and the shared chat client is logged out, so B's login below
		// starts a fresh session in the same process.
		homeA.pause().stop();
		EMChatManager.getInstance().logout();

		ActivityController<DefHome> homeB = home(b);
		// B's home marks the news category once B's unread message is known; tapping it earlier
		// could show an empty list.
		waitFor(() -> "1".equals(HomeCatItem.news.getMarkValue()));
		GridView cats = (GridView) HomeTestSupport.hosted(homeB.get(), R.id.home_cat).findViewById(R.id.home_cat);
		cats.performItemClick(null, HomeCatItem.news.ordinal(), 0);
		News news = open(nextStarted());
		ListView conversations = (ListView) news.findViewById(R.id.news_list);
		View item = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("聊天甲", ((TextView) item.findViewById(R.id.news_list_item_name)).getText().toString());
		// The conversation row counts the one unread message before it is opened.
		assertEquals("1", ((TextView) item.findViewById(R.id.news_list_item_count)).getText().toString());
		conversations.performItemClick(null, 0, 0);
		Chat chatB = opened(news);
		EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(jid(a));
		assertEquals("聊天甲", ((TextView) chatB.findViewById(R.id.top_title)).getText().toString());
		TextView content = (TextView) row(chatB, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("[微笑]你好", content.getText().toString());
		// The text keeps the emoticon code while exactly one ImageSpan draws it as an icon.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		// Opening the conversation in Chat marks its messages read.
		assertEquals(0, conversation.getUnreadMsgCount());
	}

	@Test
	public void groupMessageReachesEveryMember() {
		Map<String, Object> a = newUser("群聊甲"), b = newUser("群聊乙"), c = newUser("群聊丙");
		// The group is made directly in the store, with a as creator and b and c added as members.
		String groupId = ChatApi.createGroup(server.store, "聊天群", jid(a));
		ChatApi.joinGroup(server.store, groupId, jid(b));
		ChatApi.joinGroup(server.store, groupId, jid(c));
		home(a);
		Chat chat = chat(groupId, "聊天群", 2);
		send(chat, "大家好");
		waitFor(() -> !sentTo(groupId).isEmpty());
		Object id = sentTo(groupId).get(0).get("id");
		// Each other member gets exactly one inbox row pointing at the stored message id.
		for (Map<String, Object> member : new Map[] { b, c }) {
			assertEquals(1, server.store.where("chat_inbox", r -> r.get("user").equals(jid(member)) && r.get("msg").equals(id)).size());
		}
		// The sender gets no inbox row of its own.
		assertTrue(server.store.where("chat_inbox", r -> r.get("user").equals(jid(a))).isEmpty());
	}

	private static Intent chatIntent(String username, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		intent.putExtra("username", username);
		intent.putExtra("name", name);
		return intent;
	}

	/**
	 * Inserts an order with status "1", dated daysAgo days back in seconds: daysAgo 8 gives
	 * now/1000 − 691200. The tests rely on the returned map being the stored row, since they later
	 * change it with put and read the used flag from it.
	 */
	private static Map<String, Object> paidOrder(Map<String, Object> user, Map<String, Object> master, String type, long daysAgo) {
		return server.store.insert("orders", Store.row("uid", user.get("id"), "master_id", master.get("id"), "type", type,
				"status", "1", "dateline", String.valueOf(System.currentTimeMillis() / 1000 - daysAgo * 86400)));
	}

	@Test
	public void counsellorChatSendsOnlyWhilePaidAndOffersThePayment() {
		Map<String, Object> m = newUser("咨询师甲"), u = newUser("咨询者甲");
		// Changes the stored user row so the peer counts as an active counsellor.
		m.put("master_active", "1");
		home(u);
		// as MarriageAdvisory and HistoricalInquiry start it
		Intent intent = chatIntent(jid(m), "咨询师甲");
		intent.putExtra("master", true);
		// Built through a controller rather than open, so the screen can be paused and resumed
		// later.
		ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class, intent).setup();
		Chat chat = controller.get();
		View input = chat.findViewById(R.id.rl_bottom), bar = chat.findViewById(R.id.clinic_advisory);
		// With no paid order, the status check shows the payment bar and hides the input row.
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, input.getVisibility());
		chat.findViewById(R.id.clinic_advisory_chat).performClick();
		// The payment screen is started with the counsellor's id as a string.
		Intent payment = shadowOf(chat).getNextStartedActivity();
		assertEquals(AdvisoryChatPayment.class.getName(), payment.getComponent().getClassName());
		assertEquals(String.valueOf(m.get("id")), payment.getStringExtra("masterId"));

		Map<String, Object> order = paidOrder(u, m, "1", 0);
		// Pausing and resuming makes Chat check the status again, and this time it finds the order
		// just inserted.
		controller.pause().resume();
		waitFor(() -> input.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bar.getVisibility());
		send(chat, "我想咨询");
		// the round used the one message paid for: the bar comes back
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		// The message is stored as a round in chat_data under the counsellor's id.
		Map<String, Object> round = server.store.findAll("chat_data", "master_id", m.get("id")).get(0);
		assertEquals("我想咨询", round.get("content"));
		// Sending marks the order used, which is why the payment bar returns.
		assertEquals(true, order.get("used"));
	}

	@Test
	public void checkStatusCountsOnlyPaidOrdersStillRunning() {
		Map<String, Object> m = newUser("咨询师乙"), u = newUser("咨询者乙");
		String uid = String.valueOf(u.get("id")), mid = String.valueOf(m.get("id"));
		// With no orders at all, the check fails with the message asking the user to buy first.
		assertEquals("请先购买咨询服务", NetAccess.clinicMasterCheckStatus(uid, mid).getMsg());
		// Neither a type "2" order from 8 days ago nor an order set back to status "0" makes the
		// check succeed.
		paidOrder(u, m, "2", 8);
		paidOrder(u, m, "3", 0).put("status", "0");
		assertFalse(NetAccess.clinicMasterCheckStatus(uid, mid).isSuccess());
		Map<String, Object> month = paidOrder(u, m, "3", 8);
		Result<ChatStatus> status = NetAccess.clinicMasterCheckStatus(uid, mid);
		assertEquals(ChatType.month, status.getData().getType());
		// A month order expires 30 days, or 2592000 s, after its dateline. One placed 8 days ago
		// therefore still has 22 days left.
		assertEquals(Long.parseLong((String) month.get("dateline")) + 30 * 86400, status.getData().getExpires());
	}

	@Test
	public void bidChatReturnsTheQuestionAnsweredOrNot() {
		Map<String, Object> m = newUser("咨询师丙"), asker = newUser("提问者丙");
		m.put("master_active", "1");
		home(m);
		// The question is parsed from JSON so it matches what the server returns, and it later
		// round-trips through the intent as a Serializable.
		Question question = new Gson().fromJson("{\"id\":7,\"uid\":\"" + asker.get("id")
				+ "\",\"dateline\":\"1700000000\",\"content\":\"怎么办\"}", Question.class);
		// Runs once without a reply and once with one. The result code differs between the two
		// runs, while the question is returned both times.
		for (boolean reply : new boolean[] { false, true }) {
			// as AdvisoryHomePager starts it after a bid
			Intent intent = chatIntent(jid(asker), "提*");
			intent.putExtra("bidQuestion", true);
			intent.putExtra("question", question);
			Chat chat = open(intent);
			if (reply) {
				send(chat, "你好，我来回答");
				waitFor(() -> !sentTo(jid(asker)).isEmpty());
				// A reply sent in answer to a bid carries the question id and the counsellor flag
				// as message attributes.
				Map<?, ?> attributes = (Map<?, ?>) sentTo(jid(asker)).get(0).get("attributes");
				assertEquals("7", attributes.get("bid_question"));
				assertEquals(true, attributes.get("from_master"));
			}
			chat.finish();
			// The result is set when Chat finishes, so it is read only after finish.
			assertEquals(reply ? 570 : 569, shadowOf(chat).getResultCode());
			assertEquals(question, shadowOf(chat).getResultIntent().getSerializableExtra("question"));
		}
	}

	/** A message from peer to me, as the chat service delivers it; returns when Chat shows it. */
	private static void receive(Chat chat, Map<String, Object> peer, Map<String, Object> me, String text) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		int before = list.getAdapter().getCount();
		// Stores the message from peer to me, with the sender's name as an attribute, just as a
		// real send would. The row count taken beforehand tells when the list has grown.
		ChatApi.send(server.store, jid(peer), jid(me), text, Store.row("from_user_name", peer.get("username")));
		waitFor(() -> list.getAdapter().getCount() > before);
	}

	@Test
	public void menuCopiesAndDeletesAMessage() {
		Map<String, Object> a = newUser("菜单甲"), b = newUser("菜单乙");
		home(a);
		Chat chat = chat(jid(b), "菜单乙", 1);
		send(chat, "复制我[微笑]");
		// A long press on the message text opens the copy and delete menu as a dialog.
		row(chat, 0).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the raw text, emoticon code included.
		assertEquals("复制我[微笑]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		row(chat, 0).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		// Delete removes the message both from the list and from the client's local conversation.
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue(EMChatManager.getInstance().getConversation(jid(b)).getAllMessages().isEmpty());
	}

	@Test
	public void peerAvatarOpensTheProfileAndABlockThereClosesChat() {
		Map<String, Object> a = newUser("主页甲"), b = newUser("主页乙");
		home(a);
		Chat chat = chat(jid(b), "主页乙", 1);
		// A received message is needed so that a peer row, with the peer's avatar, exists.
		receive(chat, b, a, "看看我的主页");
		row(chat, 0).findViewById(R.id.iv_userhead).performClick();
		ShadowActivity.IntentForResult profile = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(PersonalHome.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(String.valueOf(b.get("id")), profile.intent.getStringExtra("uid"));
		// The profile is started for a result with this request code, so that its answer comes
		// back to Chat.
		assertEquals(431, profile.requestCode);
		PersonalHome page = open(profile.intent);
		waitFor(() -> page.findViewById(R.id.top_right_view).hasOnClickListeners());
		page.findViewById(R.id.top_right_view).performClick();
		HomeTest.pickButton(R.string.add_blacklist);
		waitFor(() -> shadowOf(page).getResultCode() == 432);
		// Results do not pass between activities on their own here, so the profile's result code
		// is handed to Chat by hand.
		shadowOf(chat).receiveResult(profile.intent, shadowOf(page).getResultCode(), null);
		assertTrue(chat.isFinishing());
	}

	@Implements(NotificationManager.class)
	public static class TickerShadow extends ShadowNotificationManager {
		/**
		 * Static so the test can read it; it keeps the last value until another notification
		 * replaces it.
		 */
		static CharSequence ticker;

		@Implementation
		@Override
		protected void notify(int id, Notification notification) {
			ticker = notification.tickerText;
			super.notify(id, notification);
		}
	}

	@Test
	@Config(shadows = TickerShadow.class)
	public void messageOfAnotherConversationIsNotifiedAndCounted() {
		Map<String, Object> a = newUser("提醒甲"), b = newUser("提醒乙"), c = newUser("提醒丙");
		home(a);
		Chat chat = chat(jid(b), "提醒乙", 1);
		// A message from c arrives while a has b's chat open.
		ChatApi.send(server.store, jid(c), jid(a), "你好[微笑]", null);
		waitFor(() -> "1".equals(HomeCatItem.news.getMarkValue()));
		// The ticker shows the sender's account name, with the emoticon code replaced by a text
		// marker.
		assertEquals(jid(c) + ": 你好[表情]", String.valueOf(TickerShadow.ticker));
		// The open chat with b does not show c's message; c's conversation counts it as unread
		// instead.
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(1, EMChatManager.getInstance().getConversation(jid(c)).getUnreadMsgCount());
	}
}
