/*
 * Lists masters with avatar, name, title and company. The rows come from a list the adapter owns,
 * which add appends to and clear empties. The round flag, fixed at construction, picks how avatars
 * load: through CommonTool.roundPicture, or directly through the image loader using the address
 * from CommonTool.userAvatar. Both paths use the loader passed to the constructor.
 */
package com.talnetra.renrenxinli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 心理师列表：头像、名字、职称、单位。round 为 true 时头像裁成圆形，否则按原图显示。
 */
public class LoveExpertAdapter extends BaseAdapter {

	/**
	 * Used here only as the inflater context.
	 */
	private Base context;
	private ImageLoader imageLoader;
	private boolean round;
	private ArrayList<ClinicMaster> contents = new ArrayList<ClinicMaster>();

	public LoveExpertAdapter(Base context, ImageLoader imageLoader, boolean round) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.round = round;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ClinicMaster getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.love_expert_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.love_expert_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.love_expert_item_name);
			holder.jobTitle = (TextView) convertView.findViewById(R.id.love_expert_item_job_title);
			holder.company = (TextView) convertView.findViewById(R.id.love_expert_item_company);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClinicMaster master = contents.get(position);
		// Both branches key the avatar by the master's uid.
		if (round) {
			CommonTool.roundPicture(imageLoader, holder.avatar, null, master.getUid());
		} else {
			imageLoader.displayImage(CommonTool.userAvatar(master.getUid()), holder.avatar);
		}
		holder.name.setText(master.getRealname());
		holder.jobTitle.setText(master.getTitle());
		holder.company.setText(master.getCompany_name());
		return convertView;
	}

	/**
	 * Appends after the existing rows; call clear first to replace the list instead.
	 */
	public void add(List<ClinicMaster> items) {
		contents.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		contents.clear();
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView jobTitle;
		TextView company;
	}
}
