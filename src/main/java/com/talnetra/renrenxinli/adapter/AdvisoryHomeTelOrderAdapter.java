/*
 * Adapter for telephone-order rows. getView inflates the row layout once, caches its avatar, name,
 * content, phone, time and submit views in a Holder kept as the view tag, and reuses that Holder
 * for recycled rows. getCount, getItem and getItemId return the fixed values 0, null and 0.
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

public class AdvisoryHomeTelOrderAdapter extends BaseAdapter {

	private Context context;

	public AdvisoryHomeTelOrderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Set this before rows are built: it is attached to the submit view only when a row is first
	 * inflated, so a later call leaves existing rows without it.
	 */
	private View.OnClickListener submitListener;

	public void setSubmitListener(View.OnClickListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.advisory_home_tel_order_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_name);

			holder.content = (TextView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_content);
			holder.tel = (TextView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_tel);

			holder.time = (TextView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_time);
			holder.submit = (TextView) convertView
					.findViewById(R.id.advisory_home_tel_order_item_submit);
			if (submitListener != null) {
				holder.submit.setOnClickListener(submitListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class Holder {
		ImageView avatar;
		TextView name;
		TextView content;
		TextView tel;
		TextView time;
		TextView submit;
	}
}
