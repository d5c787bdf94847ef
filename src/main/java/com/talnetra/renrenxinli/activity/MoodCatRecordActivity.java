/*
 * Lists the records of one mood category in a pull-to-refresh list, paging through
 * NetAccess.diandiposts_list. The paging state lives in an Entry: page, limit, and the busy, end
 * and fresh flags. Pulling down resets the entry and reloads. Pulling up asks for the next page,
 * or once the end is reached posts a delayed message that only stops the spinner and shows a
 * last-page toast. Praise taps change the row at once and undo the change if the server refuses,
 * while replies change the row only after the server accepts. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, swaps in items changed elsewhere.
 */
package com.talnetra.renrenxinli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.RecordPlazaAdapter;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.DiandiMoodCat;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

public class MoodCatRecordActivity extends Base {

    /**
     * Category read from the launching intent; its name becomes the title and its id filters the
     * request.
     */
    private DiandiMoodCat moodCat;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private RecordPlazaAdapter adapter;
    /**
     * Created in initParameters and reused for every later page; it is the shared paging state for
     * both pull directions.
     */
    private Entry entry;

    private ItemChangeBroadcastReceiver changeBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_list_ui_layout);

        moodCat = (DiandiMoodCat) getIntent().getSerializableExtra("itemCat");

        if(null != moodCat) {
            initTitle(moodCat.getName());
        }
        initBack(buttonListener);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.zh_loading));
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH turns on pull-down to refresh and pull-up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullToRefreshListView.getRefreshableView();
        adapter = new RecordPlazaAdapter(this);
        listView.setAdapter(adapter);

        // 初始化监听事件
        adapter.setPraiseClickListener(praiseClickListener);
        adapter.setReplyClickListener(replyClickListener);
        adapter.setSubReplyClickListener(subReplyClickListener);

        listScrolling();
        initReceiver();
    }

    /**
     * listview刷新操作
     */
    private void listScrolling() {
        // 下拉时刷新，上拉时加载更多
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The toast only warns; the request is still attempted.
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
        // 刚进入到activity，自动刷新获取网络数据
        mPullToRefreshListView.setRefreshing();
    }

    private void initParameters() {
        if (entry == null) {
            entry = new Entry();
        }
        // A pull-down while a request is running is ignored, so two loads never interleave.
        if (!entry.isBusy()) {
            entry.refresh();
            uploadNetData();
        }
    }
    private void uploadNetData() {
        if (!entry.isBusy()) {
            if (entry.isEnd()) {
                // At the end of the data no request is sent; message 1500 arrives after
                // PULL_BUFFER_TIME milliseconds, and the handler then stops the spinner.
                handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
            } else {
                // The page advances before the request, so doGetNetworkData reads the new page
                // number from entry.
                entry.oneMorePage();
                doGetNetworkData();
            }
        }
    }
    private void doGetNetworkData() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<DianDiItem>>>() {
            @Override
            protected void onPreExecute() {
                // Busy is set here on the main thread and cleared in onPostExecute, so it spans
                // the whole request.
                entry.setBusy(true);
            }

            @Override
            protected Result<List<DianDiItem>> doInBackground(Object... params) {
                return NetAccess.diandiposts_list(null, null, String.valueOf(moodCat.getId()),
                        entry.getPage(), entry.getLimit());
            }

            @Override
            protected void onPostExecute(Result<List<DianDiItem>> result) {
                // After a refresh the old rows are dropped only when the response arrives, whether
                // or not the request succeeded.
                if (entry.isFresh()) {
                    entry.setFresh(false);
                    adapter.clear();
                }
                if (result.isDataSuccess()) {
                    List<DianDiItem> items = result.getData();
                    adapter.add(items);
                    // Example: with a limit of 20, a response of 7 items sets the end flag, and
                    // the next pull-up shows the last-page toast instead of requesting.
                    if (entry.getLimit() > items.size()) {
                        entry.setEnd(true);
                    }
                }
                // The spinner stops on both success and failure.
                mPullToRefreshListView.onRefreshComplete();
                entry.setBusy(false);
            }
        });
    }

    /**
     * 点亮
     */
    private View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position comes from the tag the adapter put on the praise view.
            final Integer position = (Integer) v.getTag();
            final DianDiItem item = (DianDiItem) adapter.getItem(position);

            final boolean praised = item.isPraised();
            // The count moves at once, by +1 to praise or -1 to take the praise back, before the
            // server answers.
            adapter.updateItemPraise(position, praised ? -1 : 1);
            // 向服务器发送点赞，取消点赞请求
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Object>(){
                @Override
                protected Object doInBackground(Object... objects) {
                    // praised was captured before the local change, so it still picks removal for
                    // a praised item and adding for an unpraised one.
                    return praised ? NetAccess.diandipraise_del(String.valueOf(item.getId()), UserUtils.loginUserId())
                            : NetAccess.diandipraise(String.valueOf(item.getId()), UserUtils.loginUserId());
                }

                @Override
                protected void onPostExecute(Object result) {
                    // A praise the server refused is taken back.
                    if (!((Result) result).isSuccess()) {
                        // Applying the opposite delta returns the count to its value before the
                        // tap.
                        adapter.updateItemPraise(position, praised ? 1 : -1);
                    }
                }
            });
        }
    };

    /**
     * 回复
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Integer position = (Integer) v.getTag();
            final DianDiItem item = (DianDiItem) adapter.getItem(position);

            CommonTool.showReply(MoodCatRecordActivity.this, v, getString(R.string.input_reply_content), true, new Callback<String>() {
                @Override
                public void call(String... t) {
                    String content = t[0];
                    // A top-level reply sends "0" as both the reply id and the replied-to user id.
                    reply(String.valueOf(item.getId()), "0", UserUtils.loginUserId(), "0", content, position);
                }
            });
        }
    };

    /**
     * 次级回复
     */
    private View.OnClickListener subReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A sub-reply button sits in a LinearLayout whose tag holds the row position, while
            // the button's own tag holds the reply being answered.
            final Integer position = (Integer) ((LinearLayout) v.getParent()).getTag();
            final DianDiItem item = (DianDiItem) adapter.getItem(position);
            final DianDiItemReply reply = (DianDiItemReply) v.getTag();

            CommonTool.showReply(MoodCatRecordActivity.this, v, "@" + reply.getUsername(), true, new Callback<String>() {
                @Override
                public void call(String... t) {
                    String content = t[0];
                    // Passes that reply's id and its author's uid so the new reply is aimed at the
                    // nested one.
                    reply(String.valueOf(item.getId()), String.valueOf(reply.getId()), UserUtils.loginUserId(), reply.getUid(), content, position);
                }
            });
        }
    };

    /**
     * 点滴中的回复
     *
     * @param replyId 0, 被回复内容的id
     * @param uid 用户id
     * @param reply_uid 被回复者的id 或 0
     * @param content 回复的内容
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
                    // The row gets the reply object returned by the server, not one built from the
                    // typed text.
                    adapter.updateItemReply(position, result.getData(), 1);
                }
            }
        });
    }

    // 按钮监听
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MoodCatRecordActivity.this.finish();
        }
    };

    /**
     * Handles only message 1500 from uploadNetData, which ends a pull-up without loading anything.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiver.
        unregisterReceiver(changeBroadcastReceiver);
    }

    private class ItemChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Items changed elsewhere arrive as serialized extras, and the adapter replaces its
            // matching copy.
            if ("com.talnetra.yaoji.DIANDI_CHANGE".equals(action)) {
                // 刷新Item
                DianDiItem dianDiItem = (DianDiItem) intent.getSerializableExtra("item");
                adapter.changeItem(dianDiItem);
            }
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        changeBroadcastReceiver = new ItemChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnetra.yaoji.DIANDI_CHANGE");
        intentFilter.setPriority(929);
        registerReceiver(changeBroadcastReceiver, intentFilter);
    }
}
