/*
 * Feeds a list of questions that can be bid on. Each row shows the asker's name passed through
 * CommonTool.starString, the time, a category icon and name, the text, any images and a submit
 * button, with views reused through a Holder kept as the view tag. The submit view's tag is set to
 * the row position on every bind, so the shared submitListener can look up the question with
 * getItem. setSubmitListener must be called before rows are first built, because the listener is
 * attached only when a row view is inflated.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.ClinicLoveCatItem;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class AdvisoryHomeBidAdapter extends BaseAdapter {

	private Base activity;
	private int screenWidth;
	private int pictureWidth;
	private ArrayList<Question> contents = new ArrayList<Question>();
	private View.OnClickListener submitListener;

	public AdvisoryHomeBidAdapter(Base context) {
		this.activity = context;
    	screenWidth = activity.initScreenW();
    	// Four thumbnails share 85% of the screen width; for a 1080-pixel screen, 0.85 × 1080 / 4
    	// = 229.5, cast down to 229 pixels per side.
    	pictureWidth = (int) ((0.85 * screenWidth) / 4);
	}

	public void setSubmitListener(View.OnClickListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Question getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from Question.hashCode, so questions with equal hash codes share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.advisory_home_bid_item,
					null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.advisory_home_bid_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.advisory_home_bid_item_time);
			holder.catIcon = (ImageView) convertView
					.findViewById(R.id.advisory_home_bid_item_cat_icon);
			holder.catName = (TextView) convertView
					.findViewById(R.id.advisory_home_bid_item_cat_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.advisory_home_bid_item_content);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.advisory_home_bid_item_picture);
			holder.pictures = (LinearLayout) convertView
					.findViewById(R.id.pictures);
			holder.submit = (TextView) convertView
					.findViewById(R.id.advisory_home_bid_item_submit);
			if (submitListener != null) {
				holder.submit.setOnClickListener(submitListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Question item = getItem(position);
		holder.name.setText(CommonTool.starString(item.getUsername()));
		// The dateline is read as seconds, and the 1000L factor gives milliseconds in long
		// arithmetic, so 2,000,000,000 s becomes 2,000,000,000,000 ms without overflowing int.
		holder.time.setText(TimeUtil.timeLongToStr(Integer.valueOf(
				item.getDateline()).intValue() * 1000L));
		holder.catIcon.setImageResource(ClinicLoveCatItem.getById(
				item.getType_id()).getIcon());
		// A question with an empty type name falls back to the title string of
		// ClinicLoveCatItem.mistress.
		holder.catName.setText(StringUtils.isEmpty(item.getType()) ? activity
				.getString(ClinicLoveCatItem.mistress.getTitle()) : item
				.getType());
		holder.content.setText(item.getContent());
		// Both image views are hidden first so a recycled row does not keep the previous
		// question's images when this one has none.
		holder.pictures.setVisibility(View.GONE);
		holder.picture.setVisibility(View.GONE);
		
		if(item.getImages()!=null) {
			// Exactly one image is shown in the single view and opens the picture viewer on tap;
			// any other count, an empty list included, shows the grid container instead.
			if (item.getImages().size() == 1) {
				holder.pictures.setVisibility(View.GONE);
				holder.picture.setVisibility(View.VISIBLE);
				
				final String img = item.getImages().get(0).getImg();
				activity.getImageLoader().displayImage(img, holder.picture);
				holder.picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonTool.toPictureSideActivity(
								activity,
								new ArrayList<Photo>() {
									{
										add(new Photo(img));
									}
								}, 0);
					}
				});
			} else {
				holder.pictures.setVisibility(View.VISIBLE);
				holder.picture.setVisibility(View.GONE);
				// The old grid is removed before the new one is added, since a recycled row would
				// otherwise stack grids from earlier binds.
				holder.pictures.removeAllViews();
				holder.pictures.addView(getPictureGridView(item));
			}
		}
		
		holder.submit.setTag(position);
		return convertView;
	}

	private View getPictureGridView(Question info) {
		// Builds a fresh four-column grid of square thumbnails, each pictureWidth on a side, and
		// hands it the question's images.
		View v = View.inflate(activity, R.layout.diandi_picture_gridview, null);
		ExpandGridView gv = (ExpandGridView) v.findViewById(R.id.gridview);
		gv.setNumColumns(4);
		SingleImageAdapter pgAdapter = new SingleImageAdapter(activity, pictureWidth,
				pictureWidth);
		gv.setAdapter(pgAdapter);
		pgAdapter.setPhotos(info.getImages());
		return v;
	}

	public void add(List<Question> contents) {
		if (this.contents == null) {
			this.contents = new ArrayList<Question>();
		}
		this.contents.addAll(contents);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Removes by index; the overload below removes by equals and leaves the list unchanged if
		// the question is absent.
		contents.remove(position);
		notifyDataSetChanged();
	}

	public void removeItem(Question question) {
		contents.remove(question);
		notifyDataSetChanged();
	}

	public void clear() {
		if (contents == null) {
			contents = new ArrayList<Question>();
		}
		contents.clear();
		notifyDataSetChanged();
	}

	private class Holder {
		TextView name;
		TextView time;
		ImageView catIcon;
		TextView catName;
		TextView content;
		ImageView picture;
		TextView submit;
		private LinearLayout pictures;
	}
}
