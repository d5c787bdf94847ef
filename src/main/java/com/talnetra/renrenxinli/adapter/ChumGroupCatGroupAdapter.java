/*
 * Backs the list of group categories, each row a title whose selected state mirrors the item's
 * select flag. add appends without calling notifyDataSetChanged, so items added after the list is
 * shown appear only after some later refresh. itemSelect marks one category and does refresh the
 * list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumGroupCatGroupItem;

import java.util.ArrayList;

public class ChumGroupCatGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChumGroupCatGroupItem> groupItems;

	public ChumGroupCatGroupAdapter(Context context) {
		this.context = context;
		groupItems = new ArrayList<ChumGroupCatGroupItem>();
	}

	public void add(ChumGroupCatGroupItem item) {
		if (groupItems == null) {
			groupItems = new ArrayList<ChumGroupCatGroupItem>();
		}
		groupItems.add(item);
	}

	@Override
	public int getCount() {
		return groupItems.size();
	}

	@Override
	public ChumGroupCatGroupItem getItem(int position) {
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
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.chum_circle_cat_group_item, null);
			holder = new Holder();
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.chum_circle_cat_group_title);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ChumGroupCatGroupItem item = groupItems.get(position);
		// setSelected lets any state lists keyed on the selected state style the chosen category
		// differently.
		holder.groupTitle.setSelected(item.isSelect());
		holder.groupTitle.setText(item.getCatTitle());

		return convertView;
	}

	public void itemSelect(int index) {
		// Only the given index is set to selected; every other item keeps the flag it already had.
		getItem(index).setSelect(true);
		this.notifyDataSetChanged();
	}

	private class Holder {
		TextView groupTitle;
	}

}
