/*
 * Splash screen that creates the photo directory, initializes ShareSDK with 20-second connect and
 * read timeouts, and posts one delayed message to its handler. The handler then opens the unlock,
 * home or login screen and finishes this activity.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.ShareSDK;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;

import me.joesupper.core.util.StringUtils;

public class Start extends Base  {
	
	// 延时跳转：1 进入首页或登录，2 进入解锁密码页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case Constants.TO_HOME:
				if(UserUtils.loginStatus()) {
					startActivity(new Intent(Start.this,DefHome.class));
				} else {
					startActivity(new Intent(Start.this,Login.class));
				}	
				break;
			case Constants.TO_UNLOCK_PASS:
				Intent intent = new Intent(Start.this,UnlockPass.class);
				intent.putExtra("activity", "Start");
				startActivity(intent);
				break;
			}
			// Runs after either case, so pressing back from the next screen does not return to the
			// splash.
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		createPhotoPath();
		
		// 初始化SDK
		ShareSDK.initSDK(this); 
		// 设置超时时间
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		
		// 首页等待加载
		if(UserUtils.loginStatus() && UserUtils.lockingPasswordSwitch() &&
				!StringUtils.isEmpty(UserUtils.lockingPassword())) {
			// The lock screen opens after 0.8 s only when the user is logged in, the lock switch
			// is on and a lock password is stored. Otherwise home or login opens after 3 s.
			handler.sendEmptyMessageDelayed(Constants.TO_UNLOCK_PASS, 800);
		} else {
			handler.sendEmptyMessageDelayed(Constants.TO_HOME, 3000);
		}
	}
	
	@Override
	protected void onDestroy() {
		// A screen left before the delay ends opens no other.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 初始化照相、图片存取所要创建的目录
	 */
	private void createPhotoPath() {
		// mkdir creates only this last level, and its result is ignored.
		File photoPath = new File(Environment.getExternalStorageDirectory() + "/renrenxinli/");
		if(!photoPath.exists() || !photoPath.isDirectory()) {
			photoPath.mkdir();
		}
	}
}
