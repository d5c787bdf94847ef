/*
 * Takes an email address and calls NetAccess.passwordFind with it, checking the format with
 * StringUtils.checkEmail first so an invalid address never reaches the network. The server message
 * is shown in tips: green with the confirm button hidden on success, which stops a repeat request,
 * or red on failure so the user can try again.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class UpdatePassword extends Base {

	
	private EditText mail; // 邮箱
	
	private TextView tips;
	private TextView confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_pass_layout);
		
		initBack(buttonListener);
		initTitle(R.string.update_password);
		
		mail = (EditText)this.findViewById(R.id.update_bind_mail);
		tips = (TextView) this.findViewById(R.id.update_bind_mail_tips);
		
		confirm = (TextView) findViewById(R.id.update_bind_mail_confirm);
		confirm.setOnClickListener(buttonListener);
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_back_view:
					finish();
					break;
				case R.id.update_bind_mail_confirm:
					doSubmit();
					break;
				default:
					break;
			}
		}
	};
	
	private void doSubmit() {
		final String email = mail.getText().toString();
		// A malformed address only updates the tip text; no request is sent.
		if (!StringUtils.checkEmail(email)) {
			tips.setText("请输入正确的邮箱！");
		} else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog();
				}
				@Override
				protected Result doInBackground(Object... objects) {
					return NetAccess.passwordFind(email);
				}
				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					if (result.isSuccess()) {
						tips.setTextColor(getResources().getColor(R.color.as_green5));
						confirm.setVisibility(View.GONE);
					} else {
						tips.setTextColor(getResources().getColor(R.color.red));
					}
					// The message is shown whatever the outcome, after its color has been set.
					tips.setText(result.getMsg());
				}
			});
		}
	}
}
