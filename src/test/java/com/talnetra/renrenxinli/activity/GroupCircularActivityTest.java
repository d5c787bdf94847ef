/*
 * Exercises GroupCircularActivity, the owner's list of join requests. Three applicants send
 * requests through NetAccess.groupAction before the owner logs in. The list shows the newest
 * request first, so adapter row 0 is applicant 2 and row 2 is applicant 0. The test accepts,
 * refuses and deletes a request, opens one in GroupApplyFor, and then clears them all from the
 * top-right button. After each step it checks both the visible row and the group_applies and
 * group_members rows in the store.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.GroupCircularItem;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupCircularActivityTest extends GroupsTestSupport {

	/**
	 * Adapter row i sits below the header rows, so the header count is added. Each call builds a
	 * fresh view, so it shows the adapter's current data.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Gives the status label's text only while the label is visible, and null while no status is
	 * shown.
	 */
	private static String status(ListView list, int i) {
		TextView def = (TextView) row(list, i).findViewById(R.id.circular_item_def);
		return def.getVisibility() == View.VISIBLE ? def.getText().toString() : null;
	}

	@Test
	public void theManagerAcceptsRefusesDeletesAndOpensRequests() {
		Map<String, Object> owner = newUser("circ_owner");
		Map<String, Object> group = ChumGroupTest.group(owner, "通知群", 1);
		String[] who = new String[3];
		for (int i = 0; i < 3; i++) {
			who[i] = String.valueOf(newUser("circ_applicant" + i).get("id"));
			// The group was made with flag 1, so each join stores a request carrying its message
			// rather than a membership.
			assertTrue(NetAccess.groupAction(who[i], String.valueOf(group.get("id")), who[i], ChumAction.join, "请求" + i).isSuccess());
		}
		loginAs(owner);

		GroupCircularActivity screen = Robolectric.buildActivity(GroupCircularActivity.class).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) screen.findViewById(R.id.refresh_list_view);
		ListView list = refresh.getRefreshableView();
		waitFor(() -> rows(refresh) == 3);
		// Newest first: applicant 2's message heads the list.
		assertEquals("请求2", ((TextView) row(list, 0).findViewById(R.id.circular_item_content)).getText().toString());

		row(list, 2).findViewById(R.id.circular_item_allow).performClick();
		waitFor(() -> "已同意".equals(status(list, 2)));
		// Accepting sets active to 1 and adds exactly one member row for applicant 0.
		assertEquals(1, server.store.find("group_applies", "uid", who[0]).get("active"));
		assertEquals(1, server.store.where("group_members", m -> String.valueOf(m.get("uid")).equals(who[0])).size());

		row(list, 1).findViewById(R.id.circular_item_refuse).performClick();
		waitFor(() -> "已拒绝".equals(status(list, 1)));
		// Refusing sets active to -1 and keeps the request row.
		assertEquals(-1, server.store.find("group_applies", "uid", who[1]).get("active"));

		// The row is long-pressed before its delete control is clicked. The delete removes
		// applicant 2's request from the store and leaves two rows.
		longPress(list, 0);
		row(list, 0).findViewById(R.id.circular_item_delete).performClick();
		waitFor(() -> rows(refresh) == 2);
		assertNull(server.store.find("group_applies", "uid", who[2]));

		// After the delete, row 0 is applicant 1's request. Tapping it hands the request item to
		// GroupApplyFor as the "item" extra.
		tap(list, 0);
		Intent apply = nextStarted();
		assertEquals(GroupApplyFor.class.getName(), apply.getComponent().getClassName());
		assertEquals("请求1", ((GroupCircularItem) apply.getSerializableExtra("item")).getMsg());
		GroupApplyFor detail = open(apply);
		assertEquals("请求1", ((TextView) detail.findViewById(R.id.apply_for_msg)).getText().toString());

		// The top-right button clears every request of this group, both on screen and in the
		// store.
		screen.findViewById(R.id.top_right_view).performClick();
		waitFor(() -> rows(refresh) == 0);
		assertTrue(server.store.findAll("group_applies", "miqun_id", group.get("id")).isEmpty());
	}
}
