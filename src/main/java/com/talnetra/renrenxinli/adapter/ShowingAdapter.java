/*
 * Shows every ShowItem constant, in declaration order, as an icon-and-title cell in the home grid.
 * A view holder saves the child lookups when cells are recycled.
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
import com.talnetra.renrenxinli.domain.Enum.ShowItem;

/**
 * 处理主页展示用的九宫格各种item对应的adapter
 * 
 */
public class ShowingAdapter extends BaseAdapter {
	private Context context;
	private ShowItem[] items;

	public ShowingAdapter(Context context) {
		this.context = context;
		items = ShowItem.values();
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the constant's hashCode.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.showing_item_view, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.show_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.show_item_title);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		ShowItem item = items[position];
		// The ShowItem supplies a drawable resource id, which is applied directly.
		holder.icon.setImageResource(item.getIcon());
		holder.title.setText(item.getTitle());
		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView title;
	}
}
