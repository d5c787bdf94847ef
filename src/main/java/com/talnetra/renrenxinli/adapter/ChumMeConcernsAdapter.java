/*
 * Backs the list of users the current user follows, built like the followers list but keyed on
 * getMatch_id rather than getUid for both the avatar and navigation. Each row shows a round avatar
 * loaded through the Base activity's image loader, plus name, resume and time. Tapping the avatar
 * opens the user-info or profile screen for that entry. add, remove and clear change the list and
 * refresh it.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
 * 我关注的人列表适配器
 */
public class ChumMeConcernsAdapter extends BaseAdapter {

	private Base context;
	private ArrayList<Relation> contents;

	/**
	 * 构造函数
	 */
	public ChumMeConcernsAdapter(Base context) {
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
					R.layout.chum_me_concerns_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.chum_me_concerns_avatar);
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Relation relation = (Relation) v.getTag();
					// Master accounts open the user-info screen with the match id only; others
					// open the profile screen with the match id and username.
					if (UserUtils.isMaster(relation.getMaster_active()))
						UserUtils
								.toUserInfo(context, relation.getMatch_id());
					else
						UserUtils.toProfile(context, relation.getMatch_id(),
										relation.getUsername());
				}
			});
			holder.name = (TextView) convertView
					.findViewById(R.id.chum_me_concerns_name);
			holder.msg = (TextView) convertView
					.findViewById(R.id.chum_me_concerns_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.chum_me_concerns_time);
			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		Relation item = contents.get(position);
		// The avatar is reset to the default first, so a recycled row drops the previous user's
		// picture before the new one loads.
		holder.avatar.setImageResource(R.drawable.male_default_avatar);
		holder.avatar.setTag(item);
		// The avatar is fetched by match id, the same id the click handler passes on.
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar, null,
				item.getMatch_id());
		holder.name.setText(item.getUsername());
		holder.msg.setText(item.getResume());
		// Seconds become milliseconds through long multiplication, e.g. "1400000000" becomes
		// 1400000000000; a non-numeric dateline throws NumberFormatException.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item
				.getDateline()) * 1000L));
		// The divider is hidden only on the final row, where position + 1 equals the list size.
		holder.line.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);
		return convertView;
	}

	public void add(List<Relation> item) {
		if (null == contents)
			contents = new ArrayList<Relation>();

		contents.addAll(item);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// Removes by position; the index must be within 0..getCount()-1.
		contents.remove(index);
		notifyDataSetChanged();
	}

	public void clear() {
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
		ImageView line;
	}
}
