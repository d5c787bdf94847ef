/*
 * Shows one of two paged follow lists, chosen by the pager's title resource: the users the
 * logged-in user follows, or the users who follow them. initUI builds the adapter for that title,
 * wires the click, long-click and refresh listeners, and starts an initial refresh. A pull-down
 * resets the shared Entry and reloads, and a pull-up asks for the next page. Both loaders run as
 * AsyncTasks that mark the Entry busy, fetch a page for the login user, append the rows and flag
 * the end when a page comes back short. Tapping a row opens that user's screen unless they have
 * blocked the login user, and long-pressing a followed user offers to unfollow.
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
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.MarriageAdvisory;
import com.talnetra.renrenxinli.activity.PersonalHome;
import com.talnetra.renrenxinli.adapter.ChumConcernsMeAdapter;
import com.talnetra.renrenxinli.adapter.ChumMeConcernsAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

/**
 *		1. 我关注的
 *		2. 关注我的
 */
public class ChumPager extends BasePager {
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	/**
	 * Paging state shared by both loaders and the refresh listeners. It is created lazily in
	 * initParameters, and uploadNetData reads it without a null check, so a pull-down must run
	 * before any pull-up.
	 */
	private Entry entry;
	
	/**
	 * Only the adapter matching the title is created in initUI and the other stays null, which is
	 * why every use switches on getTitle first.
	 */
	private ChumMeConcernsAdapter meConcernsAdapter;
	private ChumConcernsMeAdapter concernsMeAdapter;

	public ChumPager(Base activity, View container, int title) {
		super(activity, container, title);
		progressBar = container.findViewById(R.id.progressbar);
	}

	@Override
	public void refresh() {
		// Only redraws the rows already in this title's adapter and fetches nothing; a title that
		// matches neither case does nothing.
		switch (getTitle()) {
		case R.string.chum_concerns_me:		// 关注我的
			concernsMeAdapter.notifyDataSetChanged();
			break;
		case R.string.chum_me_concerns:		// 我关注的
			meConcernsAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void initUI() {
		mPullToRefreshListView = (PullToRefreshListView) container.findViewById(R.id.pager_cat_refreshing_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables both gestures: pulling down reloads from the start, and pulling up loads
		// the next page (see listScrolling).
		mPullToRefreshListView.setMode(Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		
		switch (getTitle()) {
		case R.string.chum_concerns_me:		// 关注我的
			concernsMeAdapter = new ChumConcernsMeAdapter(activity);
			// Only the followers list gets the follow-button handler, which follows the user
			// stored in the clicked view's tag.
			concernsMeAdapter.setFollowClickListener(followClickListener);
			listView.setAdapter(concernsMeAdapter);
			break;
		case R.string.chum_me_concerns:		// 我关注的
			meConcernsAdapter = new ChumMeConcernsAdapter(activity);
			listView.setAdapter(meConcernsAdapter);
			break;
		}
		
		listView.setOnItemClickListener(listener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listScrolling();
	}
	
	private void listScrolling() {
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The toast only warns; the request still starts when the network is down, and a
				// failed reply steps the page back.
				if (!InternetUtil.hasInternet())
					activity.showToast(R.string.network_unavailable);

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
		
		// Puts the list into refreshing state in code, so the first page loads without a user
		// gesture.
		mPullToRefreshListView.setRefreshing();
	}
	
	// 我关注的人的列表
	private void chumMeConcernsData() {
		// Loads one page of followed users. Page and limit are read from entry on the background
		// thread, after uploadNetData has already advanced the page.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Relation>>>() {
			protected void onPreExecute() {
				entry.setBusy(true);
			};
			@Override
			protected Result<List<Relation>> doInBackground(
					Object... params) {
				return NetAccess.follow_list(UserUtils.loginUserId(), 
						UserUtils.loginUserId(), entry.getPage(), entry.getLimit());
			}
			protected void onPostExecute(Result<List<Relation>> result) {
				
				// On the first reply after a reset, the old rows are dropped just before the new
				// ones are added. A failed reset reply still empties the list.
				if (entry.isFresh()){
					entry.setFresh(false);
					meConcernsAdapter.clear();
				}

				if (result.isDataSuccess()){
					List<Relation> dataList = result.getData();
					meConcernsAdapter.add(dataList);
					// A short page marks the end. For example, with a limit of 20 and 7 rows
					// returned, later pull-ups only show the last-page toast.
					if (entry.getLimit() > dataList.size())
						entry.setEnd(true);
				} else {
					// On failure the page counter steps back, so the next pull-up asks for the
					// same page again.
					entry.onePageBack();
				}
				mPullToRefreshListView.onRefreshComplete(); 
				// Busy is cleared last, so uploadNetData accepts the next request only after this
				// page is in the adapter.
				entry.setBusy(false);
			};
		});
	}
	
	// 关注我的人的列表
	private void chumConcernsMeData() {
		// Same flow as chumMeConcernsData, but it reads the fans list into concernsMeAdapter.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Relation>>>() {
			protected void onPreExecute() {
				entry.setBusy(true);
			};
			@Override
			protected Result<List<Relation>> doInBackground(
					Object... params) {
				return NetAccess.fans_list(UserUtils.loginUserId(), 
						UserUtils.loginUserId(), entry.getPage(), entry.getLimit());
			}
			protected void onPostExecute(Result<List<Relation>> result) {
				
				if (entry.isFresh()){
					entry.setFresh(false);
					concernsMeAdapter.clear();
				}

				if (result.isDataSuccess()){
					List<Relation> dataList = result.getData();
					concernsMeAdapter.add(dataList);
					if (entry.getLimit() > dataList.size())
						entry.setEnd(true);
				} else {
					entry.onePageBack();
				}
				mPullToRefreshListView.onRefreshComplete(); 
				entry.setBusy(false);
			};
		});
	}
	
	private OnItemClickListener listener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			
			Relation master = null;
			Intent intent = new Intent();
			switch (getTitle()) {
			case R.string.chum_concerns_me:		// 关注我的
				// pos - 1 turns the list position into the adapter index, because data rows are
				// reported starting at position 1.
				master = (Relation) concernsMeAdapter.getItem(pos - 1);
				// In the followers list the other user's id is uid; in the followed list it is
				// match_id.
				intent.putExtra("username", JabberUtil.toUsername(master.getUid()));
				intent.putExtra("name", master.getUsername());
				break;
			case R.string.chum_me_concerns:		// 我关注的
				master = (Relation) meConcernsAdapter.getItem(pos - 1);
				intent.putExtra("username", JabberUtil.toUsername(master.getMatch_id()));
				intent.putExtra("name", master.getUsername());
				break;
			}
			
			final boolean isMaster = master.isMaster();
			// The same title test picks the id that is passed both to the block check and to the
			// target screen.
			final String uid = getTitle() == R.string.chum_concerns_me ? master.getUid() : master.getMatch_id();
			
			// The block check calls back with a Boolean. Only when it is false does a screen open:
			// a master goes to MarriageAdvisory with masterId, and anyone else goes to
			// PersonalHome with uid.
			UserUtils.isBlockMe(getActivity(), uid, new Callback<Boolean>() {
				@Override
				public void call(Boolean... params) {
					Boolean isBlockMe = params[0];
					if (!isBlockMe) {
						// 跳转
						if (isMaster) {
							intent.setClass(getActivity(), MarriageAdvisory.class);
							intent.putExtra("masterId", uid);
						} else {
							intent.setClass(getActivity(), PersonalHome.class);
							intent.putExtra("uid", uid);
						}
						getActivity().startActivityForResult(intent, 431);
					} else {
						showToast("你在Ta的黑名单中，不能聊天!"); 
					}
				}
			});
		}
	};
	
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// Vibrates on every long press, but only the followed-users list opens a menu. The
			// event is consumed in either case.
			ButtonKayUtil.getVibrator(activity).vibrate(Constants.vibrationTime);
			
			switch (getTitle()) {
			case R.string.chum_me_concerns:		// 我关注的
				final Relation relation = (Relation) meConcernsAdapter.getItem(pos-1);
				
				dialogMoreButton(pos-1, relation);
				break;
			}
			return true;
		}
	};
	
	// 关注对方
	private OnClickListener followClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Expects the row's Relation in the clicked view's tag.
			final Relation relation = (Relation) v.getTag();
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
				protected void onPreExecute() {
					showProgressDialog();
				};
				@Override
				protected Result doInBackground(Object... params) {
					// Follows the other user by uid. The list is left unchanged and only the
					// server's message is shown.
					return NetAccess.follow_add(UserUtils.loginUserId(), relation.getUid());
				}
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					showToast(result.getMsg());
				};
			});
		}
	};
	
	// 取消关注菜单
	private void dialogMoreButton(final int position, final Relation relation) {
	
		// Two buttons are offered, but only the unfollow button has a case here, so the cancel
		// button triggers nothing.
		DialogUtil.dialogMoreButtons(activity, new ArrayList<DialogButtonItem>(){{
			add(new DialogButtonItem(R.string.concerns_cancel, R.drawable.bg_white_fillet_5, R.color.as_brown8));
			add(new DialogButtonItem(R.string.cancel, R.drawable.bg_gray7_fillet_5, R.color.white));
		}}, new Callback<DialogButtonItem>() {
			@Override
			public void call(DialogButtonItem... params) {
				DialogButtonItem button = params[0];
				switch (button.getRid()) {
				case R.string.concerns_cancel:	// 取消关注
					InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
						protected void onPreExecute() {
							showProgressDialog();
						}
						@Override
						protected Result doInBackground(Object... params) {
							// Unfollows by match_id, which is the followed user's id in this list.
							return NetAccess.follow_del(UserUtils.loginUserId(), relation.getMatch_id());
						}
						protected void onPostExecute(Result result) {
							hideProgressDialog();
							showToast(result.getMsg());
							// The row is removed at the index captured at long-press time, so this
							// relies on the list not changing while the request runs.
							if (result.isSuccess())
								meConcernsAdapter.remove(position);
						}
					});
					
					break;
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1500 is sent only by uploadNetData when the entry is at its end. When it arrives
			// after PULL_BUFFER_TIME, the spinner stops and the last-page toast appears.
			case 1500:
				mPullToRefreshListView.onRefreshComplete(); 
				showToast(R.string.toast_last_page);
				break;
			}
		};
	};
	
	private void initParameters(){
		// Each pull-down shows the progress dialog and resets paging with entry.refresh before
		// loading, so the loader's fresh check clears the old rows when the reply arrives.
		if (entry == null) entry = new Entry();
		showProgressDialog();
		entry.refresh();
		uploadNetData();
	}
	
	private void uploadNetData(){
		// While a request is in flight the call does nothing. Once the end is reached no request
		// is sent, only the delayed 1500 message.
		if (!entry.isBusy()) {
			if (entry.isEnd())
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			else {
				// The page advances before the task starts; a failed reply takes it back with
				// onePageBack.
				entry.oneMorePage();
				switch (getTitle()) {
				case R.string.chum_concerns_me:		// 关注我的
					chumConcernsMeData();
					break;
				case R.string.chum_me_concerns:		// 我关注的
					chumMeConcernsData();
					break;
				}
			}
		}
	}
	
	/**
	 * The reload, key and item-change hooks are left empty for this pager.
	 */
	@Override
	public void reloadUiData(int title) {}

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
	public void unregisterReceiver() {
		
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

	@Override
	public void changeItemData(Object item) {
		
	}
	

}
