/*
 * Shows the signed-in user's followed counsellors in a list that loads LIMIT items per page as the
 * user scrolls to the bottom, and opens a counsellor's page on tap. loadMyFollowMasters and the
 * scroll listener share page, isBusy and isEnd. The listener advances page and calls the loader;
 * the loader rolls page back on failure and sets isEnd once a short page arrives.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.LoveExpertAdapter;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

/**
 * @name MyAttentionAdvisory
 * <p>
 * 我关注的咨询师
 */
public class MyAttentionAdvisory extends Base {

    private static final int LIMIT = 20;

    private ListView listView;
    private LoveExpertAdapter adapter;
    private int page = 1;
    private boolean isBusy = false;
    /**
     * Set once a page returns fewer than LIMIT items; after that no further request is made.
     */
    private boolean isEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_attention_advisory);

        initBack(buttonListener);
        initTitle(R.string.my_attention_advisory);

        listView = (ListView) findViewById(R.id.my_attention_advisory_list);

        adapter = new LoveExpertAdapter(this, getImageLoader(), false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemListener);
        listView.setOnScrollListener(scrollListener);

        loadMyFollowMasters();
    }

    //分页加载我关注的咨询师
    private void loadMyFollowMasters() {
        if (!isBusy && !isEnd) {
            // Set before the task starts, so a second call made before onPreExecute runs is still
            // rejected.
            isBusy = true;

            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ClinicMaster>>>() {

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Result<List<ClinicMaster>> doInBackground(Object... params) {
                    return NetAccess.clinicFollowMasters(UserUtils.loginUserId(), page, LIMIT);
                }

                @Override
                protected void onPostExecute(Result<List<ClinicMaster>> listResult) {
                    hideProgressDialog();

                    if (listResult.isDataSuccess()) {
                        List<ClinicMaster> items = listResult.getData();
                        adapter.add(items);

                        //不足一页说明已加载完
                        if (items.size() < LIMIT) {
                            isEnd = true;
                            showToast("没有更多了!");
                        }
                    } else {
                        // Undoes the scroll listener's increment, so the next scroll asks for the
                        // same page again.
                        page--;
                    }

                    isBusy = false;
                }
            });
        }
    }

    //滚动到底部时加载下一页
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The same busy and end checks as the loader sit here, so page is only incremented
            // when a load will actually run.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount() - 1)
                    && !isBusy && !isEnd) {
                page++;
                loadMyFollowMasters();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ClinicMaster master = adapter.getItem(position);

            Intent i = new Intent(MyAttentionAdvisory.this, MarriageAdvisory.class);
            // The counsellor's uid is passed as "masterId" for MarriageAdvisory.
            i.putExtra("masterId", master.getUid());
            startActivity(i);
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
