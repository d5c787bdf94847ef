/*
 * One chat screen for the conversation named by the "username" extra. The adapter reads the SDK
 * conversation directly every time it draws, so after adding, deleting or receiving a message the
 * screen only needs notifyDataSetChanged. Sending builds a text message with name attributes,
 * appends it to the conversation at once, then sends it in the background; the callback redraws on
 * the UI thread. In a master chat the input bar stays hidden until checkChatStatus succeeds, and
 * each master round is reported through roundTimeCheck. For a bid question, the first reply
 * carries the question, and finish tells the caller whether any reply went out.
 */
package com.talnetra.renrenxinli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.domain.ChatStatus;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.TimeUtil;

/**
 * 聊天界面（单聊、群聊、与心理师的咨询、心理师抢答后的回复）
 */
public class Chat extends Base {

	/**
	 * Peer id and conversation key; for a group chat this is the group id, which the receiver
	 * compares with message.getTo().
	 */
	private String toChatUsername;
	private String name;
	private boolean group;
	private boolean master; // 对方是心理师
	private boolean anonymous;
	private boolean bidQuestion;
	private Question question;
	private boolean answered; // 抢答后是否已回复

	private EMConversation conversation;
	private ListView listView;
	private MessageAdapter adapter;
	private EditText editText;
	private View inputBar, advisoryBar, faceContainer, emoticonsNormal, emoticonsChecked;
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("username");
		name = intent.getStringExtra("name");
		// A chatType of 2 means a group chat; any other value, including the default of 1 when the
		// extra is missing, means a single chat.
		group = intent.getIntExtra("chatType", 1) == 2;
		master = intent.getBooleanExtra("master", false);
		anonymous = intent.getBooleanExtra("anonymous", false);
		bidQuestion = intent.getBooleanExtra("bidQuestion", false);
		question = (Question) intent.getSerializableExtra("question");

		initTitle(name);
		initBack(buttonListener);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the screen marks every message in this conversation as read.
		conversation.resetUnreadMsgCount();
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount() - 1);

		editText = (EditText) findViewById(R.id.et_sendmessage);
		inputBar = findViewById(R.id.rl_bottom);
		advisoryBar = findViewById(R.id.clinic_advisory);
		faceContainer = findViewById(R.id.ll_face_container);
		emoticonsNormal = findViewById(R.id.iv_emoticons_normal);
		emoticonsChecked = findViewById(R.id.iv_emoticons_checked);
		findViewById(R.id.btn_send).setOnClickListener(buttonListener);
		findViewById(R.id.clinic_advisory_tel).setOnClickListener(buttonListener);
		findViewById(R.id.clinic_advisory_chat).setOnClickListener(buttonListener);
		emoticonsNormal.setOnClickListener(buttonListener);
		emoticonsChecked.setOnClickListener(buttonListener);
		initFaceContainer();

		if (master) {
			// 与心理师的会话另计，不在消息列表中显示；能否发送由咨询服务状态决定
			Application.setSpBoolean("master_" + toChatUsername, true);
			// The input stays hidden until checkChatStatus, run from onResume, reports that the
			// service is active.
			inputBar.setVisibility(View.GONE);
			setTopRight(R.string.consultant, buttonListener);
		}

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Above News (5) and Home (3), so this screen takes its own conversation's messages first.
		intentFilter.setPriority(6);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list, the unread count and the service status
		// are up to date after the advisory or payment screens opened from here.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		if (master) {
			checkChatStatus();
		}
	}

	/**
	 * 咨询服务有效时才能发送，否则显示购买入口
	 */
	private void checkChatStatus() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChatStatus>>() {
			@Override
			protected Result<ChatStatus> doInBackground(Object... params) {
				return NetAccess.clinicMasterCheckStatus(UserUtils.loginUserId(), JabberUtil.toUid(toChatUsername));
			}

			@Override
			protected void onPostExecute(Result<ChatStatus> result) {
				// Any result that is not a success counts as no service: the advisory bar with its
				// buy options replaces the input, and the emoji panel is closed.
				inputBar.setVisibility(result.isSuccess() ? View.VISIBLE : View.GONE);
				advisoryBar.setVisibility(result.isSuccess() ? View.GONE : View.VISIBLE);
				if (!result.isSuccess()) {
					showFace(false);
				}
			}
		});
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.btn_send:
				String content = editText.getText().toString();
				// Blank or whitespace-only text is not sent; other text is sent exactly as typed,
				// without trimming.
				if (!TextUtils.isEmpty(content.trim())) {
					sendText(content);
				}
				break;
			case R.id.iv_emoticons_normal:
				showFace(true);
				break;
			case R.id.iv_emoticons_checked:
				showFace(false);
				break;
			case R.id.top_right_view:
				// 咨询页（电话、购买、评价）
				Intent advisory = new Intent(Chat.this, ClinicAdvisory.class);
				advisory.putExtra("masterId", JabberUtil.toUid(toChatUsername));
				advisory.putExtra("masterName", name);
				startActivity(advisory);
				break;
			case R.id.clinic_advisory_tel:
				startActivity(new Intent(Chat.this, TelBooking.class));
				break;
			case R.id.clinic_advisory_chat:
				Intent payment = new Intent(Chat.this, AdvisoryChatPayment.class);
				payment.putExtra("masterId", JabberUtil.toUid(toChatUsername));
				payment.putExtra("masterName", name);
				startActivity(payment);
				break;
			}
		}
	};

	/**
	 * The panel and the two toggle icons always change together, so exactly one icon is visible at
	 * a time.
	 */
	private void showFace(boolean show) {
		faceContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		emoticonsNormal.setVisibility(show ? View.GONE : View.VISIBLE);
		emoticonsChecked.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (group) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// Addresses the message to toChatUsername, which is the peer id or the group id.
		message.setReceipt(toChatUsername);
		message.setAttribute(Constants.Chat.FROM_USER_NAME, Application.getSpString("user_name", ""));
		message.setAttribute(Constants.Chat.TO_USER_NAME, name);
		// The receiving Chat screen checks FROM_MASTER to mark the conversation as a master chat
		// and start its round check.
		if (Application.getSpBoolean("user_master", false)) {
			message.setAttribute(Constants.Chat.FROM_MASTER, true);
		}
		if (bidQuestion && !answered) {
			// 抢答后的第一条回复带上所答的问题
			message.setAttribute(Constants.Chat.BID_QUESTION, String.valueOf(question.getId()));
			message.setAttribute(Constants.Chat.BID_QUESTION_TIME, question.getDateline());
			message.setAttribute(Constants.Chat.BID_QUESTION_CONTENT, question.getContent());
		}
		// Set before the send result is known, so a failed first reply still counts as answered
		// and is never sent again with the question attributes.
		answered = true;
		// Added before sending so the list shows the message at once with its in-progress spinner;
		// the callback then redraws it with its final status.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// refresh posts the redraw to the UI thread, because the adapter must only be
				// changed from there.
				refresh(false);
			}

			@Override
			public void onError(int code, String error) {
				refresh(true);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		editText.setText("");
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
		if (master) {
			// 与心理师的每轮对话上报服务器，之后重新检查服务状态
			UserUtils.roundTimeCheck(false, conversation, new Callback<Object>() {
				@Override
				public void call(Object... t) {
					checkChatStatus();
				}
			});
		}
	}

	private void refresh(final boolean failed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (failed) {
					showToast(R.string.send_fail);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initFaceContainer() {
		AdapterView.OnItemClickListener emotionItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is a SmileUtils field name, or "delete_expression" for the delete key.
				String filename = (String) view.getTag();
				try {
					if (!"delete_expression".equals(filename)) {
						// Looks up the public static field named by the tag and appends its string
						// value; getSmiledText draws that text token as an image.
						Field field = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils").getField(filename);
						editText.append(SmileUtils.getSmiledText(Chat.this, (String) field.get(null)));
					} else if (!TextUtils.isEmpty(editText.getText())) {
						// 删除光标前的一个表情或一个字
						int selectionStart = editText.getSelectionStart();
						if (selectionStart > 0) {
							String tempStr = editText.getText().toString().substring(0, selectionStart);
							// Example: with "ab[x]" before the cursor at 5, lastIndexOf gives 2.
							// If "[x]" is a SmileUtils key, all three characters are deleted;
							// otherwise only the "]" is.
							int i = tempStr.lastIndexOf("[");
							if (i != -1 && SmileUtils.containsKey(tempStr.substring(i, selectionStart))) {
								editText.getEditableText().delete(i, selectionStart);
							} else {
								editText.getEditableText().delete(selectionStart - 1, selectionStart);
							}
						}
					}
				} catch (Exception e) {
					// A failed reflective lookup or a failed edit is only logged, and the tap has
					// no effect.
					e.printStackTrace();
				}
			}
		};

		// Both grid pages are built from the same 35 resources; the last argument chooses page 1
		// or page 2.
		List<String> reslist = SmileUtils.getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(SmileUtils.getGridChildView(this, emotionItemClick, reslist, 1));
		views.add(SmileUtils.getGridChildView(this, emotionItemClick, reslist, 2));
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new ExpressionPagerAdapter(views));
	}

	/**
	 * 长按消息：复制（文字消息）、删除
	 */
	private void showItemMenu(final EMMessage message) {
		View menu = getLayoutInflater().inflate(R.layout.chat_item_menu, null);
		final Dialog dialog = new AlertDialog.Builder(this).setView(menu).create();
		View copy = menu.findViewById(R.id.copy);
		// Copy is shown only for text messages, so the cast to TextMessageBody in the copy branch
		// only ever runs on text bodies.
		copy.setVisibility(message.getType() == EMMessage.Type.TXT ? View.VISIBLE : View.GONE);
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.copy) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(null,
							((TextMessageBody) message.getBody()).getMessage()));
				} else {
					// The only other view wired to this listener is delete, which removes the
					// message from the conversation by its id.
					conversation.removeMessage(message.getMsgId());
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		};
		copy.setOnClickListener(menuListener);
		menu.findViewById(R.id.delete).setOnClickListener(menuListener);
		dialog.show();
	}

	private void toProfile(EMMessage message) {
		String uid = JabberUtil.toUid(message.getFrom());
		// In a master chat the peer's expert page opens. Otherwise the personal home is started
		// for a result, so blocking the user there can close this chat.
		if (master) {
			UserUtils.toUserInfo(this, uid);
		} else {
			Intent intent = new Intent(this, PersonalHome.class);
			intent.putExtra("uid", uid);
			// Falls back to this screen's title name when the message has no sender-name
			// attribute.
			intent.putExtra("name", message.getStringAttribute(Constants.Chat.FROM_USER_NAME, name));
			startActivityForResult(intent, Constants.CHAT_TO_PROFILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在对方主页将其拉黑后关闭单聊
		if (requestCode == Constants.CHAT_TO_PROFILE && resultCode == Constants.PROFILE_BLOCK_RESULT && !group) {
			finish();
		}
	}

	@Override
	public void finish() {
		if (bidQuestion) {
			// 570: answered, the question leaves the bid list; 569: left unanswered, the bid is given up.
			Intent data = new Intent();
			data.putExtra("question", question);
			setResult(answered ? Constants.QUESTION_BID_SUCCESS : Constants.QUESTION_BID_CANCEL, data);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, so destroy always completes.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Group messages are matched by their group (getTo()), single-chat messages by their
			// sender.
			String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			if (!toChatUsername.equals(username)) {
				// 其他会话的消息：通知提示，广播继续交给消息列表和首页
				notifyNewMessage(message);
				return;
			}
			// Aborting stops the lower-priority message list and home screen from counting a
			// message the user is already reading.
			abortBroadcast();
			if (message.getBooleanAttribute(Constants.Chat.FROM_MASTER, false)) {
				// The first marked message from a master sets the same preference that onCreate
				// sets, so the conversation is treated as a master chat from then on.
				Application.setSpBoolean("master_" + username, true);
				UserUtils.roundTimeCheck(false, conversation, null);
			}
			conversation.resetUnreadMsgCount();
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the conversation on every call and keeps no copy, so deletes and new messages
			// show up after notifyDataSetChanged.
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts; the view type stops a recycled received row from being reused for a
			// sent message.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage message = getItem(position);
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(received ? R.layout.row_received_message
						: R.layout.row_sent_message, null);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			// The time shows on the first message and after a gap of more than five minutes.
			boolean showTime = position == 0
					|| message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000;
			timestamp.setText(TimeUtil.timeLongToYMDHM(message.getMsgTime()));
			timestamp.setVisibility(showTime ? View.VISIBLE : View.GONE);

			if (message.getType() == EMMessage.Type.TXT) {
				content.setText(SmileUtils.getSmiledText(Chat.this, ((TextMessageBody) message.getBody()).getMessage()));
			} else {
				content.setText(CommonUtil.getMessageDigest(message, Chat.this));
			}
			// Set again on every bind, so a recycled row acts on the message it is showing now.
			content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showItemMenu(message);
					return true;
				}
			});

			if (received) {
				TextView userId = (TextView) convertView.findViewById(R.id.tv_userid);
				userId.setText(message.getStringAttribute(Constants.Chat.FROM_USER_NAME, ""));
				userId.setVisibility(group ? View.VISIBLE : View.GONE);
				// 匿名提问者不显示头像，也不能查看其主页
				if (!anonymous && !bidQuestion) {
					CommonTool.roundPicture(imageLoader, avatar, null, JabberUtil.toUid(message.getFrom()));
					avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toProfile(message);
						}
					});
				}
			} else {
				CommonTool.roundPicture(imageLoader, avatar, null, UserUtils.loginUserId());
				// The spinner and the failure marker follow message.status on each bind, so they
				// update after refresh redraws the row.
				convertView.findViewById(R.id.pb_sending).setVisibility(
						message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.msg_status).setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
