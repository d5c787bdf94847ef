/*
 * Tests GroupDetail, the group page. It is opened from a "groupId" extra that holds the chat group
 * id, not the store id. The helpers join users through NetAccess, open the page and wait until its
 * name is filled, and tap the first entry of the top-right menu. They also find a sent broadcast
 * by its action suffix. The menu entry's effect depends on the viewer: the owner dissolves the
 * group, a stranger joins or is sent to the request screen, and a member leaves. The last test
 * loads the page while the server is unreachable and checks that it recovers on the next pull.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.ChumGroupMember;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupDetailTest extends GroupsTestSupport {

	/**
	 * Store ids are objects, and String.valueOf gives the string form passed to NetAccess and
	 * compared with intent extras.
	 */
	private static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	private static void join(Map<String, Object> user, Map<String, Object> group) {
		// The same id is passed as both user arguments, and no message is sent.
		assertTrue(NetAccess.groupAction(id(user), id(group), id(user), ChumAction.join, null).isSuccess());
	}

	private static GroupDetail detail(Map<String, Object> group) {
		GroupDetail detail = open(new Intent(RuntimeEnvironment.getApplication(), GroupDetail.class)
				.putExtra("groupId", (String) group.get("group_id")));
		// The name field fills in only when the detail call returns, so waiting on it ensures the
		// page has loaded before a test reads it.
		waitFor(() -> ((TextView) detail.findViewById(R.id.name)).length() > 0);
		return detail;
	}

	/** Opens the top-right menu and taps its first entry. */
	private static void menu(GroupDetail detail) {
		detail.findViewById(R.id.top_right_view).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list), 0);
	}

	private static Intent broadcast(String action) {
		// Robolectric records every broadcast the application sent, so broadcasts from earlier
		// steps are still found.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent i : sent) {
			// Returns the first match, or null when no broadcast with that action was sent; the
			// join wait polls on that null.
			if (i.getAction().equals("com.talnetra.yaoji." + action)) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void theManagerSeesMembersRemovesOneAndDeletesTheGroup() {
		Map<String, Object> owner = newUser("gd_owner");
		Map<String, Object> member = newUser("gd_member");
		Map<String, Object> group = ChumGroupTest.group(owner, "详情群", 0);
		join(member, group);
		loginAs(owner);

		GroupDetail detail = detail(group);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.refresh_list_view);
		assertEquals("详情群", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		// The owner plus one joined member makes two.
		assertEquals("人数：2", ((TextView) detail.findViewById(R.id.memberTotal)).getText().toString());
		ListView members = list.getRefreshableView();
		assertEquals(2, members.getCount() - members.getHeaderViewsCount());
		// Adapter row 1 is the joined member, and tapping it opens PersonalHome with that member's
		// uid.
		tap(members, 1);
		Intent profile = nextStarted();
		assertEquals(PersonalHome.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(member), profile.getStringExtra("uid"));

		// Long-pressing the member and confirming the dialog removes them, and both the list and
		// the store drop to one member.
		longPress(members, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> members.getCount() - members.getHeaderViewsCount() == 1);
		assertEquals(id(owner), ((ChumGroupMember) members.getAdapter().getItem(2)).getUid());
		assertEquals(1, server.store.findAll("group_members", "miqun_id", group.get("id")).size());

		// For the owner, the first menu entry dissolves the group. It deletes the group and chat
		// group rows and sends CHANGE_GROUP_REJECT carrying the group's store id.
		menu(detail);
		waitFor(detail::isFinishing);
		assertEquals("该群已解散", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("groups", "id", group.get("id")));
		assertNull(server.store.find("chat_groups", "groupid", group.get("group_id")));
		assertEquals(group.get("id"), ((ChumGroupItem) broadcast("CHANGE_GROUP_REJECT").getSerializableExtra("item")).getId());
	}

	@Test
	public void aStrangerJoinsOrAsksAndAMemberLeaves() {
		Map<String, Object> owner = newUser("gd_owner2");
		Map<String, Object> me = newUser("gd_me");
		// Flag 0 makes an open group that a join enters at once, and flag 1 makes one that needs
		// approval.
		Map<String, Object> open = ChumGroupTest.group(owner, "开放的群", 0);
		Map<String, Object> checked = ChumGroupTest.group(owner, "审核的群", 1);
		loginAs(me);

		GroupDetail detail = detail(open);
		menu(detail);
		// The join runs in the background, and its broadcast signals that it has finished.
		waitFor(() -> broadcast("CHANGE_GROUP_JOIN") != null);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals(open.get("id"), ((ChumGroupItem) broadcast("CHANGE_GROUP_JOIN").getSerializableExtra("item")).getId());
		@SuppressWarnings("unchecked")
		List<String> chat = (List<String>) server.store.find("chat_groups", "groupid", open.get("group_id")).get("members");
		assertTrue(chat.contains("jabber" + id(me)));

		menu(detail); // now a member: leave
		waitFor(detail::isFinishing);
		assertEquals("已退出该群", ShadowToast.getTextOfLatestToast());
		assertFalse(chat.contains("jabber" + id(me)));
		// Only the owner remains after the leave.
		assertEquals(1, server.store.findAll("group_members", "miqun_id", open.get("id")).size());
		assertEquals(open.get("id"), ((ChumGroupItem) broadcast("CHANGE_GROUP_QUIT").getSerializableExtra("item")).getId());

		// For a group that needs approval, the first entry opens GroupCheckMsgActivity with the
		// group item instead of joining.
		menu(detail(checked));
		Intent ask = nextStarted();
		assertEquals(GroupCheckMsgActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(checked.get("id"), ((ChumGroupItem) ask.getSerializableExtra("group")).getId());
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnTheNextPull() {
		Map<String, Object> group = ChumGroupTest.group(newUser("gd_retry"), "重试详情群", 0);
		// A one-element array lets the lambda below store the opened screen.
		GroupDetail[] detail = new GroupDetail[1];
		// unreachable runs the open while the server cannot be reached, so the first page load
		// fails.
		unreachable(() -> detail[0] = open(new Intent(RuntimeEnvironment.getApplication(), GroupDetail.class)
				.putExtra("groupId", (String) group.get("group_id"))));
		PullToRefreshListView list = (PullToRefreshListView) detail[0].findViewById(R.id.refresh_list_view);
		// A pull-up (down false) requests the page again. One member row and the filled-in name
		// show that the retry worked.
		pull(list, false);
		waitFor(() -> rows(list) == 1);
		assertEquals("重试详情群", ((TextView) detail[0].findViewById(R.id.name)).getText().toString());
	}
}
