/*
 * Keypad screen that checks a numeric lock code against UserUtils.lockingPassword(). Each key
 * press changes currentPass and then calls passShow, which lights one dot per digit and compares
 * once the length equals the number of dot views in markView. The "activity" extra picks the mode.
 * With "LockPassword", back is allowed and a correct code returns UNLOCK_PASS_RESULT. Otherwise a
 * correct code opens DefHome, and back ends the process. The top-right button logs out and opens
 * Login instead.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.StringUtils;

public class UnlockPass extends Base {

	
	private TextView tips;
	
	private LinearLayout markView;
	
	private TextView button_1;
	private TextView button_2;
	private TextView button_3;
	private TextView button_4;
	private TextView button_5;
	private TextView button_6;
	private TextView button_7;
	private TextView button_8;
	private TextView button_9;
	private TextView button_0;
	private FrameLayout delete;
	
	private StringBuilder currentPass;
	
	/**
	 * Must be supplied: equals is called on it directly in onCreate, passShow and
	 * dispatchKeyEvent.
	 */
	private String activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locking_password_layout);
		
		activity = this.getIntent().getStringExtra("activity");
		
		if(activity.equals("LockPassword")){
			initBack(buttonListener);
		}
		
		initTitle(R.string.unlock_pass);
		setTopRight(R.string.account_login, buttonListener);
		
		tips = (TextView) findViewById(R.id.locking_pass_tips);
		markView = (LinearLayout) findViewById(R.id.locking_pass_mark_view);

		button_1 = (TextView) findViewById(R.id.lock_pass_button_1);
		button_2 = (TextView) findViewById(R.id.lock_pass_button_2);
		button_3 = (TextView) findViewById(R.id.lock_pass_button_3);
		button_4 = (TextView) findViewById(R.id.lock_pass_button_4);
		button_5 = (TextView) findViewById(R.id.lock_pass_button_5);
		button_6 = (TextView) findViewById(R.id.lock_pass_button_6);
		button_7 = (TextView) findViewById(R.id.lock_pass_button_7);
		button_8 = (TextView) findViewById(R.id.lock_pass_button_8);
		button_9 = (TextView) findViewById(R.id.lock_pass_button_9);
		button_0 = (TextView) findViewById(R.id.lock_pass_button_0);
		
		delete = (FrameLayout) findViewById(R.id.lock_pass_button_delete);
		
		button_1.setOnClickListener(buttonListener);
		button_2.setOnClickListener(buttonListener);
		button_3.setOnClickListener(buttonListener);
		button_4.setOnClickListener(buttonListener);
		button_5.setOnClickListener(buttonListener);
		button_6.setOnClickListener(buttonListener);
		button_7.setOnClickListener(buttonListener);
		button_8.setOnClickListener(buttonListener);
		button_9.setOnClickListener(buttonListener);
		button_0.setOnClickListener(buttonListener);
		
		delete.setOnClickListener(buttonListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The entered code is cleared each time the screen comes to the front, so a partial entry
		// never carries over.
		currentPass = new StringBuilder();
	}
	
	/**按钮处理*/
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lock_pass_button_1:
				currentPass.append("1");
				break;
			case R.id.lock_pass_button_2:
				currentPass.append("2");
				break;
			case R.id.lock_pass_button_3:
				currentPass.append("3");
				break;
			case R.id.lock_pass_button_4:
				currentPass.append("4");
				break;
			case R.id.lock_pass_button_5:
				currentPass.append("5");
				break;
			case R.id.lock_pass_button_6:
				currentPass.append("6");
				break;
			case R.id.lock_pass_button_7:
				currentPass.append("7");
				break;
			case R.id.lock_pass_button_8:
				currentPass.append("8");
				break;
			case R.id.lock_pass_button_9:
				currentPass.append("9");
				break;
			case R.id.lock_pass_button_0:
				currentPass.append("0");
				break;
			case R.id.top_back_view:
				finish();
				break;
			case R.id.lock_pass_button_delete:
				// On an empty entry delete does nothing. With one digit it starts a new builder;
				// with more, it drops the last digit.
				if (!StringUtils.isEmpty(currentPass.toString())) {
					int length = currentPass.length();
					if(1 == length) {
						currentPass = new StringBuilder();
					}else {
						currentPass = currentPass.delete(length - 1, length);
					}
				}
				break;
			case R.id.top_right_view:
				// The saved user name is read before ActivityGlobal.clear() and written back
				// afterwards as "account_name"; saving it before clearing would lose it.
				String userName = ActivityGlobal.getSpString("user_name", "");
				ActivityGlobal.clear();
				ActivityGlobal.setSpString("account_name", userName);
				//退出登录
				EMChatManager.getInstance().logout();
				startActivity(new Intent(UnlockPass.this, Login.class));
				finish();
				break;
			}
			// Runs after every click, including the back and logout buttons, so the dots always
			// match currentPass.
			passShow();	// 显示圆点
		}
	};
	
	/**圆点显示*/
	private void passShow(){
		initShowView();
		int length = currentPass.length();
		int maxLength = markView.getChildCount();
		
		// The dots are cleared first and then the first length of them are lit, with at most four
		// lit.
		if (length <= 4) {
			for (int i = 0; i < length; i++)
				markView.getChildAt(i).setSelected(true);
		}
		
		// The check runs when the entered length equals the number of dot views; with four dots,
		// the fourth digit triggers it.
		if (length == maxLength) {	// 输入完毕
			if (UserUtils.lockingPassword().equals(currentPass.toString())) {	// 密码正确
				if(activity.equals("LockPassword")){
					setResult(Constants.UNLOCK_PASS_RESULT);
				}else {
					startActivity(new Intent(this, DefHome.class));
				}
				finish();
			}else {
				// On a wrong code the buffer is reset at once, but the dots of the failed attempt
				// stay lit until message 200 clears them 200 ms later.
				currentPass = new StringBuilder();
				UnlockPass.this.handler.sendEmptyMessageDelayed(200, 200);
				showToast("解锁密码输入错误!");	// 提示解锁错误
			}
		}
	}
	/**圆点初始化*/
	private void  initShowView(){
		int maxLength = markView.getChildCount();
		for (int i = 0; i < maxLength; i++)
			markView.getChildAt(i).setSelected(false);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					initShowView();
					break;
			}
		}
	};
	
	/**
	 * Back is consumed on key down. In "LockPassword" mode it only closes this screen. In the
	 * other mode it also kills the process, so no earlier screen is shown without the code.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(activity.equals("LockPassword")){
				finish();
			}else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			result = true;
		}else{
			result =super.dispatchKeyEvent(event);
		}
		return result;
	}
}
