/*
 * Lists pinned thread items, and each row shows the title with a leading to_top_icon plus a cancel
 * view. The cancel view is shown only when the adapter was built with isGroup true. It carries its
 * row's item as a tag so the shared cancelListener can find which item was tapped. Items change
 * through add, addItem, removeItem and clearItems, each redrawing afterwards.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;

import java.util.ArrayList;

public class ChumCircleHomeInfoToTopAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Fixed at construction; it sets the cancel view's visibility on each bind.
	 */
	private boolean isGroup;

	private ArrayList<ChumCircleThreadItem> contents;
	
	private View.OnClickListener cancelListener;

	public ChumCircleHomeInfoToTopAdapter(Context context,boolean isGroup) {
		this.context = context;
		this.isGroup=isGroup;
		contents = new ArrayList<ChumCircleThreadItem>();
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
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
			convertView = inflater.inflate(R.layout.chum_circle_home_info_to_top_item,
					null);
			holder = new Holder();
			holder.content = (TextView) convertView
					.findViewById(R.id.to_top_item);
			holder.cancel = (TextView) convertView
					.findViewById(R.id.topButton);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChumCircleThreadItem item=contents.get(position);
		holder.content.setText(item.getTitle());
		// Tagging on each bind keeps the tag matching the current item when a row view is
		// recycled.
		holder.cancel.setTag(item);
		// The icon is fetched and applied on each bind, so each row shows it whatever the item.
		Drawable drawable = context.getResources().getDrawable(R.drawable.to_top_icon);
		holder.content.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// The listener is re-attached on each bind, so setting it after rows exist still reaches
		// rows bound later.
		if (null!=cancelListener) {
			holder.cancel.setOnClickListener(cancelListener);
		}
		holder.cancel.setVisibility(isGroup?View.VISIBLE:View.GONE);
		return convertView;
	}

	private class Holder {
		TextView content,cancel;
	}

	public void add(ArrayList<ChumCircleThreadItem> items) {
		if (null == contents) {
			contents = new ArrayList<ChumCircleThreadItem>();
		}
		contents.addAll(items);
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
	 * Only emptiness is checked; an index at or past size throws IndexOutOfBoundsException.
	 */
	public void removeItem(int index){
		if(contents.size()>0){
			contents.remove(index);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first equal element if there is one, and redraws either way.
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
