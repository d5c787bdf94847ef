/*
 * Collects the second step of sign-up (sex, marital status, a state-and-city pair and a free-text
 * introduction) and then registers the account with the username and password handed in through
 * the launching Intent. Each picker label fetches its choices from the server on a background task
 * behind a progress dialog. It then shows a single-choice dialog whose callback writes the chosen
 * id into a field and the chosen name into the label. The submit button checks that every field is
 * filled before calling NetAccess.register. On success the returned user id and the chosen values
 * are stored through ActivityGlobal, a login broadcast is sent, the home screen starts and this
 * screen finishes with a result code.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.User;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.GlobalActivityUtil.SelectCallback;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class RegistrationDetail extends Base {
    private TextView sex;
    private TextView marriageStatus;
    private TextView address;
    private EditText personalIntroduction;
    private TextView registrationSure;
    /**
     * username and password are read once in onCreate and passed unchanged to the register call;
     * this screen never edits them.
     */
    private String username;
    private String password;
    /**
     * The option ids are kept as strings and stay null until a dialog choice is made, and
     * doRegisterAction treats null as "not chosen". For example, a sex option with id 2 is stored
     * as "2".
     */
    private String sexValue;
    private String maritalValue;
    /**
     * stateId, stateName, cityId and cityName are only assigned together inside the city callback,
     * so they are either all still null or all taken from the same picked state and city.
     */
    private String stateId;
    private String stateName;
    private String cityId;
    private String cityName;
    private String introduction;

    /**
     * One listener serves all three picker labels and dispatches on the clicked view id. Every
     * click starts a new network request, since no earlier result is cached, so repeated taps
     * refetch the list.
     */
    final View.OnClickListener selectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.registration_sex:
                    InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog(R.string.loading, false, null);
                        }

                        @Override
                        protected Result<List<Value>> doInBackground(Object... params) {
                            // Runs on the background thread, so only the network call happens
                            // here; the result is handled on the UI thread in onPostExecute.
                            return NetAccess.options(OptionType.sex);
                        }

                        @Override
                        protected void onPostExecute(Result<List<Value>> result) {
                            // The dialog is hidden before the success check so it closes on both
                            // paths.
                            hideProgressDialog();
                            // On failure only a toast is shown and any earlier choice and label
                            // text stay as they were.
                            if (result.isDataSuccess()) {
                                final List<Value> values = result.getData();
                                // The items array is filled in the same order as values, so the
                                // index the dialog reports maps straight back through
                                // values.get(which).
                                final CharSequence[] items = new CharSequence[values.size()];
                                for (int i = 0; i < values.size(); i++) {
                                    Value value = values.get(i);
                                    items[i] = value.getName();
                                }
                                GlobalActivityUtil.select(RegistrationDetail.this, R.string.sex_select,
                                        items, new SelectCallback() {

                                    @Override
                                    public void do_something(int which) {
                                        Value value = values.get(which);
                                        // The id is turned into a string here because the register
                                        // call takes every option as a string.
                                        sexValue = String.valueOf(value.getId());
                                        sex.setText(value.getName());
                                        showToast("确认提交后性别不能修改!");
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                });
                            } else {
                                showToast("获取性别失败！");
                            }
                        }

                    });
                    break;
                case R.id.registration_marriage_status:
                    // Same flow as the sex picker but with the marital option type. The callback
                    // shows no toast and writes maritalValue and the marriageStatus label.
                    InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog(R.string.loading, false, null);
                        }

                        @Override
                        protected Result<List<Value>> doInBackground(Object... params) {
                            return NetAccess.options(OptionType.marital);
                        }

                        @Override
                        protected void onPostExecute(Result<List<Value>> result) {
                            hideProgressDialog();
                            if (result.isDataSuccess()) {
                                final List<Value> values = result.getData();
                                final CharSequence[] items = new CharSequence[values.size()];
                                for (int i = 0; i < values.size(); i++) {
                                    Value value = values.get(i);
                                    items[i] = value.getName();
                                }
                                GlobalActivityUtil.select(RegistrationDetail.this, R.string.marriage_status_select,
                                        items, new SelectCallback() {

                                    @Override
                                    public void do_something(int which) {
                                        Value value = values.get(which);
                                        maritalValue = String.valueOf(value.getId());
                                        marriageStatus.setText(value.getName());
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                });
                            } else {
                                showToast("获取情感状况失败！");
                            }
                        }

                    });
                    break;
                case R.id.registration_address:
                    InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ArrayList<AreaCity>>>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog(R.string.loading, false, null);
                        }

                        @Override
                        protected Result<ArrayList<AreaCity>> doInBackground(Object... params) {
                            // getCities returns top-level entries that carry their own cities
                            // through getChild, so this one request supplies both the state dialog
                            // and the city dialog that follows.
                            return NetAccess.getCities();
                        }

                        @Override
                        protected void onPostExecute(Result<ArrayList<AreaCity>> result) {
                            hideProgressDialog();
                            if (result.isDataSuccess()) {
                                final List<AreaCity> values = result.getData();
                                final CharSequence[] items = new CharSequence[values.size()];
                                for (int i = 0; i < values.size(); i++) {
                                    AreaCity value = values.get(i);
                                    items[i] = value.getName();
                                }
                                GlobalActivityUtil.select(RegistrationDetail.this, R.string.state_select,
                                        items, new SelectCallback() {

                                    @Override
                                    public void do_something(int which) {
                                        // The state id and name are stored with the city, so a
                                        // cancelled city choice keeps the earlier pair. The address
                                        // label changes only after a city is picked.
                                        final AreaCity state = values.get(which);
                                        //修改城市
                                        final ArrayList<AreaCity> cities = state.getChild();
                                        // The city list comes from the picked state's children. A
                                        // state with no children gives a zero-length item array,
                                        // and no city callback can then fire, so nothing is
                                        // stored.
                                        CharSequence[] cityItems = new CharSequence[cities.size()];
                                        for (int i = 0; i < cities.size(); i++) {
                                            AreaCity areaCity = cities.get(i);
                                            cityItems[i] = areaCity.getName();
                                        }
                                        GlobalActivityUtil.select(RegistrationDetail.this, R.string.city_select, cityItems,
                                                new SelectCallback() {
                                                    @Override
                                                    public void do_something(int i) {
                                                        final AreaCity city = cities.get(i);
                                                        stateId = String.valueOf(state.getId());
                                                        stateName = state.getName();
                                                        cityId = String.valueOf(city.getId());
                                                        cityName = city.getName();
                                                        // The label shows the state and city joined by a
                                                        // space, e.g. "StateA CityB". The ids kept for
                                                        // submission are the ones set just above.
                                                        address.setText(state.getName() + " " + city.getName());
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                });
                            } else {
                                showToast("获取地区失败！");
                            }
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the top back view. Going back finishes the screen without registering, so the
     * choices made here are lost.
     */
    private OnClickListener buttonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
        // getStringExtra returns null when the extra is missing, and that null would be passed on
        // to the register call as is.
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        setContentView(R.layout.registration_detail);
        // buttonListener is given to initBack, and the only id it acts on is top_back_view.
        initBack(buttonListener);
        initTitle(R.string.user_profile);
        sex = (TextView) findViewById(R.id.registration_sex);
        marriageStatus = (TextView) findViewById(R.id.registration_marriage_status);
        address = (TextView) findViewById(R.id.registration_address);
        personalIntroduction = (EditText) findViewById(R.id.registration_personal_introduction);
        registrationSure = (TextView) findViewById(R.id.registration_sure);
        // The three labels share selectOnClickListener, whose switch tells them apart by these
        // same view ids.
        sex.setOnClickListener(selectOnClickListener);
        marriageStatus.setOnClickListener(selectOnClickListener);
        address.setOnClickListener(selectOnClickListener);
        registrationSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //注册操作
                doRegisterAction();
            }
        });
    }

    //注册操作
    private void doRegisterAction() {
        // The checks run in a fixed order and return at the first missing item, so the user sees
        // one toast at a time: sex, then marital status, then area, then introduction.
        if (sexValue == null) {
            showToast("您没有选择性别！");
            return;
        }
        if (maritalValue == null) {
            showToast("您没有选择情感状况！");
            return;
        }
        // Both ids are tested, though they are always set together in the city callback.
        if (stateId == null || cityId == null) {
            showToast("您没有选择地区！");
            return;
        }
        // The introduction is read only at submit time and kept in a field so that the background
        // task and the success handler use the same text.
        introduction = personalIntroduction.getText().toString();
        if (StringUtils.isEmpty(introduction)) {
            showToast("请填写您的个人介绍！");
            return;
        }

        // Register runs off the UI thread. The fields it reads were checked just above, before the
        // task started.
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<User>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.loading, false, null);
            }

            @Override
            protected Result<User> doInBackground(Object... params) {
                // The three trailing arguments are passed as null; this screen does not collect
                // anything for them.
                return NetAccess.register(username, password, sexValue, maritalValue,
                        stateId, cityId, introduction, null, null, null);
            }

            @Override
            protected void onPostExecute(Result<User> result) {
                hideProgressDialog();
                // Only a successful result reaches the stores below, so a failed register leaves
                // the stored login state untouched.
                if (result.isDataSuccess()) {
                    showToast("注册成功！");
                    User user = result.getData();
                    // The stored values come from this screen's fields rather than from the
                    // returned user, except the user id, which comes from the server's User.
                    ActivityGlobal.setSpBoolean("login_status", true);
                    ActivityGlobal.setSpString("user_id", String.valueOf(user.getUid()));
                    ActivityGlobal.setSpString("user_sex", sexValue);
                    ActivityGlobal.setSpString("user_marital", maritalValue);
                    ActivityGlobal.setSpString("user_name", username);
                    ActivityGlobal.setSpString("user_state_id", stateId);
                    ActivityGlobal.setSpString("user_state_name", stateName);
                    ActivityGlobal.setSpString("user_city_id", cityId);
                    ActivityGlobal.setSpString("user_city_name", cityName);
                    // A new account is always stored with user_master set to false.
                    ActivityGlobal.setSpBoolean("user_master", false);
                    ActivityGlobal.setSpString("user_resume", introduction);

                    // The broadcast lets other components that listen for this action update on
                    // login before the home screen opens.
                    sendBroadcast(new Intent("com.talnetra.yaoji.LOGIN_SUCCESS"));
                    startActivity(new Intent(RegistrationDetail.this, DefHome.class));
                    // setResult comes before finish so the screen that started this one receives
                    // REGISTER_RESULT when it regains focus.
                    setResult(Constants.REGISTER_RESULT);
                    finish();
                } else {
                    // On failure the server's message is shown and the screen stays open with
                    // every choice kept, so the user can fix it and submit again.
                    showToast(result.getMsg());
                }
            }

        });
    }
}
