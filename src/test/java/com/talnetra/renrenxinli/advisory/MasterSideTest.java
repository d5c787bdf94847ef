/*
 * Drives the counsellor side of the app against the test server. AdvisoryHome's first tab lists
 * open questions; bidding on one opens Chat with the asker, and the result Chat returns decides
 * the row's fate: 569 cancels the bid but keeps the row, 570 drops it. The top-right popup leads
 * to AdvisoryRecord, which lists users the counsellor has talked with, shows the last message and
 * deletes on long press, and to AdvisorySetting, which accepts only positive whole prices.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.AdvisoryHome;
import com.talnetra.renrenxinli.activity.AdvisoryRecord;
import com.talnetra.renrenxinli.activity.AdvisorySetting;
import com.talnetra.renrenxinli.activity.Chat;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.JabberUtil;

import java.util.Map;

import me.joesupper.core.ui.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MasterSideTest extends AdvisoryTestBase {

	/** The open-questions list of AdvisoryHome's first tab. */
	private static ListView bids(AdvisoryHome home) {
		return ((PullToRefreshListView) home.findViewById(R.id.loading_refresh_list_view)).getRefreshableView();
	}

	private static Question row(ListView list, int position) {
		return (Question) list.getItemAtPosition(position);
	}

	/** Opens the top-right popup of AdvisoryHome and picks a row. */
	private static void popup(AdvisoryHome home, int position) {
		click(home, R.id.top_right_view);
		// The popup is taken as the application's latest popup window, so it must be the one this
		// click opened; in these tests row 0 leads to AdvisoryRecord and row 1 to AdvisorySetting.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		list.performItemClick(null, position, position);
	}

	@Test
	public void bidOnAQuestionChatsWithTheAskerAndChatResultsCancelOrDrop() {
		Map<String, Object> master = master("hm" + System.nanoTime(), "吴老师");
		Map<String, Object> asker = newUser("ha" + System.nanoTime());
		// nanoTime makes the content unique, so it identifies both the row and the stored
		// question.
		String content = "婚后总吵架怎么办" + System.nanoTime();
		assertTrue(NetAccess.clinicPost(id(asker), "5", content).isSuccess());
		loginAs(master);
		AdvisoryHome home = open(intent(AdvisoryHome.class));
		ListView list = bids(home);
		waitFor(() -> list.getCount() > 1 && content.equals(row(list, 1).getContent())); // newest first, after the header
		Question q = row(list, 1);
		assertEquals("重婚", q.getType());

		// Bidding must open Chat with the asker and flag it as a bid, store this master on the
		// question and create one relation for the asker.
		View item = list.getAdapter().getView(1, null, list);
		item.findViewById(R.id.advisory_home_bid_item_submit).performClick();
		waitFor(AdvisoryTestBase::hasNext);
		Intent chat = started(Chat.class);
		assertEquals(JabberUtil.toUsername(id(asker)), chat.getStringExtra("username"));
		assertTrue(chat.getBooleanExtra("bidQuestion", false));
		// The later wait reads master_id from this same map, so it relies on the store handing
		// back its live record.
		Map<String, Object> stored = server.store.find("questions", "content", content);
		assertEquals(id(master), stored.get("master_id"));
		assertEquals(1, server.store.findAll("relations", "uid", id(asker)).size());

		// Chat gives up (569): the bid is cancelled on the server, the row stays
		shadowOf(home).receiveResult(chat, 569, new Intent().putExtra("question", chat.getSerializableExtra("question")));
		// The cancel clears master_id to an empty string.
		waitFor(() -> "".equals(stored.get("master_id")));
		assertEquals(content, row(list, 1).getContent());
		// bid again; Chat answered (570): the row goes
		list.getAdapter().getView(1, null, list).findViewById(R.id.advisory_home_bid_item_submit).performClick();
		waitFor(AdvisoryTestBase::hasNext);
		chat = started(Chat.class);
		// Result 570 must remove the row: either only the header is left or row 1 holds another
		// question.
		shadowOf(home).receiveResult(chat, 570, new Intent().putExtra("question", chat.getSerializableExtra("question")));
		assertFalse(list.getCount() > 1 && content.equals(row(list, 1).getContent()));

		// another master cannot take a question already taken
		Map<String, Object> other = master("hm2" + System.nanoTime(), "郑老师");
		// The server refuses a second bid with this message.
		assertEquals("该问题已被抢答", NetAccess.clinicQuestionBid(String.valueOf(stored.get("id")), id(other)).getMsg());

		// the telephone tab is not open yet
		((android.view.ViewGroup) home.findViewById(R.id.advisory_home_title_view)).getChildAt(1).performClick();
		waitToast("电话咨询暂未开通！");
	}

	@Test
	public void recordListsWhoConsultedMeChatsAndDeletes() {
		Map<String, Object> master = master("rm" + System.nanoTime(), "孙老师");
		Map<String, Object> asker = newUser("ra" + System.nanoTime());
		NetAccess.clinicPost(id(asker), "2", "他有外遇了");
		// The question is posted and bid on directly, so a relation between asker and master
		// exists before the record screen loads.
		Map<String, Object> q = server.store.findAll("questions", "uid", id(asker)).get(0);
		assertTrue(NetAccess.clinicQuestionBid(String.valueOf(q.get("id")), id(master)).isSuccess());
		loginAs(master);
		AdvisoryHome home = open(intent(AdvisoryHome.class));
		popup(home, 0);
		online(false); // offline, a pull closes its indicator and no page is skipped
		AdvisoryRecord record = open(started(AdvisoryRecord.class));
		ListView list = (ListView) record.findViewById(R.id.advisory_record_list);
		PullToRefreshView pull = pullAround(list, false);
		// The indicator is the wrapper's last child; it must be hidden after the offline pull.
		assertEquals(View.GONE, pull.getChildAt(pull.getChildCount() - 1).getVisibility());
		online(true);
		pullAround(list, false);
		waitFor(() -> list.getCount() == 1);
		// Rows show the asker's username.
		assertEquals(asker.get("username"), ((RelationItem) list.getItemAtPosition(0)).getUsername());
		list.performItemClick(null, 0, 0);
		waitFor(AdvisoryTestBase::hasNext);
		Intent toChat = started(Chat.class);
		assertEquals(JabberUtil.toUsername(id(asker)), toChat.getStringExtra("username"));
		// a message in the chat shows in the row
		EMChatManager.getInstance().login(JabberUtil.toUsername(id(master)), "x", null);
		waitFor(EMChatManager.getInstance()::isConnected);
		Chat chat = open(toChat);
		type(chat, R.id.et_sendmessage, "我们聊聊");
		click(chat, R.id.btn_send);
		waitFor(() -> "我们聊聊".equals(server.store.find("relations", "master_id", id(master)).get("last_msg")));
		// A second record screen from the same intent must load the updated row, showing the last
		// message in its content view.
		ListView again = (ListView) open(record.getIntent()).findViewById(R.id.advisory_record_list);
		waitFor(() -> again.getCount() == 1);
		assertEquals("我们聊聊", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.advisory_record_content)).getText().toString());

		// The long-click listener is called directly with a null view; confirming must delete the
		// relation on the server and empty the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answerYes();
		waitToast("删除成功");
		assertEquals(0, list.getCount());
		assertTrue(server.store.findAll("relations", "master_id", id(master)).isEmpty());
	}

	@Test
	public void settingKeepsPositiveWholePrices() {
		Map<String, Object> master = master("sm" + System.nanoTime(), "钱老师");
		loginAs(master);
		AdvisoryHome home = open(intent(AdvisoryHome.class));
		popup(home, 1);
		AdvisorySetting setting = open(started(AdvisorySetting.class));
		type(setting, R.id.advisory_setting_alone, "10");
		// A zero week price is rejected with the week-specific toast, and non-digit text with the
		// general one; 50 is then saved as the integer 50.
		type(setting, R.id.advisory_setting_week, "0");
		type(setting, R.id.advisory_setting_month, "300");
		click(setting, R.id.advisory_setting_submit);
		assertEquals("每周的价格必须为正整数！", toast());
		type(setting, R.id.advisory_setting_week, "五十");
		click(setting, R.id.advisory_setting_submit);
		assertEquals("价格必须为正整数！！", toast());
		type(setting, R.id.advisory_setting_week, "50");
		click(setting, R.id.advisory_setting_submit);
		waitToast("设置成功");
		Map<String, Object> price = server.store.find("prices", "uid", id(master));
		assertEquals(50, price.get("week"));

		// A new settings screen must load the saved prices back into its fields.
		AdvisorySetting again = open(intent(AdvisorySetting.class));
		waitFor(() -> "300".equals(text(again, R.id.advisory_setting_month)));
		assertEquals("10", text(again, R.id.advisory_setting_alone));
	}
}
