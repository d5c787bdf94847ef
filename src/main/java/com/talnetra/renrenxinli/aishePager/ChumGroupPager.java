/*
 * One pager class serves two lists, chosen by getTitle(): the user's groups (my_chum_group) and
 * recommended groups. initUI creates only the adapter for its own title, so the other adapter
 * stays null, which is why the item-change callbacks check for null. A pull-to-refresh list drives
 * paging: pulling down resets the shared Entry and reloads, and pulling up asks for the next page.
 * Both paths go through uploadNetData, which picks the loader by title. Entry carries the busy,
 * fresh, end, page and limit state between these calls. Recommended groups can be joined directly
 * or sent to GroupCheckMsgActivity, and a successful join is broadcast.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.Chat;
import com.talnetra.renrenxinli.activity.GroupCheckMsgActivity;
import com.talnetra.renrenxinli.activity.GroupDetail;
import com.talnetra.renrenxinli.adapter.ChumGroupAdapter;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.Enum.GroupCheckItem;
import com.talnetra.renrenxinli.domain.Enum.ListType;
import com.talnetra.renrenxinli.domain.MyChumGroup;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class ChumGroupPager extends BasePager {

    /**
     * Paging state shared by all loads; created lazily in initParameters and read by uploadNetData
     * and both loaders.
     */
    private Entry entry;
    private ChumGroupAdapter joinedAdapter;
    private ChumGroupAdapter recommendedAdapter;
    private ListView listView;
    private PullToRefreshListView mPullToRefreshListView;

    public ChumGroupPager(Base activity, View container, int rid) {
        super(activity, container, rid);
    }

    @Override
    public void refresh() {
        // Notifies whichever adapter this pager's title created; the other one is null.
        switch (getTitle()) {
            case R.string.my_chum_group:
                joinedAdapter.notifyDataSetChanged();
                break;
            case R.string.recommended_chum_group:
                recommendedAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void initUI() {
        mPullToRefreshListView = (PullToRefreshListView) container.findViewById(R.id.loading_refresh_list_view);
        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
                activity.getString(R.string.zh_loading));
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // Mode.BOTH enables pull-down (reload) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullToRefreshListView.getRefreshableView();

        switch (getTitle()) {
            case R.string.my_chum_group:
                // The my-groups adapter gets an avatar click handler. The recommended adapter is
                // built with true and gets the add-button handler instead.
                joinedAdapter = new ChumGroupAdapter(activity);
                joinedAdapter.setAvatarClickListener(avatarClickListener);
                listView.setAdapter(joinedAdapter);
                break;
            case R.string.recommended_chum_group:
                recommendedAdapter = new ChumGroupAdapter(activity, true);
                recommendedAdapter.setAddItemListener(itemAddListener);
                listView.setAdapter(recommendedAdapter);
                break;
        }

        listView.setOnItemClickListener(itemListener);
        listScrolling();
    }

    @Override
    public void reloadUiData(int rid) {
        // Both titles are resolved only for the printed log line. Only a my-groups pager with an
        // adapter reacts: it empties the list and restarts paging through initParameters.
        String reloadTitle = activity.getString(rid);
        String pagerTitle = activity.getString(getTitle());
        System.out.println("pager title : " + reloadTitle + " + " + pagerTitle);
        switch (getTitle()) {
            case R.string.my_chum_group:
                if (joinedAdapter != null) {
                    joinedAdapter.clear();
                    initParameters();
                }
                break;
        }
    }

    @Override
    public void reloadUiData(int requestCode, int position) {

    }

    @Override
    public void rejectItemData(Object object) {
        // Rejecting, leaving (outItemData) and changing (changeItemData) all simply remove the
        // group from the joined list when this pager has one.
        ChumGroupItem item = (ChumGroupItem) object;
        if (joinedAdapter != null && item != null) {
            joinedAdapter.removeItem(item);
        }
    }

    @Override
    public void joinItemData(Object object) {
        // In a my-groups pager the joined group is added. In a recommended pager it is removed,
        // because only one adapter exists per pager.
        ChumGroupItem item = (ChumGroupItem) object;
        if (joinedAdapter != null && item != null) {
            joinedAdapter.add(item);
        }
        if (recommendedAdapter != null && item != null) {
            recommendedAdapter.removeItem(item);
        }
    }

    @Override
    public void outItemData(Object object) {
        ChumGroupItem item = (ChumGroupItem) object;
        if (joinedAdapter != null && item != null) {
            joinedAdapter.removeItem(item);
        }
    }

    @Override
    public void changeItemData(Object object) {
        ChumGroupItem item = (ChumGroupItem) object;
        if (joinedAdapter != null && item != null) {
            joinedAdapter.removeItem(item);
        }
    }

    private void listScrolling() {
        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Missing network only shows a toast; the load is still attempted.
                        if (!InternetUtil.hasInternet()) {
                            activity.showToast(R.string.network_unavailable);
                        }
                        initParameters();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (!InternetUtil.hasInternet()) {
                            activity.showToast(R.string.network_unavailable);
                        }
                        uploadNetData();
                    }
                });
        // Puts the list into its refreshing state as soon as the listener is attached.
        mPullToRefreshListView.setRefreshing();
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void loadRecommendedChumGroups() {
        InternetUtil.startMyTask(
                new AsyncTask<Object, Object, Result<List<ChumGroupItem>>>() {
                    @Override
                    protected void onPreExecute() {
                        // Busy is set on the UI thread before the request, so uploadNetData and
                        // initParameters ignore calls until the result is handled.
                        entry.setBusy(true);
                    }

                    @Override
                    protected Result<List<ChumGroupItem>> doInBackground(Object... objects) {
                        // Page and limit come from entry, so the request follows whatever page
                        // uploadNetData just advanced to.
                        return NetAccess.groupList(
                                UserUtils.loginUserId(), null,
                                ListType.recommend,
                                entry.getPage(),
                                entry.getLimit());
                    }

                    @Override
                    protected void onPostExecute(Result<List<ChumGroupItem>> listResult) {
                        // For a reload the old rows are cleared only when the response arrives, so
                        // they stay visible during the request. Dropping the flag makes later
                        // pages append.
                        if (entry.isFresh()) {
                            entry.setFresh(false);
                            recommendedAdapter.clear();
                        }
                        if (listResult.isDataSuccess()) {
                            List<ChumGroupItem> items = listResult.getData();
                            recommendedAdapter.add(items);
                            // Example: with a limit of 20 and 7 groups returned, 20 > 7 sets end,
                            // and the next pull-up shows the last-page toast.
                            if (entry.getLimit() > items.size()) {
                                entry.setEnd(true);
                            }
                        }
                        // The pull indicator is closed and busy cleared even when the request
                        // failed.
                        mPullToRefreshListView.onRefreshComplete();
                        entry.setBusy(false);
                    }
                }
        );
    }


    private void loadMyChumGroups() {
        InternetUtil.startMyTask(
                new AsyncTask<Object, Object, Result<MyChumGroup>>() {
                    @Override
                    protected void onPreExecute() {
                        entry.setBusy(true);
                    }

                    @Override
                    protected Result<MyChumGroup> doInBackground(Object... objects) {
                        // The mine list arrives as one MyChumGroup holding separate created and
                        // joined lists.
                        return NetAccess.myGroupList(
                                UserUtils.loginUserId(), null,
                                ListType.mine,
                                entry.getPage(),
                                entry.getLimit());
                    }

                    @Override
                    protected void onPostExecute(Result<MyChumGroup> listResult) {
                        if (entry.isFresh()) {
                            entry.setFresh(false);
                            joinedAdapter.clear();
                        }
                        if (listResult.isDataSuccess()) {
                            MyChumGroup items = listResult.getData();
                            // Created groups are listed before joined ones. Only the joined count
                            // decides the end, so an empty or null joined list ends it too.
                            if (items.getCreated() != null && !items.getCreated().isEmpty()) {
                                joinedAdapter.add(items.getCreated());
                            }
                            if (items.getJoined() != null && !items.getJoined().isEmpty()) {
                                joinedAdapter.add(items.getJoined());
                                if (entry.getLimit() > items.getJoined().size()) {
                                    entry.setEnd(true);
                                }
                            } else {
                                entry.setEnd(true);
                            }
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        entry.setBusy(false);
                    }
                });
    }

    private View.OnClickListener avatarClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The avatar view's tag holds its ChumGroupItem; the group id opens GroupDetail.
            ChumGroupItem group = (ChumGroupItem)v.getTag();
            Intent intent = new Intent(activity, GroupDetail.class);
            intent.putExtra("groupId", group.getGroup_id());
            activity.startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener itemListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The list's first row is not an adapter item, so each position is shifted
                    // down by one before the lookup.
                    switch (getTitle()) {
                        case R.string.recommended_chum_group: {
                            ChumGroupItem group = (ChumGroupItem) recommendedAdapter.getItem(position - 1);
                            Intent intent = new Intent(activity, GroupDetail.class);
                            intent.putExtra("groupId", group.getGroup_id());
                            activity.startActivity(intent);
                        }
                        break;
                        // Tapping a joined group opens Chat with the group id passed as
                        // "username", the group name, and chatType 2.
                        case R.string.my_chum_group: {
                            ChumGroupItem groupJoined = (ChumGroupItem) joinedAdapter.getItem(position - 1);
                            Intent intentJoined = new Intent(activity, Chat.class);
                            intentJoined.putExtra("username", groupJoined.getGroup_id());
                            intentJoined.putExtra("name", groupJoined.getName());
                            intentJoined.putExtra("chatType", 2);
                            activity.startActivity(intentJoined);
                        }
                            break;
                    }
                }
            };

    private View.OnClickListener itemAddListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChumGroupItem group = (ChumGroupItem) v.getTag();

            // The group's type is matched against GroupCheckItem ids. def joins straight away,
            // check opens GroupCheckMsgActivity with the group, and any other type does nothing.
            if (GroupCheckItem.def.getCheck_id() == group.getType()) {
                doActionGroup(ChumAction.join, group);
            } else if (GroupCheckItem.check.getCheck_id() == group.getType()) {
                Intent intent = new Intent(activity, GroupCheckMsgActivity.class);
                intent.putExtra("group", group);
                activity.startActivity(intent);
            }

        }
    };

    private void doActionGroup(ChumAction action, ChumGroupItem item) {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                activity.showProgressDialog(R.string.submiting, false, null);
            }

            @Override
            protected Result doInBackground(Object... objects) {
                return NetAccess.groupAction(
                        UserUtils.loginUserId(),
                        String.valueOf(item.getId()),
                        UserUtils.loginUserId(),
                        action, null);
            }

            @Override
            protected void onPostExecute(Result result) {
                activity.hideProgressDialog();
                // The server message is shown on both success and failure.
                showToast(result.getMsg());

                if (result.isSuccess()) {
                    // On success the item's grade is set to 1, and the updated item is broadcast
                    // under the "item" extra with the CHANGE_GROUP_JOIN action.
                    item.setGrade(1);
                    Intent intent = new Intent("com.talnetra.yaoji.CHANGE_GROUP_JOIN");
                    intent.putExtra("item", item);
                    activity.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Message 1500 is posted by uploadNetData once the list has ended. It closes the pull
     * indicator after Constants.PULL_BUFFER_TIME and shows the last-page toast.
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

    /**
     * Creates entry on first use. Resetting and loading happen only while idle, so a pull-down
     * during a running load does not reset entry or start a second request.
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

    /**
     * Does nothing while busy. After the last page it only schedules the end message. Otherwise it
     * advances the page before picking the loader by title, so the loader reads the new page.
     */
    private void uploadNetData() {
        if (!entry.isBusy()) {
            if (entry.isEnd()) {
                handler.sendEmptyMessageDelayed(1500, Constants.PULL_BUFFER_TIME);
            } else {
                entry.oneMorePage();
                switch (getTitle()) {
                    case R.string.my_chum_group:
                        loadMyChumGroups();
                        break;
                    case R.string.recommended_chum_group:
                        loadRecommendedChumGroups();
                        break;
                }
            }
        }
    }
}
