/*
 * Drives one of two circle tabs, chosen by the title resource: the circles the logged-in user
 * joined, or recommended circles that each have a join button. initUI binds the views for that tab
 * and calls initParameters, which resets the shared Entry paging state and calls uploadNetData. A
 * header pull repeats that reset, and a footer pull calls uploadNetData for the next page. Each
 * background task marks Entry busy, clears its adapter on the first result after a reset, appends
 * rows and marks the end on a short page. joinItemData and outItemData move a passed-in item
 * between the two adapters.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.ChumCircleChildActivity;
import com.talnetra.renrenxinli.adapter.ChumCirclePagerAdapter;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.Enum.ListType;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.domain.MyMiQuanItems;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.dao.domain.SlidingGestures;
import me.joesupper.core.ui.NoScrollListView;
import me.joesupper.core.ui.PullToRefreshView;
import me.joesupper.core.util.InternetUtil;

public class ChumCirclePager extends BasePager {
	private ChumCirclePagerAdapter joinedAdapter;
	private ChumCirclePagerAdapter recommendedAdapter;
	private TextView joinedTitle;
	private ListView listView;
	private NoScrollListView joinedView;
	private Entry entry;
	private PullToRefreshView refreshView;
	/**
	 * Starts as SLIDING_NOT, so the first load closes both pull indicators. Each pull overwrites
	 * it and nothing resets it, so later reloads close only the indicator of the last pull.
	 */
	private SlidingGestures slidingGestures = SlidingGestures.SLIDING_NOT;

	public ChumCirclePager(Base activity, View container, int title) {
		super(activity, container, title);
		progressBar = (View) container.findViewById(R.id.progressbar);
	}

	@Override
	public void refresh() {
		// Only the adapter for this tab's title is built in initUI; the other adapter field stays
		// null.
		switch (getTitle()) {
		case R.string.my_chum_circle:
			joinedAdapter.notifyDataSetChanged();
			break;
		case R.string.recommended_chum_circle:
			recommendedAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void initUI() {
		System.out.println("onReceive  -----initUI----------  ");
		refreshView = (PullToRefreshView) container.findViewById(R.id.contact_person_pull_fresh);
		refreshView.setOnFooterRefreshListener(onFooterRefresh);
		refreshView.setOnHeaderRefreshListener(onHeaderRefresh);
		//创建AdapterView
		switch (getTitle()) {
		case R.string.my_chum_circle:
			joinedTitle = (TextView) container.findViewById(R.id.pager_cat_joined_title);
			joinedView = (NoScrollListView) container.findViewById(R.id.pager_cat_joined_view);
			joinedView.setExpanded(true);
			joinedTitle.setText("我加入的圈");
			joinedAdapter = new ChumCirclePagerAdapter(activity);
			joinedView.setAdapter(joinedAdapter);
			joinedView.setOnItemClickListener(joinedItemListener);
			break;
		case R.string.recommended_chum_circle:
			listView = (ListView) container.findViewById(R.id.pager_cat_list_view);
			recommendedAdapter = new ChumCirclePagerAdapter(activity);
			recommendedAdapter.setRecommend(true);
			recommendedAdapter.setAddConcernsListener(addConcernsListener);
			listView.setAdapter(recommendedAdapter);
			listView.setOnItemClickListener(itemListener);
			break;
		}
		initParameters();
	}
	
	private void initParameters() {
		// The Entry object is kept across reloads and refreshed before each one. Each task clears
		// its adapter on the first result that arrives while isFresh is set, so the old rows stay
		// visible until new data comes.
		if(entry == null){
			entry = new Entry();
		}
		// This spinner is hidden by a task result while isFresh is set, or by the offline and
		// logged-out branches.
		showProgressDialog();
		entry.refresh();
		uploadNetData();
	}
	
	/**
	 * Nothing happens while a request is running. Once the end is reached, this only closes the
	 * refresh indicator and shows a toast. Otherwise, when online, the page number is advanced
	 * before the request is made.
	 */
	private void uploadNetData() {
		if(!entry.isBusy()){
			if(entry.isEnd()){
				hideRefresh(slidingGestures);
				showToast(R.string.toast_last_page);
			}else{
				if(InternetUtil.hasInternet()){
					// The page is advanced before the request. Each task calls onePageBack when
					// the result fails, so the next attempt asks for the same page.
					entry.oneMorePage();
					switch (getTitle()) {
					case R.string.my_chum_circle:
						loadMyChumCircles();
						break;
					case R.string.recommended_chum_circle:
						loadRecommendedChumCircles();
						break;
					default:
						break;
					}
				}else{
					showToast(R.string.not_notwork);
					hideProgressDialog();
					hideRefresh(slidingGestures);
				}
			}
		}
	}
	
	/**
	 * Header and footer are completed separately. SLIDING_NOT closes both, SLIDING_UP (set by a
	 * header pull) closes the header only, and SLIDING_DOWN (set by a footer pull) closes the
	 * footer only.
	 */
	private void hideRefresh(SlidingGestures gestures){
		switch (gestures) {
		case SLIDING_NOT:
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			break;
		case SLIDING_UP:
			refreshView.onHeaderRefreshComplete();
			break;
		case SLIDING_DOWN:
			refreshView.onFooterRefreshComplete();	
			break;
		default:
			break;
		}
	}
	
	private PullToRefreshView.OnFooterRefreshListener onFooterRefresh = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			slidingGestures = SlidingGestures.SLIDING_DOWN;
			uploadNetData();
		}
	};
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefresh = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			slidingGestures = SlidingGestures.SLIDING_UP;
			// A header pull goes through initParameters, reloading from the first page rather than
			// appending.
			initParameters();
		}
	};
	
	private void loadRecommendedChumCircles() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<MiQuanItem>>>() {

			@Override
			protected void onPreExecute() {
				// busy is set in onPreExecute and cleared at the end of onPostExecute, so
				// uploadNetData ignores pulls while this request runs.
				entry.setBusy(true);
			}

			@Override
			protected Result<List<MiQuanItem>> doInBackground(Object... params) {
				return NetAccess.miquan(UserUtils.loginUserId(), ListType.recommend,entry.getPage(),entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<MiQuanItem>> result) {
				// The clear happens before the success check, so a failed reload leaves the list
				// empty.
				if (entry.isFresh()) {
					hideProgressDialog();
					entry.setFresh(false);
					recommendedAdapter.clear();
				}
				hideRefresh(slidingGestures);
				if (result.isDataSuccess()) {
					List<MiQuanItem> items = result.getData();
					recommendedAdapter.add(items);
					// With a limit of 20, a page of 20 rows keeps paging open, while 7 rows set
					// the end.
					if (entry.getLimit() > items.size()) {
						entry.setEnd(true);
					}
				} else {
					entry.onePageBack();
				}
				entry.setBusy(false);
			}
		});
	}

	private void loadMyChumCircles() {
		// Logged-out users get no request. The indicators are closed so the pull does not stay
		// open.
		if (!UserUtils.loginStatus()) {
			hideProgressDialog();
			hideRefresh(slidingGestures);
		} else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<MyMiQuanItems>>() {

				@Override
				protected void onPreExecute() {
					entry.setBusy(true);
				}

				@Override
				protected Result<MyMiQuanItems> doInBackground(Object... params) {
					return NetAccess.myMiquanItems(UserUtils.loginUserId(), ListType.mine,entry.getPage(),entry.getLimit());
				}

				@Override
				protected void onPostExecute(Result<MyMiQuanItems> result) {
					if (entry.isFresh()) {
						hideProgressDialog();
						entry.setFresh(false);
						joinedAdapter.clear();
					}
					hideRefresh(slidingGestures);
					if (result.isDataSuccess()) {
						MyMiQuanItems items = result.getData();
						if (items.getCreated() != null && !items.getCreated().isEmpty()) {
						}
						if (items.getJoined() != null && !items.getJoined().isEmpty()) {
							// joinedTitle is made visible only here, once a page with joined
							// circles arrives.
							joinedTitle.setVisibility(View.VISIBLE);
							joinedAdapter.add(items.getJoined());
						}
						//如果列表内条数小于limit，说明没有更多数据了
						if (items.getJoined() == null || entry.getLimit() > items.getJoined().size()) {
							entry.setEnd(true);
						}
					} else {
						entry.onePageBack();
					}
					entry.setBusy(false);
				}
			});
		}
	}

	private View.OnClickListener addConcernsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!UserUtils.loginStatus()) {
				UserUtils.loginTip(activity);
			} else {
				// The clicked view's tag is cast to the circle being joined, and the item is kept
				// final for use inside the task.
				final MiQuanItem item = (MiQuanItem) v.getTag();
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog();
					}

					@Override
					protected Result doInBackground(Object... params) {
						// The logged-in user id is passed for both user arguments.
						return NetAccess.chumCircleAction(ChumAction.join, UserUtils.loginUserId(), UserUtils.loginUserId(), String.valueOf(item.getId()));
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void onPostExecute(Result result) {
						hideProgressDialog();
						showToast(result.getMsg());
						if (result.isSuccess()) {
							// On success, the item's grade is set to "1" and the item is broadcast
							// with the join action. This listener does not change either adapter
							// itself.
							item.setGrade("1");
							Intent intent = new Intent("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN");
							intent.putExtra("item",item);
							activity.sendBroadcast(intent);
						}
					}
				});
			}
		}
	};
	
	private AdapterView.OnItemClickListener createdItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private AdapterView.OnItemClickListener joinedItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MiQuanItem item = joinedAdapter.getItem(position);
			Intent intent = new Intent(activity, ChumCircleChildActivity.class);
			intent.putExtra("item", item);
			activity.startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (getTitle()) {
			case R.string.recommended_chum_circle:
				// Only the recommended tab registers this listener; other titles fall through the
				// switch and do nothing.
				MiQuanItem item = recommendedAdapter.getItem(position);
				Intent intent = new Intent(activity, ChumCircleChildActivity.class);
				intent.putExtra("item", item);
				activity.startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void reloadUiData(int pager) {
		switch (pager) {
		case R.string.my_chum_circle:
			if (joinedAdapter == null) { show(); return; } // the tab was never shown: show() builds it and loads
			joinedAdapter.clear();
			break;
		case R.string.recommended_chum_circle:
			recommendedAdapter.clear();
			break;
		}
		// Every pager id reaches initParameters, including ids that match neither case.
		initParameters();
	}

	@Override
	public void reloadUiData(int pager, int pagerItem) {
		
	}

	@Override
	public void rejectItemData(Object data) {
		// data must be a MiQuanItem. Each adapter is touched only if its tab has been built.
		MiQuanItem item = (MiQuanItem)data;
		if(joinedAdapter!=null){
			joinedAdapter.removeItem(item);
		}
	}

	@Override
	public void joinItemData(Object data) {
		// Joining moves the item from the recommended list to the joined list, and outItemData
		// does the reverse.
		MiQuanItem item = (MiQuanItem)data;
		if(joinedAdapter!=null){
			joinedAdapter.addItem(item);
		}
		if(recommendedAdapter!=null){
			recommendedAdapter.removeItem(item);
		}
	}
	
	@Override
	public void outItemData(Object data) {
		MiQuanItem item = (MiQuanItem)data;
		if(joinedAdapter!=null){
			joinedAdapter.removeItem(item);
		}
		if(recommendedAdapter!=null){
			recommendedAdapter.addItem(item);
		}
	}
	
	@Override
	public void changeItemData(Object data) {
		
	}

	@Override
	public void unregisterReceiver() {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		return false;
	}

	@Override
	public Integer getTag() {
		return null;
	}
}
