/*
 * Shows one group's header details and its paged member list, both loaded by NetAccess.groupInfo
 * using the id and groupId intent extras. A pull-down goes through initParameters to reset the
 * shared Entry paging state, and a pull-up goes through uploadNetData; both end in loadGroupInfo,
 * which fills the header views, keeps the group in chumGroupItem and appends members. The
 * top-right menu appears once group info has arrived and offers delete, exit or join depending on
 * the user's role. A long press lets a manager remove another member. Successful join, quit and
 * delete send broadcasts carrying the updated group.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.GroupMemberAdapter;
import com.talnetra.renrenxinli.domain.ChumGroupInfo;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.ChumGroupMember;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.Enum.GroupCheckItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

public class GroupDetail extends Base {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private Entry entry;
    private GroupMemberAdapter adapter;
    /**
     * Intent extras passed unchanged to NetAccess.groupInfo for every page.
     */
    private String id, groupId;
    /**
     * Set from any response carrying miqun_info; the menu, the long-press check and the group
     * actions all read it, so they depend on a load having succeeded.
     */
    private ChumGroupItem chumGroupItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_ui_layout);
        id = getIntent().getStringExtra("id");
        groupId = getIntent().getStringExtra("groupId");
        initBack(buttonListener);
        initTitle(R.string.group_detail);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        mPullToRefreshListView.getLoadingLayoutProxy()
                .setRefreshingLabel(getString(R.string.zh_loading));
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, which older Android versions require; together
        // with the library's refresh header it pushes member rows to position 2 onward.
        listView.addHeaderView(headerView());
        adapter = new GroupMemberAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        listView.setOnItemLongClickListener(itemLongListener);
        listScrolling();
    }


    private ImageView avatar;
    private TextView name, intro, memberTotal;

    /**
     * Inflated without a parent; the views kept in the fields stay blank until loadGroupInfo fills
     * them.
     */
    private View headerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.group_detail_header_view, null);
        avatar = (ImageView) view.findViewById(R.id.avatar);

        name = (TextView) view.findViewById(R.id.name);
        intro = (TextView) view.findViewById(R.id.intro);
        memberTotal = (TextView) view.findViewById(R.id.memberTotal);
        return view;
    }


    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // skip the refresh header and the group header
            int index = position - 2;
            // Taps on either header give a negative index and are ignored. Masters open the
            // user-info screen; everyone else opens the profile screen with uid and name.
            if (index >= 0) {
                ChumGroupMember member = adapter.getItem(index);
                if (UserUtils.isMaster(member.getUser_is_master())) {
                    UserUtils.toUserInfo(GroupDetail.this, member.getUid());
                } else {
                    UserUtils.toProfile(GroupDetail.this, member.getUid(), member.getUser_name());
                }
            }
        }
    };


    private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int index = position - 2;
            if (index >= 0) {
                // Vibrates for any member row, even when no dialog follows.
                ButtonKayUtil.getVibrator(GroupDetail.this).vibrate(Constants.vibrationTime);
                final ChumGroupMember item = adapter.getItem(index);
                // Only a manager may remove, and never themselves: the logged-in uid must differ
                // from the member's. Confirming sends a reject action for that member, and the row
                // is removed once the server agrees.
                if (chumGroupItem.isManager() && !UserUtils.loginUserId().equals(item.getUid())) {
                    DialogUtil.tipsDialog(GroupDetail.this, "提示",
                            "是否删除该群成员？", "取消", "确定", new Callback<Boolean>() {
                                @Override
                                public void call(Boolean... params) {
                                    if (params[0]) {
                                        doActionGroup(ChumAction.reject, item.getUid(), item);
                                    }
                                }
                            });
                }
            }
            // Returns true for header rows too, so a long press never also fires the item click.
            return true;
        }
    };

    private void listScrolling() {
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Only a warning; loading continues.
                        if (!InternetUtil.hasInternet()) {
                            showToast(R.string.network_unavailable);
                        }
                        initParameters();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!InternetUtil.hasInternet()) {
                            showToast(R.string.network_unavailable);
                        }
                        uploadNetData();
                    }
                });
        // Enters the refreshing state, firing onPullDownToRefresh, which creates entry and loads
        // the first page.
        mPullToRefreshListView.setRefreshing();
    }


    /**
     * entry is created here, so this must run before uploadNetData; the busy check blocks a reset
     * while a page is still loading.
     */
    private void initParameters() {
        if (entry == null) {
            entry = new Entry();
        }
        if (!entry.isBusy()) {
            entry.refresh();
            uploadNetData();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code posted by uploadNetData at the end of paging; closes the pull's spinner and
                // shows the last-page toast.
                case 1500:
                    mPullToRefreshListView.onRefreshComplete();
                    showToast(R.string.toast_last_page);
                    break;
            }
        }
    };


    /**
     * Dropped while busy. Past the end it only schedules the last-page message after
     * PULL_BUFFER_TIME; otherwise it advances the page and loads it.
     */
    private void uploadNetData() {
        if (!entry.isBusy()) {
            if (entry.isEnd()) {
                handler.sendEmptyMessageDelayed(1500,
                        Constants.PULL_BUFFER_TIME);
            } else {
                entry.oneMorePage();
                loadGroupInfo();
            }
        }
    }


    private void loadGroupInfo() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChumGroupInfo>>() {
            @Override
            protected void onPreExecute() {
                entry.setBusy(true);
            }

            @Override
            protected Result<ChumGroupInfo> doInBackground(Object... params) {
                return NetAccess.groupInfo(id, groupId, String.valueOf(entry.getPage()), String.valueOf(entry.getLimit()));
            }

            @Override
            protected void onPostExecute(Result<ChumGroupInfo> chumGroupInfoResult) {
                // Clearing waits for the first response after a refresh, so the old members stay
                // visible meanwhile.
                if (entry.isFresh()) {
                    entry.setFresh(false);
                    adapter.clear();
                }
                if (chumGroupInfoResult.isDataSuccess()) {
                    ChumGroupInfo info = chumGroupInfoResult.getData();
                    // Group info and members are checked separately. Each page refreshes the
                    // header when miqun_info is present, and the more icon is set only then, so
                    // doGroupActions cannot run before chumGroupItem exists.
                    if (info.getMiqun_info() != null) {
                        chumGroupItem = info.getMiqun_info();
                        CommonTool.roundPicture(getImageLoader(), avatar, chumGroupItem.getPic(), null);
                        name.setText(chumGroupItem.getName());
                        intro.setText(chumGroupItem.getIntr());
                        memberTotal.setText("人数：" + chumGroupItem.getMember_total());
                        setTopRightIcon(R.drawable.top_more_icon, buttonListener);
                    }
                    if (info.getMembers() != null) {
                        adapter.add(info.getMembers());
                    }
                } else {
                    // On failure onePageBack counters the oneMorePage step made before the
                    // request, so the next pull-up asks for the same page again: a failed request
                    // for page 3 leads to a retry of page 3.
                    entry.onePageBack();
                }
                // Runs on success and failure alike, closing the spinner and releasing busy.
                mPullToRefreshListView.onRefreshComplete();
                entry.setBusy(false);
            }
        });
    }


    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;
                case R.id.top_right_view:
                    doGroupActions();
                    break;
            }
        }
    };


    /**
     * Builds the menu in an instance initializer of an anonymous ArrayList: at most one of delete,
     * exit or join, checked as manager, then member, then not joined, always followed by cancel.
     */
    private void doGroupActions() {
        DialogUtil.dialogMoreButtons(this, new ArrayList<DialogButtonItem>() {
            {
                if (chumGroupItem.isManager()) {
                    add(new DialogButtonItem(R.string.delete_group, R.drawable.dialog_item_selector, R.color.as_gray5));
                } else if (chumGroupItem.isMember()) {
                    add(new DialogButtonItem(R.string.exit_group, R.drawable.dialog_item_selector, R.color.as_gray5));
                } else if (chumGroupItem.isNotJoin()) {
                    add(new DialogButtonItem(R.string.join_group, R.drawable.dialog_item_selector, R.color.as_gray5));
                }
                add(new DialogButtonItem(R.string.as_cancel, R.drawable.dialog_item_cancel_selector, R.color.white));
            }
        }, new Callback<DialogButtonItem>() {
            @Override
            public void call(DialogButtonItem... params) {
                DialogButtonItem item = params[0];
                // Dispatch goes by string resource id; cancel matches no case and does nothing.
                switch (item.getRid()) {
                    case R.string.delete_group:
                        doDeleteGroup();
                        break;
                    case R.string.exit_group:
                        doActionGroup(ChumAction.quit, UserUtils.loginUserId(), null);
                        break;
                    case R.string.join_group:
                        int type = chumGroupItem.getType();
                        // Joining depends on the group's type: the def check id joins directly,
                        // the check id opens GroupCheckMsgActivity with the group, and any other
                        // type does nothing.
                        if (type == GroupCheckItem.def.getCheck_id()) {
                            doActionGroup(ChumAction.join, UserUtils.loginUserId(), null);
                        } else if (GroupCheckItem.check.getCheck_id() == type) {
                            Intent intent = new Intent(GroupDetail.this, GroupCheckMsgActivity.class);
                            intent.putExtra("group", chumGroupItem);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }


    /**
     * accountId is the account the action targets: the logged-in user for join and quit, and the
     * chosen member for reject. item is only used by reject, to drop that row.
     */
    private void doActionGroup(final ChumAction action, final String accountId, final ChumGroupMember item) {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.submiting, false, null);
            }

            @Override
            protected Result doInBackground(Object... params) {
                return NetAccess.groupAction(UserUtils.loginUserId(), String.valueOf(chumGroupItem.getId()), accountId, action, null);
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                // The server message is shown whether or not the action succeeded.
                showToast(result.getMsg());
                if (result.isSuccess()) {
                    switch (action) {
                        case join:
                            //直接通过申请加入
                            chumGroupItem.setGrade(1);
                            Intent intent = new Intent("com.talnetra.yaoji.CHANGE_GROUP_JOIN");
                            intent.putExtra("item", chumGroupItem);
                            sendBroadcast(intent);
                            break;
                        case quit:
                            //退出
                            chumGroupItem.setGrade(0);
                            Intent quitIntent = new Intent("com.talnetra.yaoji.CHANGE_GROUP_QUIT");
                            quitIntent.putExtra("item", chumGroupItem);
                            sendBroadcast(quitIntent);
                            finish();
                            break;
                        case reject:
                            //移除群成员
                            if (item != null) {
                                adapter.remove(item);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * Deletes the group as the logged-in user. On success it broadcasts the group under the REJECT
     * action string and closes the screen; on failure only the message toast appears.
     */
    private void doDeleteGroup() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.submiting, false, null);
            }

            @Override
            protected Result doInBackground(Object... params) {
                return NetAccess.groupDelete(UserUtils.loginUserId(), String.valueOf(chumGroupItem.getId()));
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                showToast(result.getMsg());
                if (result.isSuccess()) {
                    Intent intent = new Intent("com.talnetra.yaoji.CHANGE_GROUP_REJECT");
                    intent.putExtra("item", chumGroupItem);
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Only defers to Base; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
