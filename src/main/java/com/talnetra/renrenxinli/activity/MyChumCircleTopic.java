/*
 * Lists the signed-in user's circle topics LIMIT per page, loading the next page when the list
 * comes to rest on its last row, and opens a topic's detail on tap. page, isBusy and isEnd work as
 * a shared paging state: the scroll listener advances page, and the loader rolls it back on
 * failure and stops at the first short page. The detail screen is started for a result, so that a
 * topic deleted there is removed from the adapter by position without reloading the list.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ChumCircleTopicItemsAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

/**
 * @name MyChumCircleTopic
 * <p>
 * 我的圈子话题
 */
public class MyChumCircleTopic extends Base {

    private static final int LIMIT = 20;

    private ListView listView;
    private ChumCircleTopicItemsAdapter itemsAdapter;
    private int page = 1;
    private boolean isBusy = false;
    private boolean isEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_chum_circle_topic);

        initBack(buttonListener);
        initTitle(R.string.my_chum_circle_topic);

        listView = (ListView) findViewById(R.id.my_chum_circle_topic_list);

        itemsAdapter = new ChumCircleTopicItemsAdapter(this);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(itemsListener);
        listView.setOnScrollListener(scrollListener);

        loadAllMyTopics();
    }


    //加载我的所有话题
    private void loadAllMyTopics() {
        if (!isBusy && !isEnd) {
            // Set before the task starts; the scroll listener checks the same two flags, so it
            // only increments page when a load will run.
            isBusy = true;

            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ChumCircleThreadItem>>>() {

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Result<List<ChumCircleThreadItem>> doInBackground(Object... objects) {
                    return NetAccess.chumCircleUserThread(UserUtils.loginUserId(), page, LIMIT);
                }

                @Override
                protected void onPostExecute(Result<List<ChumCircleThreadItem>> listResult) {
                    hideProgressDialog();

                    if (listResult.isDataSuccess()) {
                        List<ChumCircleThreadItem> items = listResult.getData();
                        itemsAdapter.add(items);

                        // Fewer than LIMIT items means no more pages; e.g. 25 topics end on page
                        // 2, which returns 5.
                        if (items.size() < LIMIT) {
                            isEnd = true;
                            showToast("没有更多了!");
                        }
                    } else {
                        // Undoes the scroll listener's increment, so the same page is requested
                        // next time.
                        page--;
                    }

                    isBusy = false;
                }
            });
        }
    }

    private AdapterView.OnItemClickListener itemsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //跳转
            Intent i = new Intent(MyChumCircleTopic.this, TopicDetail.class);
            // The topic id goes as a string under "tid" and the row position under "indexItem";
            // onActivityResult later removes the row at the "selectItem" position it gets back.
            i.putExtra("tid", String.valueOf(itemsAdapter.getItem(position).getId()));
            i.putExtra("indexItem", position);
            startActivityForResult(i, Constants.TO_TOPIC_DETAIL);
        }
    };

    //滚动到底部时加载下一页
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Triggers only when scrolling stops with the last row visible.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount() - 1)
                    && !isBusy && !isEnd) {
                page++;
                loadAllMyTopics();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.TO_TOPIC_DETAIL:
                switch (resultCode) {
                    case Constants.TOPIC_DELETE:
                        // The -1 default covers a result without the extra; only a non-negative
                        // position removes a row, and other result codes leave the list unchanged.
                        int selectItem = data.getIntExtra("selectItem",-1);
                        if (selectItem >= 0) {
                            //直接在列表中移除该item
                            itemsAdapter.remove(selectItem);
                        }
                        break;
                }
                break;
        }

    }
}
