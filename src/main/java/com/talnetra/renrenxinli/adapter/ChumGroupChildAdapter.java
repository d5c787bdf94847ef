/*
 * Backs the list of groups inside a chosen category, showing each group's name, member count and
 * introduction. setChildItems replaces the whole list, turning null into an empty list, and add
 * appends to it; both refresh the view. clear empties the list without refreshing it.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupItem;

import java.util.ArrayList;
import java.util.List;

public class ChumGroupChildAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChumGroupItem> childItems;

	public ChumGroupChildAdapter(Context context) {
		this.context = context;
		childItems = new ArrayList<ChumGroupItem>();
	}

	public void setChildItems(ArrayList<ChumGroupItem> childItems) {
		// The caller's list is kept by reference, so changes the caller makes to it later show up
		// on the next refresh.
		this.childItems = null != childItems ? childItems
				: new ArrayList<ChumGroupItem>();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return childItems.size();
	}

	@Override
	public Object getItem(int position) {
		return childItems.get(position);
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
					R.layout.chum_circle_cat_child_item, null);
			holder = new Holder();
			holder.childTitle = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_child_title);
			holder.childCount = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_child_count);
			holder.childNodule = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_child_nodule);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ChumGroupItem item = childItems.get(position);
		holder.childTitle.setText(item.getName());
		// For example, a member total of 12 shows as "12人".
		holder.childCount.setText(item.getMember_total() + "人");
		holder.childNodule.setText(item.getIntr());
		return convertView;
	}

	public void add(List<ChumGroupItem> item) {
		if (null == childItems)
			childItems = new ArrayList<ChumGroupItem>();

		// Appends after the current items; a null argument makes addAll throw.
		childItems.addAll(item);
		notifyDataSetChanged();
	}

	public void clear() {
		// Unlike add and setChildItems, this does not call notifyDataSetChanged, so the view
		// updates only when something else refreshes it.
		this.childItems.clear();
	}

	private class Holder {
		TextView childTitle;
		TextView childCount;
		TextView childNodule;
	}

}
