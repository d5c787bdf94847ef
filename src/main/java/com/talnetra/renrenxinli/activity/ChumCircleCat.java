/*
 * Lets the user browse circles by category. A left column, a quarter of the screen wide, holds
 * categories loaded once at start; the right list shows the circles of the chosen category,
 * fetched 100 per page as the user scrolls to the end. Picking a category resets paging and loads
 * its first page, and picking a circle opens ChumCircleChildActivity with it. The search icon
 * passes the typed text to ChumCircleCatSearch. The loader and the scroll listener share page,
 * isBusy and isEnd, which keep one request at a time and stop after a short page.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ChumCircleCatChildAdapter;
import com.talnetra.renrenxinli.adapter.ChumCircleCatGroupAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleCatGroupItem;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class ChumCircleCat extends Base {

	/**
	 * Page size: a page that returns fewer than this many items is taken as the last one.
	 */
	private static final int LIMIT = 100;

	private ImageView searchCat;
	private EditText searchName;
	private ListView catGroup;
	private ListView catChild;

	private ChumCircleCatGroupAdapter groupAdapter;
	private ChumCircleCatChildAdapter childAdapter;

	/**
	 * page is the 1-based page to request next, and groupId is the category id sent with it.
	 */
	private int page = 1;
	private int groupId;
	private boolean isBusy = false;
	private boolean isEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_circle_cat);
		initBack(buttonListener);
		initTitle(R.string.search_chumcircle);

		searchCat = (ImageView) findViewById(R.id.search_cat);
		searchName = (EditText) findViewById(R.id.search_cat_name);
		catGroup = (ListView) findViewById(R.id.chum_circle_cat_group);
		catChild = (ListView) findViewById(R.id.chum_circle_cat_child);

		initGroupUi();

		groupAdapter = new ChumCircleCatGroupAdapter(this);
		childAdapter = new ChumCircleCatChildAdapter(this);

		catGroup.setAdapter(groupAdapter);
		catChild.setAdapter(childAdapter);

		searchCat.setOnClickListener(buttonListener);
		catGroup.setOnItemClickListener(groupItemListener);
		catChild.setOnItemClickListener(childItemListener);
		catChild.setOnScrollListener(scrollListener);

		loadCategoryGroup();
	}

	private void loadCategoryGroup() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<Value>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected com.talnetra.renrenxinli.net.Result<List<Value>> doInBackground(Object... params) {
				return NetAccess.miquan_category_list();
			}

			@Override
			protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<Value>> result) {
				hideProgressDialog();
				// Each category becomes a group item with an empty circle list. On success the
				// first category is selected, which also loads its circles; an empty list selects
				// nothing, and a failure only shows the server message.
				if (result.isDataSuccess()) {
					List<Value> list = result.getData();
					for (Value value : list) {
						ChumCircleCatGroupItem item = new ChumCircleCatGroupItem(value.getName(),
								new ArrayList<MiQuanItem>());
						item.setId(value.getId());
						groupAdapter.add(item);
						groupAdapter.notifyDataSetChanged();
					}

					page = 1;
					if (list.isEmpty())
						return;
					groupId = list.get(0).getId();
					initShowData(0);
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}

	private void loadCategoryItems() {
		// Refuses to start while a request is pending or after the last page, so repeated scroll
		// events cannot stack requests.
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
						// Filters by category id only; the name argument is null here, the reverse
						// of the search screen.
						return NetAccess.miquan_category_items(null, String.valueOf(groupId), page, LIMIT);
					}

					@Override
					protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<MiQuanItem>> result) {
						hideProgressDialog();
						if (result.isDataSuccess()) {
							List<MiQuanItem> list = result.getData();
							// Page 1 replaces the list, and later pages append to it.
							if (1 == page) {
								childAdapter.clear();
							}
							childAdapter.add(list);

							// Example: a full page of 100 items leaves isEnd false, while a page
							// of 37 sets it and stops further loads.
							if (list.size() < LIMIT) {
								isEnd = true;
								showToast("没有更多了!");
							}
						} else {
							// Undoes the scroll listener's increment, so the next scroll to the
							// bottom asks for the same page again; for example, a failed page 3
							// leaves page at 2.
							page--;
						}
						// Cleared in both branches so that a failure does not block later loads.
						isBusy = false;
					}
				});
	}

	private void initGroupUi() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The category column takes a quarter of the screen width, for example 180 px on a 720 px
		// screen.
		lp.width = initScreenW() / 4;
		catGroup.setLayoutParams(lp);
	}

	/**
	 * Hands the chosen category's own child list to the circle adapter and moves the selection
	 * mark to that category alone. It then resets page, isBusy and isEnd, so loading restarts at
	 * page 1 for the new groupId even if the previous category had reached its end.
	 */
	private void initShowData(int index) {
		childAdapter.setChildItems(groupAdapter.getItem(index).getChildItems());

		for (int i = 0; i < groupAdapter.getCount(); i++) {
			groupAdapter.getItem(i).setSelect(false);
		}
		groupAdapter.itemSelect(index);

		page = 1;
		isBusy = false;
		isEnd = false;
		groupId = groupAdapter.getItem(index).getId();
		loadCategoryItems();
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loads more only once scrolling stops with the last row visible. Busy and end are
				// checked before page++, so a refused load does not skip a page.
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

	private AdapterView.OnItemClickListener groupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			initShowData(position);
		}
	};

	private AdapterView.OnItemClickListener childItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the tapped circle, passing it under the extra "item".
			MiQuanItem item = (MiQuanItem) childAdapter.getItem(position);
			Intent intent = new Intent(ChumCircleCat.this, ChumCircleChildActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;

			case R.id.search_cat:
				String search = searchName.getText().toString();
				// An empty entry only shows a toast; otherwise the text goes to the search screen
				// as "search_title".
				if (StringUtils.isEmpty(search)) {
					showToast("您未输入你查找的圈名称!");
					return;
				}
				Intent intent = new Intent(ChumCircleCat.this, ChumCircleCatSearch.class);
				intent.putExtra("search_title", search);
				startActivity(intent);
				break;
			}
		}
	};
}
