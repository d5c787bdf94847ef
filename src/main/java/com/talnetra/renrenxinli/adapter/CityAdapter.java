/*
 * Drives a two-level city picker in which each group is an AreaCity whose getChild list holds its
 * cities. Group and child rows are plain TextViews created in code, styled once when first made
 * and given new text on each bind. setGroups replaces the data, turning null into an empty list,
 * and refreshes; getGroups returns that same list instance.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;

import java.util.ArrayList;

public class CityAdapter extends BaseExpandableListAdapter {
	private ArrayList<AreaCity> groups = new ArrayList<AreaCity>();
	private Context context;

	public CityAdapter(Context context) {
		this.context = context;
		groups = new ArrayList<AreaCity>();
	}

	public void setGroups(ArrayList<AreaCity> groups) {
		this.groups = groups == null ? new ArrayList<AreaCity>() : groups;
		this.notifyDataSetChanged();
	}

	public ArrayList<AreaCity> getGroups() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group needs a non-null child list; a group whose list is empty simply shows no
		// child rows.
		return getGroup(groupPosition).getChild().size();
	}

	@Override
	public AreaCity getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public AreaCity getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getChild().get(childPosition);

	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from hash codes, which hasStableIds reports as stable; they stay the same only
		// while each AreaCity keeps the same hash.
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(context);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.city_item_background));
			// Padding is in pixels: 15 on the left, 10 at the top and bottom, and none on the
			// right.
			convertView.setPadding(15, 10, 0, 10);
			// listview item 字体颜色
			((TextView) convertView).setTextColor(context.getResources()
					.getColor(R.color.select_menu_tab_click));
			((TextView) convertView).setTextSize(16);
		}
		AreaCity c = getGroup(groupPosition);
		// The hot-city group is marked by its whole spell.
		((TextView) convertView).setText("hotcity".equalsIgnoreCase(c.getSpell()) ? "热门城市" : c
				.getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Text color, size and the selector background are applied only when the view is
			// created; recycled child rows keep them and just get new text.
			convertView = new TextView(context);
			((TextView) convertView).setTextColor(context.getResources()
					.getColor(R.color.popup_item_color));
			((TextView) convertView).setTextSize(18);
			convertView.setBackgroundResource(R.drawable.city_item_selector);
		}
		AreaCity child = getChild(groupPosition, childPosition);
		((TextView) convertView).setText(child.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets every city row be selected, so child clicks reach the list's
		// child-click handling.
		return true;
	}
}
