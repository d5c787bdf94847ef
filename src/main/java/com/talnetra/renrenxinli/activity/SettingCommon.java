/*
 * General settings screen with a picture switch that toggles in place and a cache-clearing action.
 * One click listener serves the back, switch and clear buttons by view id. Clearing empties both
 * image-loader caches in a background task behind a progress dialog, then shows a toast.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;

import me.joesupper.core.util.InternetUtil;

public class SettingCommon extends Base {

    /**
     * The switch state is kept only in this field. It starts false each time the screen is created
     * and is shown through the view's selected state.
     */
    private boolean isSwitch;
    private TextView pictureSwitch,clearCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_common_layout);
        // The back view uses the same listener; its id, top_back_view, finishes the activity.
        initBack(buttonListener);
        initTitle(R.string.common);

        pictureSwitch = (TextView) findViewById(R.id.common_switch);
        clearCache = (TextView) findViewById(R.id.common_clear_cache);

        pictureSwitch.setOnClickListener(buttonListener);
        clearCache.setOnClickListener(buttonListener);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;
                case R.id.common_switch:
                    isSwitch = !isSwitch;
                    pictureSwitch.setSelected(isSwitch);
                    break;
                case R.id.common_clear_cache:
                    InternetUtil.startMyTask(new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected void onPreExecute() {
                            showProgressDialog(R.string.clear_cache, false, null);
                        }

                        @Override
                        protected Object doInBackground(Object... params) {
                            // Both caches are cleared off the UI thread. onPostExecute, and so the
                            // success toast, runs only after both calls return.
                            getImageLoader().clearMemoryCache();
                            getImageLoader().clearDiskCache();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            hideProgressDialog();
                            showToast("缓存清除成功！");
                        }
                    });
                    break;
            }
        }
    };

}
