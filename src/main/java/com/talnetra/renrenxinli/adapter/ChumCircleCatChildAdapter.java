/*
 * Shows MiQuanItem entries as rows of the chum_circle_cat_child_item layout, each with the item's
 * name and intr text. Row views are reused through a Holder tag. The list is either replaced as a
 * whole by setChildItems or extended by add.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MiQuanItem;

import java.util.ArrayList;
import java.util.List;

public class ChumCircleCatChildAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<MiQuanItem> childItems;

	public ChumCircleCatChildAdapter(Context context) {
		this.context = context;
		childItems = new ArrayList<MiQuanItem>();
	}

	public void setChildItems(ArrayList<MiQuanItem> childItems) {
		// A null argument becomes an empty list so getCount never sees null; a non-null list is
		// kept by reference, not copied, so the caller's later changes show after the next redraw.
		this.childItems = null == childItems ? new ArrayList<MiQuanItem>() : childItems;
		notifyDataSetChanged();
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
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chum_circle_cat_child_item, null);
			holder = new Holder();
			holder.childTitle = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_child_title);
			holder.childNodule = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_child_nodule);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MiQuanItem item = childItems.get(position);
		holder.childTitle.setText(item.getName());
		holder.childNodule.setText(item.getIntr());
		return convertView;
	}

	private class Holder {
		TextView childTitle;
		TextView childNodule;
	}

	public void add(List<MiQuanItem> items) {
		if (null == childItems) {
			childItems = new ArrayList<MiQuanItem>();
		}
		// items must be non-null, since ArrayList.addAll throws NullPointerException on null.
		childItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the list without calling notifyDataSetChanged, so the shown rows refresh only on
		// the next notify, such as from add or setChildItems.
		childItems.clear();
	}
}
