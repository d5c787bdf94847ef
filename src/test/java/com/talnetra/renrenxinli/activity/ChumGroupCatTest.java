/*
 * Checks ChumGroupCat, which lists categories on the left and the groups of the chosen category on
 * the right. It also covers the name search, which opens ChumGroupCatSearch, and retrying a page
 * after its load failed. The groups are created through the client API and then moved into a
 * category by editing the stored row.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChumGroupCatTest extends GroupsTestSupport {

	/**
	 * Walks the adapter's items, not the visible rows, so it finds a group even before layout.
	 * Every item must be a ChumGroupItem.
	 */
	private static boolean shows(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((ChumGroupItem) list.getAdapter().getItem(i)).getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void groupsAreBrowsedByCategoryAndFoundByNameAndOpenTheirPage() {
		Map<String, Object> owner = newUser("cat_owner");
		Map<String, Object> pet = ChumGroupTest.group(owner, "宠物爱好者", 0);
		// cat_id "4" puts the group in the fourth category, which the zero-based tap at position 3
		// below selects.
		server.store.find("groups", "id", pet.get("id")).put("cat_id", "4");
		loginAs(owner);

		ChumGroupCat cat = Robolectric.buildActivity(ChumGroupCat.class).setup().get();
		ListView cats = (ListView) cat.findViewById(R.id.chum_circle_cat_group);
		ListView items = (ListView) cat.findViewById(R.id.chum_circle_cat_child);
		// Waits both for the four categories and for the toast the right list shows once it has no
		// more rows to load.
		waitFor(() -> cats.getCount() == 4 && "没有更多了!".equals(ShadowToast.getTextOfLatestToast()));
		tap(cats, 3);
		waitFor(() -> shows(items, "宠物爱好者"));
		tap(items, 0);
		// A group row opens the group's page, keyed by its chat group id.
		assertEquals(pet.get("group_id"), nextStarted().getStringExtra("groupId"));

		((EditText) cat.findViewById(R.id.search_cat_name)).setText("宠物");
		cat.findViewById(R.id.search_cat).performClick();
		Intent search = nextStarted();
		assertEquals("宠物", search.getStringExtra("search_title"));
		ChumGroupCatSearch found = open(search);
		ListView list = (ListView) found.findViewById(R.id.search_list_view);
		waitFor(() -> list.getCount() == 1);
		tap(list, 0);
		assertEquals(pet.get("group_id"), nextStarted().getStringExtra("groupId"));
	}

	@Test
	public void anEmptySearchIsRefused() {
		ChumGroupCat cat = Robolectric.buildActivity(ChumGroupCat.class).setup().get();
		// An empty name is refused before any screen starts.
		cat.findViewById(R.id.search_cat).performClick();
		assertEquals("您未输入你查找的群名称!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
		Map<String, Object> owner = newUser("cat_retry");
		Map<String, Object> g = ChumGroupTest.group(owner, "重试群", 0);
		server.store.find("groups", "id", g.get("id")).put("cat_id", "3");
		ChumGroupCat cat = Robolectric.buildActivity(ChumGroupCat.class).setup().get();
		ListView cats = (ListView) cat.findViewById(R.id.chum_circle_cat_group);
		ListView items = (ListView) cat.findViewById(R.id.chum_circle_cat_child);
		waitFor(() -> cats.getCount() == 4);
		finishBackgroundWork(); // the first category's page
		// The category's first page is asked for while the server cannot be reached, so its load
		// fails. The scroll to the end then has to ask for it again.
		unreachable(() -> tap(cats, 2));
		scrollEnd(items);
		waitFor(() -> shows(items, "重试群"));

		ChumGroupCatSearch[] found = new ChumGroupCatSearch[1];
		// The search screen's first load fails the same way, and the scroll retries it.
		unreachable(() -> found[0] = open(new Intent(cat, ChumGroupCatSearch.class).putExtra("search_title", "重试")));
		ListView list = (ListView) found[0].findViewById(R.id.search_list_view);
		scrollEnd(list);
		waitFor(() -> shows(list, "重试群"));
	}
}
