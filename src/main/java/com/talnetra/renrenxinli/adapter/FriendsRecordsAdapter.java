/*
 * Binds a feed of DianDiItem posts: each row shows the name, the message with an optional
 * highlighted category, the time, an avatar, either one photo or a grid of several, praise and
 * reply counts, and a nested reply list. The avatar listener is attached once per inflated view
 * and reads its item from the avatar's tag. The praise, reply and sub-reply listeners come from
 * the host through setters and find their row through a position or reply object stored as a tag.
 * Reply lines past the first six are built hidden behind a show-more entry that reveals them.
 * updateItemPraise and updateItemReply change one item and then rebind the list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class FriendsRecordsAdapter extends BaseAdapter {
	/**
	 * Top-level replies and sub-replies count alike toward this limit on visible lines.
	 */
	private static final int MAX_REPLY_COUNT = 6;

	private Base activity;
	private ArrayList<DianDiItem> contents;
	private OnClickListener praiseClickListener;
	private OnClickListener replyClickListener;
	private OnClickListener subReplyClickListener;
	private int screenWidth;
	/**
	 * Each grid picture is a third of 63% of the screen width; for 1080 px that is (int)680.4 =
	 * 680, and 680 / 3 = 226.
	 */
	private int pictureWidth;

	public FriendsRecordsAdapter(Base context) {
		activity = context;
		contents = new ArrayList<DianDiItem>();
		screenWidth = activity.initScreenW();
		pictureWidth = (int) (screenWidth * 0.63) / 3;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.ai_record_friends_records_item_layout, null);

			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.friends_records_item_avatar);
			// Attached only when the view is inflated, but because it reads the item from the
			// avatar tag set on each bind, a reused row still opens the current post's author.
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DianDiItem item = (DianDiItem) v.getTag();
					// Taps on anonymous posts do nothing; otherwise the is_master check picks
					// between the user-info screen and the profile screen, which also gets the
					// username.
					if (!item.isAnonymous()) {
						if (UserUtils.isMaster(item.getIs_master())) {
							UserUtils.toUserInfo(activity, item.getUid());
						} else {
							UserUtils.toProfile(activity, item.getUid(),
									item.getUsername());
						}
					}
				}
			});
			holder.name = (TextView) convertView
					.findViewById(R.id.friends_records_item_name);
			holder.msg = (TextView) convertView
					.findViewById(R.id.friends_records_item_msg);
			holder.time = (TextView) convertView
					.findViewById(R.id.friends_records_item_time);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.friends_records_item_photo);
			holder.pictures = (LinearLayout) convertView
					.findViewById(R.id.pictures);

			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.replies = (LinearLayout) convertView
					.findViewById(R.id.replies);

			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final DianDiItem item = contents.get(position);

		holder.name.setText(item.getUsername());
		// With a category, the message becomes the category in curly quotes coloured blue, a
		// space, then the content with smileys; category "work" gives “work” followed by the
		// content.
		if (StringUtils.isEmpty(item.getCategory())) {
			holder.msg.setText(SmileUtils.getSmiledText(activity,
					item.getContent()));
		} else {
			String topic = "“" + item.getCategory() + "”";
			SpannableStringBuilder topicBuilder = new SpannableStringBuilder(
					topic);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
			topicBuilder.setSpan(blueSpan, 0, topic.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.msg.setText(topicBuilder
					.append(" ")
					.append(SmileUtils.getSmiledText(activity,
							item.getContent())));

		}
		// dateline is parsed as whole seconds and multiplied by 1000L into milliseconds, so the
		// product is a long and cannot overflow int; a non-numeric value makes valueOf throw.
		holder.time.setText(TimeUtil.timeLongToStr(1000L * Integer.valueOf(item
				.getDateline())));
		// The default avatar for the poster's sex is set first, so an anonymous post, which skips
		// the load below, keeps it.
		holder.avatar
				.setImageResource(UserUtils.isMale(item.getSex()) ? R.drawable.male_default_avatar
						: R.drawable.female_default_avatar);
		holder.avatar.setTag(item);
		if (!item.isAnonymous()) {
			CommonTool.roundPicture(activity.getImageLoader(), holder.avatar,
					null, item.getUid());
		}

		// Both photo areas are hidden first, so a reused row for a post with no photo list shows
		// neither.
		holder.photo.setVisibility(View.GONE);
		holder.pictures.setVisibility(View.GONE);
		if (item.getPhotos() != null) {
			// More than one photo goes to a fresh grid; otherwise, including an empty list, the
			// single view shows item.getPhoto() instead of a list entry.
			if (item.getPhotos().size() > 1) {
				holder.photo.setVisibility(View.GONE);
				holder.pictures.setVisibility(View.VISIBLE);
				// The reused row may still hold the previous post's grid, so it is cleared before
				// the new one is added.
				holder.pictures.removeAllViews();
				holder.pictures.addView(getPictureGridView(item));
			} else {
				holder.photo.setVisibility(View.VISIBLE);
				holder.pictures.setVisibility(View.GONE);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int width = screenWidth / 3;
				linearParams.width = width;
				// Height is width / 4 * 5 with the division done first; width 360 gives 90 * 5 =
				// 450, and 361 also gives 450.
				linearParams.height = width / 4 * 5;

				holder.photo.setLayoutParams(linearParams);
				activity.getImageLoader().displayImage(item.getPhoto(),
						holder.photo);

				// Rebuilt on every bind so it captures this row's final item; it opens the picture
				// viewer with a one-photo list at index 0.
				holder.photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonTool.toPictureSideActivity(activity,
								new ArrayList<Photo>() {
									{
										add(new Photo(item.getPhoto()));
									}
								}, 0);
					}
				});

			}
		}

		holder.praise.setText(item.getPraise_total());
		holder.praise.setCompoundDrawablesWithIntrinsicBounds(
				item.isPraised() ? R.drawable.attention_pink_icon
						: R.drawable.attention_gray_icon, 0, 0, 0);
		// The position tag lets the host's praise listener find the row, for example to pass it on
		// to updateItemPraise.
		holder.praise.setTag(position);
		if (praiseClickListener != null) {
			holder.praise.setOnClickListener(praiseClickListener);
		}

		holder.reply.setText(item.getReply_total());
		holder.reply.setTag(position);
		if (replyClickListener != null) {
			holder.reply.setOnClickListener(replyClickListener);
		}

		holder.replies.setTag(position);
		fillReplies(holder.replies, item, position);

		// The divider is hidden only on the last row, so nothing is drawn under the final post.
		holder.line.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);

		return convertView;
	}

	/**
	 * Rebuilds the reply block from scratch on each bind: each top-level reply is followed by its
	 * sub-replies, and one counter across all of them decides which lines start visible. index is
	 * the row position and becomes the tag of the closing reply entry.
	 */
	private void fillReplies(LinearLayout layout, DianDiItem item,
			int index) {
		ArrayList<DianDiItemReply> replies = item.getReplies();
		if (replies == null){
			replies = new ArrayList<DianDiItemReply>();
		}

		// Views from the row's earlier post must go before new lines are added, and the block is
		// hidden entirely when there are no replies.
		layout.removeAllViews();
		layout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);

		// 开始填充回复项目
		int counter = 0;
		for (DianDiItemReply dianDiItemReply : replies) {
			layout.addView(replyTextView(dianDiItemReply, true,
					counter++ < MAX_REPLY_COUNT));
			if (dianDiItemReply.getSub_reply() != null) {
				for (DianDiItemReply itemReply : dianDiItemReply.getSub_reply()) {
					layout.addView(replyTextView(itemReply, false,
							counter++ < MAX_REPLY_COUNT));
				}
			}
		}

		// counter above the limit means at least seven lines exist.
		if (counter > MAX_REPLY_COUNT) {
			TextView showMore = new TextView(activity);
			LinearLayout.LayoutParams lpCounter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpCounter.setMargins(3, 3, 3, 3);
			showMore.setLayoutParams(lpCounter);
			showMore.setText(R.string.show_more_reply);

			showMore.setOnClickListener(loadMoreClickListener);
			// Inserted at child index 6, just after the sixth visible line; with eight lines,
			// children 0 to 5 show, 6 is show-more and 7 to 8 are hidden.
			layout.addView(showMore, MAX_REPLY_COUNT);
		}

		// A closing reply entry is appended after all lines whenever at least one top-level reply
		// exists.
		if (!replies.isEmpty()) {
			TextView sub = new TextView(activity);
			LinearLayout.LayoutParams lpSub = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpSub.setMargins(3, 3, 3, 3);
			sub.setLayoutParams(lpSub);
			sub.setPadding(5, 5, 5, 5);
			sub.setText(R.string.i_want_to_reply);
			sub.setBackgroundColor(activity.getResources().getColor(
					R.color.white));

			sub.setOnClickListener(loadMoreClickListener);
			layout.addView(sub);

			// The row position tag and replyClickListener, set last, are what this entry uses when
			// tapped.
			sub.setTag(index);
			sub.setOnClickListener(replyClickListener);
		}
	}

	/**
	 * Builds one reply line reading name, then "回复" and the addressee when there is one, then a
	 * colon and the content with smileys. canReply decides whether the line reacts to taps, and
	 * show decides whether it starts visible.
	 */
	private TextView replyTextView(DianDiItemReply item, boolean canReply,
			boolean show) {
		TextView reply = new TextView(activity);
		LinearLayout.LayoutParams lpSub = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpSub.setMargins(3, 3, 3, 3);
		reply.setLayoutParams(lpSub);
		reply.setTextColor(activity.getResources().getColor(R.color.as_brown8));
		reply.setTag(item);

		if (subReplyClickListener != null && canReply) {
			reply.setBackgroundResource(R.drawable.item_selector);
			reply.setOnClickListener(subReplyClickListener);
		}
		// Setting a listener makes a view clickable, so this call after it is what leaves
		// non-replyable lines unclickable.
		reply.setClickable(canReply);

		SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(
				item.getUsername());
		ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.MAGENTA);
		userNameBuilder.setSpan(nameSpan, 0, item.getUsername()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A null addressee or the literal text "null" both mean there is no addressee; otherwise
		// the line reads like "A回复B:hi" with both names in magenta.
		if (item.getReply_username() != null
				&& !"null".equalsIgnoreCase(item.getReply_username())) {
			SpannableStringBuilder replyUserNameBuilder = new SpannableStringBuilder(
					item.getReply_username());
			ForegroundColorSpan replyNameSpan = new ForegroundColorSpan(
					Color.MAGENTA);
			replyUserNameBuilder.setSpan(replyNameSpan, 0, item
					.getReply_username().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			userNameBuilder.append("回复").append(
					replyUserNameBuilder);
		}
		reply.setText(userNameBuilder.append(":").append(
				SmileUtils.getSmiledText(activity, item.getContent())));
		// Hidden lines stay in the layout so that loadMoreClickListener can reveal them later.
		reply.setVisibility(show ? View.VISIBLE : View.GONE);
		return reply;
	}

	/**
	 * Shared by every show-more entry: it removes the tapped view from its parent, then makes
	 * every remaining child visible, including the hidden reply lines. It is an instance field
	 * initialiser, so it is already set when fillReplies first runs.
	 */
	private OnClickListener loadMoreClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			LinearLayout parent = (LinearLayout) v.getParent();
			parent.removeView(v);
			final int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				parent.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * A new grid and SingleImageAdapter are created on each bind, with square cells pictureWidth
	 * on a side, and photos are handed over after the adapter is attached.
	 */
	private View getPictureGridView(final DianDiItem item) {
		View view_gridview = View.inflate(activity,
				R.layout.diandi_picture_gridview, null);
		ExpandGridView gv = (ExpandGridView) view_gridview
				.findViewById(R.id.gridview);
		SingleImageAdapter imageAdapter = new SingleImageAdapter(activity,
				pictureWidth, pictureWidth);

		gv.setAdapter(imageAdapter);
		imageAdapter.setPhotos(item.getPhotos());

		return view_gridview;
	}

	/**
	 * Appends without any duplicate check and then rebinds the list; the null guard recreates the
	 * list if it was cleared to null.
	 */
	public void add(List<DianDiItem> items) {
		if (contents == null)
			contents = new ArrayList<DianDiItem>();
		contents.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		if (contents == null)
			contents = new ArrayList<DianDiItem>();
		contents.clear();
		notifyDataSetChanged();
	}

	/**
	 * 点赞响应设置
	 * 
	 * @param praiseClickListener 点赞响应
	 */
	public void setPraiseClickListener(OnClickListener praiseClickListener) {
		this.praiseClickListener = praiseClickListener;
	}

	/**
	 * 更新点赞
	 * 
	 * @param position　位置
	 * @param praiseCount　点赞数变化
	 */
	public void updateItemPraise(Integer position, int praiseCount) {
		// position must index an existing item; praiseCount is a change to the item's praise
		// value, not a new total.
		contents.get(position).addPraise(praiseCount);
		notifyDataSetChanged();
	}

	/**
	 * 我要回复响应设置
	 * 
	 * @param replyClickListener 回复响应
	 */
	public void setReplyClickListener(OnClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	/**
	 * 更新评论
	 * 
	 * @param position　位置
	 * @param reply 回复消息
	 * @param replyCount 回复数变化
	 */
	public void updateItemReply(Integer position, DianDiItemReply reply,
			int replyCount) {
		// The item applies the reply and count change itself, and rebinding then redraws its reply
		// block through fillReplies.
		contents.get(position).updateReply(reply, replyCount);
		notifyDataSetChanged();
	}

	/**
	 * 评论子回复响应设置
	 * 
	 * @param subReplyClickListener　回复响应
	 */
	public void setSubReplyClickListener(OnClickListener subReplyClickListener) {
		this.subReplyClickListener = subReplyClickListener;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
		ImageView photo;
		LinearLayout pictures;
		TextView praise;
		TextView reply;
		LinearLayout replies;
		ImageView line;
	}
}
