/*
 * Collects a verification message for joining a group that needs approval, then submits it as a
 * join action. onCreate wires the back and submit taps to buttonListener, and attaches a
 * TextWatcher that keeps the length counter in step. A submit tap runs doApply, which checks the
 * trimmed text and sends the request on a background task. The screen closes only when the server
 * reports success.
 */
package com.talnetra.renrenxinli.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 申请加入需要验证的米群：填写验证信息后提交，由群主审核
 */
public class GroupCheckMsgActivity extends Base {

	/**
	 * Upper bound shared by the live counter and the length check in doApply.
	 */
	private static final int MAX_LENGTH = 50;

	private ChumGroupItem group;
	private EditText content;
	private TextView contentLength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_check_msg);
		initBack(buttonListener);
		initTitle(R.string.check_msg);
		setTopRight(R.string.button_submit, buttonListener);

		// The group arrives in the launching intent under the key "group"; doApply later reads its
		// id.
		group = (ChumGroupItem) getIntent().getSerializableExtra("group");
		content = (EditText) findViewById(R.id.content_msg);
		contentLength = (TextView) findViewById(R.id.content_length);
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the untrimmed length, e.g. "12/50". Typing past the limit is
				// allowed, but the counter turns red, as at 51/50.
				contentLength.setText(s.length() + "/" + MAX_LENGTH);
				contentLength.setTextColor(s.length() > MAX_LENGTH ? Color.RED : Color.GRAY);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting empty text fires onTextChanged, so the counter reads "0/50" as soon as the
		// screen opens.
		content.setText("");
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				doApply();
				break;
			}
		}
	};

	private void doApply() {
		// The text is trimmed before both checks. A message of only spaces counts as empty, and
		// leading or trailing spaces don't count toward the 50.
		final String msg = content.getText().toString().trim();
		if (StringUtils.isEmpty(msg)) {
			showToast("请填写验证信息！");
			return;
		}
		if (msg.length() > MAX_LENGTH) {
			showToast("最多只能输入" + MAX_LENGTH + "个字！");
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				// The logged-in user id is passed both as the acting user and as the member who is
				// joining.
				return NetAccess.groupAction(UserUtils.loginUserId(), String.valueOf(group.getId()),
						UserUtils.loginUserId(), ChumAction.join, msg);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// The server's message is shown whether or not the request succeeded. On failure
				// the screen stays open and keeps the typed text for another try.
				showToast(result.getMsg());
				// 需群主同意才算加入，所以这里不发送加入的广播
				if (result.isSuccess()) {
					finish();
				}
			}
		});
	}
}
