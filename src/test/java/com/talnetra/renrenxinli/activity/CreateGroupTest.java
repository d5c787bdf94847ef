/*
 * Robolectric tests that drive the group-creation screen against the fake server and chat client
 * reached through the inherited support helpers. The first test opens the create screen from the
 * group list's popup menu. It then picks an album picture, crops it, fills the form and submits,
 * and checks the stored row, the refreshed "mine" list and the chat client's groups. The second
 * test submits repeatedly and checks that each missing field produces its own toast, in a fixed
 * order, while no group row appears.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateGroupTest extends GroupsTestSupport {

	/**
	 * Polls until the shadow reports the next activity started for result; the one-element array
	 * lets the lambda store the polled value, since lambdas capture only effectively final locals.
	 * Each call consumes one entry, so calls must follow the order in which the screen starts
	 * pick, camera or crop requests.
	 */
	private static IntentForResult startedForResult(Activity a) {
		IntentForResult[] next = new IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		return next[0];
	}

	/**
	 * Waits until the newest alert dialog is showing and has its list built before clicking, so
	 * the click never lands on a missing or half-built dialog.
	 */
	private static void choose(int item) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void aGroupBuiltFromAlbumPictureNameCategoryIntroAndModeShowsInMyGroupsAndInTheChatClient() throws Exception {
		Map<String, Object> me = newUser("create_me");
		loginAs(me);
		// The chat login uses the "jabber"-prefixed user id so that the later getGroupsFromServer
		// call lists this user's groups.
		EMChatManager.getInstance().login("jabber" + me.get("id"), "123456", null);

		ChumGroup groups = Robolectric.buildActivity(ChumGroup.class).setup().get();
		((ViewGroup) groups.findViewById(R.id.chum_group_title_view)).getChildAt(0).performClick();
		PullToRefreshListView mine = (PullToRefreshListView) ((ViewPager) groups.findViewById(R.id.chum_group_pager))
				.getChildAt(1).findViewById(R.id.loading_refresh_list_view);
		// The first load of the "mine" tab must finish before creating, so the later count of one
		// row is only checked after this load.
		waitFor(() -> !mine.isRefreshing());
		groups.findViewById(R.id.top_right_view).performClick();
		// Popup item 0 opens the create screen.
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_list), 0);
		CreateGroup create = open(nextStarted());

		create.findViewById(R.id.upload_add_picture).performClick();
		// Dialog item 1 is the album source; item 0 is the camera, as the second test asserts.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list), 1);
		IntentForResult pick = startedForResult(create);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning a content URI from the picker makes the screen start a crop request, which is
		// collected next.
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = startedForResult(create);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));

		((EditText) create.findViewById(R.id.groupName)).setText("新建的群");
		create.findViewById(R.id.select_group_cat).performClick();
		// Category index 1 is stored as cat_id "2" below.
		choose(1);
		((EditText) create.findViewById(R.id.desc)).setText("大家一起聊");
		create.findViewById(R.id.group_check).performClick();
		// Index 1 of this dialog is stored as type 1.
		choose(1);
		create.findViewById(R.id.top_right_view).performClick();
		// On success the screen finishes itself, so waiting on isFinishing marks the end of the
		// create call.
		waitFor(create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> group = server.store.find("groups", "name", "新建的群");
		assertEquals("2", group.get("cat_id"));
		assertEquals(1, group.get("type"));
		assertEquals("大家一起聊", group.get("intr"));
		assertNotNull(server.store.file("avatar/show/groupid/" + group.get("group_id")));
		waitFor(() -> rows(mine) == 1);
		assertEquals("新建的群", ChumGroupTest.row(mine, 0).getName());
		boolean inChat = false;
		for (EMGroup g : EMGroupManager.getInstance().getGroupsFromServer()) {
			// The |= keeps inChat true once any chat group id matches the stored group_id.
			inChat |= g.getGroupId().equals(group.get("group_id"));
		}
		assertTrue(inChat);
	}

	@Test
	public void eachMissingFieldIsRefusedInTurnBeforeAnyCall() {
		loginAs(newUser("create_rules"));
		// The count taken before any tap lets the last assertion prove that no refusal reached the
		// server.
		int groupsBefore = server.store.table("groups").size();
		CreateGroup create = Robolectric.buildActivity(CreateGroup.class).setup().get();
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("请上传群头像！", ShadowToast.getTextOfLatestToast());

		create.findViewById(R.id.upload_add_picture).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_list), 0);
		IntentForResult camera = startedForResult(create);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result with null data still leads to a crop request.
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = startedForResult(create);
		// a crop screen that hands back no bitmap leaves the group without an avatar
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropped-rect", new Rect(0, 0, 20, 20)));
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("请上传群头像！", ShadowToast.getTextOfLatestToast());
		// The same crop intent is answered again, now with a bitmap, which supplies the avatar and
		// moves validation on to the name.
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("群名称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.groupName)).setText("规则群");
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.select_group_cat).performClick();
		choose(0);
		create.findViewById(R.id.top_right_view).performClick();
		assertEquals("群简介不能为空！", ShadowToast.getTextOfLatestToast());
		// Avatar, name, category and intro are refused in that order, each before any group is
		// created.
		assertEquals(groupsBefore, server.store.table("groups").size());
	}
}
