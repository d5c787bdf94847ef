package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.FriendsRecordsAdapter;
import com.talnetra.renrenxinli.adapter.MyRecordAdapter;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.joesupper.core.android.ActivityGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class RecordsTest extends JobTestBase {

	/** A record stored as diandi/post stores one. */
	static Map<String, Object> record(Map<String, Object> user, String content, boolean anonymous, String... photos) {
		return server.store.insert("diandi", Store.row("uid", user.get("id"), "cat_id", "1", "content", content,
				"anonymous", anonymous, "dateline", String.valueOf(System.currentTimeMillis() / 1000),
				"photos", new ArrayList<>(Arrays.asList(photos)), "state_id", user.get("state_id"), "city_id", user.get("city_id")));
	}

	/** The list shown on the screen whose adapter is of the given type, or null. */
	static ListView list(View root, Class<?> adapterType) {
		if (root instanceof ListView) {
			ListAdapter a = ((ListView) root).getAdapter();
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			return adapterType.isInstance(a) ? (ListView) root : null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = list(((ViewGroup) root).getChildAt(i), adapterType);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	static DianDiItem item(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		return (DianDiItem) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getItem(i);
	}

	/** A row's view as the list builds it. */
	static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		ListAdapter inner = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return inner.getView(i, null, list);
	}

	/** The pull-up a finger makes at the list's end. */
	@SuppressWarnings("unchecked")
	static void pullUp(ListView list) throws Exception {
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) list.getParent();
		Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullUpToRefresh(pull);
	}

	static String png(String path) throws IOException {
		byte[] img = java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAEAQMAAACTPww9AAAAA1BMVEXogI5jFTsaAAAAC0lEQVQI12NgQAcAAAgAAZ1ZRfgAAAAASUVORK5CYII=");
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(img);
		}
		return path;
	}

	@Test
	public void plazaFriendsAndMyRecordsArePaged() throws Exception {
		Map<String, Object> author = newUser("点滴作者1");
		Map<String, Object> me = newUser("点滴读者1");
		for (int i = 1; i <= 12; i++) {
			record(author, "作者的第" + i + "条", false);
		}
		server.store.insert("follows", Store.row("uid", me.get("id"), "match_id", author.get("id"), "dateline", "1"));
		record(me, "我自己的一条", false);
		loginAs(me);

		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		waitFor(() -> list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class)) == 10);
		ListView plaza = list(screen.getWindow().getDecorView(), RecordPlazaAdapter.class);
		assertEquals("我自己的一条", item(plaza, 0).getContent());
		assertEquals("作者的第12条", item(plaza, 1).getContent());

		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.ai_record_title_view);
		tabs.getChildAt(1).performClick();
		waitFor(() -> list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class)) == 10);
		ListView friends = list(screen.getWindow().getDecorView(), FriendsRecordsAdapter.class);
		pullUp(friends);
		waitFor(() -> rows(friends) == 12);
		assertEquals("作者的第1条", item(friends, 11).getContent());
		pullUp(friends);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		waitFor(() -> getString(R.string.toast_last_page).equals(ShadowToast.getTextOfLatestToast()));

		tabs.getChildAt(2).performClick();
		waitFor(() -> list(screen.getWindow().getDecorView(), MyRecordAdapter.class) != null
				&& rows(list(screen.getWindow().getDecorView(), MyRecordAdapter.class)) == 1);
		ListView mine = list(screen.getWindow().getDecorView(), MyRecordAdapter.class);
		assertEquals("我自己的一条", item(mine, 0).getContent());
	}

	@Test
	public void myRecordsAskALoggedOutUserToLogIn() {
		Ai_Record screen = Robolectric.buildActivity(Ai_Record.class).setup().get();
		((LinearLayout) screen.findViewById(R.id.ai_record_title_view)).getChildAt(2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}

	static String getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
