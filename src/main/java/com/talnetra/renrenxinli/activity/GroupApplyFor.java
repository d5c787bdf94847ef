/*
 * Shows one join request, passed in as the "item" extra, and lets the viewer accept or reject it
 * while it is still pending. showStatus works out the status label from the item, and whether the
 * action button is shown. On success, doCheck updates the item in place and calls showStatus
 * again, so the button goes away without reloading.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Enum.GroupCheckResult;
import com.talnetra.renrenxinli.domain.GroupCircularItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.TimeUtil;

/**
 * 一条入群申请：申请人、群、时间、验证信息，未处理的可同意或拒绝
 */
public class GroupApplyFor extends Base {

	private GroupCircularItem item;
	private TextView status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_apply_for);
		initBack(buttonListener);
		initTitle(R.string.group_apply_for);

		item = (GroupCircularItem) getIntent().getSerializableExtra("item");
		CommonTool.roundPicture(imageLoader, (ImageView) findViewById(R.id.apply_for_avatar), item.getPic(), null);
		((TextView) findViewById(R.id.apply_for_name)).setText(item.getUser_name());
		((TextView) findViewById(R.id.apply_for_content)).setText("申请加入群：" + item.getMiqun_name());
		((TextView) findViewById(R.id.apply_for_time)).setText(TimeUtil.timeLongToStr(Integer.valueOf(item.getDateline()) * 1000L));
		((TextView) findViewById(R.id.apply_for_msg)).setText(item.getMsg());
		status = (TextView) findViewById(R.id.apply_for_title);
		findViewById(R.id.apply_for_info).setOnClickListener(buttonListener);
		showStatus();
	}

	private void showStatus() {
		// Allow is checked before refuse, and any other state shows the default label.
		status.setText(item.isAllow() ? R.string.check_allow : item.isRefuse() ? R.string.check_refuse : R.string.check_default);
		if (item.isDefault()) {
			// Only a pending request gets the action button; a request already handled hides it.
			setTopRight("处理", buttonListener);
		} else {
			findViewById(R.id.top_right_view).setVisibility(View.GONE);
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.apply_for_info:
				// 心理师打开其专家页，其他人打开个人主页
				if (UserUtils.isMaster(item.getUser_is_master())) {
					UserUtils.toUserInfo(GroupApplyFor.this, item.getUid());
				} else {
					UserUtils.toProfile(GroupApplyFor.this, item.getUid(), item.getUser_name());
				}
				break;
			case R.id.top_right_view:
				DialogUtil.tipsDialog(GroupApplyFor.this, getString(R.string.group_apply_for),
						item.getUser_name() + " 申请加入群：" + item.getMiqun_name(), "拒绝", "同意", new Callback<Boolean>() {
							@Override
							public void call(Boolean... values) {
								// A true first value maps to accept and a false one to reject.
								doCheck(values[0] ? GroupCheckResult.accept : GroupCheckResult.reject);
							}
						});
				break;
			}
		}
	};

	private void doCheck(final GroupCheckResult act) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				// Sends the applicant's uid and the group id together with the decision.
				return NetAccess.groupChangeStatus(item.getUid(), item.getMiqun_id(), act);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					// On success the item is updated locally, so showStatus redraws without
					// fetching it again. On failure the item is unchanged and the button stays, so
					// the decision can be tried again.
					item.setActive(act == GroupCheckResult.accept ? 1 : -1);
					showStatus();
				}
			}
		});
	}
}
