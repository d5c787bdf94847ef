/*
 * Feedback form. Submitting reads the text and rejects empty input with a toast. Otherwise it
 * posts the message with the logged-in user id through NetAccess.feedback in a background task.
 * The server's message is shown either way, and the screen closes only on success.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class SettingFeedback extends Base {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback_layout);
        initBack(buttonListener);
        initTitle(R.string.feedback);
        content = (EditText) findViewById(R.id.setting_feedback_content);
        submit = (TextView) findViewById(R.id.setting_feedback_button);
        submit.setOnClickListener(buttonListener);

    }


    private TextView submit;
    private EditText content;

    /**
     * Serves both the back view and the submit button, choosing the action by view id.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;
                case R.id.setting_feedback_button:
                    doFeedback();
                    break;
            }
        }
    };

    private void doFeedback(){
        // Kept final so the background task reads the text captured at click time, even if the
        // field is edited during the request.
        final String message = content.getText().toString();
        if(StringUtils.isEmpty(message)){
            showToast("请填写反馈内容！");
        }else{
            InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.submiting, false, null);
                }

                @Override
                protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
                    return NetAccess.feedback(UserUtils.loginUserId(), message);
                }

                @Override
                protected void onPostExecute(com.talnetra.renrenxinli.net.Result result) {
                    hideProgressDialog();
                    // The server's message is shown on success and failure alike. On failure the
                    // screen stays open with the text in place, so the user can submit again.
                    showToast(result.getMsg());
                    if(result.isSuccess()){
                        finish();
                    }
                }
            });
        }
    }

}
