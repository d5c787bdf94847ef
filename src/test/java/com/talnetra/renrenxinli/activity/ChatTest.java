package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.HomeCatItem;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ChatApi;

public class ChatTest extends JobTestBase {

	/** Logs the user in as Login does and opens DefHome, whose Home logs in to the chat service. */
	private static ActivityController<DefHome> home(Map<String, Object> user) {
		loginAs(user);
		ActivityController<DefHome> home = Robolectric.buildActivity(DefHome.class).setup();
		waitFor(() -> EMChatManager.getInstance().isConnected());
		return home;
	}

	/** Chat as PersonalHome (single) and ChumGroupPager (chatType 2) start it. */
	private static Chat chat(String username, String name, int chatType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		intent.putExtra("username", username);
		intent.putExtra("name", name);
		intent.putExtra("chatType", chatType);
		return open(intent);
	}

	private static String jid(Map<String, Object> user) {
		return "jabber" + user.get("id");
	}

	private static void send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).append(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The row the chat's list shows at position. */
	private static View row(Chat chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static List<Map<String, Object>> sentTo(String to) {
		return server.store.findAll("chat_messages", "to", to);
	}

	@Test
	public void textWithEmoticonReachesTheOtherUserAndShowsItsIcon() {
		Map<String, Object> a = newUser("聊天甲"), b = newUser("聊天乙");
		ActivityController<DefHome> homeA = home(a);
		// PersonalHome's chat button passes these extras (its layouts are not in this branch)
		Chat chat = chat(jid(b), "聊天乙", 1);
		chat.findViewById(R.id.iv_emoticons_normal).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_face_container).getVisibility());
		waitFor(() -> ((ViewGroup) chat.findViewById(R.id.vPager)).getChildCount() > 0);
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		send(chat, "你好");
		waitFor(() -> !sentTo(jid(b)).isEmpty());
		Map<String, Object> stored = sentTo(jid(b)).get(0);
		assertEquals("[微笑]你好", stored.get("text"));
		assertEquals("聊天甲", ((Map<?, ?>) stored.get("attributes")).get("from_user_name"));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals("[微笑]你好", ((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText().toString());
		chat.finish();
		homeA.pause().stop();
		EMChatManager.getInstance().logout();

		home(b);
		waitFor(() -> "1".equals(HomeCatItem.news.getMarkValue()));
		EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(jid(a));
		assertEquals(1, conversation.getUnreadMsgCount());
		// as News opens it: the name from the last message's from_user_name
		Chat chatB = chat(jid(a), conversation.getLastMessage().getStringAttribute("from_user_name", ""), 1);
		assertEquals("聊天甲", ((TextView) chatB.findViewById(R.id.top_title)).getText().toString());
		TextView content = (TextView) row(chatB, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("[微笑]你好", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals(0, conversation.getUnreadMsgCount());
	}

	@Test
	public void groupMessageReachesEveryMember() {
		Map<String, Object> a = newUser("群聊甲"), b = newUser("群聊乙"), c = newUser("群聊丙");
		String groupId = ChatApi.createGroup(server.store, "聊天群", jid(a));
		ChatApi.joinGroup(server.store, groupId, jid(b));
		ChatApi.joinGroup(server.store, groupId, jid(c));
		home(a);
		Chat chat = chat(groupId, "聊天群", 2);
		send(chat, "大家好");
		waitFor(() -> !sentTo(groupId).isEmpty());
		Object id = sentTo(groupId).get(0).get("id");
		for (Map<String, Object> member : new Map[] { b, c }) {
			assertEquals(1, server.store.where("chat_inbox", r -> r.get("user").equals(jid(member)) && r.get("msg").equals(id)).size());
		}
		assertTrue(server.store.where("chat_inbox", r -> r.get("user").equals(jid(a))).isEmpty());
	}
}
