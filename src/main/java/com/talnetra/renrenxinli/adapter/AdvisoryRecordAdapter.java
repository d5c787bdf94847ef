/*
 * Lists conversation records. Each row shows the record's user name passed through
 * CommonTool.starString, the time and the last message, with row views reused through a Holder
 * kept as the view tag. add appends a batch, clear empties the list and deleteItem removes one
 * record, and each refreshes the list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

public class AdvisoryRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RelationItem> contents = new ArrayList<RelationItem>();

	public AdvisoryRecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public RelationItem getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from RelationItem.hashCode, so records with equal hash codes share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.advisory_record_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.advisory_record_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.advisory_record_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.advisory_record_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RelationItem item = contents.get(position);
		holder.name.setText(CommonTool.starString(item.getUsername()));
		// The dateline is seconds; the 1000L factor makes the milliseconds a long, so 3,000,000 s
		// gives 3,000,000,000 ms, past the int limit.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item.getDateline()).intValue() * 1000L));
		holder.content.setText(item.getLast_msg());
		return convertView;
	}

	public void add(List<RelationItem> contents) {
		if (this.contents == null) {
			this.contents = new ArrayList<RelationItem>();
		}
		this.contents.addAll(contents);
		notifyDataSetChanged();
	}

	public void clear() {
		if (contents == null) {
			contents = new ArrayList<RelationItem>();
		}
		contents.clear();
		notifyDataSetChanged();
	}

	public void deleteItem(RelationItem item) {
		// Removal matches by equals; a record not in the list is skipped, but the list is still
		// refreshed.
		if (contents.contains(item)) {
			contents.remove(item);
		}
		notifyDataSetChanged();
	}

	private class Holder {
		TextView name;
		TextView time;
		TextView content;
	}
}
