/*
 * Fills the home grid with mood categories that arrive after construction through addMoodCats.
 * Each cell uses the same layout as ShowingAdapter, with the icon loaded through the activity's
 * image loader and the name as the title.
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
import com.talnetra.renrenxinli.domain.DiandiMoodCat;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责信息展示中主页九宫图
 *
 */
public class ShowingMoodCatAdapter extends BaseAdapter {
	private Base context;
	private List<DiandiMoodCat> moodCats;

	public ShowingMoodCatAdapter(Base context) {
		this.context = context;
		moodCats=new ArrayList<DiandiMoodCat>();
	}
	
	/**
	 * Appends rather than replaces, so passing the same list twice shows every category twice.
	 */
	public void addMoodCats(List<DiandiMoodCat> moodCats){
		if(this.moodCats==null)
			this.moodCats=new ArrayList<DiandiMoodCat>();
		this.moodCats.addAll(moodCats);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return moodCats.size();
	}

	@Override
	public Object getItem(int position) {
		return moodCats.get(position);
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
			convertView = inflater.inflate(R.layout.showing_item_view, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.show_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.show_item_title);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		DiandiMoodCat item = moodCats.get(position);
		// The icon is a string given to the image loader; every bind overwrites the image of a
		// recycled cell.
		context.getImageLoader().displayImage(item.getIcon(), holder.icon);
		holder.title.setText(item.getName());
		return convertView;
	}
	private class Holder {
		ImageView icon;
		TextView title;
	}
}
