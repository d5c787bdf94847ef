/*
 * Shows a two-column screen: on the left, group categories fetched once at start; on the right,
 * the groups of the selected category, paged LIMIT at a time. After the categories load, the first
 * one is selected, and any tap on a category resets paging and loads page 1. Scrolling the right
 * list to the bottom while idle loads the next page. isBusy and isEnd stop overlapping or past-end
 * requests, and groupId lets a finished request tell whether its category is still shown. Tapping
 * a group opens GroupDetail with its id, and the search button opens ChumGroupCatSearch with the
 * typed name.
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
import com.talnetra.renrenxinli.adapter.ChumGroupCatGroupAdapter;
import com.talnetra.renrenxinli.adapter.ChumGroupChildAdapter;
import com.talnetra.renrenxinli.domain.ChumGroupCatGroupItem;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 
 * 群组分类  列表显示和搜索功能
 * 
 * chumCircleCat
 *
 */
public class ChumGroupCat extends Base{
	
	/**
	 * Page size. A page shorter than this marks the end: 100 items means there may be more, while
	 * 37 sets isEnd.
	 */
	private static final int LIMIT = 100;
	
	private ListView catGroup;
	private ListView catChild;
	
	private ChumGroupCatGroupAdapter groupAdapter;
	private ChumGroupChildAdapter childAdapter;
	
	/**
	 * Category currently shown; loadCategoryItems copies it and compares the copy when the request
	 * returns.
	 */
	private int groupId;
	/**
	 * Page numbers start at 1; the scroll listener increments this before loading, and a failed
	 * load decrements it again.
	 */
	private int page = 1;
	/**
	 * True while a group request is running.
	 */
	private boolean isBusy = false;
	/**
	 * Set after a short page so scrolling stops requesting more.
	 */
	private boolean isEnd = false;
	
	private ImageView searchButton;
	private EditText searchName;
	
	private LinearLayout searchView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_circle_cat);
		
		initBack(buttonListener);
		initTitle(R.string.search_group);
		
		searchView = (LinearLayout)findViewById(R.id.search_view);
		searchView.setVisibility(View.VISIBLE);
		
		searchButton = (ImageView) findViewById(R.id.search_cat);
		searchName = (EditText) findViewById(R.id.search_cat_name);
		
		catGroup = (ListView) findViewById(R.id.chum_circle_cat_group);
		catChild = (ListView) findViewById(R.id.chum_circle_cat_child);
		
		// Must run after catGroup is looked up, because it sets that list's layout params.
		initGroupUi();
		
		groupAdapter = new ChumGroupCatGroupAdapter(this);
		childAdapter = new ChumGroupChildAdapter(this);
		
		catGroup.setAdapter(groupAdapter);
		catChild.setAdapter(childAdapter);
		
		searchButton.setOnClickListener(buttonListener);
		catGroup.setOnItemClickListener(groupItemListener);
		catChild.setOnItemClickListener(childItemListener);
		catChild.setOnScrollListener(scrollListener);
		
		loadCategoryGroup();
	}

	private AdapterView.OnItemClickListener groupItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			initShowData(position);
		}
	};
	
	private AdapterView.OnItemClickListener childItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChumGroupItem item = (ChumGroupItem) childAdapter.getItem(position);
			
			Intent intent = new Intent(ChumGroupCat.this, GroupDetail.class);
			intent.putExtra("groupId", item.getGroup_id());
			startActivity(intent);
		}
	};
	
	/**
	 * Loads more only when scrolling stops with the last row visible. For example, with 100 rows
	 * and row 99 showing, page goes from 1 to 2.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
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
			case R.id.search_cat:
				searchGroup();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 获取群分类的数据
	 */
	private void loadCategoryGroup() {
		// Each category starts with an empty child list; on success the first category is
		// selected, which starts the first group load.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			protected Result<List<Value>> doInBackground(Object... params) {
				
				return NetAccess.miqun_category_list();
			}
			
			@Override
			protected void onPostExecute(Result<List<Value>> result) {
				hideProgressDialog();
				
				if (result.isDataSuccess()) {
					List<Value> values = result.getData();
					for (Value value : values) {
						ChumGroupCatGroupItem item = new ChumGroupCatGroupItem(value.getName(), new ArrayList<ChumGroupItem>());
						item.setId(value.getId());
						
						groupAdapter.add(item);
						groupAdapter.notifyDataSetChanged();
					}
					page = 1;
					
					// When no categories come back, nothing is selected and the right list stays
					// empty.
					if (!values.isEmpty()) {
						groupId = values.get(0).getId();
						
						initShowData(0);
					}
				}else{
					showToast(result.getMsg());
				}
				
			}
		});
	}
	
	/**
	 * Clears every category's selection flag before marking this one. It also resets paging and
	 * isBusy, so a new category can load even while the old one's request is still running.
	 */
	private void initShowData(int position) {
		childAdapter.setChildItems(groupAdapter.getItem(position).getChildItems());
		for (int i = 0; i < groupAdapter.getCount(); i++) {
			groupAdapter.getItem(i).setSelect(false);
		}
		groupAdapter.itemSelect(position);
		
		
		page = 1;
		isBusy = false;
		isEnd = false;
		// Set before loading so the new request captures this category.
		groupId = groupAdapter.getItem(position).getId();
		loadCategoryItems();
	}
	
	private void loadCategoryItems(){
		// Drops the call while a request is running or after the last page.
		if (isBusy || isEnd) {
			return;
		}
		isBusy = true;
		// Copied so onPostExecute can compare it with groupId, which may change if the user picks
		// another category meanwhile.
		final int category = groupId;
		
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ChumGroupItem>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected Result<List<ChumGroupItem>> doInBackground(Object... params) {
				// Filters by category only; the name argument is null here.
				return NetAccess.miqun_category_items(null, String.valueOf(category), null, page, LIMIT);
			}
			@Override
			protected void onPostExecute(Result<List<ChumGroupItem>> result) {
				// The answer for a category left meanwhile is dropped; the new category's load is running.
				if (category != groupId) {
					return;
				}
				hideProgressDialog();
				
				if (result.isDataSuccess()) {
					List<ChumGroupItem> items = result.getData();
					
					// Page 1 replaces the list; later pages append to it.
					if (1 == page) {
						childAdapter.clear();
					}
					
					childAdapter.add(items);
					if(items.size() < LIMIT){
						isEnd = true;
						showToast("没有更多了!");
					}
					
				} else {
					// Undoes the increment from the scroll listener, so the next scroll to the
					// bottom asks for the same page again.
					page--;
				}
				isBusy =false;
			}
		});
	} 
	
	private void initGroupUi(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The category column takes a quarter of the screen width.
		lp.width = initScreenW() / 4;
		catGroup.setLayoutParams(lp);
	}
	
	private void searchGroup(){
		String search = searchName.getText().toString();
		
		// Empty input only shows a toast; the search screen is not opened.
		if (StringUtils.isEmpty(search)) {
			showToast("您未输入你查找的群名称!");
		}else{
			Intent intent = new Intent(this, ChumGroupCatSearch.class);
			intent.putExtra("search_title", search);
			
			startActivity(intent);
		}
		
	}
}
