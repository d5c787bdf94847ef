/*
 * Edits the user's signature, capped at 20 characters, with a counter under the field that shows
 * the length and turns red past the cap. Saving sends only the signature. On success it stores the
 * text under "user_resume" and closes, so MyProfile shows it on its next resume.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class MySignature extends Base {

	private EditText content;
	private TextView contentLength;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_signature_layout);
		initBack(buttonListener);
		initTitle(R.string.signature);
		setTopRight(R.string.save, buttonListener);
		
		content = (EditText) findViewById(R.id.my_signature_content);
		contentLength = (TextView) findViewById(R.id.my_signature_length);
		
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 23 characters shows "23/20" in red, while 20 or fewer show in
				// black.
				contentLength.setText(s.length()+"/20");
				contentLength.setTextColor(getResources().getColor(s.length()>20 ? R.color.red : R.color.black));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The watcher is added first, so this setText also sets the counter for the stored text.
		content.setText(ActivityGlobal.getSpString("user_resume", ""));
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				doSaveMySignature();
				break;
			default:
				break;
			}
		}
	};

	private void doSaveMySignature() {
		final String content = this.content.getText().toString();
		// Empty input is ignored with no message. More than 20 characters shows a toast, and
		// nothing is sent.
		if (StringUtils.isEmpty(content)) {
		} else if (content.length() > 20) {
			showToast("最多只能输入20个字！");
		} else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.submiting, false, null);
				}

				@Override
				protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
					// Only the signature argument is set; every other profile field is passed as
					// null.
					return NetAccess.profileUpdate(UserUtils.loginUserId(), null, null, null, null, null, content, null);
				}

				@Override
				protected void onPostExecute(com.talnetra.renrenxinli.net.Result result) {
					hideProgressDialog();
					// The server message is shown whatever the outcome. The preference is written
					// and the screen closed only on success, so a failed save keeps the edit on
					// screen.
					showToast(result.getMsg());
					if(result.isSuccess()) {
						Application.setSpString("user_resume", content);
						finish();
					}
				}
			});
		}
	}

}
