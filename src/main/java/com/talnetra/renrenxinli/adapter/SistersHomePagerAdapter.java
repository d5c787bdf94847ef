/*
 * Feeds a list view with event posts, one row per post. Each row shows the poster's round avatar
 * from its URL, the title, the post time, the collect and reply totals, a cover picture, and
 * labelled lines for start time, place, fee and description. The picture box is sized on every
 * bind from a width fixed at construction, which gives a 4:5 tile a third of the free width. Items
 * are appended, removed or cleared through the mutators, and each call refreshes the list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

public class SistersHomePagerAdapter extends BaseAdapter {

	private View.OnClickListener avatarListener;

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Screen width less the 10 + 65 + 10 reserved across the row; it is set once in the
	 * constructor, so it does not follow later width changes.
	 */
	private int pictureViewWidth;

	private ArrayList<SisterDateItem> contents;

	public SistersHomePagerAdapter(Context context, ImageLoader imageLoader,
			int screenW) {
		contents = new ArrayList<SisterDateItem>();
		this.context = context;
		this.imageLoader = imageLoader;
		this.pictureViewWidth = screenW - 10 - 65 - 10;
	}

	public void setAvatarListener(View.OnClickListener avatarListener) {
		this.avatarListener = avatarListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public SisterDateItem getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so it depends on SisterDateItem's hashCode and not on the
		// position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// On first use the row is inflated and its many child views are cached in a Holder on the
		// tag; a recycled row reuses them without further lookups.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sisters_home_pager_item_my, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_avatar);
			holder.title = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_time);
			holder.attentionCount = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_attention_count);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_comment_count);
			holder.detail = (LinearLayout) convertView
					.findViewById(R.id.sisters_home_pager_item_detail);
			holder.infoView = (LinearLayout) convertView
					.findViewById(R.id.sisters_home_pager_item_my_info);

			holder.pictureView = (FrameLayout) convertView
					.findViewById(R.id.sisters_home_pager_item_my_picture_view);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_picture);
			holder.content = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_content);

			holder.date = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_date);
			holder.place = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_place);
			holder.price = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_price);
			holder.synopsis = (TextView) convertView
					.findViewById(R.id.sisters_home_pager_item_my_synopsis);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SisterDateItem item = getItem(position);
		
		// Three tiles share pictureViewWidth less 20. The height is width / 4 * 5 with the integer
		// division first: screenW 720 gives pictureViewWidth 635, width (635 - 20) / 3 = 205 and
		// height 205 / 4 * 5 = 51 * 5 = 255.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewParams.width = (pictureViewWidth - 20) / 3;
		viewParams.height = ((pictureViewWidth - 20) / 3) / 4 * 5;
		holder.pictureView.setLayoutParams(viewParams);
		
		// The picture gets the same computed width and height as its frame.
		FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vp.width = (pictureViewWidth - 20) / 3;
		vp.height = ((pictureViewWidth - 20) / 3) / 4 * 5;
		holder.picture.setLayoutParams(vp);

		// The item is tagged onto the avatar so the shared listener can recover it. Here the
		// avatar is loaded from its URL with a null uid, the reverse of the reply adapter.
		holder.avatar.setTag(item);
		CommonTool.roundPicture(imageLoader, holder.avatar, item.getAvatar(),
				null);
		if (avatarListener != null)
			holder.avatar.setOnClickListener(avatarListener);
		holder.title.setText(item.getTitle());
		// Both the post time and start_time are second counts held as strings. Each is parsed with
		// Integer.valueOf and multiplied by 1000 into milliseconds, and a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(TimeUtil.timeLongToStr(1000L * Integer.valueOf(item
				.getDateline())));
		holder.attentionCount.setText(String.valueOf(item.getCollect_total()));
		holder.commentCount.setText(String.valueOf(item.getReply_total()));

		// ImageLoader fetches the photo URL and shows it in the recycled picture view.
		imageLoader.displayImage(item.getPhoto(), holder.picture);
		holder.date.setText("时间: "
				+ TimeUtil.timeLongToStr(1000L * Integer.valueOf(item
						.getStart_time())));
		holder.place.setText("地点: " + item.getAddr());
		holder.price.setText("费用: " + item.getPay_type());
		holder.synopsis.setText("简介: " + item.getDetail_desc());

		return convertView;
	}

	private class Holder {
		ImageView avatar;
		TextView title;
		TextView time;
		TextView attentionCount;
		TextView commentCount;
		LinearLayout detail;
		LinearLayout infoView;

		FrameLayout pictureView;
		ImageView picture;
		TextView content;

		TextView date;
		TextView place;
		TextView price;
		TextView synopsis;
	}

	/**
	 * Appends the items in order after the existing ones and refreshes the list once per call.
	 */
	public void add(List<SisterDateItem> body) {
		if (contents == null) {
			contents = new ArrayList<SisterDateItem>();
		}
		contents.addAll(body);
		notifyDataSetChanged();
	}
	
	/**
	 * Drops every item and refreshes, leaving getCount at 0.
	 */
	public void clear() {
		if (contents == null) {
			contents = new ArrayList<SisterDateItem>();
		}
		contents.clear();
		notifyDataSetChanged();
	}

	public void add(SisterDateItem body) {
		if (contents == null) {
			contents = new ArrayList<SisterDateItem>();
		}
		contents.add(body);
		notifyDataSetChanged();
	}
	
	/**
	 * remove(Object) drops only the first element equal to body by SisterDateItem's equals. With
	 * no match the list is unchanged, but it is still refreshed.
	 */
	public void removeItem(SisterDateItem body) {
		if (contents == null) {
			contents = new ArrayList<SisterDateItem>();
		}
		contents.remove(body);
		notifyDataSetChanged();
	}

}
