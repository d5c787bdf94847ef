/*
 * Shows the logged-in user's consultation contacts as a paged list that is loaded from the server,
 * with pull-down to reload and pull-up for the next page. onCreate wires the list and the pull
 * view, then initParameters starts the first load. uploadNetData guards each request on the
 * entry's busy and end flags, and loadRecords appends each page to the adapter. A tap checks the
 * block list and then opens an anonymous chat. A long press asks for confirmation and then deletes
 * the contact on the server before removing it from the adapter.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.AdvisoryRecordAdapter;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.RelationType;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.dao.domain.SlidingGestures;
import me.joesupper.core.ui.PullToRefreshView;
import me.joesupper.core.util.InternetUtil;

public class AdvisoryRecord extends Base {
	private PullToRefreshView refreshView;
	private ListView recordList;
	
	private AdvisoryRecordAdapter adapter;
	
	/**
	 * Records which gesture started the current load, so that hideRefresh stops only that
	 * indicator; it stays SLIDING_NOT until the first pull.
	 */
	private SlidingGestures slidingGestures = SlidingGestures.SLIDING_NOT;
	/**
	 * Paging state shared by uploadNetData and loadRecords; it is created once and reused on every
	 * header refresh.
	 */
	private Entry entry;
	private static final int LIMIT = 50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advisory_record);
		initBack(buttonListener);
		initTitle(R.string.advisory_record);
		
		refreshView = (PullToRefreshView) findViewById(R.id.contact_person_pull_fresh);
		refreshView.setOnFooterRefreshListener(onFooterRefresh);
		refreshView.setOnHeaderRefreshListener(onHeaderRefresh);
	
		recordList = (ListView) findViewById(R.id.advisory_record_list);
		adapter = new AdvisoryRecordAdapter(this);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(itemListener);
		recordList.setOnItemLongClickListener(itemLongClick);
		
		initParameters();
	}
	
	/**
	 * Used for the first load and for every pull-down; showProgressDialog here is paired with the
	 * hide in onPostExecute when the fresh flag is set, or with the no-network branch.
	 */
	private void initParameters() {
		if(null == entry) entry = new Entry();
		showProgressDialog();
		entry.refresh();
		uploadNetData();
	}
	
	/**
	 * Returns at once while a request is in flight, so repeated pulls cannot fetch the same page
	 * twice; after the last page it only closes the indicator and shows a toast.
	 */
	private void uploadNetData() {
		if(entry.isBusy()) return;
		if(entry.isEnd()) {
			hideRefresh(slidingGestures);
			showToast(R.string.toast_last_page);
			return;
		}
		if(InternetUtil.hasInternet()) {
			// The page is advanced before the request; onePageBack in loadRecords pairs with this
			// when the request fails.
			entry.oneMorePage();
			loadRecords();
		} else {
			showToast(R.string.not_notwork);
			hideProgressDialog();
			hideRefresh(slidingGestures);
		}
	}
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// item is final so that the asynchronous block check can still use it after the click
			// returns.
			final RelationItem item = adapter.getItem(position);
			UserUtils.isBlockMe(getActivity(), item.getUid(), new Callback<Boolean>() {

				@Override
				public void call(Boolean... values) {
					Boolean value = values[0];
					// The callback's first value is true when the other user has blocked the
					// current user; only false opens Chat, with the name passed through starString
					// and anonymous set to true.
					if(!value) {
						Intent intent = new Intent(getActivity(), Chat.class);
						intent.putExtra("username", JabberUtil.toUsername(item.getUid()));
						intent.putExtra("name", CommonTool.starString(item.getUsername()));
						intent.putExtra("anonymous", true);
						startActivity(intent);
					}else{
						showToast("你在Ta的黑名单中，不能聊天!");
					}
				}
			});
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so the same touch does not also fire
			// onItemClick.
			final RelationItem item = adapter.getItem(position);
			DialogUtil.tipsDialog(AdvisoryRecord.this, R.string.delete, R.string.cancel, 
					R.string.sure, new Callback<Boolean>(){

						@Override
						public void call(Boolean... values) {
							// values[0] is the dialog's answer; the deletion runs only on a
							// confirm.
							if(values[0]) {
								deleteItem(item);
							}
						}});
			return true;
		}
	};
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			}
		}
	};
	
	private PullToRefreshView.OnFooterRefreshListener onFooterRefresh = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView v) {
			slidingGestures = SlidingGestures.SLIDING_DOWN;
			uploadNetData();
		}
	};
	
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefresh = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView v) {
			slidingGestures = SlidingGestures.SLIDING_UP;
			initParameters();
		}
	};
	
	private void loadRecords() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<RelationItem>>>() {
			@Override
			protected void onPreExecute() {
				// Set on the UI thread before the background call starts, so any uploadNetData
				// call made meanwhile sees the entry as busy.
				entry.setBusy(true);
			}

			@Override
			protected Result<List<RelationItem>> doInBackground(Object... params) {
				return NetAccess.clinicRelationList(UserUtils.loginUserId(), RelationType.master, entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(
					Result<List<RelationItem>> result) {
				// Only the first response after a refresh clears the old rows and hides the
				// dialog, so pages appended by pull-up are kept.
				if(entry.isFresh()) {
					hideProgressDialog();
					entry.setFresh(false);
					adapter.clear();
				}
				hideRefresh(slidingGestures);
				if(result.isDataSuccess()) {
					List<RelationItem> list = result.getData();
					adapter.add(list);
					// A short page marks the end; for example, with a limit of 20 and 12 rows
					// returned, the next pull-up only shows the last-page toast.
					if(entry.getLimit() > list.size()) entry.setEnd(true);
				} else {
					entry.onePageBack();
				}
				// Cleared last, on both success and failure, so that the next pull can request
				// again.
				entry.setBusy(false);
			}
		});
	}
	
	private void deleteItem(final RelationItem item) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<RelationItem>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<List<RelationItem>> doInBackground(Object... params) {
				return NetAccess.clinicDelete(item.getUid(), UserUtils.loginUserId());
			}

			@Override
			protected void onPostExecute(Result<List<RelationItem>> result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if(result.isSuccess()) {
					// The row leaves the adapter only after the server reports success; the server
					// message is shown in either case.
					adapter.deleteItem(item);
				}
			}
		});
	}
	
	private void hideRefresh(SlidingGestures slidingGestures) {
		switch (slidingGestures) {
		// The first load comes from no gesture, so both indicators are stopped.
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
		}
	}
}
