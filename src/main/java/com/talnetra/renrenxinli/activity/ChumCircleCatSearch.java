/*
 * Lists circles whose name matches the text received as the "search_title" extra, loading 100 per
 * page and asking for the next page when scrolling stops at the last row. page, isBusy and isEnd
 * allow one request at a time. Page 1 replaces the list, a short page ends loading, and a failed
 * load steps page back. Tapping a row opens ChumCircleChildActivity with that circle.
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
import com.talnetra.renrenxinli.adapter.ChumCirclePagerAdapter;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class ChumCircleCatSearch extends Base {

	/**
	 * Page size; fewer results than this mark the last page.
	 */
	private static final int LIMIT = 100;

	private String searchName;
	private ListView catChild;

	private ChumCirclePagerAdapter adapter;
	private int page = 1;
	private boolean isBusy = false;
	private boolean isEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_group_cat_search);

		searchName = getIntent().getStringExtra("search_title");

		initBack(buttonListener);
		initTitle(R.string.search);

		catChild = (ListView) findViewById(R.id.search_list_view);
		adapter = new ChumCirclePagerAdapter(this);
		catChild.setAdapter(adapter);
		catChild.setOnItemClickListener(childItemListener);
		catChild.setOnScrollListener(scrollListener);

		loadCategoryItems();
	}

	private void loadCategoryItems() {
		if (isBusy)
			return;
		if (isEnd)
			return;

		isBusy = true;
		InternetUtil.startMyTask(
				new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<MiQuanItem>>>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog();
					}

					@Override
					protected com.talnetra.renrenxinli.net.Result<List<MiQuanItem>> doInBackground(Object... params) {
						// Searches by name with no category id, the reverse of the category
						// screen's call.
						return NetAccess.miquan_category_items(searchName, null, page, LIMIT);
					}

					@Override
					protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<MiQuanItem>> result) {
						hideProgressDialog();
						if (result.isDataSuccess()) {
							List<MiQuanItem> list = result.getData();

							// Page 1 clears the adapter first so a reload starts empty; fewer than
							// LIMIT results, for example 12, set isEnd.
							if (1 == page) {
								adapter.clear();
							}
							adapter.add(list);

							if (list.size() < LIMIT) {
								isEnd = true;
								showToast("没有更多了!");
							}
						} else {
							// Rolls back the scroll listener's increment, so the same page is
							// retried on the next scroll to the bottom.
							page--;
						}
						// Cleared after both success and failure so later scrolls can load again.
						isBusy = false;
					}
				});
	}

	private AdapterView.OnItemClickListener childItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MiQuanItem item = adapter.getItem(position);
			Intent intent = new Intent(ChumCircleCatSearch.this, ChumCircleChildActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// page is incremented only when a load will actually start, since
				// loadCategoryItems refuses while busy or after the end.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isBusy && !isEnd) {
					page++;
					loadCategoryItems();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			}
		}
	};
}
