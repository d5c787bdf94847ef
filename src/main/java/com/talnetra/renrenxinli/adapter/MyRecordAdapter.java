/*
 * Renders a list of DianDiItem records, each with its time, its content text (with an optional
 * blue quoted category in front), one photo or a grid of photos, praise and reply totals, and a
 * flattened list of replies. The host sets click listeners through the setters, and getView
 * attaches them while it binds each row, so they must be set before rows are drawn. add, remove,
 * clear and updateItemReply change the shared contents list and then call notifyDataSetChanged so
 * the ListView rebinds. A long reply list shows its first six rows plus a "show more" row that
 * reveals the rest.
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
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class MyRecordAdapter extends BaseAdapter {
	// 固定值，评论(含子评论)显示的最大数量，超过可显示全部
	private static final int MAX_REPLY_COUNT = 6;
	/**
	 * Backing list for every row; each index matches a ListView position.
	 */
	private ArrayList<DianDiItem> contents;
	private Base activity;
	private View.OnClickListener replyClickListener;
	private View.OnClickListener subReplyClickListener;
	private View.OnClickListener downListener;
	/**
	 * Must be set on a direct child of a replies LinearLayout: the click removes that child and
	 * then sets every remaining child, including the hidden replies, to VISIBLE.
	 */
	private View.OnClickListener loadMoreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout parent = (LinearLayout) v.getParent();
			parent.removeView(v);
			int replyCount = parent.getChildCount();
			for (int i = 0; i < replyCount; i++) {
				View childview = parent.getChildAt(i);
				childview.setVisibility(View.VISIBLE);
			}
		}
	};
	private int screenWidth;
	private int pictureWidth;

	public MyRecordAdapter(Base activity) {
		this.activity = activity;
		this.contents = new ArrayList<DianDiItem>();
		screenWidth = this.activity.initScreenW();
		// Each grid cell is a third of three quarters of the screen; for example 1080 px gives
		// (int)(810.0) / 3 = 270 px.
		pictureWidth = (int) (screenWidth * 0.75) / 3;
	}

	/** 点的处理事件 **/
	public void setDownListener(View.OnClickListener downListener) {
		this.downListener = downListener;
	}

	/** 回复处理点击事件 **/
	public void setReplyClickListener(View.OnClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	/** 回复点击事设置 **/
	public void setSubReplyClickListener(
			View.OnClickListener subReplyClickListener) {
		this.subReplyClickListener = subReplyClickListener;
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
		// The row id is the item's hashCode, so ids depend on how DianDiItem defines hashCode.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder = null;
		// View-holder pattern: inflate and look up the child views once, then reuse them through
		// the tag when the row is recycled.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(
					R.layout.ai_record_my_record_item_layout,
					null);

			holder = new Holder();
			holder.time = (TextView) view
					.findViewById(R.id.my_record_item_time);
			holder.down = (ImageView) view
					.findViewById(R.id.my_record_item_down);
			holder.msg = (TextView) view.findViewById(R.id.my_record_item_msg);
			holder.photo = (ImageView) view.findViewById(R.id.my_record_item_photo);
			holder.pictures = (LinearLayout) view.findViewById(R.id.pictures);
			holder.praise = (TextView) view.findViewById(R.id.praise);
			holder.reply = (TextView) view.findViewById(R.id.reply);
			holder.replies = (LinearLayout) view.findViewById(R.id.replies);
			holder.line = (ImageView) view.findViewById(R.id.item_line);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		final DianDiItem item = contents.get(position);
		// dateline is a string of seconds. Integer.valueOf throws on non-numeric text, and
		// multiplying by 1000L makes the product a long, so 1400000000 * 1000 does not overflow
		// int.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item
				.getDateline()) * 1000L));

		// The record is stored on the button so the one shared downListener can tell which record
		// was clicked.
		holder.down.setTag(item);
		// A recycled row keeps whatever listener was attached before, so a listener set late only
		// reaches rows bound after it is set.
		if (downListener != null) {
			holder.down.setOnClickListener(downListener);
		}
		if (!StringUtils.isEmpty(item.getCategory())) {
			String lable = "“" + item.getCategory() + "”";
			// With SPAN_EXCLUSIVE_EXCLUSIVE the blue colour covers only the quoted label; the
			// space and the content appended after it keep the default colour.
			SpannableStringBuilder spanStr = new SpannableStringBuilder(lable);  
			ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			spanStr.setSpan(span, 0, lable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanStr.append(" ").append(SmileUtils.getSmiledText(activity, item.getContent()));
			holder.msg.setText(spanStr);
		} else {
			holder.msg.setText(SmileUtils.getSmiledText(activity, item.getContent()));
		}
		// Both picture views are reset first because a recycled row may still show the previous
		// record's pictures; if photos is null, both stay hidden.
		holder.photo.setVisibility(View.GONE);
		holder.pictures.setVisibility(View.GONE);
		if (item.getPhotos() != null) {
			// More than one photo goes to the grid. A list of size 0 or 1 shows the single photo
			// view, loaded from item.getPhoto().
			if (item.getPhotos().size() > 1) {
				holder.photo.setVisibility(View.GONE);
				holder.pictures.setVisibility(View.VISIBLE);
				holder.pictures.removeAllViews();
				holder.pictures.addView(getPictureGridView(item));
			} else {
				holder.photo.setVisibility(View.VISIBLE);
				holder.pictures.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The box is a third of the screen wide and 5/4 of that tall; for example 1080 px
				// gives width 360 and height 360 / 4 * 5 = 450.
				params.width = (screenWidth / 3);
				params.height = (screenWidth / 3 / 4) * 5;
				holder.photo.setLayoutParams(params);
				activity.getImageLoader().displayImage(item.getPhoto(),
						holder.photo);
				holder.photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the picture viewer with a one-element list, starting at index 0.
						CommonTool.toPictureSideActivity(activity,
								new ArrayList<Photo>() {{
									add(new Photo(item.getPhoto()));
								}}, 0);
					}
				});
			}
		}
		holder.praise.setText(item.getPraise_total());
		holder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attention_pink_icon, 0,
				0, 0);
		holder.reply.setText(item.getReply_total());
		// The position is stored as the tag so replyClickListener can find the item, for example
		// to pass it to updateItemReply.
		holder.reply.setTag(position);
		if (replyClickListener != null) {
			holder.reply.setOnClickListener(replyClickListener);
		}

		holder.replies.setTag(position);
		fillReplies(holder.replies, item, position);

		// The separator line is hidden only under the last row.
		holder.line.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);
		return view;
	}

	/**
	 * Rebuilds the reply views from scratch on every bind. Top-level replies and their sub-replies
	 * are flattened in order, and one counter covers both, so only the first MAX_REPLY_COUNT rows
	 * start visible. For example, 2 replies with 3 sub-replies each give 8 rows: rows 0–5 are
	 * shown, rows 6–7 are GONE, and the "show more" row goes in at index 6.
	 */
	private void fillReplies(LinearLayout replies, DianDiItem item,
			int position) {
		ArrayList<DianDiItemReply> rs = item.getReplies();
		// A null reply list is treated as empty, which hides the container.
		if (rs == null) {
			rs = new ArrayList<DianDiItemReply>();
		}
		// Clearing first is required because a recycled container still holds the previous
		// record's replies.
		replies.removeAllViews();
		replies.setVisibility(rs.isEmpty() ? View.GONE : View.VISIBLE);
		TextView counter;
		LinearLayout.LayoutParams lpCounter;
		int replyCount = 0;
		for (DianDiItemReply reply : rs) {
			replies.addView(replyTextView(reply, true, replyCount < MAX_REPLY_COUNT));
			replyCount++;
			if (reply.getSub_reply() != null) {
				for (DianDiItemReply subReply : reply.getSub_reply()) {
					replies.addView(replyTextView(subReply, false, replyCount < MAX_REPLY_COUNT));
					replyCount++;
				}
			}
		}
		// 如果大于6个回复(含子回复)则提供一个显示回复的按钮
		if (replyCount > MAX_REPLY_COUNT) {
			counter = new TextView(activity);
			lpCounter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpCounter.setMargins(3, 3, 3, 3);
			counter.setLayoutParams(lpCounter);
			counter.setText(R.string.show_more_reply);
			counter.setOnClickListener(loadMoreClickListener);
			replies.addView(counter, MAX_REPLY_COUNT);
		}
		// 继续添加一个'我要回复'功能...
		if(!rs.isEmpty()) {
			counter = new TextView(activity);
			lpCounter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpCounter.setMargins(3, 3, 3, 3);
			counter.setLayoutParams(lpCounter);
			counter.setPadding(5, 5, 5, 5);
			counter.setText(R.string.i_want_to_reply);
			counter.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
			counter.setOnClickListener(loadMoreClickListener);
			replies.addView(counter);
			counter.setTag(position);
			// This second setOnClickListener replaces loadMoreClickListener, so clicking this row
			// calls replyClickListener with the position held in the tag.
			counter.setOnClickListener(replyClickListener);
		}
	}

	/**
	 * canReply marks a top-level reply. Only those rows are clickable and get
	 * subReplyClickListener. display decides whether the row starts visible.
	 */
	private TextView replyTextView(DianDiItemReply reply, boolean canReply, boolean display) {
		TextView replayTv = new TextView(activity);
		LinearLayout.LayoutParams lpReplay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpReplay.setMargins(3, 3, 3, 3);
		replayTv.setLayoutParams(lpReplay);
		replayTv.setTextColor(this.activity.getResources().getColor(R.color.as_brown8));
		replayTv.setTag(reply);
		// Only top-level rows get the highlight background and subReplyClickListener, which
		// receives the reply through the tag; sub-reply rows are made non-clickable just below.
		if (this.subReplyClickListener != null && canReply) {
			replayTv.setBackgroundResource(R.drawable.item_selector);
			replayTv.setOnClickListener(this.subReplyClickListener);
		}
		replayTv.setClickable(canReply);
		// getUsername must not be null, because its length sets the end of the magenta span.
		SpannableStringBuilder username = new SpannableStringBuilder(reply.getUsername());
		ForegroundColorSpan uforegroundColorSpan = new ForegroundColorSpan(Color.MAGENTA);
		username.setSpan(uforegroundColorSpan, 0, reply.getUsername().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A target name is shown only when it is non-null and not the literal string "null" (in
		// any case). That gives "A回复B:content"; otherwise the row reads "A:content".
		if (reply.getReply_username() != null && (!"null".equalsIgnoreCase(reply.getReply_username()))) {
			SpannableStringBuilder replyUser = new SpannableStringBuilder(reply.getReply_username());
			ForegroundColorSpan ruforegroundColorSpan = new ForegroundColorSpan(Color.MAGENTA);
			replyUser.setSpan(ruforegroundColorSpan, 0,
					reply.getReply_username().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			username.append("回复").append(replyUser);
		}
		replayTv.setText(username.append(":").append(SmileUtils.getSmiledText(activity, reply.getContent())));
		replayTv.setVisibility(display ? View.VISIBLE : View.GONE);
		return replayTv;
	}

	/**
	 * Inflates a new grid for each call. SingleImageAdapter gets a square cell size of
	 * pictureWidth and is given the item's photo list.
	 */
	private View getPictureGridView(DianDiItem item) {
		View convertView = View.inflate(activity, R.layout.diandi_picture_gridview, null);
		ExpandGridView gv = (ExpandGridView) convertView.findViewById(R.id.gridview);
		SingleImageAdapter sia = new SingleImageAdapter(activity, pictureWidth,
				pictureWidth);
		gv.setAdapter(sia);
		sia.setPhotos(item.getPhotos());
		return convertView;
	}

	public void add(List<DianDiItem> items) {
		if (contents == null) {
			contents = new ArrayList<DianDiItem>();
		}
		// Appends to the end without removing duplicates; items must not be null.
		contents.addAll(items);
		notifyDataSetChanged();
	}

	public void remove(DianDiItem item) {
		if (contents == null) {
			contents = new ArrayList<DianDiItem>();
		}
		// Removes the first element equal to item by equals; if there is none, the list is
		// unchanged.
		contents.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		if (contents == null) {
			contents = new ArrayList<DianDiItem>();
		}
		contents.clear();
		notifyDataSetChanged();
	}

	/** 更新item顶，回复，评论 **/
	public void updateItemReply(int position, DianDiItemReply newReply, int replyCount) {
		DianDiItem item = contents.get(position);
		item.updateReply(newReply, replyCount);
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row, kept in the row's tag.
	 */
	private class Holder {
		TextView time;
		ImageView down;
		TextView msg;
		ImageView photo;
		LinearLayout pictures;
		TextView praise;
		TextView reply;
		LinearLayout replies;
		ImageView line;
	}

}
