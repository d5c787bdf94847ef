/*
 * Lists the comments on a master's page: commenter name, star rating, time and text. The adapter
 * keeps its own list and only appends to it through add, which redraws. Nothing in this class
 * removes entries.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MasterComment;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

/**
 * 心理师主页的评价列表：评价人、星级、时间、内容
 */
public class MarriageAdvisoryCommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MasterComment> contents = new ArrayList<MasterComment>();

	public MarriageAdvisoryCommentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public MasterComment getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment's hashCode, not its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.marriage_advisory_comment_item, null);
			holder = new Holder();
			holder.bar = (RatingBar) convertView.findViewById(R.id.advisory_comment_item_bar);
			holder.name = (TextView) convertView.findViewById(R.id.advisory_comment_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.advisory_comment_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.advisory_comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MasterComment comment = contents.get(position);
		holder.name.setText(comment.getUsername());
		// rank is a string parsed to a float, e.g. "4" gives four stars. A non-numeric value
		// throws NumberFormatException.
		holder.bar.setRating(Float.valueOf(comment.getRank()));
		// dateline is in seconds. Multiplying by 1000L promotes to long, so "1400000000" becomes
		// 1400000000000 ms without int overflow.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(comment.getDateline()).intValue() * 1000L));
		holder.content.setText(comment.getComments());
		return convertView;
	}

	/**
	 * Appends after the existing comments and redraws.
	 */
	public void add(List<MasterComment> items) {
		contents.addAll(items);
		notifyDataSetChanged();
	}

	private class Holder {
		RatingBar bar;
		TextView name;
		TextView time;
		TextView content;
	}
}
