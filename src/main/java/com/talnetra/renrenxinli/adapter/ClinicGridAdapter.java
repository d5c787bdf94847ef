/*
 * Supplies grid cells for a growing list of ClinicMaster entries, each showing a rounded picture,
 * a real name and an occupation. Items only accumulate through add, which appends and then
 * notifies the grid. Each cell is inflated once, and its child views are cached in a Holder kept
 * as the view's tag, so a reused cell is rebound without searching its layout again.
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
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class ClinicGridAdapter extends BaseAdapter {
	/**
	 * Typed as Base rather than Context because getView needs its getImageLoader.
	 */
	private Base context;

	private ArrayList<ClinicMaster> contents = new ArrayList<ClinicMaster>();

	public ClinicGridAdapter(Base context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ClinicMaster getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the item's hashCode, so two equal entries share an ID.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no cell is available for reuse, so one is inflated and its
		// Holder is attached; otherwise the tag already holds that Holder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clinic_home_grid_item, null);
			holder = new Holder();
			holder.picture = (ImageView) convertView.findViewById(R.id.clinic_home_item_picture);
			holder.name = (TextView) convertView.findViewById(R.id.clinic_home_item_name);
			holder.cat = (TextView) convertView.findViewById(R.id.clinic_home_item_cat);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClinicMaster item = contents.get(position);
		// Passes null as the picture source and the uid as the last argument, so
		// CommonTool.roundPicture works from the uid alone.
		CommonTool.roundPicture(context.getImageLoader(), holder.picture, null, item.getUid());
		holder.name.setText(item.getRealname());
		holder.cat.setText(item.getOccupation());

		return convertView;
	}

	/**
	 * Appends in the given order with no duplicate check; passing a null list makes addAll throw.
	 */
	public void add(List<ClinicMaster> items) {
		if (contents == null)
			contents = new ArrayList<ClinicMaster>();
		contents.addAll(items);
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView picture;
		TextView name;
		TextView cat;
	}
}
