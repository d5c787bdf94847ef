/*
 * Shows the user's advisory orders page by page in a pull-to-refresh list. A header pull resets
 * paging through initParameters; a footer pull asks for the next page through uploadNetData. An
 * Entry object holds the paging state (page, limit, busy, fresh, end), shared by these steps and
 * by the background load in initOrderData. slidingGestures records which pull started a load, so
 * hideRefresh stops only that indicator.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.AdvisoryOrderAdapter;
import com.talnetra.renrenxinli.domain.AdvisoryOrderInfo;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.RelationType;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.dao.domain.SlidingGestures;
import me.joesupper.core.ui.PullToRefreshView;
import me.joesupper.core.util.InternetUtil;

public class AdvisoryOrder extends Base {
	private PullToRefreshView refreshView;
	private ListView listView;
	private AdvisoryOrderAdapter adapter;

	private Entry entry;
	/**
	 * Stays SLIDING_NOT for the first load from onCreate, so hideRefresh stops both indicators.
	 */
	private SlidingGestures slidingGestures = SlidingGestures.SLIDING_NOT;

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
			initParameters();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advisory_order);
		initBack(buttonListener);
		initTitle(R.string.my_order);

		refreshView = (PullToRefreshView) findViewById(R.id.contact_person_pull_fresh);
		refreshView.setOnFooterRefreshListener(onFooterRefresh);
		refreshView.setOnHeaderRefreshListener(onHeaderRefresh);

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new AdvisoryOrderAdapter(this);
		listView.setAdapter(adapter);

		initParameters();

	}

	/**
	 * Creates the Entry once and calls refresh() on it before loading. onPostExecute checks the
	 * fresh flag to clear the adapter and the progress dialog, so old rows stay visible until the
	 * first page arrives.
	 */
	private void initParameters() {
		if (entry == null) {
			entry = new Entry();
		}
		showProgressDialog();
		entry.refresh();
		uploadNetData();
	}

	private void uploadNetData() {
		// A load already in flight drops this request; that load closes its own dialog and
		// indicator.
		if (entry.isBusy()) {
			return;
		}

		// Once a short page has set end, further loads stop here with a toast.
		if (entry.isEnd()) {
			hideRefresh(slidingGestures);
			showToast(R.string.toast_last_page);
			return;
		}

		if (InternetUtil.hasInternet()) {
			// The page advances before the request so doInBackground reads the new page.
			// onePageBack undoes this on failure.
			entry.oneMorePage();
			initOrderData();
		} else {
			showToast(R.string.not_notwork);
			hideProgressDialog();
			hideRefresh(slidingGestures);
		}
	}

	private void initOrderData() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<AdvisoryOrderInfo>>>() {

			@Override
			protected void onPreExecute() {
				// Busy is set on the main thread before the background call, so a second pull
				// during the load returns early in uploadNetData.
				entry.setBusy(true);
			};

			@Override
			protected Result<List<AdvisoryOrderInfo>> doInBackground(Object... args) {
				// The stored user_master flag decides whether orders are fetched as master or as
				// user.
				boolean user_master = ActivityGlobal.getSpBoolean("user_master", false);
				return NetAccess.getAdvisoryOrderInfo(UserUtils.loginUserId(), user_master ? RelationType.master : RelationType.user, entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<AdvisoryOrderInfo>> result) {
				if (entry.isFresh()) {
					hideProgressDialog();
					entry.setFresh(false);
					adapter.clear();
				}

				hideRefresh(slidingGestures);
				if (result.isDataSuccess()) {
					List<AdvisoryOrderInfo> items = result.getData();
					adapter.add(items);
					// 如果list 为空或者包含的数据大小比请求的数据要小，设置为最后一页
					if (entry.getLimit() > items.size()) {
						entry.setEnd(true);
					}
				} else {
					// Failure steps the page back, so the next pull asks for the same page again.
					entry.onePageBack();
				}
				entry.setBusy(false);
			}
		});
	}

	private void hideRefresh(SlidingGestures type) {
		switch (type) {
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

}
