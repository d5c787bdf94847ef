/*
 * Feeds a list view with replies, one row per reply. Each row shows the author's round avatar
 * looked up by user id, the username, the post time and the reply text with smiley images. Rows
 * are recycled through a Holder stored on the row's tag. Replies only accumulate, through the two
 * add methods, and each call refreshes the list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.SisterReply;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class SistersDetailAdapter extends BaseAdapter {

	/**
	 * One click handler shared by every avatar; it finds the clicked reply through the tag that
	 * getView puts on the avatar view.
	 */
	private View.OnClickListener avatarListener;

	private Context context;
	private ImageLoader imageLoader;

	private ArrayList<SisterReply> contents;

	public SistersDetailAdapter(Context context, ImageLoader imageLoader) {
		contents = new ArrayList<SisterReply>();
		this.context = context;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Takes effect as rows are next bound; while it is null, getView attaches nothing and leaves a
	 * recycled avatar with whatever listener it already had.
	 */
	public void setAvatarListener(View.OnClickListener avatarListener)
	{
		this.avatarListener = avatarListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public SisterReply getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the reply's hashCode, so it depends on SisterReply's own hashCode and not on
		// the position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// On first use the row is inflated and its child views are cached in a Holder on the row's
		// tag; a recycled row reuses that Holder and skips the findViewById lookups.
		Holder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sisters_detail_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.sisters_detail_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.sisters_detail_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.sisters_detail_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.sisters_detail_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SisterReply item = getItem(position);
		// The reply is tagged onto the avatar so the shared avatar listener can tell which row was
		// clicked.
		holder.avatar.setTag(item);
		CommonTool.roundPicture(imageLoader, holder.avatar, null, item.getUid());
		if (avatarListener != null)
			holder.avatar.setOnClickListener(avatarListener);
		holder.name.setText(item.getUsername());
		// dateline holds seconds as a decimal string; it is parsed to int and scaled to
		// milliseconds, so "1500" becomes 1500000L, and a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(TimeUtil.timeLongToStr(1000L * Integer.valueOf(item.getDateline())));
		
		setTextData(holder.content, SmileUtils.getSmiledText(context, item.getContent()));

		return convertView;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}

	/**
	 * Empty text clears the view, so a recycled row shows no earlier reply's text.
	 */
	private void setTextData(TextView view, CharSequence msg) {
		if (!StringUtils.isEmpty(msg.toString())) {
			view.setText(msg);
		} else {
			view.setText("");
		}
	}

	public void add(List<SisterReply> body) {
		if (contents == null) {
			contents = new ArrayList<SisterReply>();
		}
		contents.addAll(body);
		notifyDataSetChanged();
	}

	public void add(SisterReply body) {
		if (contents == null) {
			contents = new ArrayList<SisterReply>();
		}
		contents.add(body);
		notifyDataSetChanged();
	}

}
