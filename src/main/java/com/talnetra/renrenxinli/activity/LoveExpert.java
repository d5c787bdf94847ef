/*
 * Shows a searchable, pageable list of clinic masters that refreshes on pull-down, appends on
 * pull-up and opens MarriageAdvisory for a tapped entry. Paging state lives in one Entry object.
 * initParameters resets it, uploadNetData advances the page or reports the end, and loadMasters
 * fetches in the background while marking Entry busy so overlapping loads are skipped. A search
 * sets the filter and reloads from the first page through the same path.
 */
package com.talnetra.renrenxinli.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.LoveExpertAdapter;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/***
 * 爱情专家
 */
public class LoveExpert extends Base {

	private PullToRefreshListView mPullToRefreshListView;

	private LoveExpertAdapter adapter;

	private ListView listView;

	private Entry entry;

	private String search_content = "";

	private TextView searchButton;

	private EditText searchContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_list_ui_layout);
		initBack(buttonListener);
		initTitle(R.string.love_expert);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables both pull-down refresh and pull-up loading, handled by the listener set in
		// listScrolling.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		listView.addHeaderView(headerView());
		adapter = new LoveExpertAdapter(this, getImageLoader(), true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemListener);
		listScrolling();
	}

	/**
	 * 生成带搜索界面的头部
	 */
	@SuppressLint("InflateParams")
	private View headerView() {
		View view = LayoutInflater.from(this).inflate(R.layout.love_expert_headr_view, null);
		searchButton = (TextView) view.findViewById(R.id.love_expert_search);
		searchContent = (EditText) view.findViewById(R.id.search_content);
		searchButton.setOnClickListener(buttonListener);
		return view;
	}

	/***
	 * 监听listView 加载更多和下拉刷新
	 */
	private void listScrolling() {

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offline toast only warns; the load is still attempted. Pull-down resets
				// paging, while pull-up asks for the next page.
				if (!InternetUtil.hasInternet())
					showToast(R.string.network_unavailable);
				initParameters();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!InternetUtil.hasInternet())
					showToast(R.string.network_unavailable);
				uploadNetData();
			}
		});
		// Starts a refresh at once so the first page loads without a user pull; entry is created
		// on that path through initParameters.
		mPullToRefreshListView.setRefreshing();
	}

	private void initParameters() {
		// Creates entry on first use; while a load is running the reset is skipped and the request
		// is dropped.
		if (entry == null)
			entry = new Entry();

		// 如果子线程没有忙碌，就重置页码并重新加载
		if (!entry.isBusy()) {
			entry.refresh();
			uploadNetData();
		}
	}

	/***
	 * 加载下一页，已到最后一页则提示，子线程忙碌就不加载数据
	 */
	private void uploadNetData() {

		if (!entry.isBusy()) {
			if (entry.isEnd()) {
				// At the last page no network call is made; message 1500 closes the refresh
				// indicator and shows a last-page toast after Constants.PULL_BUFFER_TIME.
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			} else {
				// The page is advanced before loading; loadMasters moves it back if the request
				// fails.
				entry.oneMorePage();
				loadMasters();
			}
		}
	}

	/**
	 * 获取列表
	 */
	private void loadMasters() {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ClinicMaster>>>() {

			@Override
			protected void onPreExecute() {
				// busy is set before the request starts and cleared only after the result is
				// applied, so initParameters and uploadNetData ignore calls made in between.
				entry.setBusy(true);
			}

			protected Result<List<ClinicMaster>> doInBackground(Object... params) {
				return NetAccess.clinicMasters(UserUtils.loginUserId(), null, search_content, entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<ClinicMaster>> result) {
				// The first result after a reset clears the old rows, even when that request
				// failed.
				if (entry.isFresh()) {
					entry.setFresh(false);
					adapter.clear();
				}
				if (result.isDataSuccess()) {
					List<ClinicMaster> dataList = result.getData();
					// With a limit of 10 and 7 rows returned, the page counts as the last one.
					adapter.add(dataList);
					// 如果每页条数大于实际数据，那么判定该页为最后一页
					if (entry.getLimit() > dataList.size())
						entry.setEnd(true);
				} else {
					// Undoing the page advance lets the next pull request the same page again.
					entry.onePageBack();
				}
				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);
			}
		});

	}

	/***
	 * 已到最后一页时延迟结束刷新并提示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only message 1500 is acted on; it comes from uploadNetData when no more pages
			// remain.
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

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;

			case R.id.love_expert_search:
				searchData();
				break;

			default:
				break;
			}
		}
	};

	private void searchData() {
		String search = searchContent.getText().toString();
		// Empty input only shows a toast; during a running load the search is dropped without
		// feedback.
		if (StringUtils.isEmpty(search)) {
			showToast("搜索内容不能为空!");
		} else if (!entry.isBusy()) {
			// The filter changes only with the reload that uses it.
			search_content = search;
			initParameters();
		}
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include the list's leading header rows, counted as two here, so position 2
			// maps to adapter item 0 and taps on the headers are ignored.
			if (position >= 2) {
				ClinicMaster master = adapter.getItem(position - 2);
				Intent intent = new Intent(LoveExpert.this, MarriageAdvisory.class);
				// MarriageAdvisory receives the master's uid and a more flag set to true.
				intent.putExtra("masterId", master.getUid());
				intent.putExtra("more", true);
				startActivity(intent);
			}

		}
	};

}
