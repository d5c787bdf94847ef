/*
 * Shows one circle's threads in a pull-to-refresh scroll view, with pinned threads in one list and
 * the rest in another. Pulling down reloads from the first page and pulling up appends the next
 * page; both go through initParameters/uploadData to initCatData, and an Entry object holds the
 * paging state they share. The header button joins, quits or dissolves the circle based on the
 * viewer's grade, and sends a broadcast so other screens can follow the change. When the viewer
 * owns the circle, long-presses offer pin, unpin and delete, and each success moves or removes the
 * thread between the two adapters. initUI must run first, because it binds every view and starts
 * the first load.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.ChumCircleDetail;
import com.talnetra.renrenxinli.activity.TopicDetail;
import com.talnetra.renrenxinli.adapter.ChumCircleHomeInfoItemsAdapter;
import com.talnetra.renrenxinli.adapter.ChumCircleHomeInfoToTopAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleThreadHomeDomain;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

import me.joesupper.core.Callback;
import me.joesupper.core.ui.NoScrollListView;
import me.joesupper.core.util.InternetUtil;

/**
 * 圈子信息
 */
public class ChumCircleChildPager extends BasePager {

	private static final int LIMIT = 50;
	/**
	 * Paging state shared by initParameters, uploadData and initCatData: the busy flag drops
	 * overlapping loads, the fresh flag marks the first page after a reset, and the end flag stops
	 * further paging. It is created lazily on the first pull-down.
	 */
	private Entry entry;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView scrollView;

	private LinearLayout chumCircleDetaiTo;
	private ImageView addChumCircle;

	private NoScrollListView toTopList;
	private NoScrollListView itemsList;

	private ImageView avatar;
	private TextView name;
	private TextView managerName;

	private ChumCircleHomeInfoToTopAdapter topAdapter;
	private ChumCircleHomeInfoItemsAdapter itemsAdapter;

	/**
	 * Message 1500 is posted by uploadData when no page is left. The PULL_BUFFER_TIME delay lets
	 * the pull gesture settle before onRefreshComplete closes it and the last-page toast shows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1500:
				mPullRefreshScrollView.onRefreshComplete();
				showToast(R.string.toast_last_page);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the current circle item, which initCatData may already have replaced with the
	 * server's copy.
	 */
	private View.OnClickListener toOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, ChumCircleDetail.class);
			intent.putExtra("item", item);
			activity.startActivity(intent);
		}
	};

	/**
	 * Login is required. The action follows the viewer's grade: lead maps to reject, member to
	 * quit, stranger to join. The logged-in user id is sent in both id arguments.
	 */
	private View.OnClickListener addChumCircleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!UserUtils.loginStatus()) {
				UserUtils.loginTip(activity);
			} else {
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog();
					}

					@Override
					protected Result doInBackground(Object... objects) {
						ChumAction action = ChumAction.join;
						switch (item.isGrade()) {
						case lead:
							action = ChumAction.reject;
							break;
						case member:
							action = ChumAction.quit;
							break;
						case stranger:
							action = ChumAction.join;
							break;
						}
						return NetAccess.chumCircleAction(action, UserUtils.loginUserId(), UserUtils.loginUserId(),
								String.valueOf(item.getId()));
					}

					@Override
					protected void onPostExecute(Result o) {
						hideProgressDialog();
						showToast(o.getMsg());
						// The grade is read again here, before setGrade changes it, so the branch
						// matches the action that was sent. The local grade becomes "0" after
						// leaving and "1" after joining. A leader's success finishes the host
						// activity, while the other two cases swap the button icon.
						if (o.isSuccess()) {
							switch (item.isGrade()) {
							case lead:
								item.setGrade("0");
								activity.showToast("注销成功!");
								Intent intent = new Intent("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_REJECT");
								intent.putExtra("item", item);
								activity.sendBroadcast(intent);
								activity.finish();
								break;
							case member:
								item.setGrade("0");
								activity.showToast("退出圈成功!!");
								Intent outintent = new Intent("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT");
								outintent.putExtra("item", item);
								activity.sendBroadcast(outintent);
								addChumCircle.setImageResource(R.drawable.chum_circle_add);
								break;
							case stranger:
								item.setGrade("1");
								activity.showToast("加入圈成功!");
								Intent injectintent = new Intent("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN");
								injectintent.putExtra("item", item);
								activity.sendBroadcast(injectintent);
								addChumCircle.setImageResource(R.drawable.chum_circle_out);
								break;
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Request code 121 plus the row position let reloadUiData remove this pinned row when the
	 * detail screen reports back.
	 */
	private AdapterView.OnItemClickListener toTopItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent(activity, TopicDetail.class);
			intent.putExtra("indexItem", i);
			intent.putExtra("tid", String.valueOf(topAdapter.getItem(i).getId()));
			activity.startActivityForResult(intent, 121);
		}
	};

	/**
	 * Expects the clicked view's tag to hold the pinned thread whose cancel button was pressed.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChumCircleThreadItem item = (ChumCircleThreadItem) v.getTag();
			cancelTop(item);
		}
	};

	/**
	 * Same as the pinned list but with request code 122, which reloadUiData maps to itemsAdapter.
	 */
	private AdapterView.OnItemClickListener itemsListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent(activity, TopicDetail.class);
			intent.putExtra("indexItem", i);
			intent.putExtra("tid", String.valueOf(itemsAdapter.getItem(i).getId()));
			activity.startActivityForResult(intent, 122);
		}
	};

	/**
	 * The menu opens only when the logged-in user owns the circle. Returning true consumes the
	 * long-press in every case, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener topLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (UserUtils.loginUserId().equals(item.getUid())) {
				ButtonKayUtil.getVibrator(activity).vibrate(Constants.vibrationTime);
				// This local shadows the field item checked on the line above. From here on, item
				// means the pinned thread, not the circle.
				final ChumCircleThreadItem item = topAdapter.getItem(position);
				DialogUtil.dialogMoreButtons(activity, new ArrayList<DialogButtonItem>() {
					{
						add(new DialogButtonItem(R.string.del_top, R.drawable.dialog_item_selector, R.color.as_gray5));
						add(new DialogButtonItem(R.string.delete, R.drawable.dialog_item_selector, R.color.as_gray5));
						add(new DialogButtonItem(R.string.as_cancel, R.drawable.dialog_item_cancel_selector,
								R.color.white));
					}
				}, new Callback<DialogButtonItem>() {
					@Override
					public void call(DialogButtonItem... values) {
						DialogButtonItem value = values[0];
						// The choice is dispatched on the button's string id. The cancel button
						// matches neither case, so it only closes the dialog.
						switch (value.getRid()) {
						case R.string.del_top:
							cancelTop(item);
							break;
						case R.string.delete:
							deleteItem(item, true);
							break;
						}
					}
				});
			}
			return true;
		}
	};

	/**
	 * Same owner check as the pinned list, but the buttons come from Config.initChumCircleItemData
	 * and only mark_top and delete are acted on.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (UserUtils.loginUserId().equals(item.getUid())) {
				ButtonKayUtil.getVibrator(activity).vibrate(Constants.vibrationTime);
				final ChumCircleThreadItem threadItem = itemsAdapter.getItem(position);
				DialogUtil.dialogMoreButtons(activity, Config.initChumCircleItemData(),
						new Callback<DialogButtonItem>() {
							@Override
							public void call(DialogButtonItem... values) {
								DialogButtonItem value = values[0];
								switch (value.getRid()) {
								case R.string.mark_top:
									// Pins the thread by calling chumCircleThreadDelTop with true.
									// cancelTop uses the same call with false to reverse it, and
									// on success the thread moves from the items list to the
									// pinned list.
									InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
										@Override
										protected void onPreExecute() {
											showProgressDialog();
										}

										@Override
										protected Result doInBackground(Object... params) {
											return NetAccess.chumCircleThreadDelTop(String.valueOf(threadItem.getMid()),
													UserUtils.loginUserId(), String.valueOf(threadItem.getId()), true);
										}

										@Override
										protected void onPostExecute(Result o) {
											hideProgressDialog();
											showToast(o.getMsg());
											if (o.isSuccess()) {
												itemsAdapter.removeItem(threadItem);
												topAdapter.addItem(threadItem);
											}
										}
									});
									break;
								case R.string.delete:
									deleteItem(threadItem, false);
									break;
								}
							}
						});
			}
			return true;
		}
	};

	/**
	 * Stores the circle to show; every request and the owner checks read it later.
	 */
	public ChumCircleChildPager(Base base, View container, int title, MiQuanItem item) {
		super(base, container, title);
		this.item = item;
		progressBar = container.findViewById(R.id.progressbar);
	}

	/**
	 * Replaced by the server's circle info on each fresh first page and by changeItemData.
	 */
	private MiQuanItem item;

	@Override
	public void refresh() {
	}

	@Override
	public void initUI() {
		mPullRefreshScrollView = (PullToRefreshScrollView) container.findViewById(R.id.refreshing_scroll_view);
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.zh_loading));
		mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables pulls in both directions: pulling down resets to the first page and pulling
		// up appends the next page. Scrolling stays allowed while a load runs.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView = mPullRefreshScrollView.getRefreshableView();

		chumCircleDetaiTo = (LinearLayout) container.findViewById(R.id.chum_circle_detail_to);
		addChumCircle = (ImageView) container.findViewById(R.id.chum_circle_select_mark);

		toTopList = (NoScrollListView) container.findViewById(R.id.chum_circle_home_info_to_top);
		itemsList = (NoScrollListView) container.findViewById(R.id.chum_circle_home_info_items);

		toTopList.setExpanded(true);
		itemsList.setExpanded(true);

		// Ownership is decided once here, from the item passed in, and tells the pinned adapter
		// whether the viewer owns the circle.
		topAdapter = new ChumCircleHomeInfoToTopAdapter(activity, UserUtils.loginUserId().equals(item.getUid()));
		topAdapter.setCancelListener(cancelListener);
		toTopList.setAdapter(topAdapter);

		itemsAdapter = new ChumCircleHomeInfoItemsAdapter(activity);
		itemsList.setAdapter(itemsAdapter);

		// Content stays invisible until initCatData's first successful load calls
		// showContent(true).
		showContent(false);

		chumCircleDetaiTo.setOnClickListener(toOnClick);
		addChumCircle.setOnClickListener(addChumCircleListener);

		toTopList.setOnItemClickListener(toTopItemListener);
		toTopList.setOnItemLongClickListener(topLongClickListener);

		itemsList.setOnItemClickListener(itemsListener);
		itemsList.setOnItemLongClickListener(itemLongClickListener);

		avatar = (ImageView) container.findViewById(R.id.avatar);
		name = (TextView) container.findViewById(R.id.name);
		managerName = (TextView) container.findViewById(R.id.manager_name);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!InternetUtil.hasInternet()) {
					activity.showToast(R.string.network_unavailable);
				}
				// The pager title picks the category: plenary sends "" and top_quality sends
				// "hot". Any other title loads nothing, and the no-network toast does not stop the
				// request.
				switch (getTitle()) {
				case R.string.plenary:
					initParameters("");
					break;
				case R.string.top_quality:
					initParameters("hot");
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!InternetUtil.hasInternet()) {
					showToast(R.string.network_unavailable);
				}
				switch (getTitle()) {
				case R.string.plenary:
					uploadData("");
					break;
				case R.string.top_quality:
					uploadData("hot");
					break;
				}
			}
		});
		// Putting the view into its refreshing state fires the pull-down listener, which makes the
		// first load.
		mPullRefreshScrollView.setRefreshing();
	}

	private void showContent(boolean show) {
		scrollView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * While a load is in flight the whole reset is skipped, so a pull during loading only waits
	 * for onRefreshComplete to close it.
	 */
	private void initParameters(String cat) {
		if (entry == null) {
			entry = new Entry();
		}
		if (!entry.isBusy()) {
			entry.refresh();
			uploadData(cat);
		}
	}

	/**
	 * Once the end flag is set, no request is made; the delayed 1500 message closes the pull
	 * instead. Otherwise the page is advanced before initCatData reads it.
	 */
	private void uploadData(String cat) {
		if (!entry.isBusy()) {
			if (entry.isEnd()) {
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			} else {
				entry.oneMorePage();
				initCatData(cat);
			}
		}
	}

	/**
	 * The busy flag is set on the UI thread before the background call and cleared in
	 * onPostExecute, whether the result succeeded or failed.
	 */
	private void initCatData(final String cat) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChumCircleThreadHomeDomain>>() {

			@Override
			protected void onPreExecute() {
				entry.setBusy(true);
			}

			@Override
			protected Result<ChumCircleThreadHomeDomain> doInBackground(Object... params) {
				return NetAccess.chumCircleThreadList(String.valueOf(item.getId()), UserUtils.loginUserId(), cat,
						entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<ChumCircleThreadHomeDomain> listResult) {
				entry.setBusy(false);
				mPullRefreshScrollView.onRefreshComplete();
				if (listResult.isSuccess()) {
					ChumCircleThreadHomeDomain data = listResult.getData();
					// On the first page after a reset, the circle info is adopted and both lists
					// are cleared before new rows are added, so a pull-down replaces rows instead
					// of appending them. Clearing happens only on success, so a failed refresh
					// keeps the old rows.
					if (entry.isFresh()) {
						entry.setFresh(false);

						if (data.getInfo() != null) {
							item = data.getInfo();
							initUIData(item);
						}
						topAdapter.clearItems();
						itemsAdapter.clearItems();
					}

					if (data.getTop() != null && !data.getTop().isEmpty()) {
						topAdapter.add(data.getTop());
						toTopList.setVisibility(View.VISIBLE);
					}
					if (data.getList() != null && !data.getList().isEmpty()) {
						itemsAdapter.add(data.getList());
						toTopList.setVisibility(View.VISIBLE);
					}
					// A missing list, or fewer rows than the limit, marks the last page. For
					// example, with a limit of 20 and 12 rows returned, the end flag is set and
					// the next pull-up only posts message 1500.
					if (data.getList() == null || entry.getLimit() > data.getList().size()) {
						entry.setEnd(true);
					}
					showContent(true);
					// Scrolls back to the top after every successful load, including appended
					// pages.
					scrollView.smoothScrollTo(0, 0);
				} else {
					activity.showToast(listResult.getMsg());
				}
			}
		});
	}

	/**
	 * Lead and member both show the leave icon; stranger shows the join icon. The null checks
	 * cover changeItemData arriving before initUI has bound the button.
	 */
	private void showButton(MiQuanItem currentItem) {
		switch (currentItem.isGrade()) {
		case lead:
		case member:
			System.out.println("ChumCircleChildPager ------------member");
			if (addChumCircle != null) {
				addChumCircle.setImageResource(R.drawable.chum_circle_out);
			}
			break;
		case stranger:
			System.out.println("ChumCircleChildPager ------------stranger");
			if (addChumCircle != null) {
				addChumCircle.setImageResource(R.drawable.chum_circle_add);
			}
			break;
		}
	}

	/**
	 * Broadcasts the circle info for other listeners, fills the header, sets the button icon and
	 * stores the item as the button's tag.
	 */
	private void initUIData(MiQuanItem quanItem) {
		Intent intent = new Intent("com.talnetra.yaoji.MIQUAN_DETAIL");
		intent.putExtra("item", quanItem);
		activity.sendBroadcast(intent);
		CommonTool.roundPicture(activity.getImageLoader(), avatar, quanItem.getPic(), null);
		name.setText(quanItem.getName());
		managerName.setText(quanItem.getIntr());
		showButton(quanItem);
		addChumCircle.setTag(quanItem);
	}

	@Override
	public void reloadUiData(int title) {
	}

	/**
	 * Maps the request codes used when a thread was opened back to its adapter and removes the row
	 * at that position. Other codes are ignored.
	 */
	@Override
	public void reloadUiData(int requestCode, int position) {
		switch (requestCode) {
		case 121:
			topAdapter.removeItem(position);
			break;
		case 122:
			itemsAdapter.removeItem(position);
			break;
		}
	}

	@Override
	public void rejectItemData(Object item) {
	}

	@Override
	public void joinItemData(Object item) {
	}

	@Override
	public void outItemData(Object item) {
	}

	/**
	 * The argument is cast to MiQuanItem, so any other type throws ClassCastException. Only the
	 * button icon is refreshed; the header text and avatar stay as they were.
	 */
	@Override
	public void changeItemData(Object item) {
		System.out.println("ChumCircleChildPager ------------changeItemData");
		this.item = (MiQuanItem) item;
		showButton(this.item);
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

	/**
	 * On success the thread leaves the pinned list and is added back to the items list through
	 * addItem.
	 */
	private void cancelTop(final ChumCircleThreadItem item) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.chumCircleThreadDelTop(String.valueOf(item.getMid()), UserUtils.loginUserId(),
						String.valueOf(item.getId()), false);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					topAdapter.removeItem(item);
					itemsAdapter.addItem(item);
				}
			}
		});
	}

	/**
	 * The top flag tells which adapter drops the thread after success. The request takes the
	 * circle id from the field item, whereas the pin calls use the thread's getMid.
	 */
	private void deleteItem(final ChumCircleThreadItem threadItem, final boolean top) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.chumCircleThreadDelete(String.valueOf(item.getId()), UserUtils.loginUserId(),
						String.valueOf(threadItem.getId()));
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					if (top) {
						topAdapter.removeItem(threadItem);
					} else {
						itemsAdapter.removeItem(threadItem);
					}
				}
			}
		});
	}

}
