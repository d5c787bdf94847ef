/*
 * Shows every constant of the ClinicLoveCatItem enum as an icon-and-title cell, with enum order as
 * position order, and marks one of them as selected. itemSelect clears the select flag on every
 * constant, sets it on the chosen one and notifies, so getView reapplies each icon's selected
 * state. The flag lives on the enum constants themselves, so the selection is shared by all
 * instances of this adapter and outlasts any one of them.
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
import com.talnetra.renrenxinli.domain.ClinicLoveCatItem;

public class ClinicLoveCatAdapter extends BaseAdapter {
	private Context context;

	public ClinicLoveCatAdapter(Context context) {
		this.context = context;
	}

	/**
	 * position must lie in 0 to getCount()-1, or the array access throws; clearing all flags first
	 * keeps exactly one constant selected.
	 */
	public void itemSelect(int position) {
		for (int i = 0; i < getCount(); i++) {
			ClinicLoveCatItem.values()[i].setSelect(false);
		}
		ClinicLoveCatItem.values()[position].setSelect(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ClinicLoveCatItem.values().length;
	}

	@Override
	public Object getItem(int position) {
		return ClinicLoveCatItem.values()[position];
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clinic_love_cat_item, null);

			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.clinic_love_cat_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.clinic_love_cat_item_name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClinicLoveCatItem item = ClinicLoveCatItem.values()[position];
		holder.icon.setImageResource(item.getIcon());
		// The icon's selected state mirrors the flag set by itemSelect, so its drawable can show
		// the chosen cell.
		holder.icon.setSelected(item.isSelect());
		// getTitle yields a string resource ID, which is resolved through the context.
		holder.title.setText(context.getString(item.getTitle()));

		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView title;
	}
}
