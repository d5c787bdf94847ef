/*
 * Exercises the counsellor application form, RegisterAdvisory, from MyInfo through to the server's
 * master_applies table. Pictures come in two ways: from the album, by returning a file URI as the
 * activity result, or from the camera, by writing a PNG to the path the form put in EXTRA_OUTPUT.
 * One test recreates the form while the camera is out, to check that a picture already added and
 * the camera's result both survive. The other tests check editing an existing application,
 * removing a saved picture by long press, and the form's refusals for missing fields.
 */
package com.talnetra.renrenxinli.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.MyInfo;
import com.talnetra.renrenxinli.activity.RegisterAdvisory;
import com.talnetra.renrenxinli.domain.AccountInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RegisterAdvisoryTest extends AdvisoryTestBase {

	/**
	 * Hands the form an AccountInfo that carries only the user's master_active, as the "advisory"
	 * extra, instead of going through MyInfo.
	 */
	private static RegisterAdvisory form(Map<String, Object> user) {
		loginAs(user);
		AccountInfo info = new AccountInfo();
		info.setMaster_active((String) user.get("master_active"));
		return open(intent(RegisterAdvisory.class).putExtra("advisory", info));
	}

	private static File picture(File file) throws Exception {
		// Creates the folders first, since the camera path may point into one that does not exist
		// yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void addPicture(RegisterAdvisory form) throws Exception {
		File file = picture(File.createTempFile("cert", ".png"));
		LinearLayout pictures = (LinearLayout) form.findViewById(R.id.register_advisory_picture_view);
		int before = pictures.getChildCount();
		click(form, R.id.register_advisory_add_picture);
		pickMoreButton(1); // 从相册选择
		Intent album = nextStarted();
		// The album's answer is faked as RESULT_OK, with the picture's file URI as its data.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Counts relative to before, so the helper works whatever the row already holds.
		waitFor(() -> pictures.getChildCount() == before + 1);
	}

	@Test
	public void theRowDoesNothingWhileTheAccountHasNotLoaded() {
		// The server has no user for this id, and master_active is empty, so the account never
		// loads and the row has nothing to act on.
		loginAs(Map.of("id", 999999, "username", "无此人", "sex", "1", "master_active", ""));
		MyInfo info = open(intent(MyInfo.class));
		click(info, R.id.register_advisory);
		assertNull(nextStarted());
	}

	@Test
	public void applicationFromMyInfoReachesTheServerPending() throws Exception {
		Map<String, Object> user = newUser("apply" + System.nanoTime());
		loginAs(user);
		MyInfo info = open(intent(MyInfo.class));
		// The row works only once the account has loaded, which this title shows; a click made
		// earlier starts nothing, as the first test checks.
		waitFor(() -> "申请成为咨询师".equals(text(info, R.id.register_advisory_title)));
		click(info, R.id.register_advisory);
		Intent apply = started(RegisterAdvisory.class);
		// Built through an ActivityController rather than open() so that the same form can be
		// recreated below.
		ActivityController<RegisterAdvisory> screen = Robolectric.buildActivity(RegisterAdvisory.class, apply).setup();
		addPicture(screen.get());
		click(screen.get(), R.id.register_advisory_add_picture);
		pickMoreButton(0); // 拍照
		Intent camera = nextStarted();
		// Plays the camera by writing the picture to the path the form asked for.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		screen.recreate(); // the system rebuilds the form while the camera is open
		RegisterAdvisory form = screen.get();
		LinearLayout pictures = (LinearLayout) form.findViewById(R.id.register_advisory_picture_view);
		// After the rebuild, the album picture is back beside the add button, giving two children,
		// and it has a real width.
		waitFor(() -> pictures.getChildCount() == 2);
		assertTrue(pictures.getChildAt(1).getLayoutParams().width > 0);
		// The camera returns no data, so the form must take the picture from the path it saved
		// before the rebuild, which makes three children.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> pictures.getChildCount() == 3);
		assertEquals("二级", text(form, R.id.register_advisory_job_title));
		type(form, R.id.register_advisory_name, "王心怡");
		click(form, R.id.register_advisory_profession);
		// The first item is 心理咨询师, which the server stores as occupation "1".
		chooseItem(0);
		assertEquals("心理咨询师", text(form, R.id.register_advisory_profession));
		type(form, R.id.register_advisory_mobile, "13912345678");
		type(form, R.id.register_advisory_content, "十年婚姻家庭咨询经验，帮助很多夫妻走出情感困境。");
		click(form, R.id.top_right_view);
		waitFor(form::isFinishing);

		// A sent application finishes the form with 452, and the user's master_active now reads
		// "0", pending.
		assertEquals(452, resultCode(form));
		assertEquals("0", user.get("master_active"));
		Map<String, Object> stored = server.store.find("master_applies", "uid", user.get("id"));
		assertEquals("王心怡", stored.get("realname"));
		assertEquals("1", stored.get("occupation"));
		// Only the two pictures are sent, not the add button.
		assertEquals(2, ((List<?>) stored.get("imglist")).size());
		// Handed back by hand, the 452 result turns the MyInfo row into the pending title.
		shadowOf(info).receiveResult(apply, 452, null);
		assertEquals("待审核", text(info, R.id.register_advisory_title));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void counsellorEditsTheSameForm() {
		Map<String, Object> user = master("edit" + System.nanoTime(), "李明");
		((List<String>) server.store.find("master_applies", "uid", id(user)).get("imglist")).add(server.baseUrl() + "avatar/show/uid/1");
		RegisterAdvisory form = form(user);
		waitFor(() -> "李明".equals(text(form, R.id.register_advisory_name)));
		assertEquals("心理咨询师", text(form, R.id.register_advisory_profession));
		// a long press on the saved picture asks to remove it and opens no viewer on release
		View saved = ((LinearLayout) form.findViewById(R.id.register_advisory_picture_view)).getChildAt(1);
		// The press goes down at time 0, then a second of main looper idle passes the long-press
		// timeout, and the release comes at 1000 ms.
		saved.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		saved.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> true);
		// The release started no viewer.
		assertFalse(hasNext());
		// Confirms the removal, which leaves the form with no picture.
		answerYes();
		type(form, R.id.register_advisory_firm, "阳光心理");
		click(form, R.id.top_right_view);
		// the application sent without pictures has only the add button
		assertEquals("请至少上传两张相关照片！", toast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void formChecksRefuseMissingFields() {
		RegisterAdvisory form = form(newUser("refuse" + System.nanoTime()));
		click(form, R.id.top_right_view);
		assertEquals("真实姓名不能为空！", toast());
		// A one-character name passes the name check, so the next refusal is the missing
		// profession.
		type(form, R.id.register_advisory_name, "赵");
		click(form, R.id.top_right_view);
		assertEquals("请选择职业！", toast());
		// Neither refusal sent anything to the server.
		assertTrue(server.store.findAll("master_applies", "realname", "赵").isEmpty());
	}
}
