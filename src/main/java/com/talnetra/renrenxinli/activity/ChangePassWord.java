/*
 * Changes the logged-in user's password from three input fields. The top-right save button runs
 * doSavePassword, which checks the inputs and posts them in a background task; the screen closes
 * only when the server reports success.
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

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class ChangePassWord extends Base {

	private EditText oldPass, newPass, confirmPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		initBack(buttonListener);
		initTitle(R.string.change_pass);
		// The back and save buttons share one listener and are told apart by view id.
		setTopRight(R.string.save, buttonListener);

		oldPass = (EditText) findViewById(R.id.change_pass_old);
		newPass = (EditText) findViewById(R.id.change_pass_new);
		confirmPass = (EditText) findViewById(R.id.change_pass_confirm);

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				doSavePassword();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only emptiness is checked here; the three strings go to NetAccess.passwordChange as typed,
	 * and any further checks happen on the server.
	 */
	private void doSavePassword() {
		final String old = oldPass.getText().toString();
		final String newPassword = newPass.getText().toString();
		final String confirm = confirmPass.getText().toString();

		// The checks run in field order and stop at the first empty one, so only one toast appears
		// at a time.
		if (StringUtils.isEmpty(old)) {
			showToast("旧密码不能为空！");
			return;
		}
		if (StringUtils.isEmpty(newPassword)) {
			showToast("新密码不能为空!");
			return;
		}
		if (StringUtils.isEmpty(confirm)) {
			showToast("确认密码不能为空!");
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				// Not cancelable while the request runs.
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.passwordChange(UserUtils.loginUserId(), old, newPassword,
						confirm);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// The server message is always shown; the screen finishes only on success, so
				// after a failure the fields stay filled for another try.
				showToast(result.getMsg());
				if (result.isSuccess()) {
					finish();
				}
			}
		});

	}

}
