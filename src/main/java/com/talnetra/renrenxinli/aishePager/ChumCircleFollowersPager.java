/*
 * Shows the members of one circle as a paged list and opens a member's profile on tap. initUI
 * binds the adapter and listeners and fetches the first page. The scroll listener advances the
 * page and fetches again when scrolling stops on the last row. The page, isBusy and isEnd fields
 * are shared between that listener and the background task, so only one request runs at a time and
 * fetching stops once a short page arrives.
 */
package com.talnetra.renrenxinli.aishePager;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.adapter.ChumCircleFollowersPagerAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleMember;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class ChumCircleFollowersPager extends BasePager{
	/**
	 * Page size sent to the server. A result with fewer rows than this ends paging; for example,
	 * 37 rows sets isEnd.
	 */
	private static final int LIMIT = 100;
	private ListView listView;
	private ChumCircleFollowersPagerAdapter adapter;
	/**
	 * One-based page number. The scroll listener increments it before a fetch, and a failed fetch
	 * decrements it, so the next attempt requests the same page again.
	 */
	private int page = 1;
	private boolean isBusy = false;
	private boolean isEnd = false;
	private MiQuanItem item;
	
	public ChumCircleFollowersPager(Base activity, View container, int title,MiQuanItem item) {
		super(activity, container, title);
		this.item=item;
		progressBar = (View) container.findViewById(R.id.progressbar);
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initUI() {
		listView = (ListView) container.findViewById(R.id.pager_cat_line_left_list);
		adapter = new ChumCircleFollowersPagerAdapter(activity, activity.getImageLoader());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemListener);
		listView.setOnScrollListener(scrollListener);
		loadMembers();
	}
	
	private void loadMembers() {
		// The guard is repeated here because initUI calls this method directly, without the scroll
		// listener's check.
		if(!isBusy && !isEnd){
			isBusy = true;
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ChumCircleMember>>>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog();
				}

				@Override
				protected Result<List<ChumCircleMember>> doInBackground(Object... params) {
					// page is read when the task runs, so it picks up the value the scroll
					// listener set just before calling loadMembers.
					return NetAccess.chumCircleMembers(String.valueOf(item.getId()),page, LIMIT);
				}

				@Override
				protected void onPostExecute(Result<List<ChumCircleMember>> result) {
					
					hideProgressDialog();
					if(result.isDataSuccess()) {
						List<ChumCircleMember> items = result.getData();
						adapter.add(items);
						// With a limit of 100, a page of 100 rows keeps paging open, while 99 or 0
						// rows mark the end. The toast then shows once, because the isEnd guard
						// skips later calls.
						if(items.size() < LIMIT) {
							isEnd = true;
							showToast("没有更多了!");
						}
					} else {
						page--;
					}
					// isBusy is cleared only after the result is handled, so a scroll stop during
					// the request does not start a second fetch.
					isBusy = false;
				}
			});
		}
	}
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This fires only when scrolling settles with the adapter's last position on screen
			// and no request is running or finished for good.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1 && !isBusy && !isEnd) {
				page++;
				loadMembers();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};

	@Override
	public void reloadUiData(int pager) {
		
	}

	@Override
	public void reloadUiData(int pager, int pagerItem) {
		
	}
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is used directly as the adapter index, since no header views are added to
			// this list.
			ChumCircleMember member = adapter.getItem(position);
			UserUtils.toProfile(activity, member.getUid(), member.getUser_name());
		}
	};
	
	@Override
	public void rejectItemData(Object data) {
		
	}

	@Override
	public void joinItemData(Object data) {
		
	}
	
	@Override
	public void outItemData(Object data) {
		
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
