/*
 * Shows ChumCircleCatGroupItem entries as single-title rows whose selected state follows each
 * item's select flag. itemSelect marks an item and redraws. setGroupItems replaces the list, while
 * add appends without redrawing.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumCircleCatGroupItem;

import java.util.ArrayList;

public class ChumCircleCatGroupAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<ChumCircleCatGroupItem> groupItems;

	public ChumCircleCatGroupAdapter(Context context) {
		this.context = context;
		groupItems = new ArrayList<ChumCircleCatGroupItem>();
	}

	public void setGroupItems(ArrayList<ChumCircleCatGroupItem> groupItems) {
		// Null becomes an empty list; otherwise the caller's list is kept by reference.
		this.groupItems = null == groupItems ? new ArrayList<ChumCircleCatGroupItem>()
				: groupItems;
		notifyDataSetChanged();
	}

	public void add(ChumCircleCatGroupItem item) {
		if (null == groupItems) {
			groupItems = new ArrayList<ChumCircleCatGroupItem>();
		}
		// No notifyDataSetChanged here, so added items appear only when something later triggers a
		// redraw.
		groupItems.add(item);
	}

	@Override
	public int getCount() {
		return groupItems.size();
	}

	@Override
	public ChumCircleCatGroupItem getItem(int position) {
		return groupItems.get(position);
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
			convertView = inflater.inflate(R.layout.chum_circle_cat_group_item, null);
			holder = new Holder();
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_group_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChumCircleCatGroupItem item = groupItems.get(position);
		// setSelected puts the TextView into Android's selected state, which state-based drawables
		// or colours in the layout can react to.
		holder.groupTitle.setSelected(item.isSelect());
		holder.groupTitle.setText(item.getCatTitle());
		return convertView;
	}

	/**
	 * Only sets the flag to true; items selected earlier stay selected until their own flags are
	 * cleared.
	 */
	public void itemSelect(int position) {
		getItem(position).setSelect(true);
		notifyDataSetChanged();
	}

	private class Holder {
		TextView groupTitle;
	}
}
