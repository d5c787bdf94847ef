/*
 * Shows the logged-in user's joined sister entries in a list that is fetched page by page from
 * NetAccess.sisterJoined and appended to the adapter. onCreate loads the first page, and the
 * scroll listener moves to the next page when scrolling stops on the last row. isBusy allows only
 * one request at a time, and isEnd stops requests once a page comes back shorter than LIMIT.
 * Tapping a row opens SistersDetail with that item's id.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.SistersHomePagerAdapter;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

/**
 * 我的姐妹页面
 */
public class MySisters extends Base {

	/**
	 * Page size sent to the server, and also the test for the last page: 12 items returned with a
	 * limit of 20 means no more pages.
	 */
	private static final int LIMIT = 20;
	/**
	 * 1-based. The scroll listener increments it before loading, and a failed load decrements it
	 * so the same page is asked for again on the next scroll.
	 */
	private int page = 1;
	private boolean isBusy = false;
	private boolean isEnd = false;
	private ListView listView;
	private SistersHomePagerAdapter myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sisters_layout);
		
		initBack(buttonListener);
		initTitle(R.string.my_sisters);

		listView = (ListView) findViewById(R.id.my_sisters_list);
		myAdapter = new SistersHomePagerAdapter(this, getImageLoader(), initScreenW());
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SistersDetail.class);
				intent.putExtra("id", myAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(scrollListener);

		loadMyJoinedSisters();
	}

	private void loadMyJoinedSisters() {
		// Guard shared with the scroll listener: a call while a request is running, or after the
		// last page, is dropped.
		if (isBusy || isEnd) {
			return;
		}
		isBusy = true;

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<SisterDateItem>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<List<SisterDateItem>> doInBackground(Object... params) {
				return NetAccess.sisterJoined(UserUtils.loginUserId(), page, LIMIT);
			}

			@Override
			protected void onPostExecute(Result<List<SisterDateItem>> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					List<SisterDateItem> items = result.getData();
					myAdapter.add(items);
					// A short page marks the end, so later scrolls to the bottom do nothing.
					if (items.size() < LIMIT) {
						isEnd = true;
						showToast("\u6ca1\u6709\u66f4\u591a\u4e86!");
					}
				} else {
					page--;
				}
				// Cleared only after the result is applied, so the scroll check cannot start an
				// overlapping load.
				isBusy = false;
			}
		});
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				int lastPosition = view.getLastVisiblePosition();
				// Loads only when scrolling has stopped with the adapter's final row visible.
				if (lastPosition == view.getCount() - 1 && !isBusy && !isEnd) {
					page++;
					loadMyJoinedSisters();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			/* do not be delete since implementing scroll listener*/
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			}
		}
	};
}
