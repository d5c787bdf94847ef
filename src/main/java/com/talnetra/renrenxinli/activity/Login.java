/*
 * Signs a user in either with account and password or through a QQ, Sina Weibo or WeChat
 * authorization. On success it stores the returned profile in shared preferences, announces the
 * login by broadcast and opens the home screen. Password login goes straight to NetAccess.login on
 * a background task. Third-party login first authorizes with ShareSDK, whose callbacks are
 * re-posted to callback and then passed to shareLogin. A third-party account the server does not
 * accept yet is sent to RegistrationOther; the platform, token and profile are kept in fields so
 * onActivityResult can retry shareLogin once registration reports success.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.applib.controller.HXSDKHelper;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.Enum.ShareLogin;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.shareDemo.ShareConfig;

import java.util.HashMap;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 登陆界面
 */
public class Login extends Base {

	private EditText account, pass;

	private TextView loginButton, losePassword, loginRegistration;

	private ImageView loginQQ, loginSina, loginWechat;

	/**
	 * These three fields are written only when shareLogin sees an unregistered third-party
	 * account, and are read back in onActivityResult; until then they stay null.
	 */
	private ShareLogin otherShare;// 第三方登陆方式

	private PlatformDb otherDb;// 第三方返回的登陆信息

	private String otherToken; // 第三方返回的Token

	/**
	 * Fetched in onCreate before initNoticeSetting, which edits it and writes it back to the chat
	 * manager.
	 */
	private EMChatOptions chatOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle(R.string.login_vip);
		setTopRight(R.string.reg_user, buttonListener);
		account = (EditText) findViewById(R.id.login_account);
		pass = (EditText) findViewById(R.id.login_pass);
		loginButton = (TextView) findViewById(R.id.login_button);
		losePassword = (TextView) findViewById(R.id.forget_password);
		loginQQ = (ImageView) findViewById(R.id.login_qq);
		loginSina = (ImageView) findViewById(R.id.login_sina);
		loginWechat = (ImageView) findViewById(R.id.login_wechat);

		loginButton.setOnClickListener(buttonListener);
		losePassword.setOnClickListener(buttonListener);
		loginQQ.setOnClickListener(buttonListener);
		loginSina.setOnClickListener(buttonListener);
		loginWechat.setOnClickListener(buttonListener);

		// Pre-fills the account field with the last stored account name; an empty stored value
		// leaves the field blank.
		String accountName = ActivityGlobal.getSpString("account_name", "");
		if (!StringUtils.isEmpty(accountName)) {
			account.setText(accountName);
		}

		// environment初始化
		chatOptions = EMChatManager.getInstance().getChatOptions();

		// Must follow the chatOptions assignment, since initNoticeSetting dereferences it.
		initNoticeSetting();

	}

	// 登录
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the title bar's right view and all login controls, dispatching
			// on view id; each of the three platform buttons checks connectivity first and only
			// shows a toast when offline.
			switch (v.getId()) {
			case R.id.login_qq:
				if (InternetUtil.hasInternet()) {
					catLogin(QQ.NAME);
				} else {
					showToast("无网络,请检查网络是否连接!");
				}
				break;
			case R.id.login_sina:
				if (InternetUtil.hasInternet()) {
					catLogin(SinaWeibo.NAME);
				} else {
					showToast("无网络,请检查网络是否连接!");
				}
				break;
			case R.id.login_wechat:
				if (InternetUtil.hasInternet()) {
					catLogin(Wechat.NAME);
				} else {
					showToast("无网络,请检查网络是否连接!");
				}
				break;

			case R.id.top_right_view:
				// Registration is started with request code 745; onActivityResult finishes this
				// screen on any result for that code.
				startActivityForResult(new Intent(Login.this, Registration.class), 745);
				break;

			case R.id.login_button:
				doLoginAction();
				break;

			case R.id.forget_password:
				startActivity(new Intent(Login.this, UpdatePassword.class));
				break;

			default:
				break;
			}

		}
	};

	// 登陆
	private void doLoginAction() {
		final String loginAccount = account.getText().toString();// 用户名
		final String loginPass = pass.getText().toString();// 密码

		if (StringUtils.isEmpty(loginAccount) || StringUtils.isEmpty(loginPass)) {
			showToast("用户名或密码不能为空");
			return;
		}

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<AccountInfo>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading,true,null);
			}

			protected Result<AccountInfo> doInBackground(Object... params) {

				return NetAccess.login(loginAccount, loginPass);
			}

			@Override
			protected void onPostExecute(Result<AccountInfo> result) {
				hideProgressDialog();
				// The login flag follows isSuccess, while the profile is saved only when
				// isDataSuccess also holds; otherwise the server message is shown.
				ActivityGlobal.setSpBoolean("login_status", result.isSuccess());
				if (result.isDataSuccess()) {
					saveLoginUserInfoToLocal(result.getData());
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}

	// 第三方(QQ、Sina、Wechat)登陆
	private void catLogin(String loginCat) {

		Platform plat = ShareSDK.getPlatform(loginCat);

		// If the platform already holds a valid authorization, it is only cleared and no
		// authorization starts on this tap; otherwise a progress dialog opens and authorize runs,
		// reporting to platformActionListener.
		if (plat.isValid()) {

			// 清除已有的授权信息
			plat.removeAccount(true);
		} else {
			showProgressDialog(R.string.loading, true, null);
			// Passes the negation of the enableSSO setting, which defaults to true, so with the
			// default the call receives false.
			plat.SSOSetting(ShareConfig.getBoolean("enableSSO", true) ? false : true);
			plat.setPlatformActionListener(platformActionListener);
			plat.authorize();
		}
	}

	/**
	 * Each callback wraps its outcome in a Message and hands it to callback through UIHandler, so
	 * all handling, dialogs and toasts included, happens in one place. arg1 is 1 for complete, 2
	 * for error and 3 for cancel; arg2 carries the action and obj the platform.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {

			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, callback);

		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, callback);
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, callback);
		}
	};

	private final Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog opened in catLogin is closed for every outcome before the result is
			// examined.
			hideProgressDialog();
			Platform plat = (Platform) msg.obj;
			ShareConfig.actionToString(msg.arg2);
			switch (msg.arg1) {
			case 1: {

				PlatformDb db = plat.getDb();
				System.out.println("shareSdk--------------------  " + db.getUserId() + " + " + db.getUserName() + " + " + db.getPlatformNname());
				// QQ and Sina Weibo send the platform token to the server, while WeChat sends the
				// stored openid value instead; a platform name matching none of the three is
				// ignored.
				if (QQ.NAME.equals(db.getPlatformNname())) {
					shareLogin(ShareLogin.qq, db.getToken(), db);
				} else if (SinaWeibo.NAME.equals(db.getPlatformNname())) {
					shareLogin(ShareLogin.sina, db.getToken(), db);
				} else if (Wechat.NAME.equals(db.getPlatformNname())) {
					shareLogin(ShareLogin.wechat, db.get("openid"), db);
				}
				break;
			}
			case 2: {
				showToast("验证失败！");
				break;
			}
			case 3: {
				showToast("已取消！");
				break;
			}
			}
			// Returning false reports the message as not consumed by this callback.
			return false;
		}

	};

	/**
	 * Sends the platform kind and token to the server in the background. A successful result with
	 * data sets the login flag and saves the profile, and success without data only shows a toast.
	 * Any unsuccessful result is taken as a first login and leads to registration.
	 */
	public void shareLogin(final ShareLogin share, final String token, final PlatformDb db) {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<AccountInfo>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.logining, false, null);
			}

			@Override
			protected Result<AccountInfo> doInBackground(Object... params) {

				return NetAccess.shareLogin(share, token);
			}

			@Override
			protected void onPostExecute(Result<AccountInfo> result) {
				hideProgressDialog();
				if (result.isSuccess()) {
					if (result.isDataSuccess()) {
						AccountInfo info = result.getData();
						ActivityGlobal.setSpBoolean("login_status", true);
						saveLoginUserInfoToLocal(info);
					} else {
						showToast("登录失败!");
					}

				} else {
					showToast("账号第一次登录,填写注册资料!");
					// Kept so onActivityResult can repeat this same call after RegistrationOther
					// returns OTHER_REG_SUCCESS.
					otherShare = share;
					otherToken = token;
					otherDb = db;
					shareRegistration(share, token, db);
				}
			}
		});

	}

	/**
	 * Opens registration pre-filled from the platform profile, passing the platform category as a
	 * string, and waits for a result under Constants.OTHER_REG.
	 */
	private void shareRegistration(ShareLogin share, String token, PlatformDb db) {
		Intent intent = new Intent(this, RegistrationOther.class);
		intent.putExtra("token", token);
		intent.putExtra("name", db.getUserName());
		intent.putExtra("gender", registerGender(db.getUserGender()));
		intent.putExtra("cat", String.valueOf(share.getCat()));
		startActivityForResult(intent, Constants.OTHER_REG);
	}

	/**
	 * Maps the platform gender code to the registration one: "0" becomes "2", "1" stays "1", and
	 * any other value also yields "1".
	 */
	private String registerGender(String userGender) {
		if (userGender.equals("0")) {
			return "2";
		} else if (userGender.equals("1")) {
			return "1";
		}
		return "1";
	}

	/**
	 * Copies the profile into shared preferences under user_ keys, then broadcasts the login,
	 * opens DefHome and finishes this screen, so it runs last on every successful path.
	 */
	private void saveLoginUserInfoToLocal(AccountInfo info) {
		ActivityGlobal.setSpString("user_id", String.valueOf(info.getId()));
		ActivityGlobal.setSpString("user_sex", info.getSex());
		ActivityGlobal.setSpString("user_marital", info.getMarital());
		ActivityGlobal.setSpString("user_name", info.getUsername());
		ActivityGlobal.setSpString("user_state_id", info.getState_id());
		ActivityGlobal.setSpString("user_state_name", info.getState());
		ActivityGlobal.setSpString("user_city_id", info.getCity_id());
		ActivityGlobal.setSpString("user_city_name", info.getCity());
		ActivityGlobal.setSpBoolean("user_master", info.isMaster());
		ActivityGlobal.setSpString("user_resume", info.getResume());
		ActivityGlobal.setSpInteger("user_push", info.getMsg_notify_flag());
		ActivityGlobal.setSpBoolean("user_mail_bind", info.isMailBind());
		ActivityGlobal.setSpInteger("user_sys_notify", info.getFlag_sys_notify());
		ActivityGlobal.setSpBoolean("login_other", info.isOther());
		// Marked uploaded only when the avatar is non-null and is not the text "null" in any
		// letter case; for example "NULL" counts as not uploaded.
		ActivityGlobal.setSpBoolean("user_avatar_uploaded",
				info.getAvatar() != null && !"null".equalsIgnoreCase(info.getAvatar()));
		sendBroadcast(new Intent("com.talnetra.yaoji.LOGIN_SUCCESS"));
		startActivity(new Intent(this, DefHome.class));
		finish();
	}

	private void initNoticeSetting() {
		// Notifications are on only when the stored user_push equals 1, with 1 assumed when
		// nothing is stored; the same flag goes to the chat options and to the helper model.
		boolean notificationEnabled = (Application.getSpInteger("user_push", 1) == 1);
		// 设置是否接收通知
		chatOptions.setNotificationEnable(notificationEnabled);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notificationEnabled);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OTHER_REG with OTHER_REG_SUCCESS retries third-party login with the kept fields;
		// request 745 finishes on any result code, and other codes are ignored.
		switch (requestCode) {
		case Constants.OTHER_REG:
			switch (resultCode) {
			case Constants.OTHER_REG_SUCCESS:
				shareLogin(otherShare, otherToken, otherDb);
				break;

			default:
				break;
			}
			break;
		case 745:
			finish();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("dispatchKeyEvent " + event.getKeyCode() + " || " + event.getAction());
		// A back key press finishes the screen directly and is consumed; only its down event is
		// handled, and every other event, including the back key's up event, goes to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {// 是否按下
			int keyCode = event.getKeyCode();// 返回当前按下是几号键（几号键就是什么按键）
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;

			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
