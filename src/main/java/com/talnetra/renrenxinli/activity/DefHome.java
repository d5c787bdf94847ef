/*
 * Main screen after login. It hosts each tab's screen as a child activity through
 * LocalActivityManager and swaps that child's decor view into mainView. Lifecycle events are
 * passed on to the manager. Activities started by a child go through startActivityFromChild, and
 * their results are passed back to that child by reflection. Two badges are kept up to date: the
 * unread chat count from the SDK, on resume and on new-message broadcasts, and, for masters only,
 * the pending question count from the server.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.Actions;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.lang.reflect.Method;

import me.joesupper.core.util.InternetUtil;

/**
 * 登录后的主界面：底部五个标签，每个标签的页面作为子Activity显示在mainView中
 */
public class DefHome extends Base {

	private LocalActivityManager manager;
	private ViewGroup mainView;
	private View[] tabs;
	private TextView newCount, clinicCount;
	private Activity resultChild;
	private DefHomeReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.def_home);
		// Single mode (true) keeps only one child active at a time; dispatchCreate(null) restores
		// no saved child state.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(null);

		mainView = (ViewGroup) findViewById(R.id.mainView);
		newCount = (TextView) findViewById(R.id.def_new_count);
		clinicCount = (TextView) findViewById(R.id.def_clinic_count);
		// tabs[0], the news tab, is the one shown on create.
		tabs = new View[] { findViewById(R.id.def_new_view), findViewById(R.id.def_mood_view),
				findViewById(R.id.def_clinic_view), findViewById(R.id.def_showing_view), findViewById(R.id.def_me_view) };
		for (View tab : tabs) {
			tab.setOnClickListener(tabListener);
		}

		receiver = new DefHomeReceiver();
		IntentFilter filter = new IntentFilter(Actions.OUT_ACCOUNT);
		filter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Between News (5) and Home (3): Home aborts the new-message broadcast.
		filter.setPriority(4);
		registerReceiver(receiver, filter);

		showTab(tabs[0]);
	}

	private View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTab(v);
		}
	};

	/**
	 * 显示标签对应的页面，已打开过的页面保留其状态
	 */
	private void showTab(View tab) {
		Class<?> screen;
		switch (tab.getId()) {
		case R.id.def_mood_view:
			screen = RecordPlaza.class;
			break;
		case R.id.def_clinic_view:
			// 心理师进入抢答首页，其他用户进入诊所
			screen = Application.getSpBoolean("user_master", false) ? AdvisoryHome.class : ClinicHome.class;
			break;
		case R.id.def_showing_view:
			screen = ShowingActivity.class;
			break;
		case R.id.def_me_view:
			screen = MyInfo.class;
			break;
		default:
			screen = Home.class;
			break;
		}
		// The class name is the child's id, so tapping a tab again brings back its existing child
		// instead of creating a new one.
		View screenView = manager.startActivity(screen.getName(), new Intent(this, screen)).getDecorView();
		// Only the current child's view is attached; the others stay alive in the manager.
		mainView.removeAllViews();
		mainView.addView(screenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		for (View view : tabs) {
			view.setSelected(view == tab);
		}
	}

	/**
	 * A hosted screen starts its activities through here, so their results come back to
	 * onActivityResult and are handed to that screen.
	 */
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		// A negative request code means no result is expected, so the child saved from an earlier
		// request is kept.
		if (requestCode >= 0) {
			resultChild = child;
		}
		startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultChild != null) {
			try {
				// Uses reflection because onActivityResult is protected in Activity; any failure
				// is only logged through error.
				Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				method.setAccessible(true);
				method.invoke(resultChild, requestCode, resultCode, data);
			} catch (Exception e) {
				error(e.toString());
			}
		}
	}

	private void updateNewCount() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		newCount.setText(String.valueOf(count));
		newCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 心理师显示待抢答问题数
	 */
	private void updateClinicCount() {
		if (!Application.getSpBoolean("user_master", false)) {
			clinicCount.setVisibility(View.GONE);
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<Integer>>() {
			@Override
			protected Result<Integer> doInBackground(Object... params) {
				return NetAccess.clinicQuestionCount();
			}

			@Override
			protected void onPostExecute(Result<Integer> result) {
				// A failed request or a count of zero hides the badge.
				boolean show = result.isDataSuccess() && result.getData() > 0;
				if (show) {
					clinicCount.setText(result.getData().toString());
				}
				clinicCount.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
		updateNewCount();
		updateClinicCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Children are paused after this activity, and told whether it is finishing so they can
		// finish too.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		// Children are stopped, and later destroyed, before this activity itself.
		manager.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		manager.dispatchDestroy(isFinishing());
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the screen; it asks through outAppTip instead.
		UserUtils.outAppTip(this);
	}

	private class DefHomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Actions.OUT_ACCOUNT.equals(intent.getAction())) {
				// 退出登录后回到登录页
				startActivity(new Intent(DefHome.this, Login.class));
				finish();
			} else {
				// Any other action here is a new-message broadcast, which only arrives when no
				// higher-priority receiver has aborted it.
				updateNewCount();
			}
		}
	}
}
