/*
 * Settings menu: each row opens its own screen, the rate row opens this app's store page, and back
 * closes the screen. The lock-password label is refreshed in onResume, so a change made in
 * LockPassword shows on return.
 */
package com.talnetra.renrenxinli.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.UserUtils;

public class MySetting extends Base {

	private TextView msgNotice;
	private TextView common;
	private LinearLayout lockPasswordView;
		private TextView lockPassword;
	private TextView blacklist;
	private TextView feedback;
	private TextView about;
	private LinearLayout aboutView;
	private TextView toScore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_layout);
		initBack(buttonListener);
		initTitle(R.string.my_setting);
		
		msgNotice = (TextView) findViewById(R.id.setting_msg_notice);
		common = (TextView) findViewById(R.id.setting_common);
		lockPasswordView = (LinearLayout) findViewById(R.id.setting_lock_password_view);
		lockPassword = (TextView) findViewById(R.id.setting_lock_password);
		blacklist = (TextView) findViewById(R.id.setting_blacklist);
		feedback = (TextView) findViewById(R.id.setting_feedback);
		about = (TextView) findViewById(R.id.setting_about);
		aboutView = (LinearLayout) findViewById(R.id.setting_about_view);
		toScore = (TextView) findViewById(R.id.setting_to_score);
		
		msgNotice.setOnClickListener(buttonListener);
		common.setOnClickListener(buttonListener);
		lockPasswordView.setOnClickListener(buttonListener);
		blacklist.setOnClickListener(buttonListener);
		feedback.setOnClickListener(buttonListener);
		aboutView.setOnClickListener(buttonListener);
		toScore.setOnClickListener(buttonListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The switch is read on every resume rather than once in onCreate, so the label follows
		// changes made on other screens.
		lockPassword.setText(UserUtils.lockingPasswordSwitch() ? R.string.opened : R.string.unopened);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_msg_notice:
				startActivity(new Intent(MySetting.this, MsgNotice.class));
				break;
			case R.id.setting_common:
				startActivity(new Intent(MySetting.this, SettingCommon.class));
				break;
			case R.id.setting_lock_password_view:
				startActivity(new Intent(MySetting.this, LockPassword.class));
				break;
			case R.id.setting_blacklist:
				startActivity(new Intent(MySetting.this, SettingBlacklist.class));
				break;
			case R.id.setting_feedback:
				startActivity(new Intent(MySetting.this, SettingFeedback.class));
				break;
			case R.id.setting_to_score:
				Uri uri = Uri.parse("market://details?id="+getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK starts the store page in its own task instead of on top
				// of this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Without a store app nothing handles the link and the tap does nothing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				break;
			case R.id.setting_about_view:
				startActivity(new Intent(MySetting.this, About.class));
				break;
			case R.id.top_back_view:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
