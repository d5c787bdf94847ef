/*
 * Shows the current user's relation entries (RelationType.user) in a ListView, requesting LIMIT
 * rows per page and asking for the next page when scrolling stops at the last row. Tapping a row
 * first asks UserUtils.isBlockMe whether that entry's master has blocked the user, and opens Chat
 * only if not. A long press offers a delete dialog that goes to deleteItem. The fields page,
 * isBusy and isEnd are shared by the scroll listener and the load task so that only one page
 * request runs at a time. A receiver registered in onCreate and removed in onDestroy redraws the
 * rows when the chat library broadcasts a new message.
 */
package com.talnetra.renrenxinli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.HistoricalInquiryAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.RelationType;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

public class HistoricalInquiry extends Base {

    /**
     * Page size sent to the server. A page with fewer rows than this, such as 37 of 50, is treated
     * as the last page.
     */
    private static final int LIMIT = 50;

    private ListView recordList;
    private HistoricalInquiryAdapter adapter;
    private NewMessageBroadcastReceiver msgReceiver;

    // 加载数据相关
    private int page = 1;
    // 是否正在加载数据
    private boolean isBusy = false;
    // 是否到达底部
    private boolean isEnd = false;
    /**
     * Loads more only when scrolling stops with the last row visible. For example, with 50 rows
     * loaded and position 49 shown, page goes from 1 to 2. The isBusy and isEnd checks must stay
     * here as well as in loadRecords, because otherwise page would be incremented even when
     * loadRecords does nothing.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isBusy && !isEnd) {
                    page++;
                    loadRecords();
                }
            }
        }

        // Paging depends only on the idle state, so per-frame scroll callbacks do nothing.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final RelationItem item = adapter.getItem(position);

            // The block check finishes asynchronously, and Chat opens only when the callback's
            // first value is false.
            UserUtils.isBlockMe(getActivity(), item.getMaster_id(), new Callback<Boolean>() {
                @Override
                public void call(Boolean... values) {
                    Boolean value = values[0];

                    if (!value) {
                        // When the current user is itself a master account, the partner's real
                        // name is masked by CommonTool.starString before it is passed to Chat.
                        boolean isMasterUser = Application.getSpBoolean("user_master", false);
                        Intent intent = new Intent(getActivity(), Chat.class);
                        String toChatUsername = JabberUtil.toUsername(item.getMaster_id());
                        intent.putExtra("username", toChatUsername);
                        intent.putExtra("name",
                                isMasterUser ? CommonTool.starString(item.getRealname()) : item.getRealname());
                        // 是否为心理师
                        intent.putExtra("master", true);
                        // Records under the key "master_" plus the chat username that this partner
                        // is a master. Home's receiver writes the same key for incoming messages
                        // from masters.
                        Application.setSpBoolean("master_" + toChatUsername, true);
                        startActivity(intent);
                    } else {
                        showToast("你在Ta的黑名单中，不能聊天!");
                    }
                }
            });
        }
    };

    private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Returning true below consumes the long press, so the normal item click does not also
            // fire.
            ButtonKayUtil.getVibrator(HistoricalInquiry.this).vibrate(Constants.vibrationTime);

            final RelationItem item = adapter.getItem(position);
            DialogUtil.dialogMoreButtons(HistoricalInquiry.this, Config.initNewsItemData(),
                    new Callback<DialogButtonItem>() {
                @Override
                public void call(DialogButtonItem... values) {
                    DialogButtonItem value = values[0];

                    // Only the delete entry is acted on, and every other choice is ignored.
                    switch (value.getRid()) {
                        case R.string.delete:
                            deleteItem(item);
                            break;

                        default:
                            break;
                    }
                }
            });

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

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historical_inquiry);
        initBack(buttonListener);
        initTitle(R.string.msg_record);

        recordList = (ListView) findViewById(R.id.historical_inquiry_list);
        adapter = new HistoricalInquiryAdapter(this);
        recordList.setAdapter(adapter);

        recordList.setOnItemClickListener(itemListener);
        recordList.setOnItemLongClickListener(itemLongListener);
        recordList.setOnScrollListener(scrollListener);

        // Requests page 1 at once; later pages come only from the scroll listener.
        loadRecords();

        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // New-message broadcasts are ordered, so this priority 5 receiver runs before Home's
        // priority 3 one. Because this receiver does not abort the broadcast, Home still receives
        // it.
        intentFilter.setPriority(5);
        registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * Does nothing while a request is running or after the last page has arrived. isBusy is set
     * before the task starts and cleared in onPostExecute on both success and failure.
     */
    private void loadRecords() {
        if (!isBusy && !isEnd) {
            isBusy = true;

            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<RelationItem>>>() {

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Result<List<RelationItem>> doInBackground(Object... objects) {
                    // Runs off the UI thread and reads the current value of page.
                    return NetAccess.clinicRelationList(UserUtils.loginUserId(), RelationType.user, page, LIMIT);
                }

                @Override
                protected void onPostExecute(Result<List<RelationItem>> listResult) {
                    hideProgressDialog();

                    if (listResult.isDataSuccess()) {
                        List<RelationItem> items = listResult.getData();
                        adapter.add(items);
                        // A short page ends paging: 12 rows on page 3 are appended, isEnd is set
                        // and the toast is shown. A page of exactly 50 leaves isEnd false, so one
                        // more request follows, and its empty result then ends paging.
                        if (items.size() < LIMIT) {
                            isEnd = true;
                            showToast("没有更多了!");
                        }
                    } else {
                        // Reverses the scroll listener's increment so that the same page is
                        // requested again on the next scroll.
                        page--;
                    }

                    isBusy = false;
                }

            });

        }
    }

    /**
     * Deletes the relation with the item's master on the server. The server message is always
     * shown, but the row is removed from the adapter only on success.
     */
    private void deleteItem(final RelationItem item) {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<RelationItem>>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result<List<RelationItem>> doInBackground(Object... objects) {
                return NetAccess.clinicDelete(UserUtils.loginUserId(), item.getMaster_id());
            }

            @Override
            protected void onPostExecute(Result<List<RelationItem>> listResult) {
                hideProgressDialog();
                showToast(listResult.getMsg());

                if (listResult.isSuccess()) {
                    adapter.deleteItem(item);
                }

                isBusy = false;
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return so they show anything that changed while another screen was
        // in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered, so any exception here
            // is swallowed.
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }
}
