/*
 * Lists groups matching the name passed in "search_title", using the same paged request as the
 * category screen but filtering by name instead of category. Page 1 loads in onCreate. Scrolling
 * to the bottom while idle loads the next page, guarded by isBusy and isEnd in the same way.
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
import com.talnetra.renrenxinli.adapter.ChumGroupAdapter;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

/**
 * 
 * chum group cat search
 * 
 * 搜索  聊知分类下群信息列表
 *
 */
public class ChumGroupCatSearch extends Base{
	/**
	 * Page size; any page shorter than this ends paging.
	 */
	private static final int LIMIT = 100;

	private ListView catChild;
	
	private ChumGroupAdapter childAdapter;
	private String searchName;

	private int page = 1;
	private boolean isBusy = false;
	private boolean isEnd = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_group_cat_search);
		
		// getStringExtra returns null when the extra is absent, and that null is then sent as the
		// name filter.
		searchName = getIntent().getStringExtra("search_title");
		initBack(buttonListener);
		initTitle(R.string.search);
		catChild = (ListView) findViewById(R.id.search_list_view);
		childAdapter = new ChumGroupAdapter(this);
		catChild.setAdapter(childAdapter);
		
		catChild.setOnItemClickListener(childItemListener);
		catChild.setOnScrollListener(scrollListener);
		
		initShowData();
	}
	
	private AdapterView.OnItemClickListener childItemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChumGroupItem item = (ChumGroupItem) childAdapter.getItem(position);
			
			Intent intent = new Intent(ChumGroupCatSearch.this, GroupDetail.class);
			intent.putExtra("groupId", item.getGroup_id());
			startActivity(intent);
		}
	};
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		// Loads more only at rest with the last row visible and no request running or ended.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isBusy && !isEnd){
					page++;
					loadCategoryItems();
				}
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
			default:
				break;
			}
		}

	};
	
	/**
	 * Resets paging before the first load; onCreate is its only caller.
	 */
	private void initShowData() {
		
		page = 1;
		isBusy = false;
		isEnd = false;

		loadCategoryItems();
	}
	
	private void loadCategoryItems(){
		if (isBusy || isEnd) {
			return;
		}
		isBusy = true;
		
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ChumGroupItem>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected Result<List<ChumGroupItem>> doInBackground(Object... params) {
				// Filters by name only; the category argument is null.
				return NetAccess.miqun_category_items(searchName, null, null, page, LIMIT);
			}
			@Override
			protected void onPostExecute(Result<List<ChumGroupItem>> result) {
				hideProgressDialog();
				
				if (result.isDataSuccess()) {
					List<ChumGroupItem> items = result.getData();
					
					if (1 == page) {
						childAdapter.clear();
					}
					
					childAdapter.add(items);
					// A short page ends paging. An empty result shows "no results", while a
					// non-empty one shows "no more".
					if(items.size() < LIMIT){
						isEnd = true;
						if (items.isEmpty()) {
							showToast("无搜索结果!!");
						}else{
							showToast("没有更多了!");
						}
					}
					
				} else {
					// Undoes the scroll listener's increment so the same page is asked for again.
					page--;
				}
				// Apart from the branch above, a successful result whose data is null also shows a
				// no-results toast.
				if (result.isSuccess() && result.getData() == null) {
					showToast("无搜索结果!");
				}
				
				
				isBusy =false;
			}
		});
	} 
	
}
