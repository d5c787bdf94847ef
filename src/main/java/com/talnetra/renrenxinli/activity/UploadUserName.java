/*
 * Lets the logged-in user edit their user name. onCreate fills the text field from the saved
 * "user_name" preference. The title bar's save button checks the text's length and sends it to the
 * server on a background task. On success it stores the new name and a change flag in preferences,
 * then closes the screen.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class UploadUserName extends Base{

	private EditText uploadName;
	private String nameValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_username_layout);
		initBack(buttonListener);
		initTitle(R.string.user_name);
		setTopRight(R.string.save, buttonListener);
		nameValue = ActivityGlobal.getSpString("user_name", "");

		uploadName = (EditText) findViewById(R.id.upload_name);
		uploadName.setText(nameValue);
	}
	
	/**
	 * One listener serves both title-bar buttons, told apart by view id: back closes the screen
	 * and the right-hand button starts the save.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;

			case R.id.top_right_view:
				doSaveMyName();
				break;

			default:
				break;
			}			
		}
	};

	private void doSaveMyName() {
		final String content = uploadName.getText().toString();
		if (StringUtils.isEmpty(content)) {
			showToast("用户名不能为空!");
		} else if(content.length()<2||content.length()>8){
			showToast("用户名最少2个字符，不超过8个字符，只能中英文，数字！");
		}else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.submiting, false, null);
				}

				@Override
				protected Result doInBackground(Object... params) {
					// Only the name argument is set; the other profile fields are passed as null.
					return NetAccess.profileUpdate(UserUtils.loginUserId(), content,
							null, null, null, null, null, null);
				}

				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					showToast(result.getMsg());
					if (result.isSuccess()) {
						ActivityGlobal.setSpBoolean("username_change_status", true);
						ActivityGlobal.setSpString("user_name", content);
						finish();
					}
				}
			});
		}
	}
}
