/*
 * Drives the two city pickers once their list has loaded. Each test finds a city in the adapter,
 * checks the letter strip at the side, and clicks the city to check the result the picker finishes
 * with. SearchArea returns the province with the chosen child's index, while SelectArea returns
 * the city itself.
 */
package com.talnetra.renrenxinli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talnetra.renrenxinli.JobTestBase;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AreaPickerTest extends JobTestBase {

	private static ExpandableListView loaded(Activity picker) {
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ExpandableListView);
		// Groups arrive only after loading ends, so the wait is on the adapter's group count.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	/** Group and child position of the city named name. */
	private static int[] find(ExpandableListAdapter adapter, String name) {
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// The first match wins, so in SelectArea a city also listed under the hot group is
				// found there first.
				if (name.equals(((AreaCity) adapter.getChild(g, c)).getName())) {
					return new int[] { g, c };
				}
			}
		}
		throw new AssertionError("no city " + name);
	}

	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	@Test
	public void searchAreaReturnsTheChosenCityWithItsProvince() throws Exception {
		SearchArea picker = Robolectric.buildActivity(SearchArea.class).setup().get();
		ExpandableListView list = loaded(picker);
		int[] at = find(list.getExpandableListAdapter(), "深圳");
		assertTrue(list.isGroupExpanded(at[0]));

		// The strip is split into 27 equal bands, with A in band 1 and G in band 7; adding .5 aims
		// at a band's middle, e.g. 7.5/27 of the height.
		View scroller = picker.findViewById(R.id.scroller);
		TextView letter = (TextView) picker.findViewById(R.id.first_letter_overlay);
		touch(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight() * 7.5f / 27); // the band of G
		assertEquals("G", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		touch(scroller, MotionEvent.ACTION_UP, 0);
		assertEquals(View.GONE, letter.getVisibility());

		// The packed child position becomes a flat row, which counts group headers and expanded
		// children, before the click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
		// Both pickers finish with the result code 624.
		assertEquals(624, shadowOf(picker).getResultCode());
		AreaCity province = (AreaCity) shadowOf(picker).getResultIntent().getSerializableExtra("city");
		assertEquals("广东", province.getName());
		// The province carries its cities and the index of the chosen one.
		assertEquals("深圳", province.getChild().get(province.getChildIndex()).getName());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void selectAreaReturnsTheChosenHotCity() throws Exception {
		SelectArea picker = Robolectric.buildActivity(SelectArea.class).setup().get();
		ExpandableListView list = loaded(picker);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first group header is built straight from the adapter so its title can be read.
		TextView hot = (TextView) adapter.getGroupView(0, true, null, list);
		assertEquals("热门城市", hot.getText().toString());
		int[] at = find(adapter, "成都");
		View scroller = picker.findViewById(R.id.scroller);
		touch(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight() * 1.5f / 27); // the band of A
		assertEquals("A", ((TextView) picker.findViewById(R.id.first_letter_overlay)).getText().toString());

		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
		assertEquals(624, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("成都", ((AreaCity) result.getSerializableExtra("city")).getName());
		assertTrue(picker.isFinishing());
	}
}
