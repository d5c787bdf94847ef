/*
 * Shows a paged pull-to-refresh list of posts for one state and city, with praise, reply,
 * reply-to-reply and follow actions on each post. Pulling down resets the shared Entry paging
 * state through initParameters; pulling up calls uploadNetData for the next page, and
 * doGetNetworkData runs the request. Entry's busy flag keeps loads from overlapping. Choosing a
 * city through SelectArea stores its ids in preferences and restarts paging from the first page.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.InternetUtil;

public class RecordPlaza extends Base {

	private ListView listView;
	private RecordPlazaAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private String cityId;
	private String stateId;
	private String cityName;
	private Entry entry;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_list_ui_layout);
		
		// Each location value comes from the plaza's own saved choice, then the user's own
		// location, then a fixed default.
		stateId = Application.getSpString("record_plaza_state_id", Application.getSpString("user_state_id", "1001"));
		cityId = Application.getSpString("record_plaza_city_id", Application.getSpString("user_city_id", "1046"));
		cityName = Application.getSpString("record_plaza_city_name", Application.getSpString("user_city_name", "成都"));
		
		initTitle(R.string.record_plaza);
		initBack(buttonListener);
		// The top-right control shows the current city name and opens city selection.
		setTopRightIcon(R.drawable.arrow_down_selector, true, cityName, buttonListener);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Both directions are on: pulling from the top reloads from the start, and pulling from
		// the bottom appends the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		adapter = new RecordPlazaAdapter(this);
        listView.setAdapter(adapter);
		adapter.setPraiseClickListener(praiseClickListener);
		adapter.setReplyClickListener(replyClickListener);
		adapter.setSubReplyClickListener(subReplyClickListener);
		adapter.setConcernsAddListener(concernsAddListener);
		
		listScrolling();
	}

	private void listScrolling() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a toast is shown and the load is still tried; a failed result then rolls
				// the page counter back.
				if (!InternetUtil.hasInternet()) {
					showToast(R.string.network_unavailable);
				}
				initParameters();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!InternetUtil.hasInternet()) {
					showToast(R.string.network_unavailable);
				}
				uploadNetData();
			}
		});
		// This starts the first load through the refresh listener. The first load must go through
		// initParameters, because entry is only created there.
		mPullToRefreshListView.setRefreshing();
	}
	
	
	private View.OnClickListener praiseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clicked view's tag is read as the item's list position.
			Integer position = (Integer)v.getTag();
			final DianDiItem item = (DianDiItem) adapter.getItem(position);
			// The old state is captured before the adapter changes it, so the request matches what
			// the user saw: delete the praise if it was praised, add one otherwise.
			final boolean praised = item.isPraised();
			
			// The count changes at once. The task's result is never read, so the display keeps
			// this change whatever the server answers.
			adapter.updateItemPraise(position, praised?-1:1);
			
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Object>(){

				@Override
				protected Object doInBackground(Object... params) {
					return praised? NetAccess.diandipraise_del(item.getId()+"", UserUtils.loginUserId()):NetAccess.diandipraise(item.getId()+"", UserUtils.loginUserId());
				}
			});
		}
	};

	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer position = (Integer)v.getTag();
			final DianDiItem item = (DianDiItem) adapter.getItem(position);
			CommonTool.showReply(RecordPlaza.this, v, RecordPlaza.this.getString(R.string.input_reply_content), true, new Callback<String>() {

				@Override
				public void call(String... ts) {
					String content = ts[0];
					// Passing "0" as both the reply id and the replied-to user marks a top-level
					// reply to the post itself.
					reply(item.getId()+"", "0", UserUtils.loginUserId(), "0", content, position);
				}
			});
		}
	};
	
	private View.OnClickListener subReplyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Here the position sits on the parent layout, while the clicked view's own tag holds
			// the reply being answered.
			Integer position = (Integer)((LinearLayout)v.getParent()).getTag();
			final DianDiItem item = (DianDiItem) adapter.getItem(position);
			final DianDiItemReply reply = (DianDiItemReply)v.getTag();
			CommonTool.showReply(RecordPlaza.this, v, "@"+reply.getUsername(), true, new Callback<String>() {

				@Override
				public void call(String... ts) {
					String content = ts[0];
					reply(item.getId()+"", reply.getId()+"", UserUtils.loginUserId(), reply.getUid(), content, position);
				}
			});
		}
	};
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				Intent intent = new Intent(RecordPlaza.this.getActivity(), SelectArea.class);
				RecordPlaza.this.startActivityForResult(intent, Constants.SELECT_CITY);
				break;
				
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener concernsAddListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer position = (Integer)v.getTag();
			final DianDiItem item = (DianDiItem) adapter.getItem(position);
			// The follow state in the adapter changes only when the server reports success.
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog();
				}

				@Override
				protected Result doInBackground(Object... params) {
					return item.isCollected() ? NetAccess.follow_del(UserUtils.loginUserId(),
							item.getUid()) : NetAccess.follow_add(UserUtils.loginUserId(), item.getUid());
				}

				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					showToast(result.getMsg());
					if (result.isSuccess()) {
						adapter.updateItemCollected(position, !item.isCollected());
					}
				}
			});
		}
	};

	/**
	 * Message 1500 ends a pull that had no page left to load: it stops the indicator and tells the
	 * user they are on the last page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1500:
				mPullToRefreshListView.onRefreshComplete();
				showToast(R.string.toast_last_page);
				break;
			default:
				break;
			}
		};
	};
	
	private void doGetNetworkData() {
		setTopRightText(cityName);
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>(){

			@Override
			protected void onPreExecute() {
				// Busy is set on the UI thread before the background work starts, so further pulls
				// are ignored until onPostExecute clears it.
				entry.setBusy(true);
			}

			@Override
			protected Result<List<DianDiItem>> doInBackground(Object... params) {
				return NetAccess.diandiposts_list(stateId, cityId, null, entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<DianDiItem>> result) {
				// After a reset the old rows are cleared only when the response arrives, so the
				// previous list stays visible while loading.
				if (entry.isFresh()) {
					entry.setFresh(false);
					adapter.clear();
				}
				if (result.isDataSuccess()) {
					List<DianDiItem> data = result.getData();
					adapter.add(data);
					// A short page marks the end. For example, with a limit of 10 and 7 items
					// returned, end becomes true and the next pull up shows the last-page toast.
					// If the last page holds exactly 10, one more request returns fewer and sets
					// it then.
					if (entry.getLimit() > data.size()) {
						entry.setEnd(true);
					}
				} else {
					// The failed page is undone so the next pull up asks for the same page again.
					entry.onePageBack();
				}
				// The indicator is stopped whether the load succeeded or failed.
				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);
			}});
    }

	/**
	 * Builds a two-step picker from the tree returned by getCities: first a state, then one of its
	 * child cities.
	 */
	private void selectStateCity() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ArrayList<AreaCity>>>(){

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<ArrayList<AreaCity>> doInBackground(Object... params) {
				return NetAccess.getCities();
			}

			@Override
			protected void onPostExecute(Result<ArrayList<AreaCity>> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					final List<AreaCity> values = result.getData();
					CharSequence [] items = new CharSequence[values.size()];
					for (int i = 0; i < values.size(); i++) {
						AreaCity value = values.get(i);
						items[i] = value.getName();
					}
					GlobalActivityUtil.select(RecordPlaza.this, R.string.state_select, items, new GlobalActivityUtil.SelectCallback() {
						@Override
						public void onCancel() {}
						
						@Override
						public void do_something(int position) {
							final AreaCity state = values.get(position);
							// stateId is assigned as soon as a state is picked, even if the city
							// dialog is cancelled afterwards.
							stateId = state.getId()+"";
							final ArrayList<AreaCity> cities = state.getChild();
							CharSequence [] items = new CharSequence[cities.size()];
							for (int i = 0; i < cities.size(); i++) {
								AreaCity value = cities.get(i);
								items[i] = value.getName();
							}
							GlobalActivityUtil.select(RecordPlaza.this, R.string.city_select, items, new GlobalActivityUtil.SelectCallback() {
								@Override
								public void onCancel() {}
								
								@Override
								public void do_something(int position) {
									final AreaCity city = cities.get(position);
									cityId = city.getId()+"";
									cityName = city.getName();
									Application.setSpString("record_plaza_state_id", stateId);
									Application.setSpString("record_plaza_city_id", cityId);
									Application.setSpString("record_plaza_city_name", cityName);
									// Saving the choice and restarting paging here mirrors the
									// SelectArea result path in onActivityResult.
									RecordPlaza.this.initParameters();
								}
							});
						}
					});
				} else {
					showToast("获取城市数据失败！");
				}
			}});
	}
	
	/**
	 * Resets paging and loads the first page, unless a load is already running. In that case the
	 * running load's onPostExecute still stops the indicator.
	 */
	private void initParameters() {
		if (entry == null) {
			entry = new Entry();
		}
		// entry.refresh is expected to clear the page and end state and set the fresh flag that
		// doGetNetworkData checks.
		if (!entry.isBusy()) {
			entry.refresh();
			uploadNetData();
		}
	}
	
	private void uploadNetData() {
		// A busy entry makes this pull a no-op; the load in flight ends the indicator for it.
		if (!entry.isBusy()) {
			if (entry.isEnd()) {
				// No request runs here, so the indicator this pull started is stopped later, and the
				// last-page toast shown, by the 1500 message.
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			} else {
				// The page advances before the request because doGetNetworkData reads the page
				// from entry.
				entry.oneMorePage();
				doGetNetworkData();
			}
		}
	}
	
	/**
	 * Sends a reply and, on success, adds the returned reply to the post at position, with a count
	 * change of 1.
	 */
	private void reply(final String recordId, final String replyId, final String uid, final String reply_uid, final String content, final int position) {
		
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<DianDiItemReply>>(){

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, true, null);
			}

			@Override
			protected Result<DianDiItemReply> doInBackground(Object... params) {
				return NetAccess.diandireply(recordId, replyId, uid, reply_uid, content);
			}

			@Override
			protected void onPostExecute(Result<DianDiItemReply> result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					adapter.updateItemReply(position, result.getData(), 1);
				}
			}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful selection is handled; cancelling leaves the current city and list
		// unchanged.
		if (Constants.SELECT_CITY == requestCode && Constants.SELECT_CITY_SUCCESS == resultCode) {
			AreaCity city = (AreaCity)data.getSerializableExtra("city");
			// The state id is taken from the selected city's parent id.
			stateId = city.getPid();
			cityId = city.getId()+"";
			cityName = city.getName();
			Application.setSpString("record_plaza_state_id", stateId);
			Application.setSpString("record_plaza_city_id", cityId);
			Application.setSpString("record_plaza_city_name", cityName);
			// Like a pull down, this clears the list and reloads from the first page for the new
			// city, unless a load is running.
			initParameters();
		}
	}
}
