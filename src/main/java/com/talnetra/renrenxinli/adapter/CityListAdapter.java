/*
 * Feeds an expandable list with a two-level city list: each HotCity in cities is a group whose key
 * labels a header, and its getChild() list supplies the AreaCity rows beneath it. Group and child
 * views are plain TextViews built in code and reused through convertView, so styling is applied
 * only when a view is first created and the text is reset on every bind. setCities swaps the
 * backing list without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.HotCity;

import java.util.ArrayList;

public class CityListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Starts empty so every count method returns 0 until setCities supplies data.
	 */
	private ArrayList<HotCity> cities=new ArrayList<HotCity>();
	
	public CityListAdapter(Context context) {
		this.context = context;
	}
	
	
	public void setCities(ArrayList<HotCity> cities) {
		this.cities = cities;
	}


	@Override
	public int getGroupCount() {
		return cities.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Precondition: each HotCity must carry a non-null child list, or counting its children
		// throws.
		return cities.get(groupPosition).getChild().size();
	}

	@Override
	public HotCity getGroup(int groupPosition) {
		return cities.get(groupPosition);
	}

	@Override
	public AreaCity getChild(int groupPosition, int childPosition) {
		return cities.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child IDs come from hashCode, and hasStableIds reports true, so the list
		// assumes an equal group or city keeps the same hash across data changes.
		return getGroup(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public ArrayList<HotCity> getCities() {
		return cities;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Colour, padding and text size are set only for a newly created view; a reused header
		// keeps them and only gets new text below.
		if(convertView == null){
			convertView = new TextView(context);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.city_item_background));
			convertView.setPadding(15, 10, 0, 10);
			((TextView)convertView).setTextColor(context.getResources().getColor(R.color.select_menu_tab_click));
			((TextView)convertView).setTextSize(16);
		}
		
		// The key "hotcity", in any letter case, shows the fixed hot-cities heading; any other key
		// is upper-cased, so a group keyed "b" is headed "B".
		HotCity group = getGroup(groupPosition);
		((TextView)convertView).setText("hotcity".equalsIgnoreCase(group.getKey()) ? "热门城市" : group.getKey().toUpperCase());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new TextView(context);
			((TextView)convertView).setTextColor(context.getResources().getColor(R.color.popup_item_color));
			((TextView)convertView).setTextSize(18);
			convertView.setBackgroundResource(R.drawable.city_item_selector);
		}
		// The child index is resolved against the same group's child list that getChildrenCount
		// measured.
		AreaCity city = getChild(groupPosition, childPosition);
		((TextView)convertView).setText(city.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
