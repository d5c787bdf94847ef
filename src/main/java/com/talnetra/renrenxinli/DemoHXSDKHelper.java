/*
 * Connects this app's model and connection handling to the chat SDK helper. createModel supplies a
 * DemoHXSDKModel, and initListener turns two kinds of server disconnect into app broadcasts.
 */
package com.talnetra.renrenxinli;

import android.content.Intent;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.applib.controller.HXSDKHelper;
import com.talnetra.renrenxinli.applib.model.DefaultHXSDKModel;

/**
 * 本应用的聊天帮助类：账号在别处登录或被删除时发广播，由首页提示
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	@Override
	protected DefaultHXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	@Override
	protected void initListener() {
		// Only these two disconnect codes send a broadcast; every other code, and every reconnect,
		// is ignored here.
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				if (error == EMError.CONNECTION_CONFLICT) {
					appContext.sendBroadcast(new Intent(Actions.CONNECTION_CONFLICT));
				} else if (error == EMError.USER_REMOVED) {
					appContext.sendBroadcast(new Intent(Actions.CHAT_ACCOUNT_REMOVED));
				}
			}
		});
	}
}
