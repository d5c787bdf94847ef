/*
 * Lists thread items in the chum_circle_home_info_items_item layout, showing the title, poster
 * name, reply total and last-activity time. A thread whose last activity lies within the past two
 * hours gets a leading icon on its title, and an older one gets none. The list changes through
 * add, addItem, removeItem and clearItems. Each of these redraws afterwards.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class ChumCircleHomeInfoItemsAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<ChumCircleThreadItem> contents;

	public ChumCircleHomeInfoItemsAdapter(Context context) {
		this.context = context;
		contents = new ArrayList<ChumCircleThreadItem>();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ChumCircleThreadItem getItem(int position) {
		return contents.get(position);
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
			convertView = inflater.inflate(R.layout.chum_circle_home_info_items_item,
					null);
			holder = new Holder();
			holder.title = (TextView) convertView
					.findViewById(R.id.info_item_content);
			holder.name = (TextView) convertView
					.findViewById(R.id.info_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.info_item_time);
			holder.msgCount = (TextView)convertView.findViewById(R.id.info_item_msg_count);
			holder.avatar =(ImageView)convertView.findViewById(R.id.info_avatar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChumCircleThreadItem item=contents.get(position);
		holder.title.setText(item.getTitle());
		// Anonymous items show a fixed label in place of the user name.
		holder.name.setText(item.isAnonymous()?"匿名":item.getUser_name());
		// The icon is set or cleared only when last_dateline is non-empty.
		if (!StringUtils.isEmpty(item.getLast_dateline())) {
			// Multiplying by 1000L makes the product a long, turning seconds into milliseconds
			// without int overflow.
			long operateTime=1000L*Integer.valueOf(item.getLast_dateline());
			long nowTime=new Date().getTime();
			// Two hours in milliseconds: 1000*60*60*2 = 7,200,000, which still fits in an int.
			long compare=1000*60*60*2;
			// Example: an item last active 3,600,000 ms ago gives a difference below 7,200,000 and
			// shows the icon; one last active 10,800,000 ms ago does not.
			if (nowTime-operateTime<compare) {//2个小时之内
				Drawable drawable = context.getResources().getDrawable(R.drawable.new_msg_icon);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		// An empty last_dateline leaves the time blank; any other must be numeric, in seconds.
		holder.time.setText(StringUtils.isEmpty(item.getLast_dateline()) ? ""
				: TimeUtil.timeLongToStr(1000L*Integer.valueOf(item.getLast_dateline())));
		holder.msgCount.setText(item.getReply_total());
		return convertView;
	}

	private class Holder {
		TextView title;
		TextView name;
		TextView time;
		TextView msgCount;
		ImageView avatar;
	}

	public void add(List<ChumCircleThreadItem> items) {
		if (null == contents) {
			contents = new ArrayList<ChumCircleThreadItem>();
		}
		contents.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Only an empty list is guarded; an index past the end of a non-empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int index){
		if(contents.size()>0){
			contents.remove(index);
		}
		notifyDataSetChanged();
	}
	
	public void addItem(ChumCircleThreadItem topItem){
		if(null==contents){
			contents=new ArrayList<ChumCircleThreadItem>();
		}
		contents.add(topItem);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first element equal to topItem if there is one, and redraws either way.
	 */
	public void removeItem(ChumCircleThreadItem topItem){
		if(null==contents){
			contents=new ArrayList<ChumCircleThreadItem>();
		}
		contents.remove(topItem);
		notifyDataSetChanged();
	}
	
	public void clearItems(){
		if(null==contents){
			contents=new ArrayList<ChumCircleThreadItem>();
		}
		contents.clear();
		notifyDataSetChanged();
	}
}
