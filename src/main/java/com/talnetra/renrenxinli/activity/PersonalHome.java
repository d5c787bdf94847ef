/*
 * Shows another user's profile: a header with a follow button and fan count, a chat button, sex,
 * marital status, avatar, name and location, above a pull-to-refresh list of that user's posts.
 * Pulling down resets paging through `entry` and reloads, and pulling up fetches the next page.
 * Each `getData` call fills the header and appends posts, and tags `follow` with the `Profile` and
 * `chat` with the `AccountInfo`; the click handlers later read those tags. Praise and reply
 * actions update the adapter row and broadcast the changed post. `onResume` syncs blacklist state
 * between the server and `EMContactManager` before the top-right menu appears.
 */
package com.talnetra.renrenxinli.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Profile;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 个人主页
 * 
 */
@SuppressLint("InflateParams")
public class PersonalHome extends Base {

	private TextView follow, chat, sexCat, marriageStatus, nameText, city;
	private ImageView avatar;
	private static final int LIMIT = 50;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private RecordPlazaAdapter friendsRecordsAdapter;
	private int page = 1;
	/**
	 * `isBusy` drops praise taps while a praise request is running. Page loads use `entry`'s own
	 * busy flag instead.
	 */
	private boolean isBusy = false, isEnd = false;
	/**
	 * Paging state (page, limit, busy, end and fresh flags), created lazily by `initParameters`.
	 * `uploadNetData` and `getData` assume it already exists.
	 */
	private Entry entry;
	/**
	 * `uid` identifies the profile shown and is fixed for the activity's life. `name` starts from
	 * the intent and is replaced by the username each successful `getData` returns; the chat
	 * intent sends it.
	 */
	private String uid, name;
	/**
	 * True once the logged-in user is known to have blocked this profile, set by `syncBlackList`
	 * or `addBlackList` and cleared after a successful `blockDel`. It selects the menu item set
	 * and refuses chat.
	 */
	private boolean blackList;

	/**
	 * Set only when the caller passed a `Relation`, and otherwise null. It is sent as-is in the
	 * remove-from-blacklist broadcast.
	 */
	private Relation item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_list_ui_layout);
		// A passed `Relation` takes precedence; only without it are the plain "uid" and "name"
		// extras read.
		item = (Relation) getIntent().getSerializableExtra("item");
		uid = item != null ? item.getMatch_id() : getIntent().getStringExtra("uid");
		name = item != null ? item.getUsername() : getIntent().getStringExtra("name");
		initBack(buttonListener);
		initTitle(R.string.personal_home);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.zh_loading));
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshListView.setMode(Mode.BOTH);
		listView = mPullToRefreshListView.getRefreshableView();
		// The header is added before `setAdapter`, which older `ListView` versions require. It
		// also offsets list positions by one row.
		listView.addHeaderView(headerView());
		friendsRecordsAdapter = new RecordPlazaAdapter(this);
		listView.setAdapter(friendsRecordsAdapter);

		friendsRecordsAdapter.setPraiseClickListener(praiseClickListener);
		friendsRecordsAdapter.setReplyClickListener(replyClickListener);
		friendsRecordsAdapter.setSubReplyClickListener(subReplyClickListener);

		// Registers the pull callbacks and triggers the first load. The header views must already
		// exist because `getData` writes into them.
		listScrolling();
	}

	/**
	 * Inflates the header with no parent and stores its views in fields for `getData` to fill.
	 * `follow` and `chat` share `buttonListener`, which tells them apart by id.
	 */
	private View headerView() {
		View view = LayoutInflater.from(this).inflate(R.layout.personal_home_header_view, null);
		follow = (TextView) view.findViewById(R.id.follow);
		chat = (TextView) view.findViewById(R.id.chat);

		// personal_home_header_view

		sexCat = (TextView) view.findViewById(R.id.personal_home_sex);
		marriageStatus = (TextView) view.findViewById(R.id.personal_home_marriage);
		avatar = (ImageView) view.findViewById(R.id.personal_home_avatar);

		nameText = (TextView) view.findViewById(R.id.home_account_name);
		city = (TextView) view.findViewById(R.id.home_account_city);

		follow.setOnClickListener(buttonListener);
		chat.setOnClickListener(buttonListener);
		return view;
	}

	/**
	 * Reads the post at `position` after the adapter has applied the change, so the broadcast
	 * carries the updated praise or reply data. Any receiver of that action can refresh its own
	 * copy of the post.
	 */
	private void changeDiandiItem(Integer position) {
		DianDiItem diandi = (DianDiItem) friendsRecordsAdapter.getItem(position);
		Intent intent = new Intent("com.talnetra.yaoji.DIANDI_CHANGE");
		intent.putExtra("item", diandi);
		sendBroadcast(intent);
	}

	/**
	 * Posts a reply on a background thread with a progress dialog. `replyId` and `reply_uid` are
	 * "0" for a reply to the post itself, and a reply's id and author for an answer to that reply.
	 * The server message is toasted whether or not it succeeds; only success adds the returned
	 * reply to the row and broadcasts the post.
	 */
	private void reply(final String recordId, final String replyId, final String uid, final String reply_uid, final String content, final int position) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<DianDiItemReply>>() {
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
					friendsRecordsAdapter.updateItemReply(position, result.getData(), 1);
					changeDiandiItem(position);
				}
			}
		});
	}

	private OnClickListener praiseClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!InternetUtil.hasInternet()) {
				showToast(R.string.not_notwork);
				return;
			}
			// The adapter stores the row position in the tag of the clicked view.
			final Integer position = (Integer) v.getTag();
			final DianDiItem item = (DianDiItem) friendsRecordsAdapter.getItem(position);
			// Captured before the request, so one value picks both the endpoint (delete or add)
			// and the count change. A praised post goes through `diandipraise_del` and −1, an
			// unpraised one through `diandipraise` and +1.
			final boolean praised = item.isPraised();
			// `onPreExecute` runs on the UI thread when the task starts, so a second tap arriving
			// before the first response sees `isBusy` true and is ignored, not queued.
			if (!isBusy) {
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
					@Override
					protected void onPreExecute() {
						isBusy = true;
					}

					@Override
					protected Result doInBackground(Object... params) {
						return praised ? NetAccess.diandipraise_del(String.valueOf(item.getId()), UserUtils.loginUserId()) : NetAccess.diandipraise(String.valueOf(item.getId()),
								UserUtils.loginUserId());
					}

					@Override
					protected void onPostExecute(Result result) {
						isBusy = false;
						if (result.isSuccess()) {
							friendsRecordsAdapter.updateItemPraise(position, praised ? -1 : 1);
							changeDiandiItem(position);
						}
					}
				});
			}
		}
	};

	private OnClickListener replyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replies to the post itself, so `reply` gets "0" for both the reply id and the
			// replied-to user.
			final Integer position = (Integer) v.getTag();
			final DianDiItem item = (DianDiItem) friendsRecordsAdapter.getItem(position);
			CommonTool.showReply(PersonalHome.this, v, getString(R.string.input_reply_content), true, new Callback<String>() {
				@Override
				public void call(String... data) {
					final String content = data[0];
					reply(String.valueOf(item.getId()), "0", UserUtils.loginUserId(), "0", content, position);
				}
			});
		}
	};

	private OnClickListener subReplyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A sub-reply view carries the `DianDiItemReply` in its own tag, while its parent
			// `LinearLayout` carries the row position. The hint "@username" and the reply's id and
			// uid address the answer to that reply's author.
			final Integer position = (Integer) ((LinearLayout) v.getParent()).getTag();
			final DianDiItem item = (DianDiItem) friendsRecordsAdapter.getItem(position);
			final DianDiItemReply reply = (DianDiItemReply) v.getTag();
			CommonTool.showReply(PersonalHome.this, v, "@" + reply.getUsername(), true, new Callback<String>() {
				@Override
				public void call(String... data) {
					final String content = data[0];
					reply(String.valueOf(item.getId()), String.valueOf(reply.getId()), UserUtils.loginUserId(), reply.getUid(), content, position);
				}
			});
		}
	};

	/**
	 * Only message 1500 is handled; `uploadNetData` sends it after `Constants.PULL_BUFFER_TIME`
	 * when no pages remain. It closes the pull spinner and tells the user this is the last page.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1500:
				mPullToRefreshListView.onRefreshComplete();
				showToast(R.string.toast_last_page);
				break;
			}
		}
	};

	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				// The menu item set depends on `blackList`, so it offers "delete from blacklist"
				// only when the profile is known to be blocked.
				DialogUtil.dialogMoreButtons(PersonalHome.this, blackList ? Config.initPersonalHomeDataBlack() : Config.initPersonalHomeData(), new Callback<DialogButtonItem>() {
					@Override
					public void call(DialogButtonItem... data) {
						DialogButtonItem item = data[0];
						switch (item.getRid()) {
						case R.string.report:
							if (!UserUtils.loginStatus()) {
								startActivity(new Intent(PersonalHome.this, Login.class));
								return;
							}
							// Comparing the login id to `uid` stops users from reporting
							// themselves.
							if (UserUtils.loginUserId().equals(uid)) {
								showToast("自己不能举报自己!");
								return;
							}
							Intent intent = new Intent(PersonalHome.this, ReportActivity.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
							break;
						case R.string.add_blacklist:
							if (!UserUtils.loginStatus()) {
								startActivity(new Intent(PersonalHome.this, Login.class));
								return;
							}
							if (UserUtils.loginUserId().equals(uid)) {
								showToast("自己不能拉黑自己!");
								return;
							}
							// `true` shows a progress dialog, unlike the silent re-add in
							// `syncBlackList`.
							addBlackList(true);
							break;
						case R.string.delete_black_list:
							InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
								@Override
								protected void onPreExecute() {
									showProgressDialog();
								}

								@Override
								protected Result doInBackground(Object... params) {
									return NetAccess.blockDel(UserUtils.loginUserId(), uid);
								}

								@Override
								protected void onPostExecute(Result result) {
									hideProgressDialog();
									// On success other screens are told through a broadcast
									// carrying `item`, which is null when the page was opened with
									// plain extras. The user is then removed from the
									// `EMContactManager` blacklist. If that local removal throws,
									// the error is only printed and `blackList` is still cleared.
									if (result.isSuccess()) {
										Intent intent = new Intent("com.talnetra.yaoji.REMOVE_BLACK_LIST");
										intent.putExtra("item", PersonalHome.this.item);
										sendBroadcast(intent);
										try {
											EMContactManager.getInstance().deleteUserFromBlackList(JabberUtil.toUsername(uid));
										} catch (EaseMobException e) {
											e.printStackTrace();
										}
										blackList = false;
									}
								}
							});
							break;
						}
					}
				});
				break;
			case R.id.follow:
				if (!UserUtils.loginStatus()) {
					startActivity(new Intent(PersonalHome.this, Login.class));
					return;
				}
				Profile profile = (Profile) follow.getTag();
				// The Profile tag is set by getData, so follow state and fan count come from the
				// last loaded page. Before a page has loaded there is none and the tap does nothing.
				if (profile == null) {
					return;
				}
				if (profile.isFollowed()) {
					deleteFollow(follow, profile);
				} else {
					addFollow(follow, profile);
				}
				break;
			case R.id.chat:
				// The checks run in order: login, own blacklist, self, and the "user_master"
				// preference. Only after all pass does the server check for being blocked by the
				// other user.
				if (!UserUtils.loginStatus()) {
					startActivity(new Intent(PersonalHome.this, Login.class));
					return;
				}
				if (blackList) {
					showToast("Ta在你的黑名单中，不能聊天!");
					return;
				}
				if (UserUtils.loginUserId().equals(uid)) {
					showToast("自己不能给自己发消息!");
					return;
				}
				if (Application.getSpBoolean("user_master", false)) {
					showToast("咨询师不能发起普通聊天!");
					return;
				}
				AccountInfo item = (AccountInfo) view.getTag();
				// The block check uses the id from the AccountInfo tagged in getData, while the
				// chat target is built from uid. Before the user info has loaded there is none and
				// the tap does nothing.
				if (item == null) {
					return;
				}
				UserUtils.isBlockMe(PersonalHome.this, String.valueOf(item.getId()), new Callback<Boolean>() {
					@Override
					public void call(Boolean... data) {
						Boolean block = data[0];
						if (!block) {
							// The chat target is built from `uid`, and the display name is
							// whatever the last `getData` left in `name`.
							Intent intent = new Intent(PersonalHome.this, Chat.class);
							intent.putExtra("username", JabberUtil.toUsername(uid));
							intent.putExtra("name", name);
							startActivity(intent);
						} else {
							showToast("你在Ta的黑名单中，不能聊天!");
						}
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so blacklist changes made while other screens were open are picked
		// up. When logged in, the menu icon is installed only in the `syncBlackList` callback;
		// when logged out it appears at once.
		if (UserUtils.loginStatus()) {
			syncBlackList();
		} else {
			setTopRightIcon(R.drawable.top_more_icon, buttonListener);
		}
	}

	private void listScrolling() {
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Being offline only shows a toast; the load is still attempted.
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
		// Starts a refresh in code. The library reports it through `onPullDownToRefresh`, which
		// creates `entry` and loads the first page.
		mPullToRefreshListView.setRefreshing();
	}

	private void initParameters() {
		if (entry == null) {
			entry = new Entry();
		}
		// Skipped while a page load is running, so a pull-down during a load does not start a
		// second request.
		if (!entry.isBusy()) {
			entry.refresh();
			uploadNetData();
		}
	}

	private void uploadNetData() {
		if (!entry.isBusy()) {
			// Once a short page has marked the end, no request is made. The delayed message closes
			// the spinner instead.
			if (entry.isEnd()) {
				handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
			} else {
				// The page is advanced before `getData`, which reads `entry.getPage()` for the
				// request.
				entry.oneMorePage();
				getData();
			}
		}
	}

	private void syncBlackList() {
		// Asks the server whether the logged-in user has blocked `uid`, then aligns the local
		// `EMContactManager` blacklist with the answer. A null local list skips both adjustments.
		UserUtils.isMyBlock(this, uid, new Callback<Boolean>() {
			@Override
			public void call(Boolean... data) {
				Boolean block = data[0];
				List<String> blacklist = EMContactManager.getInstance().getBlackListUsernames();
				if (block) {// 在黑名单中
					// Blocked on the server but missing locally: the user is added to the local
					// list, and `blackList` is set even if that add throws.
					if (blacklist != null && !blacklist.contains(JabberUtil.toUsername(uid))) {
						try {
							EMContactManager.getInstance().addUserToBlackList(JabberUtil.toUsername(uid), true);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
					blackList = true;
				} else {
					// The not-blocked branch never sets `blackList` to false; only `blockDel`
					// success clears it.
					if (blacklist != null && blacklist.contains(JabberUtil.toUsername(uid))) {
						// 存在本地但不存在服务端，则添加到服务端
						addBlackList(false);
					}
				}
				setTopRightIcon(R.drawable.top_more_icon, buttonListener); // 是否在黑名单中需要没有问题后才能显示菜单
			}
		});
	}

	private void getData() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<Profile>>() {
			@Override
			protected void onPreExecute() {
				// Marks `entry` busy for the whole request, so `initParameters` and
				// `uploadNetData` ignore pulls until `onPostExecute` clears it.
				entry.setBusy(true);
			}

			@Override
			protected Result<Profile> doInBackground(Object... params) {
				return NetAccess.getAccountInfo(uid, UserUtils.loginUserId(), entry.getPage(), entry.getLimit());
			}

			@Override
			protected void onPostExecute(Result<Profile> result) {
				// A fresh load clears the list before the success check, so a failed refresh
				// leaves the list empty.
				if (entry.isFresh()) {
					entry.setFresh(false);
					friendsRecordsAdapter.clear();
				}
				if (result.isSuccess() && result.isDataSuccess()) {
					Profile profile = result.getData();
					if (profile.getUser_info() != null) {
						AccountInfo info = profile.getUser_info();
						name = info.getUsername();
						chat.setTag(info);
						sexCat.setText(info.isSex());
						marriageStatus.setText(info.isMarital());
						// The default avatar follows the sex field and shows until the remote
						// image, if any, replaces it.
						avatar.setImageResource(UserUtils.isMale(info.getSex()) ? R.drawable.male_default_avatar : R.drawable.female_default_avatar);
						if (!StringUtils.isEmpty(info.getAvatar())) {
							CommonTool.roundPicture(getImageLoader(), avatar, info.getAvatar(), null);
						}
						nameText.setText(info.getUsername());
						String state = info.getState();
						// Drops the "省" suffix from the state before joining it with the city. For
						// example, state "X省" and city "Y" display as "X Y".
						city.setText(state.replace("省", "") + " " + info.getCity());
					}

					Drawable drawable = getResources().getDrawable(profile.isFollowed() ? R.drawable.add_concerns_icon_click : R.drawable.add_concerns_icon);
					follow.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					follow.setText(String.valueOf(profile.getFans_total()));
					// The `Profile` is stored on `follow` so its click handler knows the current
					// follow state and fan count without reloading.
					follow.setTag(profile);

					ArrayList<DianDiItem> diandi_posts = profile.getDiandi_posts();
					friendsRecordsAdapter.add(diandi_posts);
					// A page shorter than the limit marks the end. For example, with a limit of
					// 20, a page of 12 posts sets the end flag, and the next pull-up only shows
					// the last-page toast.
					if (diandi_posts.size() < entry.getLimit()) {
						entry.setEnd(true);
					}
				}
				// Runs on both success and failure, so the spinner always closes and later pulls
				// are accepted.
				mPullToRefreshListView.onRefreshComplete();
				entry.setBusy(false);
			}
		});
	}

	/**
	 * Removes the follow on the server and toasts the server message. The view and tagged
	 * `Profile` change only on success.
	 */
	private void deleteFollow(final TextView follow, final Profile profile) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.follow_del(UserUtils.loginUserId(), uid);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					boolean wasFollowed = profile.isFollowed();
					// This flips the followed flag (1/0) and drops the fan count. The icon uses
					// !wasFollowed because it shows the new state, e.g. followed with 10 fans becomes
					// unfollowed with 9 and the plain icon.
					profile.setFollowed(wasFollowed ? 0 : 1);
					profile.setFans_total(profile.getFans_total() - 1);
					follow.setTag(profile);

					Drawable drawable = getResources().getDrawable(!wasFollowed ? R.drawable.add_concerns_icon_click : R.drawable.add_concerns_icon);
					follow.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					follow.setText(String.valueOf(profile.getFans_total()));
				}
			}
		});
	}

	/**
	 * Mirrors `deleteFollow` with `follow_add` and a fan count raised by one. For example, an
	 * unfollowed profile with 9 fans becomes followed with 10 and shows the highlighted icon.
	 */
	private void addFollow(final TextView follow, final Profile profile) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.follow_add(UserUtils.loginUserId(), uid);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					boolean wasFollowed = profile.isFollowed();
					profile.setFollowed(wasFollowed ? 0 : 1);
					profile.setFans_total(profile.getFans_total() + 1);
					follow.setTag(profile);

					Drawable drawable = getResources().getDrawable(!wasFollowed ? R.drawable.add_concerns_icon_click : R.drawable.add_concerns_icon);
					follow.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					follow.setText(String.valueOf(profile.getFans_total()));
				}
			}
		});
	}

	/**
	 * `load` decides whether a progress dialog is shown. The server message is toasted in both
	 * cases, including the silent re-add from `syncBlackList`.
	 */
	private void addBlackList(final boolean load) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {
			@Override
			protected void onPreExecute() {
				if (load) {
					showProgressDialog(R.string.loading, false, null);
				}
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.blockAdd(UserUtils.loginUserId(), uid);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					// Gives the calling activity `PROFILE_BLOCK_RESULT` so it can react to the
					// block. The user is then added to the local blacklist, and `blackList` is set
					// even if that local add throws.
					setResult(Constants.PROFILE_BLOCK_RESULT);
					try {
						EMContactManager.getInstance().addUserToBlackList(JabberUtil.toUsername(uid), true);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					blackList = true;
				}
			}
		});
	}
}
