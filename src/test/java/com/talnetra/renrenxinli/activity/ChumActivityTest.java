/*
 * Checks ChumActivity's two pager pages against follow rows inserted straight into the store. The
 * first page lists the users who follow the logged-in user, pages through them and opens their
 * profile unless they have blocked the user. The second page lists the users the logged-in user
 * follows and unfollows one through a long-press menu.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class ChumActivityTest extends GroupsTestSupport {

	private static void follow(Object uid, Object matchId) {
		// A row meaning uid follows match_id, with a fixed dateline.
		server.store.insert("follows", Store.row("uid", uid, "match_id", matchId, "dateline", "1700000000"));
	}

	@Test
	public void fansArePagedAndOpenTheirPageAndAFollowedUserIsUnfollowedByALongPress() {
		Map<String, Object> me = newUser("chum_me");
		// Eleven fans, one more than the first page holds: 10 rows load first and the pull loads
		// the 11th.
		for (int i = 0; i < 11; i++) {
			follow(newUser("chum_fan" + i).get("id"), me.get("id"));
		}
		Map<String, Object> star = newUser("chum_star");
		follow(me.get("id"), star.get("id"));
		loginAs(me);

		ChumActivity chum = Robolectric.buildActivity(ChumActivity.class).setup().get();
		PullToRefreshListView fans = (PullToRefreshListView) chum.findViewById(R.id.chum_pager)
				.findViewById(R.id.pager_cat_refreshing_list_view);
		waitFor(() -> rows(fans) == 10);
		pull(fans, false);
		waitFor(() -> rows(fans) == 11);
		ListView list = fans.getRefreshableView();
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chum_concerns_me_name);
		assertEquals("chum_fan10", name.getText().toString()); // newest first
		tap(list, 0);
		Intent opened = waitForStarted();
		assertEquals(PersonalHome.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(server.store.find("users", "username", "chum_fan10").get("id")), opened.getStringExtra("uid"));
		// a fan who blocked me: refused with a message, nothing opens
		server.store.insert("blocks", Store.row("uid", server.store.find("users", "username", "chum_fan9").get("id"), "match_id", me.get("id")));
		tap(list, 1);
		waitFor(() -> "你在Ta的黑名单中，不能聊天!".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is started after the refusal.
		assertNull(nextStarted());

		((TextView) ((android.view.ViewGroup) chum.findViewById(R.id.chum_title_view)).getChildAt(1)).performClick();
		PullToRefreshListView followed = (PullToRefreshListView) ((android.support.v4.view.ViewPager) chum.findViewById(R.id.chum_pager))
				.getChildAt(1).findViewById(R.id.pager_cat_refreshing_list_view);
		waitFor(() -> rows(followed) == 1);
		longPress(followed.getRefreshableView(), 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView buttons = (ListView) menu.findViewById(R.id.dialog_button_list);
		// The first button of the long-press menu unfollows, which removes both the row and the
		// follow record.
		tap(buttons, 0);
		waitFor(() -> rows(followed) == 0);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("follows", "match_id", star.get("id")));
	}

	private static Intent waitForStarted() {
		Intent[] next = new Intent[1];
		// The lambda stores the intent into an array, because a local variable captured by a
		// lambda cannot be reassigned. It reads the application's queue, so it also sees starts
		// made through the application context.
		waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
