/*
 * Checks the counselling payment flow against the test server: prices set through NetAccess show
 * on AdvisoryChatPayment, submitting writes an unpaid order to server.store, and no payment ever
 * completes, even when the PayTask stub is told to answer paid. Each test makes its own counsellor
 * and user with nanoTime-suffixed names, so the orders found by uid belong to that test alone. The
 * last test makes an order through NetAccess, then opens AdvisoryOrder as the buyer and afterwards
 * as the counsellor to compare the rows each one sees.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.AdvisoryChatPayment;
import com.talnetra.renrenxinli.activity.AdvisoryOrder;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AdvisoryTestBase {

	/**
	 * Callers must set prices first: the wait ends only when the single-session price reads "30元",
	 * which matches the 30 that callers pass as the first price to clinicMasterPriceSet.
	 */
	private static AdvisoryChatPayment payment(Map<String, Object> master, Map<String, Object> user) {
		loginAs(user);
		AdvisoryChatPayment pay = open(intent(AdvisoryChatPayment.class).putExtra("masterId", id(master))
				.putExtra("masterName", "黄老师").putExtra("masterOccupation", "心理咨询师"));
		waitFor(() -> "30元".equals(text(pay, R.id.once)));
		return pay;
	}

	@Test
	public void buyingAPeriodMakesAnUnpaidOrderAndSigningFails() {
		Map<String, Object> master = master("pm" + System.nanoTime(), "黄老师");
		assertTrue(NetAccess.clinicMasterPriceSet(id(master), 30, 100, 300).isSuccess());
		Map<String, Object> user = newUser("pu" + System.nanoTime());
		AdvisoryChatPayment pay = payment(master, user);
		assertEquals("100元", text(pay, R.id.week));
		assertEquals("300元", text(pay, R.id.month));
		assertEquals("黄老师", text(pay, R.id.advisory_payment_name));
		assertEquals("提交", text(pay, R.id.advisory_payment_submit));

		// Clears earlier toasts so that the zero count checked at the end counts only this
		// submission.
		ShadowToast.reset();
		click(pay, R.id.advisory_payment_week);
		click(pay, R.id.advisory_payment_submit);
		// The order is written asynchronously after submit, so the test polls the store rather
		// than reading it at once.
		waitFor(() -> !server.store.findAll("orders", "uid", id(user)).isEmpty());
		Map<String, Object> order = server.store.findAll("orders", "uid", id(user)).get(0);
		// Choosing the week gives type 2 at the week price "100", and status "0" is unpaid.
		assertEquals(2, order.get("type"));
		assertEquals("100", order.get("money"));
		assertEquals("0", order.get("status"));
		// the merchant key is the placeholder: signing fails, is logged, and nothing is paid
		waitFor(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.contains("NullPointerException")));
		assertFalse(pay.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void noPaymentPassesTheKeyCheckEvenWhenTheServiceWouldSayPaid() throws Exception {
		Map<String, Object> master = master("pk" + System.nanoTime(), "黄老师");
		NetAccess.clinicMasterPriceSet(id(master), 30, 100, 300);
		Map<String, Object> user = newUser("pk" + System.nanoTime());
		AdvisoryChatPayment pay = payment(master, user);
		// Sets a static flag on the PayTask stub; the finally block clears it so later tests get
		// the default cancelled answer.
		PayTask.answerPaid(true);
		try {
			// No period is chosen here, so the default choice is submitted, and the order type
			// checked below is 3.
			click(pay, R.id.advisory_payment_submit);
			waitFor(() -> !server.store.findAll("orders", "uid", id(user)).isEmpty());
			// Gives the asynchronous payment attempt time to run, because the checks that follow
			// only assert that success did not happen.
			Thread.sleep(300);
			waitFor(() -> true);
			assertFalse("支付成功".equals(toast()));
			assertFalse(pay.isFinishing());
			assertEquals(3, server.store.findAll("orders", "uid", id(user)).get(0).get("type"));
		} finally {
			PayTask.answerPaid(false);
		}
	}

	@Test
	public void orderWithoutPricesIsRefused() {
		Map<String, Object> master = master("pn" + System.nanoTime(), "黄老师");
		Map<String, Object> user = newUser("pn" + System.nanoTime());
		// Without prices the server answers with this message and writes no order row.
		assertEquals("该咨询师还没有设置价格", NetAccess.clinicOrderGenerate(id(user), id(master), "3").getMsg());
		assertTrue(server.store.findAll("orders", "uid", id(user)).isEmpty());
	}

	@Test
	public void ordersShowForTheUserAndTheCounsellor() {
		Map<String, Object> master = master("om" + System.nanoTime(), "林老师");
		NetAccess.clinicMasterPriceSet(id(master), 30, 100, 300);
		Map<String, Object> user = newUser("ou" + System.nanoTime());
		assertTrue(NetAccess.clinicOrderGenerate(id(user), id(master), "3").isSuccess());

		loginAs(user);
		online(false); // offline, the dialog and indicators close and no page is skipped
		AdvisoryOrder orders = open(intent(AdvisoryOrder.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online(true);
		pullAround(orders.findViewById(R.id.list_view), false);
		View row = orderRow(orders);
		assertEquals("林老师", ((TextView) row.findViewById(R.id.advisory_order_item_name)).getText().toString());
		assertEquals("未支付", ((TextView) row.findViewById(R.id.advisory_order_item_status)).getText().toString());
		// Type "3" is the monthly service, so the row shows the month price set above, 300.
		assertEquals("咨询类型:信息咨询/包月服务", ((TextView) row.findViewById(R.id.advisory_order_item_cat)).getText().toString());
		assertEquals("费用:300元", ((TextView) row.findViewById(R.id.advisory_order_item_price)).getText().toString());

		loginAs(master);
		// The same order seen by the counsellor must not show the buyer's username.
		row = orderRow(open(intent(AdvisoryOrder.class)));
		String name = ((TextView) row.findViewById(R.id.advisory_order_item_name)).getText().toString();
		assertFalse(name.equals(user.get("username"))); // masked for the counsellor
	}

	/**
	 * Waits for exactly one row, then builds it through the adapter with no view to reuse; a
	 * second order for the same user would keep the count from ever being 1.
	 */
	private static View orderRow(AdvisoryOrder orders) {
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		waitFor(() -> list.getCount() == 1);
		return list.getAdapter().getView(0, null, list);
	}
}
