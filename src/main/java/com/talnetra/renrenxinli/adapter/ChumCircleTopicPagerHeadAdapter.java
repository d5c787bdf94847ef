/*
 * Backs the short list of topics shown above a circle's topic list, each row showing a title and a
 * button. The button's tag holds the row position, so the single listener from
 * setDelTopClickListener can tell which row was tapped. That listener is attached on every bind
 * once it is non-null, so rows drawn after it is set all receive it. Topics are appended one at a
 * time or in a batch, removed by position, and each change refreshes the list.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;

import java.util.ArrayList;

public class ChumCircleTopicPagerHeadAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChumCircleThreadItem> contents;
	private OnClickListener delTopClickListener;

	/**
	 * 构造函数
	 */
	public ChumCircleTopicPagerHeadAdapter(Context context) {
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
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.chum_circle_home_info_to_top_item, null);
			holder = new Holder();
			holder.content = (TextView) convertView
					.findViewById(R.id.to_top_item);
			holder.top = (TextView) convertView.findViewById(R.id.topButton);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ChumCircleThreadItem item = contents.get(position);
		holder.content.setText(item.getTitle());
		holder.top.setVisibility(View.VISIBLE);
		// The position is written again on every bind, so after a remove shifts rows the tag still
		// matches the row's current index.
		holder.top.setTag(position);
		// The listener is attached at bind time rather than at inflation, so one set after the
		// first rows were built still reaches them once they are redrawn.
		if (null != delTopClickListener)
			holder.top.setOnClickListener(delTopClickListener);
		return convertView;
	}

	public void add(ArrayList<ChumCircleThreadItem> item) {
		if (null == contents)
			contents = new ArrayList<ChumCircleThreadItem>();

		// Appends after the existing topics; a null argument makes addAll throw.
		contents.addAll(item);
		notifyDataSetChanged();
	}

	public void setDelTopClickListener(OnClickListener delTopClickListener) {
		this.delTopClickListener = delTopClickListener;
	}

	public void remove(int index) {
		// Removes by position; the index must be within 0..getCount()-1, and later rows and their
		// tags shift down by one.
		contents.remove(index);
		notifyDataSetChanged();
	}

	public void add(ChumCircleThreadItem item) {
		if (null == contents)
			contents = new ArrayList<ChumCircleThreadItem>();

		contents.add(item);
		notifyDataSetChanged();
	}

	private class Holder {
		TextView content;
		TextView top;
	}
}
