/*
 * Walks two counsellor features through their screens and checks the test server's store after
 * each step. The rating test goes from the counsellor page to the chat, then to the counselling
 * page and its rating form, and reads the saved comment back on the counsellor page. The bank test
 * fills BankAccount from MyProfile, checks the refusals, the stored record and the result code,
 * and then hands that result back to the profile by hand. Two short tests check that a plain user
 * cannot keep a bank account and that TelBooking only shows toasts.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.AdvisoryChatPayment;
import com.talnetra.renrenxinli.activity.BankAccount;
import com.talnetra.renrenxinli.activity.Chat;
import com.talnetra.renrenxinli.activity.ClinicAdvisory;
import com.talnetra.renrenxinli.activity.MarriageAdvisory;
import com.talnetra.renrenxinli.activity.MyInfo;
import com.talnetra.renrenxinli.activity.MyProfile;
import com.talnetra.renrenxinli.activity.OverallRating;
import com.talnetra.renrenxinli.activity.TelBooking;
import com.talnetra.renrenxinli.domain.BankInfo;
import com.talnetra.renrenxinli.domain.MasterComment;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.Map;

import server.Store;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;

public class RatingAndBankTest extends AdvisoryTestBase {

	@Test
	public void ratingFromTheCounsellorChatShowsInTheCounsellorsComments() {
		Map<String, Object> master = master("rt" + System.nanoTime(), "何老师");
		Map<String, Object> user = newUser("ru" + System.nanoTime());
		// Puts an order for this user and counsellor straight into the store, with status "1" and
		// dated now in Unix seconds, before any screen opens.
		server.store.insert("orders", Store.row("uid", user.get("id"), "master_id", master.get("id"), "type", "3", "status", "1",
				"dateline", String.valueOf(System.currentTimeMillis() / 1000)));
		loginAs(user);
		MarriageAdvisory page = open(intent(MarriageAdvisory.class).putExtra("masterId", id(master)));
		waitFor(() -> "何老师".equals(text(page, R.id.name)));
		click(page, R.id.marriage_advisory_chat);
		// The chat button starts the next screen asynchronously, so the test waits for a started
		// intent before taking it.
		waitFor(AdvisoryTestBase::hasNext);
		Chat chat = open(started(Chat.class));
		// the chat's counselling page: telephone, buying a period and rating this counsellor
		click(chat, R.id.top_right_view);
		ClinicAdvisory advisory = open(started(ClinicAdvisory.class));
		click(advisory, R.id.clinic_advisory_chat);
		// The chat button on the counselling page must carry the counsellor's id on to payment.
		assertEquals(id(master), started(AdvisoryChatPayment.class).getStringExtra("masterId"));
		click(advisory, R.id.clinic_advisory_tel);
		started(TelBooking.class);
		click(advisory, R.id.top_right_view);
		OverallRating rating = open(started(OverallRating.class));
		// An empty submission is refused with a toast before any rating is set.
		click(rating, R.id.overall_rating_submit);
		assertEquals("请输入评价内容！", toast());
		((RatingBar) rating.findViewById(R.id.overall_rating_bar)).setRating(4);
		type(rating, R.id.overall_rating_content, "分析很透彻，谢谢何老师");
		click(rating, R.id.overall_rating_submit);
		waitFor(rating::isFinishing);
		assertEquals("评价成功", toast());
		// setRating(4) is stored as the string "4" in the comment's rank.
		assertEquals("4", server.store.findAll("comments", "master_id", id(master)).get(0).get("rank"));

		MarriageAdvisory again = open(intent(MarriageAdvisory.class).putExtra("masterId", id(master)));
		ListView comments = (ListView) again.findViewById(R.id.marriage_advisory_comment);
		waitFor(() -> comments.getCount() == 1);
		MasterComment c = (MasterComment) comments.getItemAtPosition(0);
		assertEquals("分析很透彻，谢谢何老师", c.getComments());
		assertEquals(user.get("username"), c.getUsername());
	}

	@Test
	public void bankAccountFromMyProfileIsStoredAndShownAgain() {
		Map<String, Object> master = master("bk" + System.nanoTime(), "高老师");
		loginAs(master);
		MyProfile profile = open(intent(MyProfile.class));
		click(profile, R.id.my_profile_bank_account_view);
		Intent toBank = started(BankAccount.class);
		BankAccount bank = open(toBank);
		type(bank, R.id.bank_account_cat, "招商银行");
		type(bank, R.id.bank_account_number, "6225880112345678");
		click(bank, R.id.top_right_view);
		assertEquals("请填入银行卡持有人姓名!", toast());
		type(bank, R.id.bank_account_name, "高明");
		click(bank, R.id.top_right_view);
		waitFor(bank::isFinishing);
		// A saved account finishes the form with result code 403, which the profile reacts to
		// below.
		assertEquals(403, resultCode(bank));
		// The bank name is also kept locally under user_bank_cat, as well as on the server.
		assertEquals("招商银行", ActivityGlobal.getSpString("user_bank_cat", ""));
		BankInfo stored = NetAccess.bankGetInfo(id(master)).getData();
		assertEquals("6225880112345678", stored.getBank_card());
		assertEquals("高明", stored.getBank_username());
		// Robolectric does not pass a result between activities opened separately, so the 403
		// result is handed to the profile here; the profile then marks the account as filled.
		shadowOf(profile).receiveResult(toBank, 403, null);
		assertEquals("已填写", text(profile, R.id.my_profile_bank_account_mark));

		click(profile, R.id.my_profile_bank_account_view);
		BankAccount again = open(started(BankAccount.class));
		// Reopening the form shows the stored holder name again.
		assertEquals("高明", text(again, R.id.bank_account_name));
	}

	@Test
	public void onlyCounsellorsKeepABankAccount() {
		Map<String, Object> user = newUser("bn" + System.nanoTime());
		// A user who is not a counsellor is refused, and no bank row is written.
		assertFalse(NetAccess.bankSetInfo(id(user), "工商银行", "6222", "某人").isSuccess());
		assertTrue(server.store.findAll("banks", "uid", id(user)).isEmpty());
	}

	@Test
	public void telBookingKeepsItsShortBehaviour() {
		loginAs(newUser("tb" + System.nanoTime()));
		click(open(intent(MyInfo.class)), R.id.my_tel_booking);
		TelBooking booking = open(started(TelBooking.class));
		click(booking, R.id.tel_booking_time);
		assertEquals("选择咨询时间", toast());
		click(booking, R.id.tel_booking_submit);
		assertEquals("短信支付", toast());
	}
}
