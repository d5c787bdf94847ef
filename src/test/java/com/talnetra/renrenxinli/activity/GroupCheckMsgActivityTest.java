/*
 * Drives GroupCheckMsgActivity, the screen where a user writes a request to join a group that
 * needs approval, against the in-process test server. ask finds the group in the asking user's
 * recommended list and opens the screen with that item as the "group" extra. The first test
 * follows a request end to end: the stored apply row, the chat notice in the "admin" conversation,
 * and the owner reaching the request through Home, News and GroupCircularActivity. The second test
 * checks that an empty message and a 51-character message each get a toast and store nothing.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.Enum.ListType;
import com.talnetra.renrenxinli.domain.HomeCatItem;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GroupCheckMsgActivityTest extends GroupsTestSupport {

	/** The checked group as the recommended list gives it to uid. */
	static GroupCheckMsgActivity ask(Map<String, Object> group, Map<String, Object> uid) {
		// Stays null when the group is not on the first page of ten recommended groups, and the
		// screen then gets a null "group" extra.
		ChumGroupItem item = null;
		for (ChumGroupItem g : NetAccess.groupList(String.valueOf(uid.get("id")), null, ListType.recommend, 1, 10).getData()) {
			// The store row's id is cast to int, so the comparison is numeric and not by
			// reference.
			if (g.getId() == (int) group.get("id")) {
				item = g;
			}
		}
		return open(new Intent(RuntimeEnvironment.getApplication(), GroupCheckMsgActivity.class).putExtra("group", item));
	}

	@Test
	public void aRequestReachesTheServerAndTheManagersChatAsAGroupNotice() {
		Map<String, Object> owner = newUser("ask_owner");
		Map<String, Object> me = newUser("ask_me");
		Map<String, Object> group = ChumGroupTest.group(owner, "要审核的群", 1);
		// The chat client logs in under the owner's chat name ("jabber" plus the id), so the
		// notice checked below can arrive among the owner's conversations; loginAs then makes the
		// applicant the app's user.
		EMChatManager.getInstance().login("jabber" + owner.get("id"), "123456", null);
		loginAs(me);

		GroupCheckMsgActivity screen = ask(group, me);
		((EditText) screen.findViewById(R.id.content_msg)).setText("我想加入");
		screen.findViewById(R.id.top_right_view).performClick();
		// The screen finishes itself after a successful send, so waiting on isFinishing lets the
		// background call end before the store is read.
		waitFor(screen::isFinishing);
		assertEquals("申请已发送，请等待群主审核", ShadowToast.getTextOfLatestToast());
		Map<String, Object> apply = server.store.find("group_applies", "uid", me.get("id"));
		assertEquals("我想加入", apply.get("msg"));
		// An active value of 0 marks a pending request (the request-list test shows 1 once
		// accepted and -1 once refused), and the applicant has no member row until the request is
		// accepted.
		assertEquals(0, apply.get("active"));
		assertTrue(server.store.findAll("group_members", "uid", me.get("id")).isEmpty());

		// The notice arrives asynchronously in the "admin" conversation, and its "type" attribute
		// marks it as a group apply.
		waitFor(() -> EMChatManager.getInstance().getAllConversations().get("admin") != null);
		EMConversation notice = EMChatManager.getInstance().getAllConversations().get("admin");
		assertEquals("miqun_apply", notice.getLastMessage().getStringAttribute("type", null));

		// the manager's News shows the request; its entry opens the requests with this one
		loginAs(owner);
		DefHome home = Robolectric.buildActivity(DefHome.class).setup().get();
		GridView grid = (GridView) HomeTestSupport.hosted(home, R.id.home_cat).findViewById(R.id.home_cat);
		// The News entry is clicked by position HomeCatItem.news.ordinal(), so this relies on the
		// grid listing entries in the enum's order.
		grid.performItemClick(null, HomeCatItem.news.ordinal(), 0);
		News news = open(nextStarted());
		ListView list = (ListView) news.findViewById(R.id.news_list);
		assertEquals("群通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_list_item_name)).getText().toString());
		list.performItemClick(null, 0, 0);
		GroupCircularActivity requests = open(nextStarted());
		PullToRefreshListView refresh = (PullToRefreshListView) requests.findViewById(R.id.refresh_list_view);
		// Rows load asynchronously, and rows() leaves out the header, so 1 means exactly this
		// request.
		waitFor(() -> rows(refresh) == 1);
		ListView rows = refresh.getRefreshableView();
		// getView takes a list position, so the header count is added to reach the first adapter
		// row.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("我想加入", ((TextView) row.findViewById(R.id.circular_item_content)).getText().toString());
	}

	@Test
	public void anEmptyOrTooLongMessageIsRefusedBeforeAnyCall() {
		Map<String, Object> me = newUser("ask_rules");
		Map<String, Object> group = ChumGroupTest.group(newUser("ask_rules_owner"), "规则审核群", 1);
		loginAs(me);
		GroupCheckMsgActivity screen = ask(group, me);
		// Send is clicked while the text field is still empty, which brings up the empty-message
		// toast.
		screen.findViewById(R.id.top_right_view).performClick();
		assertEquals("请填写验证信息！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.content_msg)).setText(new String(new char[51]).replace('\0', '字'));
		screen.findViewById(R.id.top_right_view).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("最多只能输入"));
		// A refused message keeps the screen open and writes no apply row.
		assertFalse(screen.isFinishing());
		assertTrue(server.store.findAll("group_applies", "uid", me.get("id")).isEmpty());
	}
}
