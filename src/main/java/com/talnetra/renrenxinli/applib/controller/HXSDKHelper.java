/*
 * Holds the app's chat setup in one shared instance. The constructor records itself for
 * getInstance. onInit, effective once, builds the settings model from the subclass, copies its
 * notification, sound and vibrate choices into the chat options, and then registers listeners.
 * Subclasses supply createModel and initListener.
 */
package com.talnetra.renrenxinli.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.talnetra.renrenxinli.applib.model.DefaultHXSDKModel;

/**
 * 聊天服务的初始化与登出。应用只建一个实例（Application 里），getInstance() 返回它。
 */
public abstract class HXSDKHelper {

	/**
	 * Set by the constructor. It stays null until an instance exists, and a second instance would
	 * replace the first.
	 */
	private static HXSDKHelper me;

	protected Context appContext;

	private DefaultHXSDKModel hxModel;

	private boolean sdkInited = false;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 建立设置模型，把保存的通知设置交给聊天服务，并注册连接监听；只做一次
	 */
	public synchronized boolean onInit(Context context) {
		// Later calls return true at once, keeping the first context and model.
		if (sdkInited) {
			return true;
		}
		appContext = context;
		hxModel = createModel();

		// The options are read, changed and written back, so settings not touched here keep their
		// current values.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		EMChatManager.getInstance().setChatOptions(options);

		initListener();
		sdkInited = true;
		return true;
	}

	public DefaultHXSDKModel getModel() {
		return hxModel;
	}

	/**
	 * 退出聊天服务；callback 可为 null
	 */
	public void logout(EMCallBack callback) {
		// callback.onSuccess runs directly after logout returns, on the calling thread.
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	protected abstract DefaultHXSDKModel createModel();

	protected abstract void initListener();
}
