/*
 * Simulates touch gestures and row access on pull-to-refresh lists for the test classes that
 * extend it, on top of JobTestBase. Each row helper turns an adapter index into a list position by
 * adding the header count, because these lists carry header rows ahead of the data.
 */
package com.talnetra.renrenxinli.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.JobTestBase;

/** Helpers of the friends and groups tests: pulling a list and tapping its rows as a user would. */
public abstract class GroupsTestSupport extends JobTestBase {

	/** A pull-up at the end of the list (down = false) or a pull-down at its start. */
	public static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		// Scrolls to the edge where the gesture starts and idles the main looper, so the scroll
		// has taken effect before any touch event arrives.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger travels 400 pixels, from y 400 to 800 for a pull-down or to 0 for a pull-up,
		// with one move at the midpoint (600 or 200).
		float from = 400, to = down ? 800 : 0;
		long t = SystemClock.uptimeMillis();
		// The events are 10 ms apart: down, one move, then up at the end point.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** Rows of the list's adapter (the header row not counted). */
	static int rows(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// A list without an adapter has not loaded yet and counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
	}

	/** Taps adapter row i (list position i + headers). */
	static void tap(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		// Passes a freshly built row view and the adapter's id, so a listener that reads either
		// one gets real values.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	static void longPress(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		// Calls the long-click listener directly with a null view, using the position as the id
		// too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
	}
}
