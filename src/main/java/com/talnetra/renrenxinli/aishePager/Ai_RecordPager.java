/*
 * Shows one of three lists of diandi records in a pull-to-refresh list: the user's own records,
 * friends' records, or the public plaza. The list is chosen by the title id given to the
 * constructor. initUI builds the adapter for that title and wires the click listeners. Pulling
 * down restarts paging through initParameters, and pulling up loads the next page through
 * uploadNetData. The shared Entry holds page, busy, fresh and end flags, which every loader sets
 * and clears so that one page request runs at a time; praise, follow, reply and delete actions
 * each run their own background task and then update the matching adapter item.
 */
package com.talnetra.renrenxinli.aishePager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.adapter.FriendsRecordsAdapter;
import com.talnetra.renrenxinli.adapter.MyRecordAdapter;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

/**
 * 点滴记录页（我的记录、朋友记录、记录广场）
 */
public class Ai_RecordPager extends BasePager {

	/**
	 * Paging state shared by initParameters, uploadNetData and the three loaders. It is created
	 * lazily in initParameters, and uploadNetData reads it without a null check, so initParameters
	 * must run first.
	 */
	private Entry entry;

	private ListView listView;
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * initUI creates only the adapter matching the title, so the other two stay null. Each
	 * listener that touches one adapter directly is registered only on that adapter.
	 */
	private FriendsRecordsAdapter friendsRecordsAdapter; // 朋友圈
	private RecordPlazaAdapter recordPlazaAdapter; // 记录广场
	private MyRecordAdapter myRecordAdapter; // 我的点滴

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// uploadNetData posts this message, delayed by Constants.PULL_BUFFER_TIME, once the
			// end has already been reached; it stops the spinner and shows the last-page toast.
			case 1500: // 到最后一页
				mPullToRefreshListView.onRefreshComplete();
				showToast(R.string.toast_last_page);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 点赞
	 */
	private OnClickListener praiseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the item's list position, which is used to look the
			// item up in the current adapter.
			Integer position = (Integer) v.getTag();

			DianDiItem diandi = null;
			boolean isPraised = false;

			// Praise is applied locally first: the adapter gets -1 if the item was praised and +1
			// otherwise. joinUserPraise then sends the matching request using the old isPraised
			// value. Example: an already praised item gets -1 and a praise delete request.
			switch (getTitle()) {
			case R.string.friends_records: // 朋友记录
				diandi = (DianDiItem) friendsRecordsAdapter.getItem(position);
				isPraised = diandi.isPraised();
				friendsRecordsAdapter.updateItemPraise(position, isPraised ? -1
						: 1);
				break;
			case R.string.record_plaza: // 记录广场
				diandi = (DianDiItem) recordPlazaAdapter.getItem(position);

				// 自己点赞验证
				if (diandi.getUid().equals(UserUtils.loginUserId())) {
					showToast("自己不能给自己点赞!");
					return;
				}

				isPraised = diandi.isPraised();
				recordPlazaAdapter.updateItemPraise(position, isPraised ? -1
						: 1);
				break;
			}

			joinUserPraise(diandi, isPraised);
		}
	};

	/**
	 * 添加关注
	 */
	private OnClickListener concernsAddListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();

			final DianDiItem ddItem = (DianDiItem) recordPlazaAdapter
					.getItem(position);

			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

				@Override
				protected void onPreExecute() {
					// 显示进度条
					Ai_RecordPager.this.showProgressDialog();
				}

				@Override
				protected Result doInBackground(Object... params) {

					// isCollected decides the direction: a followed author gets follow_del, anyone
					// else follow_add. The server message is toasted either way, and the adapter
					// flag flips only on success.
					return ddItem.isCollected() ? NetAccess.follow_del(
							UserUtils.loginUserId(), ddItem.getUid())
							: NetAccess.follow_add(UserUtils.loginUserId(),
									ddItem.getUid());
				}

				@Override
				protected void onPostExecute(Result result) {
					// 隐藏进度条
					Ai_RecordPager.this.hideProgressDialog();
					showToast(result.getMsg());
					if (result.isSuccess()) {
						recordPlazaAdapter.updateItemCollected(position,
								!ddItem.isCollected());
					}
				}

			});

		}

	};

	/**
	 * 下拉点滴
	 */
	private OnClickListener downListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the other listeners, this tag holds the DianDiItem itself, so no adapter
			// lookup is needed. Only the my-record adapter is given this listener.
			final DianDiItem diandi = (DianDiItem) v.getTag();

			DialogUtil.dialogMoreButtons(activity, Config.initNewsItemData(),
					new Callback<DialogButtonItem>() {

						@Override
						public void call(DialogButtonItem... dbi) {

							DialogButtonItem dialogItem = dbi[0];

							// Cancel only toasts its own label. Other button ids do nothing.
							switch (dialogItem.getRid()) {
							case R.string.cancel:
								showToast(dialogItem.getRid());
								break;

							case R.string.delete:
								deleteDianDi(diandi);
								break;
							}
						}
					}

			);

		}

	};

	/**
	 * 回复子的回复监听器
	 */
	private OnClickListener subReplyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The reply rows sit inside a LinearLayout whose tag is the item position. The clicked
			// row's own tag is the reply being answered.
			LinearLayout parent = (LinearLayout) v.getParent();
			Integer position = (Integer) parent.getTag();

			DianDiItem diandi = null;

			switch (getTitle()) {

			case R.string.my_record: // 我的记录
				diandi = (DianDiItem) myRecordAdapter.getItem(position);
				break;

			case R.string.friends_records: // 朋友记录
				diandi = (DianDiItem) friendsRecordsAdapter.getItem(position);
				break;
			case R.string.record_plaza: // 记录广场
				diandi = (DianDiItem) recordPlazaAdapter.getItem(position);
				break;
			}

			DianDiItemReply ddri = (DianDiItemReply) v.getTag();

			// 用户回复和添加记录统一中心
			userSubReply(v, position, ddri, diandi);
		}
	};

	/**
	 * 回复监听器
	 */
	private OnClickListener replyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer position = (Integer) v.getTag();

			DianDiItem diandi = null;

			switch (getTitle()) {

			case R.string.my_record: // 我的记录
				diandi = (DianDiItem) myRecordAdapter.getItem(position);
				break;

			case R.string.friends_records: // 朋友记录
				diandi = (DianDiItem) friendsRecordsAdapter.getItem(position);
				break;
			case R.string.record_plaza: // 记录广场
				diandi = (DianDiItem) recordPlazaAdapter.getItem(position);
				break;
			}

			final DianDiItem finalItem = diandi;
			final Integer tempPostion = position;
			// 点击提交回复后，记录回复并更新item数据
			CommonTool.showReply(activity, v,
					activity.getString(R.string.input_reply_content), true,
					new Callback<String>() {

						@Override
						public void call(String... rt) {
							String content = rt[0];
							// Passes "0" as reply_id and reply_uid, whereas userSubReply passes
							// the answered reply's id and uid.
							reply(String.valueOf(finalItem.getId()), "0",
									UserUtils.loginUserId(), "0", content,tempPostion);
						}
					});

		}
	};

	public Ai_RecordPager(Base a, View v, int title) {
		super(a, v, title);
		// Gives BasePager's showProgressDialog and hideProgressDialog a view to act on; while it
		// is null those calls do nothing.
		progressBar = v.findViewById(R.id.progressbar);
	}

	@Override
	public void reloadUiData(int title) {
		// The switch uses this pager's own title, not the argument. Only the plaza reloads here,
		// and only once initUI has created its adapter; it then restarts paging through
		// initParameters.
		switch (getTitle()) {
		case R.string.record_plaza: // 记录广场
			if (recordPlazaAdapter != null) {
				initParameters();
			}
			break;
		}
	}

	@Override
	public void reloadUiData(int requestCode, int tAdapterPosition) {

	}

	@Override
	public void unregisterReceiver() {

	}

	@Override
	public void refresh() {
		// Redraws the current adapter. This relies on initUI having created it, which
		// BasePager.show ensures before calling refresh.
		switch (getTitle()) {

		case R.string.my_record: // 我的记录

			myRecordAdapter.notifyDataSetChanged();
			break;
		case R.string.friends_records: // 朋友记录

			friendsRecordsAdapter.notifyDataSetChanged();
			break;
		case R.string.record_plaza: // 记录广场

			recordPlazaAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void initUI() {
		// UI
		mPullToRefreshListView = (PullToRefreshListView) container
				.findViewById(R.id.pager_cat_refreshing_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				activity.getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);

		// Mode.BOTH enables pull-down for a full reload and pull-up for the next page.
		mPullToRefreshListView.setMode(Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();

		switch (getTitle()) {

		case R.string.my_record: // 我的记录

			myRecordAdapter = new MyRecordAdapter(activity);
			myRecordAdapter.setDownListener(downListener);
			myRecordAdapter.setReplyClickListener(replyClickListener);
			myRecordAdapter.setSubReplyClickListener(subReplyClickListener);
			listView.setAdapter(myRecordAdapter);
			break;

		case R.string.friends_records: // 朋友记录

			friendsRecordsAdapter = new FriendsRecordsAdapter(activity);
			friendsRecordsAdapter.setPraiseClickListener(praiseListener);
			friendsRecordsAdapter.setReplyClickListener(replyClickListener);
			friendsRecordsAdapter
					.setSubReplyClickListener(subReplyClickListener);
			listView.setAdapter(friendsRecordsAdapter);
			break;

		case R.string.record_plaza: // 记录广场

			recordPlazaAdapter = new RecordPlazaAdapter(activity);
			recordPlazaAdapter.setPraiseClickListener(praiseListener);
			recordPlazaAdapter.setReplyClickListener(replyClickListener);
			recordPlazaAdapter
					.setSubReplyClickListener(subReplyClickListener);
			recordPlazaAdapter.setConcernsAddListener(concernsAddListener);
			listView.setAdapter(recordPlazaAdapter);
			break;

		}

		listScrolling();

	}

	/**
	 * 滚动处理
	 */
	private void listScrolling() {

		/** 下拉刷新、上拉加载 */
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> listviewView) {
						// A missing connection only shows a toast; the load still starts.
						if (!InternetUtil.hasInternet())
							activity.showToast(R.string.network_unavailable);
						initParameters();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> listviewView) {
						if (!InternetUtil.hasInternet())
							activity.showToast(R.string.network_unavailable);
						// Pull-up adds the next page to the current list without clearing it.
						uploadNetData();
					}
				});

		// Puts the list into its refreshing state once the listeners are attached.
		mPullToRefreshListView.setRefreshing();

	}

	/**
	 * 初始化参数
	 */
	private void initParameters() {
		if (entry == null) {
			entry = new Entry();
		}
		// A pull during a running load is ignored. Otherwise entry.refresh() runs before the page
		// request, and the loaders clear the adapter when entry reports fresh.
		if (!entry.isBusy()) {
			entry.refresh();
			uploadNetData();
		}
	}

	/**
	 * 通过网络获取数据
	 */
	private void uploadNetData() {

		// Each loader sets busy in onPreExecute and clears it in onPostExecute, so a second
		// request during a load returns here.
		if (entry.isBusy()) {
			return;
		}

		// Once a short page has set the end flag, further pulls only schedule message 1500 instead
		// of a request.
		if (entry.isEnd()) {
			handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			return;
		}

		// The page is advanced before the request, so the loader reads the new page number from
		// entry.
		entry.oneMorePage();

		switch (getTitle()) {

		case R.string.my_record: // 我的记录

			loadMyRecords();
			break;

		case R.string.friends_records: // 朋友记录

			loadFriendsRecords();
			break;

		case R.string.record_plaza: // 记录广场
			loadRecordPlaza();
			break;
		}

	}

	/**
	 * 获取朋友记录
	 */
	private void loadFriendsRecords() {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>() {

			@Override
			protected void onPreExecute() {
				entry.setBusy(true);
			}

			@Override
			protected Result<List<DianDiItem>> doInBackground(Object... params) {
				return NetAccess.collectionPosts(UserUtils.loginUserId(),
						entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<DianDiItem>> result) {

				// The list is cleared only when the response arrives, so old items stay visible
				// during a fresh load. This loader also hides the progress bar.
				if (entry.isFresh()) { // 全部刷新
					hideProgressDialog(); // 隐藏进度条
					entry.setFresh(false);
					friendsRecordsAdapter.clear();
				}

				if (result.isDataSuccess()) {
					List<DianDiItem> data = result.getData();
					friendsRecordsAdapter.add(data);
					// A page shorter than the limit ends paging. With a limit of 10, a response of
					// 7 items sets end, while 10 items lets the next pull request another page.
					if (entry.getLimit() > data.size()) // 最后一页
						entry.setEnd(true);
				}

				// Runs whether or not the request succeeded, so the spinner stops and busy clears
				// after any response. After a failed fresh load nothing is added and the list
				// stays empty.
				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);

			}

		});
	}

	/**
	 * 获取我的记录
	 */
	private void loadMyRecords() {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>() {

			@Override
			protected void onPreExecute() {
				entry.setBusy(true);
			}

			@Override
			protected Result<List<DianDiItem>> doInBackground(Object... params) {
				return NetAccess.myDianDiPost(UserUtils.loginUserId(),
						entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<DianDiItem>> result) {

				// Same flow as loadFriendsRecords, but for the user's own posts and without hiding
				// the progress bar.
				if (entry.isFresh()) { // 全部刷新
					entry.setFresh(false);
					myRecordAdapter.clear();
				}

				if (result.isDataSuccess()) {
					List<DianDiItem> data = result.getData();
					myRecordAdapter.add(data);
					if (entry.getLimit() > data.size()) // 最后一页
						entry.setEnd(true);
				}

				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);

			}

		});
	}

	/**
	 * 获取记录广场
	 */
	private void loadRecordPlaza() {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>() {

			@Override
			protected void onPreExecute() {
				entry.setBusy(true);
			}

			@Override
			protected Result<List<DianDiItem>> doInBackground(Object... params) {
				// The three leading filters are passed as null; only page and limit come from
				// entry.
				return NetAccess.diandiposts_list(null, null, null,
						entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<List<DianDiItem>> result) {

				if (entry.isFresh()) { // 全部刷新
					entry.setFresh(false);
					recordPlazaAdapter.clear();
				}

				if (result.isDataSuccess()) {
					List<DianDiItem> data = result.getData();
					recordPlazaAdapter.add(data);
					if (entry.getLimit() > data.size()) // 最后一页
						entry.setEnd(true);
				}

				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);

			}

		});
	}

	// 点赞
	private void joinUserPraise(final DianDiItem finalItem,
			final boolean isPraised) {

		// The adapter was already changed in praiseListener. This task only sends the request
		// chosen by the old isPraised value and has no onPostExecute, so its result is not used.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {

				return isPraised ? NetAccess.diandipraise_del(
						String.valueOf(finalItem.getId()),
						UserUtils.loginUserId()) : NetAccess.diandipraise(
						String.valueOf(finalItem.getId()),
						UserUtils.loginUserId());
			}

		});
	}

	/**
	 * 删除点滴
	 */
	private void deleteDianDi(final DianDiItem diandi) {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<List<DianDiItem>> doInBackground(Object... params) {

				return NetAccess.myDianDiDelete(UserUtils.loginUserId(),
						String.valueOf(diandi.getId()));

			}

			@Override
			protected void onPostExecute(Result<List<DianDiItem>> result) {

				hideProgressDialog();
				// The item is removed by object from myRecordAdapter, the only adapter given
				// downListener. The server message is toasted whether or not deletion succeeded.
				if (result.isSuccess()) {
					myRecordAdapter.remove(diandi);
				}

				showToast(result.getMsg());

			}

		});
	}

	/**
	 * 用户回复和添加统一中心
	 */
	private void userSubReply(View v, final Integer position,
			final DianDiItemReply ddri, final DianDiItem finalItem) {

		// 点击提交回复后，记录回复并更新item数据
		CommonTool.showReply(activity, v, "@" + ddri.getUsername(), true,
				new Callback<String>() {

					@Override
					public void call(String... rt) {

						String content = rt[0];
						// Passes the answered reply's id and author uid as reply_id and reply_uid,
						// plus the item position read from the parent layout's tag.
						reply(String.valueOf(finalItem.getId()), String.valueOf(ddri.getId()), UserUtils.loginUserId(), ddri.getUid(), content, position);
						
					}

				});
	}

	/**
	 * 回复
	 */
	private void reply(final String id, final String reply_id, final String uid,
			final String reply_uid, final String content, final int itemPostion) {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<DianDiItemReply>>() {

			@Override
			protected void onPreExecute() {

				// Uses the activity's progress dialog rather than the pager's progress bar.
				activity.showProgressDialog(R.string.submiting, true, null);
			}

			@Override
			protected Result<DianDiItemReply> doInBackground(Object... params) {
				return NetAccess.diandireply(id, reply_id, uid, reply_uid, content);
			}

			@Override
			protected void onPostExecute(Result<DianDiItemReply> result) {

				activity.hideProgressDialog();

				showToast(result.getMsg());

				// On success, the returned reply and the item position go to updateItemReply of
				// this title's adapter, with 1 as the last argument.
				if (result.isSuccess()) {
					// 更新item，并通知更新
				
							switch (getTitle()) {

							case R.string.my_record: // 我的记录
								myRecordAdapter.updateItemReply(itemPostion, result.getData(), 1);
								break;

							case R.string.friends_records: // 朋友记录
								friendsRecordsAdapter.updateItemReply(itemPostion, result.getData(), 1);
								break;
							case R.string.record_plaza: // 记录广场
								recordPlazaAdapter.updateItemReply(itemPostion,result.getData(), 1);
								break;
							}
				}
			}

		});
	}

	@Override
	public void rejectItemData(Object message) {
		
	}

	@Override
	public void joinItemData(Object message) {
		
	}

	@Override
	public void outItemData(Object message) {
		
	}

	@Override
	public void changeItemData(Object message) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes no key events.
		return false;
	}

	@Override
	public Integer getTag() {
		// Returns null, so under BasePager.equals any two pagers of this class compare equal, and
		// hashCode gives 0.
		return null;
	}

}
