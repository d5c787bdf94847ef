/*
 * Lets the logged-in user bind an email address. onCreate reads the saved bind flag and shows
 * either the bound address or an input form. Only the form's confirm button is wired, and it runs
 * doSend.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class BindMail extends Base {

	private TextView tips;
	private EditText mail;
	private LinearLayout bindViewNo, bindViewYes;
	private TextView mailName, confirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_layout);
		initBack(buttonListener);
		initTitle(R.string.bind_mail);

		// This saved flag alone decides which of the two panels is made visible; neither panel is
		// shown by this code otherwise.
		boolean isBind = ActivityGlobal.getSpBoolean("user_mail_bind", false);

		bindViewNo = (LinearLayout) findViewById(R.id.bind_mail_view_no);
		mail = (EditText) findViewById(R.id.bind_mail);
		tips = (TextView) findViewById(R.id.bind_mail_tips);
		confirm = (TextView) findViewById(R.id.bind_mail_confirm);
		bindViewYes = (LinearLayout) findViewById(R.id.bind_mail_view_yes);
		mailName = (TextView) findViewById(R.id.bind_mail_name);
		
		if (isBind) {
			bindViewYes.setVisibility(View.VISIBLE);
			mailName.setText(ActivityGlobal.getSpString("user_mail", ""));
		} else {
			bindViewNo.setVisibility(View.VISIBLE);
			// The confirm listener is attached only in the unbound state, so a bound user has
			// nothing to submit.
			confirm.setOnClickListener(buttonListener);
		}

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.bind_mail_confirm:
				doSend();
				break;
			}
		}
	};

	private void doSend() {
		final String email = mail.getText().toString();
		// Invalid input stops here with a message in the tips view and no network call.
		if (!StringUtils.checkEmail(email)) {
			tips.setText("请填写正确的邮箱地址!");
			return;
		}

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				// Not cancelable, so the user cannot back out while the request is in flight.
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				// Runs off the main thread; the email was captured as final before the task
				// started, so later edits to the field do not affect it.
				return NetAccess.emailVerify(UserUtils.loginUserId(), email);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// On success the tips text turns green and the confirm button is hidden so the
				// request cannot be sent again; on failure it turns red and the button stays. In
				// both cases the server message is shown.
				if (result.isSuccess()) {
					tips.setTextColor(getResources().getColor(R.color.as_green5));
					confirm.setVisibility(View.GONE);
				} else {
					tips.setTextColor(getResources().getColor(R.color.red));
				}
				tips.setText(result.getMsg());
			}
		});
	}
}
