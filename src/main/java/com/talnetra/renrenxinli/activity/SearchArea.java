/*
 * Shows a list of cities under expandable group headers, loaded once from the server, and hands
 * the tapped city back to the screen that started it. A vertical alphabet strip beside the list
 * maps touch height to one of 27 bands, a hot section followed by A to Z. Each band's label is
 * shown in an overlay, and the list scrolls to the first group whose spelling starts with that
 * letter. The result sent back is the whole group, with the tapped child's index stored in it.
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
import com.talnetra.renrenxinli.adapter.CityAdapter;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.ArrayList;

import me.joesupper.core.util.InternetUtil;

public class SearchArea extends Base {
	private CityAdapter cityAdapter;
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
		cityAdapter = new CityAdapter(this);
		listView.setAdapter(cityAdapter);
		listView.setOnChildClickListener(onChildClickListener);
		alphabet_scroller.setClickable(true);
		alphabet_scroller.setOnTouchListener(asOnTouch);
		loadAreas();
	}

	private void loadAreas() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ArrayList<AreaCity>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<ArrayList<AreaCity>> doInBackground(Object... params) {
				return NetAccess.searchArea();
			}

			@Override
			protected void onPostExecute(Result<ArrayList<AreaCity>> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					// Every group is expanded so all cities show and setSelectedGroup lands on an
					// open group.
					cityAdapter.setGroups(result.getData());
					int groupCount = cityAdapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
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
			// The group itself is returned, with setChildIndex recording which of its children was
			// tapped.
			AreaCity group = cityAdapter.getGroup(groupPosition);
			group.setChildIndex(childPosition);
			Intent intent = new Intent();
			intent.putExtra("city", group);
			// The result code is Constants.SELECT_CITY_SUCCESS rather than RESULT_OK, so the
			// caller has to test for that code.
			setResult(Constants.SELECT_CITY_SUCCESS, intent);
			SearchArea.this.finish();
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
			// Returning false lets the view's own touch handling run; because the strip is
			// clickable, it claims the gesture, so the MOVE and UP events keep arriving here.
			return false;
		}
	};
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SearchArea.this.finish();
		}
	};

	/**
	 * Maps a touch height to a band, updates the overlay label and scrolls the list to match.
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
		// Counts groups scanned until the first match, so it ends equal to the matched group's
		// index.
		int groupPosition = 0;
		if (position == 0) {
			// The hot band scrolls to the top of the list.
			listView.setSelection(0);
		} else if (position == 26) {
			// The last band jumps to the final group instead of searching for a 'Z' group.
			listView.setSelectedGroup(cityAdapter.getGroupCount()-1);
		} else {
			// Before the list has loaded there is nothing to search.
			if (cityAdapter == null || cityAdapter.getGroups() == null) {
				return;
			}
			int count = cityAdapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				// substring(0) yields the whole spelling, so the test is whether the spelling
				// begins with the letter, ignoring case; if no group matches, the list stays where
				// it is.
				String firstLetter = cityAdapter.getGroup(i).getSpell().substring(0);
				if (firstLetter.toLowerCase().startsWith(key.toLowerCase())) {
					listView.setSelectedGroup(groupPosition);
					break;
				}
				groupPosition++;
			}
		}
	}
}
