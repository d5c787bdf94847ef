/*
 * Drives the user side of ClinicHome against the test server. The counsellor grid opens a
 * counsellor's page, and a posted question is stored with its category. Once a counsellor bids,
 * the question shows in the history, whose row opens a chat with that counsellor. An empty
 * question is refused with a toast.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Chat;
import com.talnetra.renrenxinli.activity.ClinicHome;
import com.talnetra.renrenxinli.activity.HistoricalInquiry;
import com.talnetra.renrenxinli.activity.MarriageAdvisory;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.JabberUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ClinicHomeTest extends AdvisoryTestBase {

	@Test
	public void mastersQuestionAndHistoryLeadToChat() {
		// nanoTime suffixes keep names unique in the shared server store.
		Map<String, Object> master = master("chm" + System.nanoTime(), "周医生");
		Map<String, Object> user = newUser("chu" + System.nanoTime());
		loginAs(user);
		ClinicHome home = open(intent(ClinicHome.class));

		GridView masters = (GridView) home.findViewById(R.id.clinic_cat);
		waitFor(() -> masters.getCount() > 0);
		// Reading row 0 before the click keeps the check valid whichever counsellor is shown.
		ClinicMaster shown = (ClinicMaster) masters.getAdapter().getItem(0); // six at random
		masters.performItemClick(null, 0, 0);
		assertEquals(shown.getUid(), started(MarriageAdvisory.class).getStringExtra("masterId"));

		GridView cats = (GridView) home.findViewById(R.id.clinic_love_cat);
		cats.performItemClick(null, 1, 1); // 离婚
		type(home, R.id.clinic_love_content, "丈夫要和我离婚，我该怎么办？");
		click(home, R.id.clinic_question);
		waitToast("提问成功，请等待咨询师抢答");
		List<Map<String, Object>> asked = server.store.findAll("questions", "uid", id(user));
		// The second category row is expected to be stored as type_id 4.
		assertEquals(4, asked.get(0).get("type_id"));

		// a counsellor takes the question: it shows in my history
		assertTrue(NetAccess.clinicQuestionBid(String.valueOf(asked.get(0).get("id")), id(master)).isSuccess());
		click(home, R.id.top_right_view);
		Intent opened = started(HistoricalInquiry.class);
		// A one-slot array lets the lambda hand back the opened activity.
		HistoricalInquiry[] history = new HistoricalInquiry[1];
		unreachable(() -> history[0] = open(opened));
		ListView list = (ListView) history[0].findViewById(R.id.historical_inquiry_list);
		scrollEnd(list); // the page that failed is asked for again
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitFor(AdvisoryTestBase::hasNext);
		Intent chat = started(Chat.class);
		// The chat goes to the counsellor's chat username, labelled with the real name given in
		// master.
		assertEquals(JabberUtil.toUsername(id(master)), chat.getStringExtra("username"));
		assertEquals("周医生", chat.getStringExtra("name"));
	}

	@Test
	public void questionNeedsTextAndCategory() {
		loginAs(newUser("chq" + System.nanoTime()));
		ClinicHome home = open(intent(ClinicHome.class));
		click(home, R.id.clinic_question);
		// Neither text nor category is set, and the text check is the one reported.
		assertEquals("请输入您的问题", toast());
	}
}
