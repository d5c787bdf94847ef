/*
 * Edits the bank account details: bank, card number and holder name. The fields start from locally
 * stored strings. Submit checks that none are empty, sends them to the server, and on success
 * saves them locally, sets the BANK_UPLOAD_SUCCESS result and closes the screen.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class BankAccount extends Base {
	private EditText cat, number, name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_account_layout);
		initBack(buttonListener);
		initTitle(R.string.bank_account);
		setTopRight(R.string.button_submit, buttonListener);
		cat = (EditText) findViewById(R.id.bank_account_cat);
		number = (EditText) findViewById(R.id.bank_account_number);
		name = (EditText) findViewById(R.id.bank_account_name);
		
		initBankInfo();
	}
	
	/**
	 * An empty string is the default, so the fields start blank until a first successful upload
	 * saves values under these keys.
	 */
	private void initBankInfo() {
		cat.setText(ActivityGlobal.getSpString("user_bank_cat", ""));
		number.setText(ActivityGlobal.getSpString("user_bank_number", ""));
		name.setText(ActivityGlobal.getSpString("user_bank_name", ""));
	}
	
	/**
	 * The checks run in order (bank, number, name), and only the first missing field is reported.
	 */
	private void uploadBankInfo() {
		final String bankCat = cat.getText().toString();
		final String bankNumber = number.getText().toString();
		final String bankName = name.getText().toString();
		if(StringUtils.isEmpty(bankCat)) {
			showToast("请填入开户银行!");
			return;
		}
		if(StringUtils.isEmpty(bankNumber)) {
			showToast("请填入银行卡号!");
			return;
		}
		if(StringUtils.isEmpty(bankName)) {
			showToast("请填入银行卡持有人姓名!");
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.bankSetInfo(UserUtils.loginUserId(), bankCat, bankNumber, bankName);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				// Local storage is updated only when the server accepts the values, so a failed
				// upload leaves the saved details as they were.
				if(result.isSuccess()) {
					ActivityGlobal.setSpString("user_bank_cat", bankCat);
					ActivityGlobal.setSpString("user_bank_number", bankNumber);
					ActivityGlobal.setSpString("user_bank_name", bankName);
					cat.setText(bankCat);
					number.setText(bankNumber);
					name.setText(bankName);
					// The result is set before finish, so that the calling activity can tell that
					// the details changed.
					BankAccount.this.setResult(Constants.BANK_UPLOAD_SUCCESS);
					finish();
				}
			}
		});
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				uploadBankInfo();
				break;
			}
		}
	};
}
