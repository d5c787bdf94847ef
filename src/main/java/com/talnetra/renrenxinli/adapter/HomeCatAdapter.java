/*
 * Fills the home grid with one cell per HomeCatItem constant, in declaration order. getView picks
 * each cell's corner mark: the mark value when one is set, otherwise the hot marker, otherwise
 * nothing. updateUnreadLabel and hideUnreadLabel change the value held on the news constant and
 * then redraw. The count therefore lives in the enum itself and is seen by everything that reads
 * it.
 */
package com.talnetra.renrenxinli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Home;
import com.talnetra.renrenxinli.domain.HomeCatItem;

import me.joesupper.core.util.StringUtils;

/**
 * 首页栏目格子：图标、名称和角标。角标在有数值时显示数值（如资讯的未读消息数），否则热门栏目显示热门标记。
 */
public class HomeCatAdapter extends BaseAdapter {

	private Home context;

	/**
	 * values() returns a new array, but the constants in it are shared, and so is the mark value
	 * set on them.
	 */
	private HomeCatItem[] contents = HomeCatItem.values();

	public HomeCatAdapter(Home context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_cat_item_view, null);
			holder = new Holder();
			holder.picture = (ImageView) convertView.findViewById(R.id.home_cat_item_picture);
			holder.title = (TextView) convertView.findViewById(R.id.home_cat_item_title);
			holder.mark = (TextView) convertView.findViewById(R.id.mark);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeCatItem item = contents[position];
		holder.picture.setImageResource(item.getRid());
		holder.title.setText(item.getTitle());
		// A null or empty value falls through to the hot check. The news cell then shows the hot
		// mark if it is marked hot, or no mark at all.
		if (item.isMark() && !StringUtils.isEmpty(item.getMarkValue())) {
			holder.mark.setText(item.getMarkValue());
			holder.mark.setBackgroundResource(item.getMarkBackgroundResource());
			holder.mark.setVisibility(View.VISIBLE);
		} else if (item.isHot()) {
			// The text is cleared because a recycled view may still hold a count from another
			// cell.
			holder.mark.setText("");
			holder.mark.setBackgroundResource(R.drawable.hot);
			holder.mark.setVisibility(View.VISIBLE);
		} else {
			holder.mark.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 资讯栏目显示未读消息数
	 */
	public void updateUnreadLabel(String count) {
		// The count is passed through as text, e.g. "3", and shown as given on the news cell.
		HomeCatItem.news.setMarkValue(count);
		notifyDataSetChanged();
	}

	public void hideUnreadLabel() {
		// Null clears the value, so on the next redraw the news cell falls back to the hot mark or
		// to no mark.
		HomeCatItem.news.setMarkValue(null);
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView picture;
		TextView title;
		TextView mark;
	}
}
