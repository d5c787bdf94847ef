/*
 * Lets the user view and change three consultation prices: per session, per week and per month.
 * onCreate wires the fields and calls getPrice, which fills them from the server in the
 * background. Submit runs doSubmitPrice, which checks that all three are positive integers locally
 * and only then sends them to the server, showing the server's message.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MasterPrice;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;

public class AdvisorySetting extends Base {
    private EditText alone,week,month;
    private TextView submit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advisory_setting);
        initBack(buttonListener);
        initTitle(R.string.advisory_setting);
        alone = (EditText) findViewById(R.id.advisory_setting_alone);
        week = (EditText) findViewById(R.id.advisory_setting_week);
        month = (EditText) findViewById(R.id.advisory_setting_month);
        submit = (TextView) findViewById(R.id.advisory_setting_submit);
        submit.setOnClickListener(buttonListener);

        getPrice();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.advisory_setting_submit:
                    doSubmitPrice();
                    break;
                case R.id.top_back_view:
                    finish();
                    break;
            }
        }
    };
    /**
     * The fields are filled only when the result carries data; otherwise they keep what the layout
     * shows, and the user gets no message.
     */
    private void getPrice() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<MasterPrice>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result<MasterPrice> doInBackground(Object... params) {
                return NetAccess.clinicMasterPriceGet(UserUtils.loginUserId());
            }

            @Override
            protected void onPostExecute(Result<MasterPrice> result) {
                hideProgressDialog();
                if(result.isDataSuccess()) {
                    MasterPrice price = result.getData();
                    alone.setText(String.valueOf(price.getEvery()));
                    week.setText(String.valueOf(price.getWeek()));
                    month.setText(String.valueOf(price.getMonth()));
                }
            }
        });
    }

    /**
     * Checks the fields in order (session, week, month) and stops at the first bad one; for
     * example, a week price of "0" shows the weekly toast without checking the month.
     */
    private void doSubmitPrice() {
        final String everyPrice = alone.getText().toString();
        final String weekPrice = week.getText().toString();
        final String monthPrice = month.getText().toString();
        try {
            int temp = Integer.parseInt(everyPrice);
            if(temp<=0){
                showToast("每次的价格必须为正整数！");
                return;
            }
            temp = Integer.parseInt(weekPrice);
            if(temp<=0){
                showToast("每周的价格必须为正整数！");
                return;
            }
            temp = Integer.parseInt(monthPrice);
            if(temp<=0){
                showToast("每月的价格必须为正整数！");
                return;
            }
        }catch (Exception e){
            showToast("价格必须为正整数！！");
            return;
        }
        
        // The strings are parsed again in doInBackground; this is safe only because the checks
        // above have already proved that all three parse.
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                // The progress dialog is not cancelable while the prices are sent.
                showProgressDialog(R.string.submiting, false, null);
            }

            @Override
            protected Result doInBackground(Object... params) {
                return NetAccess.clinicMasterPriceSet(UserUtils.loginUserId(), Integer.parseInt(everyPrice), Integer.parseInt(weekPrice), Integer.parseInt(monthPrice));
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                showToast(result.getMsg());
            }
        });
    }
}
