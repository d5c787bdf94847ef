/*
 * Shows one of two pull-to-refresh lists, chosen by the pager's title resource: open clinic
 * questions to bid on, or phone consultation orders, which only show a "not yet available" toast.
 * initUI builds the list and the adapter for that title, then listScrolling installs pull handlers
 * and starts an initial refresh. Pull-down resets the shared Entry paging state, pull-up asks for
 * the next page, and both pass through uploadNetData, which does nothing while Entry is busy. A
 * bid tap submits the bid and then opens a chat; the chat's result either removes the question or
 * sends a bid cancel.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.Chat;
import com.talnetra.renrenxinli.adapter.AdvisoryHomeBidAdapter;
import com.talnetra.renrenxinli.adapter.AdvisoryHomeTelOrderAdapter;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class AdvisoryHomePager extends BasePager {

	private static final int LIMIT = 20;
	private PullToRefreshListView mPullToRefreshListView;
	private AdvisoryHomeBidAdapter bidAdapter;
	private AdvisoryHomeTelOrderAdapter telOrderAdapter;
	private ListView listView;
	private int bidPage = 1;// 第1页
	private int telOrderPage = 1;// 第1页
	private boolean isBusy = false;
	private boolean isEnd = false;

	/**
	 * Message 1500 is the end-of-list signal that uploadNetData posts with a delay; it stops the
	 * refresh spinner and tells the user there are no more pages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1500:
				mPullToRefreshListView.onRefreshComplete();
				showToast(R.string.toast_last_page);
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showToast("拨打电话");
		}
	};
	/**
	 * Blocks a second bid while one is in flight; it is set in onPreExecute and cleared at the end
	 * of onPostExecute, on both the success and failure paths.
	 */
	private boolean submitBusy = false;

	private View.OnClickListener bidSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!InternetUtil.hasInternet()) {
				activity.showToast(R.string.network_unavailable);
				return;
			}

			if (submitBusy)
				return;

			// The row position is expected in the clicked view's tag, and it is cast back here to
			// look up the question in bidAdapter.
			Integer position = (Integer) v.getTag();
			final Question item = bidAdapter.getItem(position);

			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
				@Override
				protected void onPreExecute() {
					submitBusy = true;
					showProgressDialog();
				}

				@Override
				protected Result doInBackground(Object... objects) {
					return NetAccess.clinicQuestionBid(String.valueOf(item.getId()),
							UserUtils.loginUserId());
				}

				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					if (result.isSuccess()) {
						// The block check runs only after the server accepts the bid. The chat is
						// started for result with QUESTION_BID so that onActivityResult can later
						// remove the question or cancel the bid.
						UserUtils.isBlockMe(activity, item.getUid(), new me.joesupper.core.Callback<Boolean>() {
							@Override
							public void call(Boolean... params) {
								Boolean value = params[0];
								if (!value) {
									Intent intent = new Intent(activity, Chat.class);
									intent.putExtra("username", JabberUtil.toUsername(item.getUid()));
									intent.putExtra("name", CommonTool.starString(item.getUsername()));
									intent.putExtra("bidQuestion", true);
									intent.putExtra("question", item);
									activity.startActivityForResult(intent, Constants.QUESTION_BID);
								} else {
									showToast("你在Ta的黑名单中，不能聊天!");
								}
							}
						});
					} else {
						showToast(result.getMsg());
					}
					submitBusy = false;
				}
			});
		}
	};
	private Entry entry;

	public AdvisoryHomePager(Base activity, View view, int title) {
		super(activity, view, title);

		progressBar = view.findViewById(R.id.progressbar);
	}

	@Override
	public void reloadUiData(int title) {
	}

	@Override
	public void reloadUiData(int requestCode, int position) {

	}

	@Override
	public void rejectItemData(Object obj) {

	}

	@Override
	public void joinItemData(Object obj) {

	}

	@Override
	public void outItemData(Object obj) {

	}

	@Override
	public void changeItemData(Object obj) {

	}

	@Override
	public void unregisterReceiver() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void refresh() {
		// Only the adapter matching this pager's title is ever created in initUI, so refresh
		// touches only that one; the other stays null.
		switch (getTitle()) {
			case R.string.advisory_bid:
				bidAdapter.notifyDataSetChanged();
				break;
			case R.string.advisory_tel_orders:
				telOrderAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void initUI() {
		mPullToRefreshListView = (PullToRefreshListView) container.findViewById(R.id.loading_refresh_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables pull-down, which resets paging, and pull-up, which loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		switch (getTitle()) {
			case R.string.advisory_bid:
				bidAdapter = new AdvisoryHomeBidAdapter(activity);
				listView.setAdapter(bidAdapter);
				bidAdapter.setSubmitListener(bidSubmitListener);
				break;
			case R.string.advisory_tel_orders:
				telOrderAdapter = new AdvisoryHomeTelOrderAdapter(activity);
				listView.setAdapter(telOrderAdapter);
				telOrderAdapter.setSubmitListener(submitListener);
				break;
		}
		listScrolling();
	}

	private void listScrolling() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The toast only warns the user; the load still goes ahead without network.
				if (!InternetUtil.hasInternet()) {
					activity.showToast(R.string.network_unavailable);
				}
				initParameters();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!InternetUtil.hasInternet()) {
					activity.showToast(R.string.network_unavailable);
				}
				uploadNetData();
			}
		});
		// Puts the list into the refreshing state at start, and through the listener set above
		// this triggers the first load.
		mPullToRefreshListView.setRefreshing();
	}

	private void initParameters() {
		// Entry is created lazily here, so uploadNetData expects this method to have run before
		// any pull-up.
		if (entry == null) {
			entry = new Entry();
		}
		if (! entry.isBusy()) {
			// Old rows are not cleared here; loadBids checks isFresh and clears the adapter only
			// when the response arrives.
			entry.refresh();
			uploadNetData();
		}
	}

	private void uploadNetData() {
		if (! entry.isBusy()) {
			if (entry.isEnd()) {
				// At the end of the list no request is made; the handler ends the refresh after
				// PULL_BUFFER_TIME.
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			} else {
				// The page is advanced before loading, and doInBackground reads it through
				// entry.getPage().
				entry.oneMorePage();
				switch (getTitle()) {
					case R.string.advisory_bid:
						loadBids();
						break;
					case R.string.advisory_tel_orders:
						loadTelOrders();
						break;
				}
			}
		}
	}

	private void loadTelOrders() {
		hideProgressDialog();
		mPullToRefreshListView.onRefreshComplete();
		showToast("电话咨询暂未开通！");
	}

	private void loadBids() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Question>>>() {
			@Override
			protected void onPreExecute() {
				// Set on the UI thread before the request starts, so a pull that comes in
				// meanwhile is ignored by uploadNetData until onPostExecute clears it.
				entry.setBusy(true);
			}

			@Override
			protected Result<List<Question>> doInBackground(Object... objects) {
				return NetAccess.clinicQuestionList(entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<Question>> result) {
				// The clear happens whether or not the request succeeded, so a failed pull-down
				// still leaves the list empty.
				if (entry.isFresh()) {
					entry.setFresh(false);
					bidAdapter.clear();
				}
				if (result.isDataSuccess()) {
					List<Question> items = result.getData();
					bidAdapter.add(items);
					// A short page marks the end. For example, with a limit of 20 and 12 items
					// returned, isEnd becomes true and the next pull-up posts message 1500 instead
					// of requesting. A failed result leaves isEnd unchanged.
					if (entry.getLimit() > items.size()) {
						entry.setEnd(true);
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);
			}
		});
	}

	@Override
	public Integer getTag() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the bid chat that carry the question extra are handled.
		if (Constants.QUESTION_BID == requestCode
				&& data != null && data.hasExtra("question")) {
			final Question question = (Question) data.getSerializableExtra("question");
			if (Constants.QUESTION_BID_SUCCESS == resultCode) {
				if (bidAdapter != null) {
					// After a successful bid the question is dropped from the list.
					bidAdapter.removeItem(question);
				}
			} else if (Constants.QUESTION_BID_CANCEL == resultCode) {
				// The cancel is sent in the background; its result is not read and the list is not
				// changed.
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
					@Override
					protected Result doInBackground(Object... objects) {
						return NetAccess.clinicQuestionBidCancel(String.valueOf(question.getId()), UserUtils.loginUserId());
					}
				});
			}
		}
	}
}
