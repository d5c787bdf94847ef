/*
 * Lists the messages from the admin account's chat conversation. onCreate clears that
 * conversation's unread count, takes its message list once, and hands it to NewsAdapter. The
 * adapter reads the list by reversed index, so the last message in the list appears at the top.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;

import java.util.List;

import me.joesupper.core.util.TimeUtil;

/**
 * 系统消息：系统帐号（admin）发来的消息，最新的在前
 */
public class SystemNews extends Base {

	/**
	 * Filled once in onCreate. The adapter reads it live, so its size sets the row count.
	 */
	private List<EMMessage> messages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_news_layout);
		initTitle(R.string.sys_news);
		initBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		EMConversation conversation = EMChatManager.getInstance().getConversation(Constants.ACCOUNT_ADMIN);
		// Opening this screen marks every admin message as read.
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		((ListView) findViewById(R.id.list_view)).setAdapter(new NewsAdapter());
	}

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			// Reverse index: with 5 messages, position 0 reads index 4 and position 4 reads index
			// 0.
			return messages.get(messages.size() - 1 - position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_received_message, null);
				// The sender-name line is hidden once, when the row is inflated; recycled rows
				// keep it hidden.
				convertView.findViewById(R.id.tv_userid).setVisibility(View.GONE);
			}
			EMMessage message = getItem(position);
			((TextView) convertView.findViewById(R.id.timestamp)).setText(TimeUtil.timeLongToYMDHM(message.getMsgTime()));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(CommonUtil.getMessageDigest(message, SystemNews.this));
			// Every row shows the admin account's avatar, because all messages here come from that
			// one account.
			CommonTool.roundPicture(imageLoader, (ImageView) convertView.findViewById(R.id.iv_userhead), null, Constants.ACCOUNT_ADMIN);
			return convertView;
		}
	}
}
