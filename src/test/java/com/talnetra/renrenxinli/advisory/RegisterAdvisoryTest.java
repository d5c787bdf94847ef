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
import android.widget.LinearLayout;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.MyInfo;
import com.talnetra.renrenxinli.activity.RegisterAdvisory;
import com.talnetra.renrenxinli.domain.AccountInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RegisterAdvisoryTest extends AdvisoryTestBase {

	private static RegisterAdvisory form(Map<String, Object> user) {
		loginAs(user);
		AccountInfo info = new AccountInfo();
		info.setMaster_active((String) user.get("master_active"));
		return open(intent(RegisterAdvisory.class).putExtra("advisory", info));
	}

	private static void addPicture(RegisterAdvisory form) throws Exception {
		File file = File.createTempFile("cert", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LinearLayout pictures = (LinearLayout) form.findViewById(R.id.register_advisory_picture_view);
		int before = pictures.getChildCount();
		click(form, R.id.register_advisory_add_picture);
		pickMoreButton(1); // 从相册选择
		Intent album = nextStarted();
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> pictures.getChildCount() == before + 1);
	}

	@Test
	public void theRowDoesNothingWhileTheAccountHasNotLoaded() {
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
		waitFor(() -> "申请成为咨询师".equals(text(info, R.id.register_advisory_title)));
		click(info, R.id.register_advisory);
		Intent apply = started(RegisterAdvisory.class);
		RegisterAdvisory form = open(apply);
		assertEquals("二级", text(form, R.id.register_advisory_job_title));
		type(form, R.id.register_advisory_name, "王心怡");
		click(form, R.id.register_advisory_profession);
		chooseItem(0);
		assertEquals("心理咨询师", text(form, R.id.register_advisory_profession));
		type(form, R.id.register_advisory_mobile, "13912345678");
		type(form, R.id.register_advisory_content, "十年婚姻家庭咨询经验，帮助很多夫妻走出情感困境。");
		addPicture(form);
		addPicture(form);
		click(form, R.id.top_right_view);
		waitFor(form::isFinishing);

		assertEquals(452, resultCode(form));
		assertEquals("0", user.get("master_active"));
		Map<String, Object> stored = server.store.find("master_applies", "uid", user.get("id"));
		assertEquals("王心怡", stored.get("realname"));
		assertEquals("1", stored.get("occupation"));
		assertEquals(2, ((List<?>) stored.get("imglist")).size());
		shadowOf(info).receiveResult(apply, 452, null);
		assertEquals("待审核", text(info, R.id.register_advisory_title));
	}

	@Test
	public void counsellorEditsTheSameForm() {
		Map<String, Object> user = master("edit" + System.nanoTime(), "李明");
		RegisterAdvisory form = form(user);
		waitFor(() -> "李明".equals(text(form, R.id.register_advisory_name)));
		assertEquals("心理咨询师", text(form, R.id.register_advisory_profession));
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
		type(form, R.id.register_advisory_name, "赵");
		click(form, R.id.top_right_view);
		assertEquals("请选择职业！", toast());
		assertTrue(server.store.findAll("master_applies", "realname", "赵").isEmpty());
	}
}
