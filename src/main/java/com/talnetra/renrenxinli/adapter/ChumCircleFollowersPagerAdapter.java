/*
 * Binds ChumCircleMember records to rows of the historical_inquiry_item layout, showing a rounded
 * avatar, the user name, the resume text and a formatted time. The caller supplies the
 * ImageLoader, which is used for every avatar. Data only grows, through add, which appends and
 * redraws.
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
import com.talnetra.renrenxinli.domain.ChumCircleMember;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

public class ChumCircleFollowersPagerAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Shared loader handed to CommonTool.roundPicture for each row's avatar.
	 */
	private ImageLoader imageLoader;

	private ArrayList<ChumCircleMember> contents;

	public ChumCircleFollowersPagerAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		contents = new ArrayList<ChumCircleMember>();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ChumCircleMember getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.historical_inquiry_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.historical_inquiry_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.historical_inquiry_item_name);
			holder.msg = (TextView) convertView
					.findViewById(R.id.historical_inquiry_item_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.historical_inquiry_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChumCircleMember member = contents.get(position);
		// The member's avatar URL goes in the third argument and null in the fourth.
		CommonTool.roundPicture(imageLoader, holder.avatar, member.getUser_avatar(),
				null);

		holder.name.setText(member.getUser_name());
		holder.msg.setText(member.getResume());
		// The dateline is a numeric string of seconds; "60" becomes 60000 ms before formatting,
		// and a non-numeric value throws NumberFormatException.
		holder.time
				.setText(TimeUtil.timeLongToStr(1000L * Integer.valueOf(member.getDateline())));
		return convertView;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
	}

	public void add(List<ChumCircleMember> items) {
		// The guard keeps add working if contents were ever null; items itself must be non-null.
		if (null == contents) {
			contents = new ArrayList<ChumCircleMember>();
		}
		contents.addAll(items);
		notifyDataSetChanged();
	}
}
