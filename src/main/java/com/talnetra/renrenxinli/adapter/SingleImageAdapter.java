/*
 * Fills grid cells from a Photo list, using the inflated single_image_view itself as the ImageView
 * at a fixed width and height. A single click listener reads each cell's tag. In viewer mode the
 * tag is the position, and a tap opens the picture viewer over the whole list at that index. In
 * profile mode the tag is the Photo, and a tap opens that user's page. setPhotos does not call
 * notifyDataSetChanged, so it must be called before the grid lays out, or followed by a refresh.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

import me.joesupper.core.util.StringUtils;

public class SingleImageAdapter extends BaseAdapter {
	private ArrayList<Photo> photos;
	private Base activity;
	private boolean round = false;
	private boolean toProfile;// 点击图片直接跳转简介界面即可
	private int pictureWidth;
	private int pictureHeight;
	private OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (toProfile) {
				Photo item = (Photo) v.getTag();
				// A non-empty is_master opens the marriage advisory page; otherwise the profile
				// page opens with the uid and username.
				if (!StringUtils.isEmpty(item.getIs_master()))
					UserUtils.toMarriageAdvisory(activity, item.getUid());
				else
					UserUtils.toProfile(activity, item.getUid(),
							item.getUsername());

			} else {
				// The tag is the position set in getView, so the viewer opens on the tapped
				// picture.
				Integer index = (Integer) v.getTag();
				CommonTool.toPictureSideActivity(activity, photos, index);
			}
		}
	};

	public SingleImageAdapter(Base activity, int pictureWidth, int pictureHeight) {
		photos = new ArrayList<Photo>();
		this.activity = activity;
		this.pictureWidth = pictureWidth;
		this.pictureHeight = pictureHeight;
		toProfile = false;
	}

	public SingleImageAdapter(Base activity, int pictureWidth,
			int pictureHeight, boolean toProfile) {
		photos = new ArrayList<Photo>();
		this.activity = activity;
		this.pictureWidth = pictureWidth;
		this.pictureHeight = pictureHeight;
		this.toProfile = toProfile;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Photo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id comes from the photo's own id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The size, background and listener are applied only when a cell is inflated; recycled
		// cells keep them.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.single_image_view, null);
			convertView.setBackgroundResource(R.drawable.transparent);
			// AbsListView.LayoutParams is used because the cell's parent is a grid, e.g. 237 × 237
			// px from RecordPlazaAdapter.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					pictureWidth, pictureHeight);
			convertView.setLayoutParams(layoutParams);
			convertView.setOnClickListener(imageClickListener);
		}
		if (round) {
			CommonTool.roundPicture(activity.getImageLoader(),
					(ImageView) convertView, photos.get(position).getImg(),
					null);
		} else {
			activity.getImageLoader().displayImage(
					photos.get(position).getImg(), (ImageView) convertView);
		}
		// The tag is reset on every bind so a recycled cell points at its current photo or
		// position.
		if (toProfile) {
			convertView.setTag(photos.get(position));
		} else
			convertView.setTag(Integer.valueOf(position));

		return convertView;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		// Stores the caller's list by reference without refreshing.
		this.photos = photos;
	}

	public void setRound(boolean round) {
		// Takes effect only for cells bound after the call.
		this.round = round;
	}

}
