/*
 * Shows one of two paged sister-group lists, chosen by the title resource: the groups the
 * logged-in user joined, or recommended groups. A pull-down resets the shared Entry and reloads,
 * and a pull-up fetches the next page. Each AsyncTask loader sets busy, appends the page and flags
 * the end on a short page. Tapping a row opens SistersDetail with the group id, and tapping an
 * avatar on a recommended row opens the poster's page. The item hooks move groups between the two
 * adapters when the user joins, leaves or is rejected.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.SistersDetail;
import com.talnetra.renrenxinli.adapter.SistersHomePagerAdapter;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class SistersHomePager extends BasePager {
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	/**
	 * Created lazily on the first pull-down and shared by both loaders; uploadNetData reads it
	 * without a null check.
	 */
	private Entry entry;
	
	public SistersHomePager(Base activity, View container, int title) {
		super(activity, container, title);
	}
	
	@Override
	public void refresh() {
		// Only redraws the adapter for this title; the adapter fields are declared further down.
		switch (getTitle()) {
		case R.string.my_sisters:
			myAdapter.notifyDataSetChanged();
			break;
		case R.string.recommended_sisters:
			recommendAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void initUI() {
		mPullToRefreshListView = (PullToRefreshListView) container.findViewById(R.id.loading_refresh_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshListView.setMode(Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		switch (getTitle()) {
		case R.string.my_sisters:
			myAdapter = new SistersHomePagerAdapter(activity, activity.getImageLoader(), activity.initScreenW());
			listView.setAdapter(myAdapter);
			break;
		case R.string.recommended_sisters:
			recommendAdapter = new SistersHomePagerAdapter(activity, activity.getImageLoader(), activity.initScreenW());
			listView.setAdapter(recommendAdapter);
			// Only recommended rows get the avatar click handler.
			recommendAdapter.setAvatarListener(avatarListener);
			break;
		}
		listView.setOnItemClickListener(itemListener);
		listScrolling();
	}
	private void listScrolling() {
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!InternetUtil.hasInternet())
					activity.showToast(R.string.network_unavailable);
				
				// initParameters skips the reset while a load is running, so a pull-down during a
				// request starts nothing new.
				initParameters();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!InternetUtil.hasInternet())
					activity.showToast(R.string.network_unavailable);
				
				uploadNetData();
			}
		});
		
		mPullToRefreshListView.setRefreshing();
	}
	
	/**
	 * Only the adapter for this title is set in initUI. The item hooks check for null because the
	 * other adapter is never created on this pager.
	 */
	private SistersHomePagerAdapter myAdapter;
	private SistersHomePagerAdapter recommendAdapter;
	
	private OnItemClickListener itemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity, SistersDetail.class);
			switch (getTitle()) {
			case R.string.my_sisters:
				// position - 1 turns the list position into the adapter index, because data rows
				// are reported starting at position 1.
				SisterDateItem item = myAdapter.getItem(position - 1);
				intent.putExtra("id", item.getId());
				break;
			case R.string.recommended_sisters:
				SisterDateItem recommendItem = recommendAdapter.getItem(position - 1);
				intent.putExtra("id", recommendItem.getId());
				break;
			}
			activity.startActivity(intent);
		}
	};
	
	// 点击头像进入个人页
	private OnClickListener avatarListener = new OnClickListener() {
		public void onClick(View v) {
			SisterDateItem item = (SisterDateItem) v.getTag();
			// Masters go to their user-info screen; everyone else goes to a profile opened with
			// their uid and name.
			if (UserUtils.isMaster(item.getIs_master()))
				UserUtils.toUserInfo(activity, item.getUid());
			else UserUtils.toProfile(activity, item.getUid(), item.getUsername());
		}
	};
	
	// 推荐的姐妹会列表
	private void loadRecommendSisters() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<SisterDateItem>>>(){
			protected void onPreExecute() {
				entry.setBusy(true);
			};
			@Override
			protected Result<List<SisterDateItem>> doInBackground(
					Object... params) {
				// Page and limit are read on the background thread, after uploadNetData has
				// advanced the page.
				return NetAccess.sisterRecommendList(UserUtils.loginUserId(), 
						entry.getPage(), entry.getLimit());
			}
			protected void onPostExecute(Result<List<SisterDateItem>> result) {
				
				// The first reply after a reset clears the old rows before adding, even when that
				// reply failed.
				if (entry.isFresh()){
					entry.setFresh(false);
					recommendAdapter.clear();
				}

				if (result.isDataSuccess()){
					List<SisterDateItem> dataList = result.getData();
					recommendAdapter.add(dataList);
					// For example, with a limit of 20 and 7 rows returned, the end is set and
					// later pull-ups only show the last-page toast.
					if (entry.getLimit() > dataList.size())
						entry.setEnd(true);
				} else {
					// A failed page is stepped back so the next pull-up retries it.
					entry.onePageBack();
				}
				mPullToRefreshListView.onRefreshComplete(); 
				entry.setBusy(false);
			};
		});
	}
	
	// 我加入的姐妹会列表
	private void loadMyJoinedSisters() {
		// Only logged-in users get a request; otherwise only the spinner stops, busy stays false
		// and the rows are kept.
		if (UserUtils.loginStatus()){
			// Same paging flow as the recommended list, filled from the joined-groups request into
			// myAdapter.
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<SisterDateItem>>>(){
				protected void onPreExecute() {
					entry.setBusy(true);
				};
				@Override
				protected Result<List<SisterDateItem>> doInBackground(
						Object... params) {
					return NetAccess.sisterJoined(UserUtils.loginUserId(), entry.getPage(), entry.getLimit());
				}
				protected void onPostExecute(Result<List<SisterDateItem>> result) {
					
					if (entry.isFresh()){
						entry.setFresh(false);
						myAdapter.clear();
					}

					if (result.isDataSuccess()){
						List<SisterDateItem> dataList = result.getData();
						myAdapter.add(dataList);
						if (entry.getLimit() > dataList.size())
							entry.setEnd(true);
					} else {
						entry.onePageBack();
					}
					mPullToRefreshListView.onRefreshComplete(); 
					entry.setBusy(false);
				};
			});
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1500:
				mPullToRefreshListView.onRefreshComplete(); 
				showToast(R.string.toast_last_page);
				break;
			}
		};
	};
	
	private void initParameters(){
		if (entry == null) entry = new Entry();
		// Skipping the reset while busy keeps the page number from changing under a running load,
		// whose background thread reads it.
		if (!entry.isBusy()) {
			entry.refresh();
			uploadNetData();
		}
	}
	
	private void uploadNetData(){
		if (!entry.isBusy()) {
			// At the end no request is sent; the delayed 1500 message only stops the spinner and
			// shows the last-page toast.
			if (entry.isEnd())
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			else {
				// The page advances before the load; a failed reply undoes it with onePageBack.
				entry.oneMorePage();
				switch (getTitle()) {
				case R.string.my_sisters:
					loadMyJoinedSisters();
					break;
				case R.string.recommended_sisters:		// 推荐
					loadRecommendSisters();
					break;
				}
			}
		}
	}
	
	@Override
	public void reloadUiData(int title) {
		// The title is a string resource id; only my_sisters reloads,
		// clearing the rows at once rather than on the first reply.
		switch (title) {
		case R.string.my_sisters:		// 我的姐妹会
			if (myAdapter != null) {
				myAdapter.clear();
				initParameters();
			}
			break;
		}
	}
	@Override
	public void reloadUiData(int requestCode, int position) {}

	@Override
	public Integer getTag() {
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public void unregisterReceiver() {}

	@Override
	public void rejectItemData(Object object) {
		// A rejected group leaves the joined list, and the recommended list is left untouched. An
		// argument that is not a SisterDateItem throws ClassCastException.
		SisterDateItem item = (SisterDateItem) object;
		if (myAdapter != null && item != null)
			myAdapter.removeItem(item);
	}

	@Override
	public void joinItemData(Object object) {
		// Joining moves the group: it is appended to the joined list and taken out of the
		// recommended one, each only if that adapter exists on this pager.
		SisterDateItem item = (SisterDateItem) object;
		if (myAdapter != null && item != null)
			myAdapter.add(item);
		if (recommendAdapter != null && item != null)
			recommendAdapter.removeItem(item);
	}

	@Override
	public void outItemData(Object object) {
		// Leaving only removes the group from the joined list; it is not put back into the
		// recommended one.
		SisterDateItem item = (SisterDateItem) object;
		if (myAdapter != null && item != null)
			myAdapter.removeItem(item);
	}

	@Override
	public void changeItemData(Object object) {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Defers to the base class and adds nothing.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
