/*
 * First registration step: checks username and password locally, asks the server whether the
 * username is free, then opens RegistrationDetail with both values under request code 745. When
 * that screen returns, this one reports Constants.REGISTER_RESULT and closes.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import me.joesupper.core.util.InternetUtil;

public class Registration extends Base {
	private EditText account, pass, passConfirm;
	private TextView registrationButton, registrationLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);
		initBack(buttonListener);
		initTitle(R.string.reg_user);
		account = (EditText) findViewById(R.id.registration_account);
		pass = (EditText) findViewById(R.id.registration_pass);
		passConfirm = (EditText) findViewById(R.id.registration_pass_confirm);
		registrationButton = (TextView) findViewById(R.id.registration_button);
		registrationButton.setOnClickListener(buttonListener);
	}
	
	/**
	 * Only lengths and the confirmation match are checked here. The username must be 2 to 8
	 * characters, so "a" and a 9-character name are both rejected. The password must be 6 to 8
	 * characters.
	 */
	private void checkAccountAndContinue() {
		final String r_account = account.getText().toString();
		final String r_pass = pass.getText().toString();
		String r_passConfirm = passConfirm.getText().toString();
		
		if(r_account.length() < 2 || r_account.length() > 8) {
			showToast("用户名最少2个字符，不超过8个字符，只能中英文，数字！");
			return;
		}
		if (r_pass.length() < 6 || r_pass.length() > 8) {
			showToast("密码最少6个字符，不超过8个字符！");
			return;
		}
		if(!r_pass.equals(r_passConfirm)) {
			showToast("两次输入的密码不匹配！");
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// Any unsuccessful result shows the name-taken message. On success the values
				// typed here are passed on, not re-read later.
				if(!result.isSuccess()) {
					showToast("该用户名已存在，请使用其他用户名！");
				} else {
					Intent intent = new Intent(Registration.this, RegistrationDetail.class);
					intent.putExtra("username", r_account);
					intent.putExtra("password", r_pass);
					startActivityForResult(intent, 745);
				}
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.username_check(r_account);
			}
		});
	}
	
	private Button.OnClickListener buttonListener = new Button.OnClickListener() {

		@Override
		public void onClick(View button) {
			switch (button.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.registration_button:
				checkAccountAndContinue();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so returning from the detail screen by any route, back
		// included, ends this screen with REGISTER_RESULT.
		if(745 == requestCode) {
			setResult(Constants.REGISTER_RESULT);
			finish();
		}
	}
}
