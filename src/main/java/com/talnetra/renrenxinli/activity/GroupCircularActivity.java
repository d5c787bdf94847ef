/*
 * Shows a paged, pull-to-refresh list of group check entries from NetAccess.groupCheckList and
 * lets the user accept, reject, delete or clear them. A pull-down resets paging through
 * initParameters, and a pull-up asks for the next page through uploadNetData; both end in
 * netLoading, and all share one Entry holding page, busy, fresh and end state. Row buttons and the
 * top-right delete-all button all go through groupChange, which posts the status change and then
 * patches the adapter. A long press reveals one row's delete control, and resetItem remembers that
 * row so any later tap hides it again.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.GroupCircularAdapter;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.GroupCheckResult;
import com.talnetra.renrenxinli.domain.GroupCircularItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class GroupCircularActivity extends Base {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private Entry entry;
    private GroupCircularAdapter adapter;
    /**
     * The row whose delete control a long press last revealed; resetItem() hides it again before
     * most other actions.
     */
    private GroupCircularItem resetItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_ui_layout);
        initBack(buttonListener);
        initTitle(R.string.group_circular);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        mPullToRefreshListView.getLoadingLayoutProxy()
                .setRefreshingLabel(getString(R.string.zh_loading));
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH enables the pull-down callback for a fresh first page and the pull-up callback for
        // the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullToRefreshListView.getRefreshableView();

        adapter = new GroupCircularAdapter(this, imageLoader);
        // The adapter hands these listeners to row buttons, and each listener reads its
        // GroupCircularItem back from the clicked view's tag, so the adapter must tag every button
        // with its item.
        adapter.setAgreeListener(agreeListener);
        adapter.setRefuseListener(refuseListener);
        adapter.setItemDeleteListener(itemDeleteListener);

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(onItemLongListener);
        listView.setOnItemClickListener(itemListener);
        listScrolling();
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            resetItem();
            // The list's refresh header takes position 0, so row positions run one ahead of
            // adapter indexes: tapping position 3 opens adapter item 2.
            GroupCircularItem item = (GroupCircularItem) adapter.getItem(position - 1);
            Intent intent = new Intent(GroupCircularActivity.this, GroupApplyFor.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the previously revealed delete control first, then shows this row's and
            // remembers it; returning true consumes the press so no item click follows.
            resetItem();
            GroupCircularItem item = (GroupCircularItem) adapter.getItem(position - 1);
            item.setShowDelete(true);
            resetItem = item;
            adapter.changeItem(item);
            return true;
        }
    };

    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetItem();
            GroupCircularItem item = (GroupCircularItem) v.getTag();
            groupChange(item, GroupCheckResult.accept);
        }
    };


    private View.OnClickListener refuseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetItem();
            GroupCircularItem item = (GroupCircularItem) v.getTag();
            groupChange(item, GroupCheckResult.reject);
        }
    };


    private View.OnClickListener itemDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does not reset first; the del branch of groupChange calls resetItem after the server
            // confirms, then removes the row.
            GroupCircularItem item = (GroupCircularItem) v.getTag();
            groupChange(item, GroupCheckResult.del);
        }
    };


    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetItem();
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;
                case R.id.top_right_view:
                    // Delete-all sends no item, so groupChange passes empty uid and group id
                    // strings and, on success, only clears the adapter.
                    groupChange(null, GroupCheckResult.clean);
                    break;
            }
        }
    };


    private void resetItem() {
        if (resetItem != null) {
            resetItem.setShowDelete(false);
            adapter.changeItem(resetItem);
        }
    }


    private void listScrolling() {
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The toast is only a warning; the load below still runs.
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
        // Puts the view into the refreshing state, which fires onPullDownToRefresh and so creates
        // entry before any pull-up can reach uploadNetData.
        mPullToRefreshListView.setRefreshing();
    }


    /**
     * Lazily creates the paging state, then, unless a request is in flight, resets it and loads
     * the first page.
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
                // Message code that uploadNetData posts once paging has reached the end; ending
                // the refresh here closes the spinner the pull started.
                case 1500:
                    mPullToRefreshListView.onRefreshComplete();
                    showToast(R.string.toast_last_page);
                    break;
            }
        }
    };


    /**
     * Needs entry to exist, so initParameters must have run first. While busy the call is dropped;
     * at the end it only delays the last-page toast by PULL_BUFFER_TIME; otherwise it advances the
     * page and fetches it.
     */
    private void uploadNetData() {
        if (!entry.isBusy()) {
            if (entry.isEnd()) {
                handler.sendEmptyMessageDelayed(1500,
                        Constants.PULL_BUFFER_TIME);
            } else {
                entry.oneMorePage();
                netLoading();
            }
        }
    }


    private void netLoading() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<GroupCircularItem>>>() {
            @Override
            protected void onPreExecute() {
                // Busy is set on the UI thread before the request and cleared after the adapter is
                // updated, so overlapping pulls are ignored.
                entry.setBusy(true);
            }

            @Override
            protected Result<List<GroupCircularItem>> doInBackground(Object... params) {
                return NetAccess.groupCheckList(entry.getPage(), entry.getLimit());
            }

            @Override
            protected void onPostExecute(Result<List<GroupCircularItem>> listResult) {
                // After a refresh the old rows are cleared only when the response arrives, so the
                // list stays filled while loading.
                if (entry.isFresh()) {
                    entry.setFresh(false);
                    adapter.clear();
                }
                if (listResult.isDataSuccess()) {
                    List<GroupCircularItem> data = listResult.getData();
                    adapter.add(data);
                    // Delete-all appears only once some load has succeeded.
                    setTopRight(R.string.delete_all, buttonListener);
                    // A short page marks the end: with a limit of 10, receiving 7 items sets end,
                    // and the next pull-up only shows the last-page toast.
                    if (entry.getLimit() > data.size()) {
                        entry.setEnd(true);
                    }
                }
                // Runs on failure too, so the spinner closes and busy is released even when no
                // data arrived.
                mPullToRefreshListView.onRefreshComplete();
                entry.setBusy(false);
            }
        });
    }

    /**
     * Posts one status change through NetAccess.groupChangeStatus behind a progress dialog and
     * applies it to the list only when the result reports success.
     */
    private void groupChange(final GroupCircularItem item, final GroupCheckResult action) {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result doInBackground(Object... params) {
                return NetAccess.groupChangeStatus(
                        item != null ? item.getUid() : "",
                        item != null ? item.getMiqun_id() : "",
                        action);
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                if (result.isSuccess()) {
                    switch (action) {
                        // Sets active to 1 for accept and -1 for reject, then redraws that row
                        // through changeItem.
                        case accept:
                            item.setActive(1);
                            adapter.changeItem(item);
                            break;
                        case reject:
                            item.setActive(-1);
                            adapter.changeItem(item);
                            break;
                        case del:
                            resetItem();
                            adapter.remove(item);
                            break;
                        case clean:
                            adapter.clear();
                            break;
                    }
                }
            }
        });
    }

}
