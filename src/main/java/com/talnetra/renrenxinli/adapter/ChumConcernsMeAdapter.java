/*
 * Backs the list of users who follow the current user, with one row per Relation showing an
 * avatar, name, resume text and time. The Base activity supplies both the layout inflater and the
 * image loader that fetches the round avatar by uid. Tapping an avatar reads the Relation stored
 * in its tag and opens either the user-info screen or the profile screen. add, remove and clear
 * change the list, and each calls notifyDataSetChanged.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

/**
 * 关注我的人列表适配器
 */
public class ChumConcernsMeAdapter extends BaseAdapter {

	private Base context;
	private ArrayList<Relation> contents;
	private OnClickListener followClickListener;

	/**
	 * 构造函数
	 */
	public ChumConcernsMeAdapter(Base context) {
		this.context = context;
		contents = new ArrayList<Relation>();
	}

	@Override
	public int getCount() {
		return this.contents.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.chum_concerns_me_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.chum_concerns_me_avatar);
			// One listener per inflated row reads the Relation from the avatar tag when clicked,
			// so a recycled row opens whichever user it currently shows.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Relation relation = (Relation) v.getTag();
					// Master users open the user-info screen by uid (the fan). Everyone else opens the
					// profile screen with uid and username.
					if (UserUtils.isMaster(relation.getMaster_active()))
						UserUtils
								.toUserInfo(context, relation.getUid());
					else
						UserUtils.toProfile(context, relation.getUid(),
										relation.getUsername());
				}
			});
			holder.name = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_name);
			holder.msg = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_time);
			holder.follow = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_add_concerns);
			// This listener is attached only when a row is first inflated, so
			// setFollowClickListener must run before the list builds rows.
			if (null != followClickListener)
				holder.follow.setOnClickListener(followClickListener);
			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		Relation item = contents.get(position);
		// The default avatar goes in before loading, so a recycled row doesn't keep showing the
		// previous user's picture while the new one loads.
		holder.avatar.setImageResource(R.drawable.male_default_avatar);
		holder.avatar.setTag(item);
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar, null,
				item.getUid());
		holder.name.setText(item.getUsername());
		holder.msg.setText(item.getResume());
		// The dateline in seconds is multiplied by the long 1000L, so the product is a long;
		// 1400000000 * 1000 done in int arithmetic would overflow.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item
				.getDateline()) * 1000L));
		// The follow button is hidden on every row, but it is still tagged with its Relation.
		holder.follow.setVisibility(View.GONE);
		holder.follow.setTag(item);
		// The divider is hidden only under the last row. With 5 items, position 4 gives size ==
		// position + 1, so that divider becomes INVISIBLE.
		holder.line.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);
		return convertView;
	}

	public void setFollowClickListener(OnClickListener followClickListener) {
		this.followClickListener = followClickListener;
	}

	public void add(List<Relation> item) {
		if (null == contents)
			contents = new ArrayList<Relation>();

		contents.addAll(item);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		contents.remove(index);
		notifyDataSetChanged();
	}

	public void clear() {
		// The null guard lets clear run even if the list was never created.
		if (null == contents)
			contents = new ArrayList<Relation>();

		contents.clear();
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
		TextView follow;
		ImageView line;
	}
}
