/*
 * Covers the counsellor list, a counsellor's page and the followed list from the user side.
 * LoveExpert searches by real name with paged results, and a refused empty search must keep the
 * previous filter for the next page. MarriageAdvisory shows comments, toggles following together
 * with the server's master_follows rows, and leads to payment when no chat period has been bought.
 * MyAttentionAdvisory lists followed counsellors after recovering from a failed first page.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.AdvisoryChatPayment;
import com.talnetra.renrenxinli.activity.GroupsTestSupport;
import com.talnetra.renrenxinli.activity.LoveExpert;
import com.talnetra.renrenxinli.activity.MarriageAdvisory;
import com.talnetra.renrenxinli.activity.MyAttentionAdvisory;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;

import org.junit.Test;

public class CounsellorsTest extends AdvisoryTestBase {

	@Test
	public void loveExpertSearchesPagedAndOpensTheCounsellor() {
		// The unique key is part of every real name below, so the search matches exactly these
		// eleven counsellors.
		String key = "K" + System.nanoTime();
		Map<String, Object> first = null;
		for (int i = 0; i < 11; i++) {
			Map<String, Object> m = master("le" + i + key, "张" + key);
			// Keeps the first one created, which is expected as the first search result.
			first = first == null ? m : first;
		}
		loginAs(newUser("leu" + key));
		LoveExpert experts = open(intent(LoveExpert.class));
		PullToRefreshListView refresh = (PullToRefreshListView) experts.findViewById(R.id.refresh_list_view);
		ListView list = refresh.getRefreshableView();
		waitFor(() -> !refresh.isRefreshing() && list.getCount() > 2);

		type(experts, R.id.search_content, key);
		click(experts, R.id.love_expert_search);
		// Results start at position 2, after two header rows, so a page of ten gives a count of
		// twelve.
		waitFor(() -> ("张" + key).equals(((ClinicMaster) list.getItemAtPosition(2)).getRealname()));
		assertEquals(2 + 10, list.getCount()); // the first page of 11
		list.performItemClick(null, 2, 0);
		Intent page = started(MarriageAdvisory.class);
		assertEquals(id(first), page.getStringExtra("masterId"));
		assertTrue(page.getBooleanExtra("more", false));

		type(experts, R.id.search_content, "");
		click(experts, R.id.love_expert_search);
		assertEquals("搜索内容不能为空!", toast());
		// the refused search leaves the filter as it was: the next page is the search's second
		master("lo" + System.nanoTime(), "王老师");
		GroupsTestSupport.pull(refresh, false);
		waitFor(() -> !refresh.isRefreshing());
		assertEquals(2 + 11, list.getCount());
		assertEquals("张" + key, ((ClinicMaster) list.getItemAtPosition(12)).getRealname());
	}

	@Test
	public void counsellorPageShowsCommentsFollowsAndLeadsToPayment() {
		Map<String, Object> master = master("ma" + System.nanoTime(), "陈老师");
		Map<String, Object> other = newUser("mo" + System.nanoTime());
		// A comment from another user gives the page exactly one comment row.
		NetAccess.clinicMasterComment(id(other), id(master), "5", "非常耐心，很有帮助");
		Map<String, Object> user = newUser("mu" + System.nanoTime());
		loginAs(user);
		MarriageAdvisory page = open(intent(MarriageAdvisory.class).putExtra("masterId", id(master)));
		waitFor(() -> "陈老师".equals(text(page, R.id.name)));
		assertEquals("二级", text(page, R.id.jobTitle));
		assertEquals("粉丝0", text(page, R.id.marriage_advisory_fans));
		ListView comments = (ListView) page.findViewById(R.id.marriage_advisory_comment);
		assertEquals(1, comments.getCount());

		// Each click toggles following: the button text, the fan count and the user's
		// master_follows row must change together.
		click(page, R.id.marriage_advisory_attention);
		waitToast("关注成功");
		assertEquals("粉丝1", text(page, R.id.marriage_advisory_fans));
		assertEquals("取消关注", text(page, R.id.marriage_advisory_attention));
		assertEquals(1, server.store.findAll("master_follows", "uid", id(user)).size());
		click(page, R.id.marriage_advisory_attention);
		waitToast("已取消关注");
		assertEquals("粉丝0", text(page, R.id.marriage_advisory_fans));
		assertTrue(server.store.findAll("master_follows", "uid", id(user)).isEmpty());

		// The phone button only toasts.
		click(page, R.id.marriage_advisory_tel);
		assertEquals("该功能暂未开放，敬请期待!", toast());
		// no chat period bought: the server's chat state sends the user to buy one
		click(page, R.id.marriage_advisory_chat);
		waitFor(AdvisoryTestBase::hasNext);
		Intent pay = started(AdvisoryChatPayment.class);
		// The payment screen receives the counsellor's id and real name.
		assertEquals(id(master), pay.getStringExtra("masterId"));
		assertEquals("陈老师", pay.getStringExtra("masterName"));
	}

	@Test
	public void followedCounsellorsAreListed() {
		Map<String, Object> master = master("fa" + System.nanoTime(), "刘老师");
		Map<String, Object> user = newUser("fu" + System.nanoTime());
		// Following is set up through NetAccess before login.
		assertTrue(NetAccess.clinicMasterFollow(id(user), id(master), true).isSuccess());
		loginAs(user);
		MyAttentionAdvisory[] mine = new MyAttentionAdvisory[1];
		// The screen opens while the network is unreachable, so its first page fails.
		unreachable(() -> mine[0] = open(intent(MyAttentionAdvisory.class)));
		ListView list = (ListView) mine[0].findViewById(R.id.my_attention_advisory_list);
		scrollEnd(list); // the page that failed is asked for again
		waitFor(() -> list.getCount() == 1);
		assertEquals("刘老师", ((ClinicMaster) list.getItemAtPosition(0)).getRealname());
		list.performItemClick(null, 0, 0);
		assertEquals(id(master), started(MarriageAdvisory.class).getStringExtra("masterId"));
	}
}
