/*
 * Backs a list of circle topics with an in-memory list and builds one row per topic showing its
 * title, author name, last-activity time and reply total. Callers add topics one at a time or in
 * batches, or drop one by position. Each change calls notifyDataSetChanged so the list view asks
 * again for getCount and getView. Rows are recycled through the Holder stored in the view tag when
 * a row is first inflated.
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
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

/**
 * 圈子话题列表item适配器
 */
public class ChumCircleTopicItemsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the topics behind every row. It starts empty and changes only through the add
	 * overloads and remove.
	 */
	private ArrayList<ChumCircleThreadItem> contents;

	/**
	 * 构造函数
	 */
	public ChumCircleTopicItemsAdapter(Context context) {
		this.context = context;
		contents = new ArrayList<ChumCircleThreadItem>();
	}

	@Override
	public int getCount() {
		return this.contents.size();
	}

	@Override
	public ChumCircleThreadItem getItem(int position) {
		return this.contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's hash code, so it follows the object rather than its position in
		// the list.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up only when a row is first inflated; recycled rows get their
		// Holder back from the tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.chum_circle_home_info_items_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView
					.findViewById(R.id.info_item_content);
			holder.name = (TextView) convertView
					.findViewById(R.id.info_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.info_item_time);
			holder.msgCount = (TextView) convertView
					.findViewById(R.id.info_item_msg_count);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.info_avatar);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ChumCircleThreadItem item = contents.get(position);
		holder.title.setText(item.getTitle());
		holder.name.setText(item.getUser_name());
		// The last dateline is a decimal string of seconds, and multiplying by 1000L turns it into
		// milliseconds, e.g. "1400000000" becomes 1400000000000. A non-numeric string makes
		// Integer.valueOf throw NumberFormatException.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(item
				.getLast_dateline()) * 1000L));
		holder.msgCount.setText(item.getReply_total());
		return convertView;
	}

	public void add(List<ChumCircleThreadItem> item) {
		if (null == contents)
			contents = new ArrayList<ChumCircleThreadItem>();

		contents.addAll(item);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// Removes by position and shifts later rows up by one. The index must be within
		// 0..getCount()-1.
		contents.remove(index);
		notifyDataSetChanged();
	}

	public void add(ChumCircleThreadItem item) {
		if (null == contents)
			contents = new ArrayList<ChumCircleThreadItem>();

		contents.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so binding a recycled row skips findViewById.
	 */
	private class Holder {
		TextView title;
		TextView time;
		TextView name;
		TextView msgCount;
		ImageView avatar;
	}
}
