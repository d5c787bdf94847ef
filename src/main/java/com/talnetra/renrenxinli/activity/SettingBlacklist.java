/*
 * Shows the logged-in user's blacklist as a paged list, fetching LIMIT rows per request from
 * NetAccess.blockList as the user scrolls to the bottom. The fields page, isBusy and isEnd are
 * shared by the scroll listener and loadAllMyBlackList, so only one page loads at a time and
 * loading stops after a short page. A long press opens a dialog whose delete choice calls
 * NetAccess.blockDel. On success it drops the row and unblocks the user in the EaseMob contact
 * manager. A receiver registered in onCreate keeps a Relation sent with the REMOVE_BLACK_LIST
 * action, and onResume removes that row from the adapter.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.BlockAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;

public class SettingBlacklist extends Base {


    /**
     * Page number sent to blockList, starting at 1. The scroll listener increments it before each
     * further load, and a failed load steps it back.
     */
    private int page = 1;
    /**
     * Page size, and also the end test. For example, if a request returns 13 rows, 13 < 20, so
     * isEnd is set and no further page is requested.
     */
    private static final int LIMIT = 20;
    /**
     * True while a request is in flight. Both the loader and the scroll listener check it, so a
     * second scroll to the bottom cannot start an overlapping load.
     */
    private boolean isBusy = false;
    private boolean isEnd = false;

    private RemoveBlackListReceiver removeBlackListReceiver;
    private ListView listView;
    private BlockAdapter adapter;

    /**
     * Row handed back through the REMOVE_BLACK_LIST broadcast. onResume removes it from the
     * adapter whenever it is non-null.
     */
    private Relation itemDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_blacklist_layout);
        initBack(buttonListener);
        initTitle(R.string.blacklist);
        listView = (ListView) findViewById(R.id.setting_blacklist_list);
        adapter = new BlockAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);
        listView.setOnItemLongClickListener(itemLongListener);
        listView.setOnScrollListener(scrollListener);
        removeBlackListReceiver = new RemoveBlackListReceiver();
        // The receiver is registered for the screen's whole lifetime and unregistered in
        // onDestroy. The priority only matters when the action is sent as an ordered broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnetra.yaoji.REMOVE_BLACK_LIST");
        intentFilter.setPriority(6);
        registerReceiver(removeBlackListReceiver, intentFilter);
        // Loads the first page. page is already 1, so no increment is needed here.
        loadAllMyBlackList();
    }

    /**
     * Starts a background fetch of the current page, unless a load is running or the last page was
     * reached. The guard repeats the scroll listener's check, so the call from onCreate is covered
     * too.
     */
    private void loadAllMyBlackList() {
        if (!isBusy && !isEnd) {
            isBusy = true;
            InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<Relation>>>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected com.talnetra.renrenxinli.net.Result<List<Relation>> doInBackground(Object... params) {
                    // Runs off the UI thread and reads page when it executes. The scroll listener
                    // must therefore change page before calling the loader.
                    return NetAccess.blockList(UserUtils.loginUserId(), page, LIMIT);
                }

                @Override
                protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<Relation>> listResult) {
                    hideProgressDialog();
                    if (listResult.isDataSuccess()) {
                        List<Relation> items = listResult.getData();
                        // New rows are appended, so earlier pages stay in the list.
                        adapter.add(items);
                        if (items.size() < LIMIT) {
                            isEnd = true;
                            showToast("没有更多了!");
                        }
                    } else {
                        // Undoes the scroll listener's increment, so the next scroll to the bottom
                        // requests the same page again.
                        page--;
                    }
                    // Cleared only after the result is applied. Any scroll event during the
                    // request is ignored and does not trigger a load.
                    isBusy = false;
                }
            });
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires only when scrolling stops with the last row visible. With 20 rows, last
            // visible position 19 equals getCount() - 1, so page becomes 2 and the next page
            // loads.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isBusy && !isEnd) {
                page++;
                loadAllMyBlackList();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The row is removed on resume rather than in the receiver, so the list changes once this
        // screen is back in front.
        if(itemDelete!=null){
            adapter.removeItem(itemDelete);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // so onDestroy always completes.
        try {
            unregisterReceiver(removeBlackListReceiver);
        } catch (Exception e) {
        }
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Relation item = adapter.getItem(position);
            // Master accounts open the user-info screen; all others open the profile with the
            // row, which it hands back when the user is removed from the blacklist.
            if (UserUtils.isMaster(item.getMaster_active())) {
                UserUtils.toUserInfo(SettingBlacklist.this, item.getMatch_id());
            } else {
                UserUtils.toProfile(SettingBlacklist.this, item);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Short vibration as feedback for the long press; the duration comes from
            // Constants.vibrationTime.
            ButtonKayUtil.getVibrator(SettingBlacklist.this).vibrate(Constants.vibrationTime);
            final Relation item = adapter.getItem(position);
            // The dialog's choices come from Config.initBlackListItemData. Only the
            // delete_black_list choice has a handler; any other choice does nothing.
            DialogUtil.dialogMoreButtons(getActivity(), Config.initBlackListItemData(), new Callback<DialogButtonItem>() {
                @Override
                public void call(DialogButtonItem... objects) {
                    DialogButtonItem value = objects[0];
                    switch (value.getRid()) {
                        case R.string.delete_black_list:
                            InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>() {
                                @Override
                                protected void onPreExecute() {
                                    showProgressDialog();
                                }

                                @Override
                                protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
                                    return NetAccess.blockDel(UserUtils.loginUserId(), item.getMatch_id());
                                }

                                @Override
                                protected void onPostExecute(com.talnetra.renrenxinli.net.Result result) {
                                    hideProgressDialog();
                                    if (result.isSuccess()) {
                                        // Removes the row at the position captured when the long
                                        // press happened, not the position it holds when the
                                        // request finishes.
                                        adapter.removeIndex(position);
                                        try {
                                            // Also unblocks the user in the EaseMob contact
                                            // manager, using the Jabber username built from the
                                            // match id. If that throws, the error is only printed
                                            // and the row stays removed.
                                            EMContactManager.getInstance().deleteUserFromBlackList(JabberUtil.toUsername(item.getMatch_id()));
                                        } catch (EaseMobException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }
            });
            // Returning true consumes the long press, so the item click listener does not also
            // open the profile.
            return true;
        }
    };

    /**
     * Receives the broadcast sent when a user is unblocked elsewhere and keeps the Relation from
     * its "item" extra for onResume.
     */
    private class RemoveBlackListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.talnetra.yaoji.REMOVE_BLACK_LIST".equals(action)) {
                // A later broadcast replaces any earlier stored row.
                itemDelete = (Relation) intent.getSerializableExtra("item");
            }
        }
    }

}
