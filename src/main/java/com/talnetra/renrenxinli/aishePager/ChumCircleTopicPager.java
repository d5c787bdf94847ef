/*
 * Shows the threads of the circle passed in as item, split into two non-scrolling lists: pinned
 * threads on top and ordinary threads below. initUI builds both adapters, wires the click,
 * long-click and unpin listeners, and fetches one page of up to 100 threads in the background. A
 * long press offers the R.string.mark_top and R.string.delete actions; a successful mark_top moves
 * the thread from the lower adapter to the top one, and confirming an unpin from the top list
 * moves it back. The isBusy and isEnd flags are shared by the loader. Tapping a row in either list
 * opens TopicDetail for that thread.
 */
package com.talnetra.renrenxinli.aishePager;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.TopicDetail;
import com.talnetra.renrenxinli.adapter.ChumCircleTopicItemsAdapter;
import com.talnetra.renrenxinli.adapter.ChumCircleTopicPagerHeadAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleThreadHomeDomain;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.ui.NoScrollListView;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.InternetUtil;

/**
 * 话题
 */
public class ChumCircleTopicPager extends BasePager {

    private ChumCircleTopicPagerHeadAdapter topAdapter;
    private ChumCircleTopicItemsAdapter itemsAdapter;
    private NoScrollListView toTopList;
    private NoScrollListView itemsList;

    /**
     * Page number sent with the list request; nothing in this class changes it from 1.
     */
    private int allPage = 1;
    /**
     * Page size sent to the server; a reply with fewer threads than this marks the list as ended.
     */
    private static final int LIMIT = 100;
    /**
     * isBusy blocks a second load while one is running; isEnd blocks loads once a short page has
     * arrived.
     */
    private boolean isBusy = false;
    private boolean isEnd = false;

    /**
     * Circle whose id is sent with every request made by this pager.
     */
    private MiQuanItem item;

    public ChumCircleTopicPager(Base activity, View container, int rid, MiQuanItem item) {
        super(activity, container, rid);
        this.item = item;
        // Looks up the progress bar inside this pager's own container and stores it in the
        // inherited progressBar field.
        progressBar = container.findViewById(R.id.progressbar);
    }

    @Override
    public void refresh() {
        // Only the ordinary-thread adapter is notified here; the top adapter is not touched by
        // refresh.
        uiToTop();
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void initUI() {
        toTopList = (NoScrollListView)container.findViewById(R.id.chum_circle_topic_to_top);
        itemsList = (NoScrollListView)container.findViewById(R.id.chum_circle_topic_items);
        toTopList.setExpanded(true);
        itemsList.setExpanded(true);

        topAdapter = new ChumCircleTopicPagerHeadAdapter(activity);
        // The head adapter receives the unpin listener, which reads the row's position from the
        // clicked view's tag.
        topAdapter.setDelTopClickListener(delTopClickListener);
        toTopList.setAdapter(topAdapter);
        itemsAdapter = new ChumCircleTopicItemsAdapter(activity);
        itemsList.setAdapter(itemsAdapter);

        // The load runs after both adapters exist, because its result handler adds rows to them.
        loadAllThreadList();

        toTopList.setOnItemClickListener(topItemListener);
        itemsList.setOnItemClickListener(itemsListener);
        itemsList.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void reloadUiData(int rid) {

    }

    @Override
    public void reloadUiData(int requestCode, int position) {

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
    public void rejectItemData(Object object) {
    }

    @Override
    public void joinItemData(Object object) {

    }

    @Override
    public void outItemData(Object object) {

    }

    @Override
    public void changeItemData(Object object) {

    }

    @Override
    public void unregisterReceiver() {

    }

    private void loadAllThreadList() {
        // Returns at once while a request is in flight or after the last page, so repeated calls
        // cannot stack requests.
        if (isBusy || isEnd) {
            return;
        }
        isBusy = true;
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChumCircleThreadHomeDomain>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result<ChumCircleThreadHomeDomain> doInBackground(Object... params) {
                // Sends the circle id, the logged-in user id, an empty string, the page number and
                // the limit of 100.
                return NetAccess.chumCircleThreadList(String.valueOf(item.getId()),
                        UserUtils.loginUserId(), "", allPage, LIMIT);
            }

            @Override
            protected void onPostExecute(Result<ChumCircleThreadHomeDomain> listResult) {
                hideProgressDialog();
                // On a failed result nothing is added, but isBusy is still cleared below.
                if (listResult.isDataSuccess()) {
                    ChumCircleThreadHomeDomain data = listResult.getData();
                    // The pinned list is only added when the server returned at least one pinned
                    // thread.
                    if (data.getTop() != null && !data.getTop().isEmpty()) {
                        topAdapter.add(data.getTop());
                    }
                    List<ChumCircleThreadItem> items = data.getList();
                    itemsAdapter.add(items);
                    // Example: 37 threads arrive, 37 < 100, so isEnd becomes true and the "no
                    // more" toast shows; exactly 100 leaves isEnd false.
                    if (items.size() < LIMIT) {
                        isEnd = true;
                        showToast("没有更多了!");
                    }
                }
                // Cleared whatever the outcome, so a later call is not locked out by a failed
                // request.
                isBusy = false;
            }
        });
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener
            = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Gives haptic feedback for the long press, lasting Constants.vibrationTime.
            ButtonKayUtil.getVibrator(activity).vibrate(Constants.vibrationTime);
            // Captured as final so the dialog callback and the background task can still reach the
            // pressed thread.
            final ChumCircleThreadItem threadItem = itemsAdapter.getItem(position);
            // The dialog's buttons come from Config.initChumCircleItemData(). The callback
            // receives the chosen button as values[0] and switches on its string resource id. Ids
            // other than mark_top and delete do nothing.
            DialogUtil.dialogMoreButtons(activity, Config.initChumCircleItemData(),
                    new Callback<DialogButtonItem>() {
                        @Override
                        public void call(DialogButtonItem... values) {
                            DialogButtonItem value = values[0];
                            switch (value.getRid()) {
                                case R.string.mark_top:
                                    InternetUtil.startMyTask(
                                            new AsyncTask<Object, Object, Result>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    showProgressDialog();
                                                }

                                                @Override
                                                protected Result doInBackground(Object... params) {
                                                    // The final true argument is the value used when
                                                    // pinning; the unpin listener sends false to the
                                                    // same call.
                                                    return NetAccess.chumCircleThreadDelTop(
                                                            String.valueOf(item.getId()),
                                                            UserUtils.loginUserId(),
                                                            String.valueOf(threadItem.getId()),
                                                            true
                                                    );
                                                }

                                                @Override
                                                protected void onPostExecute(Result o) {
                                                    hideProgressDialog();
                                                    // The server's message is shown whether the request
                                                    // succeeded or not.
                                                    showToast(o.getMsg());
                                                    if (o.isSuccess()) {
                                                        // Removing the row from the ordinary list and adding
                                                        // it to the top list moves the thread; both happen
                                                        // only on success.
                                                        itemsAdapter.remove(position);
                                                        topAdapter.add(threadItem);
                                                    }
                                                }
                                            });
                                    break;
                                case R.string.delete:
                                    InternetUtil.startMyTask(
                                            new AsyncTask<Object, Object, Result>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    showProgressDialog();
                                                }

                                                @Override
                                                protected Result doInBackground(Object... params) {
                                                    return NetAccess.chumCircleThreadDelete(
                                                            String.valueOf(item.getId()),
                                                            UserUtils.loginUserId(),
                                                            String.valueOf(threadItem.getId())
                                                    );
                                                }

                                                @Override
                                                protected void onPostExecute(Result result) {
                                                    hideProgressDialog();
                                                    showToast(result.getMsg());
                                                    if (result.isSuccess()) {
                                                        // Deletion only removes the row from the ordinary
                                                        // list; the top list is left unchanged.
                                                        itemsAdapter.remove(position);
                                                    }
                                                }
                                            });
                                    break;
                            }
                        }
                    });
            // Returning true consumes the long press, so the plain item click does not also open
            // the thread.
            return true;
        }
    };

    private View.OnClickListener delTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Asks for confirmation ("Notice" / "Do you want to cancel this pin?") with sure and
            // cancel buttons. Only do_something starts the request; onCancel does nothing.
            GlobalActivityUtil.alert(activity, "提示", "您要取消该置顶吗？", true,
                    R.string.sure, R.string.cancel, new GlobalActivityUtil.AlertCallback() {

                        @Override
                        public void do_something() {
                            // The clicked view's tag is read as an Integer position into the top
                            // adapter.
                            final Integer position = (Integer) v.getTag();
                            final ChumCircleThreadItem threadItem = topAdapter.getItem(position);
                            InternetUtil.startMyTask(
                                    new AsyncTask<Object, Object, Result>() {
                                        @Override
                                        protected void onPreExecute() {
                                            showProgressDialog();
                                        }

                                        @Override
                                        protected Result doInBackground(Object... objects) {
                                            // false here reverses the pin, unlike the true sent
                                            // from the long-press menu.
                                            return NetAccess.chumCircleThreadDelTop(
                                                    String.valueOf(item.getId()),
                                                    UserUtils.loginUserId(),
                                                    String.valueOf(threadItem.getId()),
                                                    false
                                            );
                                        }

                                        @Override
                                        protected void onPostExecute(Result result) {
                                            hideProgressDialog();
                                            // Both branches show the server message. Only success
                                            // moves the thread from the top adapter back into the
                                            // ordinary adapter.
                                            if (result.isSuccess()) {
                                                showToast(result.getMsg());
                                                topAdapter.remove(position);
                                                itemsAdapter.add(threadItem);
                                            } else {
                                                showToast(result.getMsg());
                                            }
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    };

    private AdapterView.OnItemClickListener topItemListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(activity, TopicDetail.class);
            // The thread id goes to TopicDetail as a string extra named "tid". Request code 812
            // marks the returning result.
            intent.putExtra("tid", String.valueOf(topAdapter.getItem(position).getId()));
            activity.startActivityForResult(intent, 812);
        }
    };

    private AdapterView.OnItemClickListener itemsListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(activity, TopicDetail.class);
            // Same launch for ordinary threads; the position indexes itemsAdapter directly.
            intent.putExtra("tid", String.valueOf(itemsAdapter.getItem(position).getId()));
            activity.startActivityForResult(intent, 812);
        }
    };
}
