/*
 * Lets the logged-in user pick and save their sex. onCreate shows the label for the value saved in
 * preferences. Tapping the sex row fetches the choices from the server and opens a picker, which
 * changes only the in-memory sexValue and the label. Tapping save sends sexValue to the server
 * and, on success, writes it and a change flag to preferences and closes the screen. Because
 * sexValue starts from the saved preference, save can resubmit the stored value without a new
 * selection.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class UploadUserSex extends Base{

	/**
	 * Holds the chosen option id as a string; empty means nothing was stored and nothing has been
	 * picked yet.
	 */
	private String sexValue;
	private TextView uploadSex;
	private LinearLayout sexView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_user_sex);
		initBack(buttonListener);
		initTitle(R.string.sex);
		setTopRight(R.string.save, buttonListener);
		
		sexValue = ActivityGlobal.getSpString("user_sex", "");

		sexView = (LinearLayout) findViewById(R.id.upload_sex_view);
		uploadSex = (TextView) findViewById(R.id.upload_sex);
		// When UserUtils.sexLabel gives an empty label for the stored value, a placeholder prompt
		// is shown instead.
		uploadSex.setText(StringUtils.isEmpty(UserUtils.sexLabel(sexValue))? "请选择" : UserUtils.sexLabel(sexValue));
		sexView.setOnClickListener(buttonListener);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;

			case R.id.top_right_view:
				doSaveMySex();
				break;
			
			case R.id.upload_sex_view:
				selectSex();
				break;

			default:
				break;
			}			
		}
	};
	private void selectSex() {
		// The options are fetched again on each tap of the sex row; no list is kept between taps.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<List<Value>> doInBackground(Object... objects) {
				return NetAccess.options(OptionType.sex);
			}

			@Override
			protected void onPostExecute(
					final Result<List<Value>> listResult) {
				hideProgressDialog();
				if (listResult.isDataSuccess()) {
					final List<Value> values = listResult.getData();
					// items is filled in the same order as values, so the index the picker reports
					// points straight back to the matching Value.
					final CharSequence[] items = new CharSequence[values.size()];
					int i = 0;
					for(; i < values.size(); i++)
					{
						final Value value = values.get(i);
						items[i] = value.getName();
					}
					GlobalActivityUtil.select(UploadUserSex.this, R.string.sex_select, items, new GlobalActivityUtil.SelectCallback() {
						@Override
						public void do_something(int which) {
							Value value = values.get(which);
							// The id is kept as text because both the preference write and the
							// update call below take it as a string.
							sexValue = String.valueOf(value.getId());
							uploadSex.setText(value.getName());
	            			showToast("确认提交后性别不能修改!");
						}
						@Override
						public void onCancel(){
						}
					});
				} else {
					// On a failed fetch the current selection and label stay as they were.
					showToast("获取性别失败！");
				}
			}
		});
	}
	private void doSaveMySex() {
		if (StringUtils.isEmpty(sexValue)) {
			showToast("请选择您的性别!");
		}else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.submiting, false, null);
				}

				@Override
				protected Result doInBackground(Object... params) {
					// Only the sex argument is set; the name and the other profile fields go as
					// null.
					return NetAccess
							.profileUpdate(UserUtils.loginUserId(), null,
									sexValue, null, null, null, null, null);
				}

				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					showToast(result.getMsg());
					if (result.isSuccess()) {
						ActivityGlobal.setSpBoolean("usersex_change_status", true);
						ActivityGlobal.setSpString("user_sex", sexValue);
						finish();
					}
				}
			});
		}
	}
}
