/*
 * Shows each consultation record as a row: the master's avatar, name, last message, time and an
 * unread badge. Records come from AdvisoryRecordAdapter through getItem; this class only replaces
 * getView. The unread count is read from the master's chat conversation on every getView call, so
 * notifyDataSetChanged is enough to bring the badges up to date.
 */
package com.talnetra.renrenxinli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.JabberUtil;

import me.joesupper.core.util.TimeUtil;

/**
 * 咨询记录：心理师头像、名字、最后一条消息、时间，以及与该心理师会话的未读数（每次刷新时重读）
 */
public class HistoricalInquiryAdapter extends AdvisoryRecordAdapter {

	/**
	 * Kept as Base, not a plain Context, because getView needs getImageLoader.
	 */
	private Base context;

	public HistoricalInquiryAdapter(Base context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.historical_inquiry_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.historical_inquiry_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.historical_inquiry_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.historical_inquiry_item_count);
			holder.time = (TextView) convertView.findViewById(R.id.historical_inquiry_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.historical_inquiry_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RelationItem item = getItem(position);
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar, null, item.getMaster_id());
		// 与点击进入聊天时的名字一致：心理师身份看到的名字要隐藏部分
		boolean isMasterUser = Application.getSpBoolean("user_master", false);
		holder.name.setText(isMasterUser ? CommonTool.starString(item.getRealname()) : item.getRealname());
		// dateline is whole seconds held as a string. Multiplying by 1000L gives milliseconds in
		// long arithmetic, e.g. "1400000000" becomes 1400000000000. A non-numeric value makes
		// Integer.valueOf throw.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item.getDateline()).intValue() * 1000L));
		holder.content.setText(item.getLast_msg());
		// The conversation is looked up by the chat username that JabberUtil derives from the
		// master id.
		int unread = EMChatManager.getInstance()
				.getConversation(JabberUtil.toUsername(item.getMaster_id())).getUnreadMsgCount();
		holder.count.setText(String.valueOf(unread));
		// The badge is hidden at zero and shown with the number otherwise, so a recycled row never
		// keeps an old count.
		holder.count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView count;
		TextView time;
		TextView content;
	}
}
