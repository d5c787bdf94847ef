/*
 * Shows group members as rows with an avatar and a name, backed by a list the adapter owns.
 * Callers fill the list with add, empty it with clear, and drop one member with remove. Each
 * change calls notifyDataSetChanged, so the list redraws at once.
 */
package com.talnetra.renrenxinli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.ChumGroupMember;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表：头像和名字
 */
public class GroupMemberAdapter extends BaseAdapter {

	/**
	 * The Base activity supplies both the inflater context and the image loader used for avatars.
	 */
	private Base context;

	private ArrayList<ChumGroupMember> contents = new ArrayList<ChumGroupMember>();

	public GroupMemberAdapter(Base context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ChumGroupMember getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up once per inflated row and kept in a Holder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_member, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChumGroupMember member = contents.get(position);
		// The avatar is loaded by the member's uid.
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar, null, member.getUid());
		holder.name.setText(member.getUser_name());
		return convertView;
	}

	public void add(List<ChumGroupMember> items) {
		contents.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		contents.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes the first entry equal to item. If none matches, the list is unchanged but the view
	 * still refreshes.
	 */
	public void remove(ChumGroupMember item) {
		contents.remove(item);
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView avatar;
		TextView name;
	}
}
