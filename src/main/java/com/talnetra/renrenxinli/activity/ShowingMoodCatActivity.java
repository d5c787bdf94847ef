/*
 * Lists mood categories fetched from NetAccess.diandiMoodCat once, when the screen is created.
 * Tapping a category opens MoodCatRecordActivity with the chosen DiandiMoodCat passed as the
 * "itemCat" extra.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ShowingMoodCatAdapter;
import com.talnetra.renrenxinli.domain.DiandiMoodCat;
import com.talnetra.renrenxinli.net.NetAccess;

import java.util.List;

import me.joesupper.core.util.InternetUtil;

public class ShowingMoodCatActivity extends Base {

    private ListView items;
    private ShowingMoodCatAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showing_mood_cat);
        initBack(buttonListener);
        initTitle(R.string.show_xqq_title);

        items = (ListView) findViewById(R.id.show_cat_list);
        adapter = new ShowingMoodCatAdapter(this);
        items.setAdapter(adapter);
        items.setOnItemClickListener(listItemListener);
        // Loaded only here, so the list does not refresh when the screen resumes.
        initMoodCat();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is looked up by its position in the adapter.
            DiandiMoodCat itemCat = (DiandiMoodCat) adapter.getItem(position);
            Intent intent = new Intent(ShowingMoodCatActivity.this, MoodCatRecordActivity.class);
            intent.putExtra("itemCat", itemCat);
            startActivity(intent);
        }
    };


    /**
     * Fetches the category list in a background task behind a progress dialog. On success it
     * appends the categories to the adapter; on failure it shows the server's message and leaves
     * the list as it was, with no retry.
     */
    private void initMoodCat() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.loading, false, null);
            }

            @Override
            protected com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>> doInBackground(Object... params) {
                return NetAccess.diandiMoodCat();
            }

            @Override
            protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>> result) {
                hideProgressDialog();
                if (result.isSuccess()) {
                    List<DiandiMoodCat> values = result.getData();
                    // Categories are appended, so calling this method again would add them a
                    // second time.
                    adapter.addMoodCats(values);
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }


}
