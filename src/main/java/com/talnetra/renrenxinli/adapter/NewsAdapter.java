/*
 * Turns chat SDK conversations into MessageItem rows for a recent-messages list and renders them.
 * addConversationList works out each row's display name, row type (chat, group notice, member
 * notice or post reply), preview text, unread count and time. getView then chooses the avatar
 * source from that row type. A stored "user_master" flag changes both steps: names of one-to-one
 * chats are masked, and chat avatars are replaced with a default picture based on the stored sex.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Enum.CircularType;
import com.talnetra.renrenxinli.domain.Enum.NewsItemType;
import com.talnetra.renrenxinli.domain.MessageItem;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class NewsAdapter extends BaseAdapter {

	private ArrayList<MessageItem> contents;
	private ImageLoader imageLoader;
	private Context context;

	public NewsAdapter(ImageLoader imageLoader, Context context) {
		this.imageLoader = imageLoader;
		this.context = context;
		this.contents = new ArrayList<MessageItem>();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public MessageItem getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's hashCode.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.news_list_item, null);

			holder = new Holder();
			holder.avatar = (ImageView) view.findViewById(R.id.news_list_item_avatar);
			holder.name = (TextView) view.findViewById(R.id.news_list_item_name);
			holder.msg = (TextView) view.findViewById(R.id.news_list_item_chat);
			holder.time = (TextView) view.findViewById(R.id.news_list_item_time);
			holder.count = (TextView) view.findViewById(R.id.news_list_item_count);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		final MessageItem item = contents.get(position);
		holder.avatar.setTag(item);
		String uid = JabberUtil.toUid(item.getUsername());
		
		// The flag is read again on every bind, so a change takes effect without rebuilding the
		// list.
		boolean user_master = ActivityGlobal.getSpBoolean("user_master", false);
		
		switch(item.getItemType()) {
		case chat:
			// In master mode, chat rows other than "admin" show a default avatar; a stored
			// user_sex of "1" (also the default) picks the male one.
			if (user_master && !"admin".equals(item.getUsername())) {
				boolean male = "1".equals(ActivityGlobal.getSpString("user_sex", "1"));
				holder.avatar.setImageResource(male ? R.drawable.male_default_avatar : R.drawable.female_default_avatar);
			} else {
				CommonTool.roundPicture(this.imageLoader, holder.avatar, item.isGroup() ? CommonTool.groupAvatar(uid) : CommonTool.userAvatar(uid), null);
			}
			break;
		case posts:
			CommonTool.roundPicture(this.imageLoader, holder.avatar, item.getAvatarUrl(), null);
			break;
		// Intentional fall-through: both notice types load the avatar URL set in
		// addConversationList.
		case check_list:
		case member_circular:
			CommonTool.roundPicture(this.imageLoader, holder.avatar, item.getAvatarUrl(), null);
			break;
		}
		// When no name was set, the name comes from the username through UserUtils.
		holder.name.setText(item.getName() == null ? UserUtils.getInstance(
				this.context).getShowMobileUserName(item.getUsername())
				: item.getName());
		holder.msg.setText(item.getReview());
		holder.time.setText(item.getTime());
		holder.count.setText(String.valueOf(item.getReviewCount()));
		// The unread badge is hidden when the count is zero.
		holder.count.setVisibility(item.getReviewCount() == 0 ? View.GONE
				: View.VISIBLE);
		return view;
	}

	/**
	 * 获取最近联系人列表
	 */
	public void addConversationList(List<EMConversation> list, boolean isClear) {
		if (contents == null) {
			contents = new ArrayList<MessageItem>();
		}
		// isClear true replaces the list; false appends, and a conversation already in the list is
		// added again.
		if (isClear) {
			contents.clear();
		}
		boolean user_master = Application.getSpBoolean("user_master", false);
		for (EMConversation c : list) {
			final MessageItem item = new MessageItem();
			item.setUsername(c.getUserName());
			// Each conversation must have a last message, because msg is used below without a null
			// check.
			EMMessage msg = c.getLastMessage();
			boolean isGroup = false;
			// The group list is fetched for each conversation; the conversation counts as a group
			// when a group id equals its username.
			List<EMGroup> groupList = EMGroupManager.getInstance().getAllGroups();
			EMContact contact = null;
			for (EMGroup group : groupList) {
				if (group.getGroupId().equals(c.getUserName())) {
					isGroup = true;
					contact = group;
					break;
				}
			}
			if (isGroup) {
				item.setName(((EMGroup) contact).getGroupName());
			} else {
				// For received messages the peer's name is in "from_user_name", otherwise in
				// "to_user_name". In master mode it is masked with starString.
				String username = msg.getStringAttribute(msg.direct == EMMessage.Direct.RECEIVE ? "from_user_name" : "to_user_name", null);
				item.setName(user_master ? CommonTool.starString(username) : username);
			}
			
			// A "type" attribute marks system notices, which override the name, avatar and row
			// type. Any other value makes the row a plain chat row.
			String msgType = msg.getStringAttribute("type", null);
			if (CircularType.miqun_apply.name().equals(msgType)) {
				item.setName("群通知");
				item.setAvatarUrl(CommonTool.userAvatar("admin"));
				item.setItemType(NewsItemType.check_list);
			} else if (CircularType.miqun_joined.name().equals(msgType)) {
				item.setAvatarUrl(CommonTool.userAvatar("admin"));
				item.setItemType(NewsItemType.member_circular);
				item.setPostsItem(msg.getStringAttribute("ids", null));
			} else if (CircularType.miquan_reply.name().equals(msgType)) {
				item.setAvatarUrl(CommonTool.userAvatar("admin"));
				// ids is comma-separated and needs at least three parts. For example "g1,x,Title"
				// gives the avatar groupAvatar("g1") and the name "Title"; fewer parts throw
				// ArrayIndexOutOfBoundsException.
				String ids = msg.getStringAttribute("ids", null);
				if (!StringUtils.isEmpty(ids)) {
					String[] keys = ids.split(",");
					item.setAvatarUrl(CommonTool.groupAvatar(keys[0]));
					item.setName(keys[2]);
				}
				item.setItemType(NewsItemType.posts);
				item.setPostsItem(msg.getStringAttribute("ids", null));
			} else {
				item.setItemType(NewsItemType.chat);
			}
			// The preview is the text for TXT messages and a fixed label for media types; other
			// types leave the preview unset.
			switch (msg.getType()) {
			case TXT:
				// 把text中的表情id转为字符串?
				item.setReview(SmileUtils.getSmiledText(this.context, ((TextMessageBody) msg.getBody()).getMessage()));
				break;
			case IMAGE:
				item.setReview(this.context.getString(R.string.photo));
				break;
			case VIDEO:
				item.setReview(this.context.getString(R.string.video));
				break;
			case LOCATION:
				item.setReview(this.context.getString(R.string.location));
				break;
			case VOICE:
				item.setReview(this.context.getString(R.string.voice));
				break;
			case FILE:
				item.setReview(this.context.getString(R.string.file));
				break;
			}
			item.setReviewCount(c.getUnreadMsgCount());
			item.setTime(TimeUtil.formatTime(msg.getMsgTime()));
			// The group flag comes from the conversation itself, not from the group-list match
			// above, which only sets the name.
			item.setGroup(c.isGroup());
			contents.add(item);
		}
		// Notifies once after the whole batch, so the list is redrawn a single time.
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
		TextView count;
	}
}
