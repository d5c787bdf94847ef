/*
 * Feeds an expandable list with a topic's comments: each top-level reply is a group and its
 * sub-replies are its children. Both row kinds compare the author's uid with the topic's to mark
 * the topic author. When the topic is anonymous they hide that author's name and avatar and set
 * the item's anonymous flag. Binding writes the row's indices into the item and tags views with
 * it, so the listeners can read it back and removeChild can find it. setTopic must come before any
 * row is drawn, because both view methods read topic.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.domain.ChumCircleThreadReplyItem;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class TopicDetailsCommentsAdapter extends BaseExpandableListAdapter {

	/**
	 * These listeners are shared by all rows; each is attached during binding only when non-null,
	 * and recovers its item from the view's tag.
	 */
	private View.OnLongClickListener groupLongListener;
	private View.OnLongClickListener childLongListener;
	private View.OnClickListener replyListener;

	private View.OnClickListener groupAvatarListener;
	private View.OnClickListener childAvatarListener;

	private Context context;
	/**
	 * Groups in display order; each group's getSub_reply list holds its children and is changed in
	 * place by addChildItem and removeChild.
	 */
	private ArrayList<ChumCircleThreadReplyItem> commentItems;
	private ChumCircleThreadItem topic;
	private ImageLoader imageLoader;

	public TopicDetailsCommentsAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		commentItems = new ArrayList<ChumCircleThreadReplyItem>();
		this.imageLoader = imageLoader;
	}

	public void setTopic(ChumCircleThreadItem topic) {
		this.topic = topic;
		notifyDataSetChanged();
	}

	public void setGroupLongListener(View.OnLongClickListener groupLongListener) {
		this.groupLongListener = groupLongListener;
	}

	public void setChildLongListener(View.OnLongClickListener childLongListener) {
		this.childLongListener = childLongListener;
	}

	public void setReplyListener(View.OnClickListener replyListener) {
		this.replyListener = replyListener;
	}

	public void setGroupAvatarListener(View.OnClickListener avatarListener) {
		this.groupAvatarListener = avatarListener;
	}

	public void setChildAvatarListener(View.OnClickListener avatarListener) {
		this.childAvatarListener = avatarListener;
	}

	@Override
	public int getGroupCount() {
		return commentItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The child count is the size of the group's sub-reply list, so that list must be non-null
		// for every group.
		return commentItems.get(groupPosition).getSub_reply().size();
	}

	@Override
	public ChumCircleThreadReplyItem getGroup(int groupPosition) {
		return commentItems.get(groupPosition);
	}

	@Override
	public ChumCircleThreadReplyItem getChild(int groupPosition,
			int childPosition) {
		return commentItems.get(groupPosition).getSub_reply().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from hashCode; hasStableIds returning false tells the list not to rely on them
		// across data changes.
		return getGroup(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// On first use the group row is inflated and its views are cached in a GroupHolder on the
		// tag; a recycled row reuses them.
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.topic_detail_comment_group_item, null);
			holder = new GroupHolder();
			holder.groupView = (LinearLayout) convertView
					.findViewById(R.id.comment_group_item_view);
			holder.groupAvatar = (ImageView) convertView
					.findViewById(R.id.comment_group_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.comment_group_item_name);
			holder.marking = (TextView) convertView
					.findViewById(R.id.comment_group_item_marking);
			holder.reply = (TextView) convertView
					.findViewById(R.id.comment_group_item_reply);
			holder.mark = (TextView) convertView
					.findViewById(R.id.comment_group_item_mark);
			holder.time = (TextView) convertView
					.findViewById(R.id.comment_group_item_time);
			holder.comment = (TextView) convertView
					.findViewById(R.id.comment_group_item_comment);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		ChumCircleThreadReplyItem commentItem = getGroup(groupPosition);
		// The current position is stored in the item so a handler that receives it through a tag
		// knows which group it came from.
		commentItem.setGroupIndex(groupPosition);
		holder.groupView.setTag(commentItem);

		// isMy is true only when the commenter is the topic author and the topic is anonymous. The
		// avatar is then loaded with an empty uid and the name is replaced by the fixed
		// placeholder "匿名".
		boolean isMy = commentItem.getUid().equals(topic.getUid())
				&& topic.isAnonymous();
		if (isMy) {
			CommonTool.roundPicture(imageLoader, holder.groupAvatar, null, "");
		} else {
			CommonTool.roundPicture(imageLoader, holder.groupAvatar, null,
					commentItem.getUid());
		}
		setTextData(holder.name, isMy ? "匿名" : commentItem.getUsername());
		// The author marker shows for the topic author even when the topic is anonymous. INVISIBLE
		// keeps its space here, while child rows use GONE.
		holder.marking.setVisibility(commentItem.getUid().equals(
				topic.getUid()) ? View.VISIBLE : View.INVISIBLE);
		// Floor numbers are 1-based: group position 0 shows "1楼".
		setTextData(holder.mark, (groupPosition + 1) + "楼");
		setTextData(
				holder.time,
				TimeUtil.timeLongToStr(1000L * Integer.valueOf(commentItem
						.getDateline())));
		setTextData(holder.comment, SmileUtils.getSmiledText(context,
				commentItem.getContent()));

		// The same anonymity result is stored in the item, so listeners reading it from a tag see
		// whether the author was hidden.
		commentItem.setAnonymous((commentItem.getUid().equals(
				this.topic.getUid()) && this.topic.isAnonymous()));
		holder.groupAvatar.setTag(commentItem);

		holder.reply.setTag(commentItem);

		if (null != groupLongListener)
			holder.groupView.setOnLongClickListener(groupLongListener);
		if (null != groupAvatarListener)
			holder.groupAvatar.setOnClickListener(groupAvatarListener);
		if (null != replyListener)
			holder.reply.setOnClickListener(replyListener);

		return convertView;
	}

	private class GroupHolder {
		LinearLayout groupView;
		ImageView groupAvatar;
		TextView name;
		TextView marking;
		TextView reply;
		TextView mark;
		TextView time;
		TextView comment;
	}

	/**
	 * Writes only non-empty text and leaves the view as it was otherwise; msg must be non-null,
	 * since its toString is called.
	 */
	private void setTextData(TextView view, CharSequence msg) {
		if (!StringUtils.isEmpty(msg.toString())) {
			view.setText(msg);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows use their own layout and ChildHolder, cached on the tag in the same way as
		// group rows.
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.topic_detail_comment_child_item, null);
			holder = new ChildHolder();
			holder.childView = (LinearLayout) convertView
					.findViewById(R.id.comment_child_item_view);
			holder.childAvatar = (ImageView) convertView
					.findViewById(R.id.comments_reply_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.comments_reply_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.comments_reply_date);
			holder.mark = (TextView) convertView
					.findViewById(R.id.comments_reply_mark);
			holder.text = (TextView) convertView
					.findViewById(R.id.comments_reply_text);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		ChumCircleThreadReplyItem commentItem = getChild(groupPosition,
				childPosition);
		// Both indices are recorded because removeChild later uses them to locate this reply.
		commentItem.setGroupIndex(groupPosition);
		commentItem.setChildIndex(childPosition);
		
		boolean isMy = commentItem.getUid().equals(topic.getUid())
				&& topic.isAnonymous();
		if (isMy) {
			CommonTool.roundPicture(imageLoader, holder.childAvatar, null, "");
		} else {
			CommonTool.roundPicture(imageLoader, holder.childAvatar, null,
					commentItem.getUid());
		}
		// The marker is shown for the topic author's sub-replies and otherwise removed from the
		// layout with GONE.
		holder.mark.setVisibility(commentItem.getUid().equals(
				topic.getUid()) ? View.VISIBLE : View.GONE);
		setTextData(holder.name, isMy ? "匿名" : commentItem.getUsername());
		setTextData(
				holder.date,
				TimeUtil.timeLongToMD(1000L * Integer.valueOf(commentItem
						.getDateline())));
		setTextData(holder.text, SmileUtils.getSmiledText(context,
				commentItem.getContent()));
		
		commentItem.setAnonymous((commentItem.getUid().equals(
				this.topic.getUid()) && this.topic.isAnonymous()));

		holder.childView.setTag(commentItem);
		holder.childAvatar.setTag(commentItem);

		if (null != childLongListener)
			holder.childView.setOnLongClickListener(childLongListener);
		if (null != childAvatarListener)
			holder.childAvatar.setOnClickListener(childAvatarListener);

		return convertView;
	}

	private class ChildHolder {
		LinearLayout childView;
		ImageView childAvatar;
		TextView name;
		TextView date;
		TextView mark;
		TextView text;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so interaction on them goes only through the long-click and
		// avatar listeners.
		return false;
	}

	/**
	 * Appends a group at the end; its floor number becomes the new group count.
	 */
	public void addItem(ChumCircleThreadReplyItem item) {
		commentItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Adds childItem to the sub-reply list of the group equal to groupItem and returns that
	 * group's index. When no group matches, nothing is added and the method returns -1, but the
	 * list is refreshed either way.
	 */
	public int addChildItem(ChumCircleThreadReplyItem groupItem,
			ChumCircleThreadReplyItem childItem) {
		if (this.commentItems.contains(groupItem)) {
			this.commentItems.get(this.commentItems.indexOf(groupItem))
					.getSub_reply().add(childItem);
		}
		notifyDataSetChanged();
		return this.commentItems.indexOf(groupItem);
	}

	public void removeGroup(ChumCircleThreadReplyItem groupItem) {
		if (this.commentItems != null) {
			this.commentItems.remove(groupItem);
		}
		notifyDataSetChanged();
	}

	/**
	 * Finds the group and child by the indices that getChildView last stored in post. They must
	 * still match the current lists for the right reply to be removed; an out-of-range group index
	 * throws.
	 */
	public void removeChild(ChumCircleThreadReplyItem post) {
		if (this.commentItems != null) {
			ChumCircleThreadReplyItem group = this.commentItems.get(post
					.getGroupIndex());
			group.getSub_reply().remove(post.getChildIndex());
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan over the groups only, comparing postId with the string form of each group's id.
	 * Returns the first matching group index, or -1 if none matches; sub-replies are not searched.
	 */
	public int positionPost(String postId) {
		int index = -1;
		for (ChumCircleThreadReplyItem post : commentItems) {
			String pid = String.valueOf(post.getId());
			if (postId.equals(pid)) {
				index = commentItems.indexOf(post);
				break;
			}
		}
		return index;
	}

	/**
	 * Removes all groups but keeps topic, so later rows still compare against the same topic.
	 */
	public void clearItems() {
		if (this.commentItems == null)
			this.commentItems = new ArrayList<ChumCircleThreadReplyItem>();
		this.commentItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends the groups in order after the existing ones and refreshes the list once per call.
	 */
	public void addItems(List<ChumCircleThreadReplyItem> body) {
		if (this.commentItems == null)
			this.commentItems = new ArrayList<ChumCircleThreadReplyItem>();
		commentItems.addAll(body);
		notifyDataSetChanged();
	}

}
