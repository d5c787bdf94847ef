/*
 * Checks that the Home grid's friends and groups entries start ChumActivity and ChumGroup. opens
 * finds an entry by its title resource id, clicks it with a real row view, and returns the class
 * of the started screen. It returns null when no entry has that title or nothing starts. The grid
 * is the first child of DefHome's mainView.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.HomeCatItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GroupsFromHomeTest extends GroupsTestSupport {

	private static String opens(GridView grid, int title) {
		for (int i = 0; i < grid.getCount(); i++) {
			// Titles are int resource ids, so == compares their values.
			if (((HomeCatItem) grid.getAdapter().getItem(i)).getTitle() == title) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				Intent next = nextStarted();
				return next == null ? null : next.getComponent().getClassName();
			}
		}
		return null;
	}

	@Test
	public void homeOpensFriendsAndGroups() {
		loginAs(newUser("home_groups"));
		DefHome home = open(new Intent(RuntimeEnvironment.getApplication(), DefHome.class));
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.mainView)).getChildAt(0).findViewById(R.id.home_cat);
		assertEquals(ChumActivity.class.getName(), opens(grid, R.string.chum));
		assertEquals(ChumGroup.class.getName(), opens(grid, R.string.chum_group));
	}
}
