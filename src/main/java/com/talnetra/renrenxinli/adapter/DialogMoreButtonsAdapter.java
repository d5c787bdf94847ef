/*
 * Builds the rows of a bottom menu from a list of button items, one TextView per item. getView
 * sets the background and text color from each item, then calls setText for the label. setText is
 * the one step a subclass overrides to change where the label comes from.
 */
package com.talnetra.renrenxinli.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.DialogButtonItem;

import java.util.ArrayList;

/**
 * 底部菜单的按钮，文字取自字符串资源（getRid），背景和文字颜色取自各项
 */
public class DialogMoreButtonsAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<DialogButtonItem> contents;

	public DialogMoreButtonsAdapter(Activity context, ArrayList<DialogButtonItem> contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_more_buttons_item, null);
		}
		DialogButtonItem item = contents.get(position);
		TextView button = (TextView) convertView.findViewById(R.id.button_item);
		setText(button, item);
		button.setBackgroundResource(item.getBackground());
		// getTextColor holds a color resource id, which is resolved through the activity's
		// resources before it is applied.
		button.setTextColor(context.getResources().getColor(item.getTextColor()));
		return convertView;
	}

	/**
	 * Hook for subclasses. Here the label is the string resource named by getRid.
	 */
	protected void setText(TextView button, DialogButtonItem item) {
		button.setText(item.getRid());
	}
}
