/*
 * Checks ChumGroup, whose pager shows recommended groups and the user's own groups. Groups are
 * created through the client's groupCreate call and read back from the store. Joining an open
 * group adds both a member row and the chat group membership, while a group with type 1 routes the
 * add button to a request screen. A group in my groups opens its group chat.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChumGroupTest extends GroupsTestSupport {

	static Map<String, Object> group(Map<String, Object> owner, String name, int type) {
		// Fails the test at once if creation is refused. The stored row is then found by name, so
		// each test must use a name no other group has.
		assertTrue(NetAccess.groupCreate(String.valueOf(owner.get("id")), name, "1", name + "的简介", null, type).isSuccess());
		return server.store.find("groups", "name", name);
	}

	static ChumGroupItem row(PullToRefreshListView list, int i) {
		ListView l = list.getRefreshableView();
		// Skips the pull list's header views, so i counts groups from 0.
		return (ChumGroupItem) l.getAdapter().getItem(i + l.getHeaderViewsCount());
	}

	static Intent started() {
		Intent[] next = new Intent[1];
		// Waits, because some starts happen only after a load finishes.
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void recommendedGroupsAreJoinedOrAskedAndMyGroupsOpenTheirChat() {
		Map<String, Object> owner = newUser("cg_owner");
		Map<String, Object> me = newUser("cg_me");
		Map<String, Object> checked = group(owner, "cg_checked", 1);
		Map<String, Object> open = group(owner, "cg_open", 0);
		loginAs(me);

		ChumGroup screen = Robolectric.buildActivity(ChumGroup.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.chum_group_pager);
		// the pager adds the page it opens on (recommended) first
		PullToRefreshListView recommended = (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.loading_refresh_list_view);
		// The open group comes first, and joining it removes it from the recommended list.
		waitFor(() -> rows(recommended) >= 2);
		assertEquals("cg_open", row(recommended, 0).getName());
		ListView list = recommended.getRefreshableView();

		// a row opens the group's page; the add button joins an open group at once
		tap(list, 0);
		assertEquals(GroupDetail.class.getName(), started().getComponent().getClassName());
		// Adapter position 1 is the first group here (cg_open), after the header.
		list.getAdapter().getView(1, null, list).findViewById(R.id.chum_circle_item_add_concerns).performClick();
		waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cg_checked", row(recommended, 0).getName());
		// The store's uid may be a number or a string, so both sides are compared as strings.
		assertFalse(server.store.where("group_members", m -> m.get("miqun_id").equals(open.get("id"))
				&& String.valueOf(m.get("uid")).equals(String.valueOf(me.get("id")))).isEmpty());
		@SuppressWarnings("unchecked")
		List<String> chatMembers = (List<String>) server.store.find("chat_groups", "groupid", open.get("group_id")).get("members");
		// Joining also adds the user's chat account to the group's chat member list.
		assertTrue(chatMembers.contains("jabber" + me.get("id")));

		// a checked group's add button opens the request screen
		list.getAdapter().getView(1, null, list).findViewById(R.id.chum_circle_item_add_concerns).performClick();
		Intent ask = started();
		assertEquals(GroupCheckMsgActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(checked.get("id"), ((ChumGroupItem) ask.getSerializableExtra("group")).getId());

		// my groups: the joined group's row opens its group chat, its avatar the group's page
		((ViewGroup) screen.findViewById(R.id.chum_group_title_view)).getChildAt(0).performClick();
		PullToRefreshListView mine = (PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.loading_refresh_list_view);
		waitFor(() -> rows(mine) == 1);
		assertEquals("cg_open", row(mine, 0).getName());
		tap(mine.getRefreshableView(), 0);
		Intent chat = started();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(open.get("group_id"), chat.getStringExtra("username"));
		// The chat is opened as a group chat with the group's chat id as its username.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		ListView mineList = mine.getRefreshableView();
		// The avatar at position 1, the first row after the header, opens the group's page rather
		// than its chat.
		mineList.getAdapter().getView(1, null, mineList).findViewById(R.id.chum_circle_item_avatar).performClick();
		assertEquals(open.get("group_id"), started().getStringExtra("groupId"));
	}
}
