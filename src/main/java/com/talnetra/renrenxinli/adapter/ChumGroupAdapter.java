/*
 * Backs a list of chum groups, each row showing the group avatar, name, introduction and member
 * total. When built with recommended set to true, rows also show an add button tagged with the
 * group, and its clicks go to the listener from setAddItemListener; otherwise that button is
 * hidden. Groups can be appended singly or in batches, prepended as a batch with addItem, removed
 * by equality, or cleared. Each of these changes calls notifyDataSetChanged.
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
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class ChumGroupAdapter extends BaseAdapter {

	private Base						context;
	private List<ChumGroupItem>			groups;
	private OnClickListener				addItemListener;
	private OnClickListener				avatarClickListener;
	/**
	 * This stays false unless the two-argument constructor sets it, and it alone decides whether
	 * the add button is visible.
	 */
	private boolean						recommended;

	public ChumGroupAdapter(Base context) {
		this.context = context;
		groups = new ArrayList<ChumGroupItem>();
	}

	public ChumGroupAdapter(Base context, boolean recommended) {
		this.context = context;
		groups = new ArrayList<ChumGroupItem>();
		this.recommended = recommended;
	}

	@Override
	public int getCount() {
		return this.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return this.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	public void setAddItemListener(OnClickListener addItemListener) {
		this.addItemListener = addItemListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.chum_group_item_view, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
							.findViewById(R.id.chum_circle_item_avatar);
			// The avatar listener is attached only at inflation, so setAvatarClickListener has to
			// be called before rows are built.
			if(null != avatarClickListener)
				holder.avatar.setOnClickListener(avatarClickListener);
			holder.name = (TextView) convertView
							.findViewById(R.id.chum_circle_item_name);
			holder.content = (TextView) convertView
							.findViewById(R.id.chum_circle_item_content);
			holder.memberTotal = (TextView) convertView
							.findViewById(R.id.memberTotal);
			holder.add = (ImageView) convertView
							.findViewById(R.id.chum_circle_item_add_concerns);
			holder.line = (ImageView) convertView
							.findViewById(R.id.chum_circle_item_line);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ChumGroupItem item = groups.get(position);
		holder.avatar.setImageResource(R.drawable.male_default_avatar);
		holder.avatar.setTag(item);
		// The avatar address is derived from the group id through CommonTool.groupAvatar instead
		// of a user id.
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar,
				CommonTool.groupAvatar(item.getGroup_id()), null);
		holder.name.setText(item.getName());
		holder.content.setText(item.getIntr());
		// The member total is shown after the "人数：" label.
		holder.memberTotal.setText("人数：" + item.getMember_total());
		holder.add.setVisibility(recommended ? View.VISIBLE : View.GONE);
		holder.add.setTag(item);
		// The listener is set again on every bind, so a later setAddItemListener applies to rows
		// as they redraw; while it is null the button has no handler.
		holder.add.setOnClickListener(addItemListener);
		// The divider is hidden only on the last row, e.g. position 2 of 3 items.
		holder.line.setVisibility(groups.size() == position + 1 ? View.INVISIBLE
						: View.VISIBLE);
		return convertView;
	}

	public void add(ChumGroupItem item) {
		if (null == groups)
			groups = new ArrayList<ChumGroupItem>();

		groups.add(item);
		notifyDataSetChanged();
	}

	public void add(List<ChumGroupItem> item) {
		if (null == groups)
			groups = new ArrayList<ChumGroupItem>();

		groups.addAll(item);
		notifyDataSetChanged();
	}

	public void addItem(List<ChumGroupItem> item) {
		if (null == groups)
			groups = new ArrayList<ChumGroupItem>();

		// Inserts the batch at the front, keeping its own order, e.g. adding [c, d] to [a, b]
		// gives [c, d, a, b].
		groups.addAll(0, item);
		notifyDataSetChanged();
	}

	public void clear() {
		if (null == groups)
			groups = new ArrayList<ChumGroupItem>();

		groups.clear();
		notifyDataSetChanged();
	}

	public void removeItem(ChumGroupItem item) {
		if (null == groups)
			groups = new ArrayList<ChumGroupItem>();

		// Removes the first element equal to item; if none is equal, the list is left as it was,
		// though the view is still refreshed.
		groups.remove(item);
		notifyDataSetChanged();
	}
	
	public void setAvatarClickListener(OnClickListener avatarClickListener) {
		this.avatarClickListener = avatarClickListener;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView content;
		TextView circleCreator;
		TextView memberTotal;
		ImageView add;
		ImageView line;
	}

}
