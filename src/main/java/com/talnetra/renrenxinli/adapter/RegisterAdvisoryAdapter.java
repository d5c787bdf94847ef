/*
 * Lists every ClinicLoveCatItem constant as a selectable row and allows at most two selected at
 * once. The selection flag lives on the enum constants themselves, so it is shared by every
 * adapter instance and lasts beyond this adapter.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ClinicLoveCatItem;

public class RegisterAdvisoryAdapter extends BaseAdapter {
	private ClinicLoveCatItem[] values;
	private Context context;

	public RegisterAdvisoryAdapter(Context context) {
		this.context = context;
		values = ClinicLoveCatItem.values();
	}
	
	

	/**
	 * Marks the item as selected without checking the two-item cap.
	 */
	public void initItemSelect(int position){
		values[position].setSelect(true);
		notifyDataSetChanged();
	}
	
	/**
	 * 判断项的选中状态，如果选中数量小于3，则允许选中
	 * @param position 位置
	 * @return true，允许选中 false，不允许选中
	 */
	public boolean itemSelect(int position){
		boolean result=true;
		values[position].setSelect(!values[position].isSelect());
		notifyDataSetChanged();
		int  selectedCount=0;
		for(int i=0;i<getCount();i++){
			if(getItem(i).isSelect())selectedCount++;
		}
		if(2<selectedCount){
			values[position].setSelect(!values[position].isSelect());
			notifyDataSetChanged();
			result=false;
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public ClinicLoveCatItem getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.register_advisory_cat_item,
					null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.register_advisory_cat_item_name);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		ClinicLoveCatItem item = values[position];
		// Sets the selected state on the TextView so that state-dependent drawables or colours
		// show the choice.
		holder.name.setSelected(item.isSelect());
		holder.name.setText(item.getTitle());
		return convertView;
	}

	
	
	private class Holder {
		TextView name;
	}
}
