/*
 * Lists the user's chat conversations, newest first, and sends a tapped row to the screen that
 * matches its message type. Conversations come from EMChatManager. Those with no messages, or
 * whose user name has been flagged as a master in the app's stored flags, are left out. The list
 * is rebuilt on every onResume and whenever the registered receiver reports a new message. Click
 * handling reads conversationList and the adapter at the same position, so both are refreshed
 * together in loadConversations. A long press offers a delete action.
 */
package com.talnetra.renrenxinli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.NewsAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.HomeCatItem;
import com.talnetra.renrenxinli.domain.MessageItem;
import com.talnetra.renrenxinli.utils.ButtonKayUtil;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import me.joesupper.core.Callback;

/**
 * 我的->消息列表(含所有消息类型)
 */
public class News extends Base {

	private HomeCatItem catItem;
	private LinearLayout newsTips;
	private ListView listView;
	private NewsAdapter newsAdapter;
	/**
	 * Snapshot from the last loadConversations. Clicks index into it by row position, on the
	 * assumption that it matches the adapter's rows.
	 */
	private List<EMConversation> conversationList;
	private List<EMGroup> groups;
	private InputMethodManager inputMethodManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		catItem = (HomeCatItem) getIntent().getSerializableExtra("item");

		initTitle(R.string.news);
		newsTips = (LinearLayout) findViewById(R.id.news_tips);
		listView = (ListView) findViewById(R.id.news_list);
		newsAdapter = new NewsAdapter(imageLoader, this);
		listView.setAdapter(newsAdapter);

		newsTips.setOnClickListener(buttonListener);
		listView.setOnItemClickListener(listItemListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		groups = EMGroupManager.getInstance().getAllGroups();
		
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Android delivers an ordered broadcast to higher-priority receivers first, so this value
		// places the receiver among others listening for the same action.
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id in the msgid extra, and the full message
			// is then looked up from the chat manager.
			String msgId = intent.getStringExtra("msgid");
			// 消息
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);

			// A from_master attribute sets a flag keyed "master_" plus the sender, for example
			// master_u42. A conversation whose user name matches that key is skipped from then on,
			// and nothing shown here clears the flag.
			if (message.getBooleanAttribute("from_master", false)) {
				Application.setSpBoolean("master_" + message.getFrom(), true);
			}

			// Rebuilds the whole list rather than updating a single row.
			loadConversations();
		}
	}

	/**
	 * load conversation list
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {

			// 跳过标记为来自主人的会话
			boolean isMaster = Application.getSpBoolean("master_"+conversation.getUserName(),false);
			// A conversation is kept only if it holds at least one message and is not flagged as
			// master. Every kept entry therefore has a last message for the sort to compare.
			if (conversation.getAllMessages().size() != 0 && !isMaster) {
				list.add(conversation);
			}
		}
		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// Sorts in descending order of last message time: returning 1 when con2 is newer
				// puts con2 first, so last-message times of 500 and 900 list the 900 conversation
				// first.
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds on each return to the screen, so conversation changes made while another screen
		// was in front are picked up.
		loadConversations();
	}

	private void loadConversations() {
		conversationList = loadConversationsWithRecentChat();
		newsAdapter.addConversationList(conversationList, true);
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, and that exception is
			// swallowed here.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.news_tips:
				startActivity(new Intent(News.this, SystemNews.class));
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final EMConversation conversation = conversationList.get(position);

			final MessageItem item = newsAdapter.getItem(position);
			switch (item.getItemType()) {
			case chat: // 聊天
				// A chat row first checks whether the other user, converted to a uid by
				// JabberUtil, has blocked the current user. The chat opens only when the callback
				// reports false; otherwise a toast is shown.
				UserUtils.isBlockMe(News.this, JabberUtil.toUid(item.getUsername()), new Callback<Boolean>() {
					@Override
					public void call(Boolean... params) {
						Boolean value = params[0];
						if (value) {
							showToast("\u4f60\u5728Ta\u7684\u9ed1\u540d\u5355\u4e2d\uff0c\u4e0d\u80fd\u804a\u5929!");
						} else {
							Intent intent = new Intent(News.this, Chat.class);

							intent.putExtra("username", item.getUsername());
							EMMessage lastMessage = conversation.getLastMessage();

							// The display name comes from the last message's from_user_name if
							// that message was received, or its to_user_name if it was sent.
							// Otherwise it falls back to the UserUtils display name for the
							// username.
							String name = lastMessage.getStringAttribute(lastMessage.direct == EMMessage.Direct.RECEIVE ? "from_user_name"
									: "to_user_name", UserUtils.getInstance(Application.getContext()).getShowMobileUserName(item.getUsername()));
							
							boolean isMaster = Application.getSpBoolean("user_master", false);
							// Group chats use the row's own name. When the current user is flagged
							// as a master, other users' names are passed through
							// CommonTool.starString, except for the admin account.
							if (conversation.isGroup()) { // 群聊
								name = item.getName();
							}else if (isMaster && !"admin".equals(item.getUsername())) { // 主人
								name = CommonTool.starString(name);
							}
							
							intent.putExtra("name", name);
							// chatType 2 means a group chat and 1 a single chat. member_circular
							// rows pass 2 as well.
							intent.putExtra("chatType", item.isGroup() ? 2 : 1);
							startActivity(intent);
						}
					}
				});
				
				break;
			case posts: // 话题
				Intent intentPost = new Intent(News.this, TopicDetail.class);
				// postsItem is comma-separated, with topic id then child id: "12,34" gives tid 12
				// and child_id 34.
				String[] split = item.getPostsItem().split(",");
				intentPost.putExtra("tid", split[0]);
				intentPost.putExtra("child_id", split[1]);
				// Clears the unread count before leaving, so the row no longer shows as unread
				// when the list is rebuilt.
				conversation.resetUnreadMsgCount(); //清除聊天记录未读
				startActivity(intentPost);
				break;
			case check_list: // 公告
				conversation.resetUnreadMsgCount(); //清除聊天记录未读
				startActivity(new Intent(News.this, GroupCircularActivity.class));
				break;
			case member_circular:
				conversation.resetUnreadMsgCount(); //清除聊天记录未读
				// Needs at least three comma-separated fields: index 1 is the chat username and
				// index 2 its name, while index 0 is not used here.
				String[] postsItem = item.getPostsItem().split(",");
				Intent intentMem = new Intent(News.this, Chat.class);
				intentMem.putExtra("username", postsItem[1]);
				intentMem.putExtra("name", postsItem[2]);
				intentMem.putExtra("chatType", 2);
				startActivity(intentMem);
				break;
				
			}
		}

	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ButtonKayUtil.getVibrator(News.this).vibrate(Constants.vibrationTime);
			MessageItem item = newsAdapter.getItem(position);
			// Captured before the dialog opens, because the callback runs later and reuses the
			// name item for the chosen button.
			final String username = item.getUsername();
			DialogUtil.dialogMoreButtons(News.this, Config.initNewsItemData(), new Callback<DialogButtonItem>() {
				@Override
				public void call(DialogButtonItem... params) {
					DialogButtonItem item = params[0];
					switch (item.getRid()) {
					case R.string.delete:
						// 删除和某个user会话
						EMChatManager.getInstance().deleteConversation(username);
						loadConversations();
						break;
					}
				}

			});
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

}
