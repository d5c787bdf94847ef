/*
 * Offers a list of hot cities grouped by a key, loaded once from the server, and returns the
 * tapped city to the screen that started it. A vertical alphabet strip maps touch height to one of
 * 27 bands, a hot section then A to Z. Each band's label appears in an overlay, and the list jumps
 * to the first group whose key begins with that letter. Unlike the search screen, the result is
 * the tapped child city itself rather than its group.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.CityListAdapter;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.HotCity;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.ArrayList;

import me.joesupper.core.util.InternetUtil;

public class SelectArea extends Base {
	private CityListAdapter adapter;
	private ExpandableListView listView;
	private ImageView alphabet_scroller;
	private TextView letterTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_area);

		initBack(buttonListener);
		initTitle(R.string.select_city);

		listView = (ExpandableListView) findViewById(R.id.ExpandableListView);
		alphabet_scroller = (ImageView) findViewById(R.id.scroller);
		letterTips = (TextView) findViewById(R.id.first_letter_overlay);
		adapter = new CityListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(onChildClickListener);
		alphabet_scroller.setClickable(true);
		alphabet_scroller.setOnTouchListener(asOnTouch);
		loadHotCities();
	}

	private void loadHotCities() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ArrayList<HotCity>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<ArrayList<HotCity>> doInBackground(Object... params) {
				return NetAccess.diandi_hot_city();
			}

			@Override
			protected void onPostExecute(Result<ArrayList<HotCity>> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					// The adapter is told to refresh before groups are counted and expanded, so
					// the new groups are the ones opened.
					adapter.setCities(result.getData());
					adapter.notifyDataSetChanged();

					int groupCount = adapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						// Expanding every group shows all cities and keeps setSelectedGroup
						// targets open.
						listView.expandGroup(i);
					}
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The tapped child city is what gets returned, not its group.
			AreaCity city = adapter.getChild(groupPosition, childPosition);
			Intent intent = new Intent();
			intent.putExtra("city", city);
			// The result code is Constants.SELECT_CITY_SUCCESS rather than RESULT_OK, so the
			// caller has to test for that code.
			setResult(Constants.SELECT_CITY_SUCCESS, intent);
			SelectArea.this.finish();
			return true;
		}
	};

	private View.OnTouchListener asOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				alphabet_scroller.setPressed(true);
				letterTips.setVisibility(View.VISIBLE);
				mathScrollerPosition(event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				mathScrollerPosition(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				alphabet_scroller.setPressed(false);
				letterTips.setVisibility(View.GONE);
				break;
			}
			// Returning false lets the view's own touch handling run; since the strip is clickable
			// it claims the gesture, so MOVE and UP events keep arriving here.
			return false;
		}
	};
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SelectArea.this.finish();
		}
	};

	/**
	 * Turns a touch height into a band, shows its label in the overlay and moves the list to
	 * match.
	 */
	private void mathScrollerPosition(float y) {
		int height = alphabet_scroller.getHeight();
		float section_height = height / 27.0f;
		// A drag can leave the strip, so y is clamped to its height first.
		if (y < 0) {
			y = 0;
		} else if (y > height) {
			y = height;
		}

		// Example: height 540 gives bands of 20. y=10 gives 0 (hot), y=30 gives 1 ('A'), and
		// y=530 or y=540 gives 26 ('Z').
		int position = (int) (y / (section_height));
		if (position < 0) {
			position = 0;
		} else if (position > 26) {
			position = 26;
		}
		// index 0 is the "hot" section, so letters start one before 'A'
		char thechar = (char) ('@' + position);
		String key = String.valueOf(thechar);
		if (position == 0) {
			letterTips.setText("热门");
			letterTips.setTextSize(30);
		} else {
			letterTips.setText(key);
			letterTips.setTextSize(43);
		}
		// Counts groups scanned until the first match, ending equal to the matched group's index.
		int groupPosition = 0;
		if (position == 0) {
			// The hot band scrolls back to the top of the list.
			listView.setSelection(0);
		} else if (position == 26) {
			// The last band goes straight to the final group instead of searching for a 'Z' key.
			listView.setSelectedGroup(adapter.getGroupCount()-1);
		} else {
			// Before the cities have loaded there is nothing to search.
			if (adapter == null || adapter.getCities() == null) {
				return;
			}
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				// Each group's key is compared by its start, ignoring case; if no key begins with
				// the letter, the list stays put.
				String firstLetter = adapter.getGroup(i).getKey();
				if (firstLetter.toLowerCase().startsWith(key.toLowerCase())) {
					listView.setSelectedGroup(groupPosition);
					break;
				}
				groupPosition++;
			}
		}
	}
}
