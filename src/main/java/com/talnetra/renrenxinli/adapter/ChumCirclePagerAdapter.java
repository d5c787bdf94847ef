/*
 * Shows MiQuanItem entries in the chum_circle_item_view layout with an avatar, the name, the intr
 * text, an add-concerns button and a separator line. The button shows only in recommend mode and
 * not on the logged-in user's own entry. It carries its item as a tag for the shared listener.
 * Items can be appended with add or addItem(item), placed in front with addItem(list), removed, or
 * cleared, and each of these ends with a redraw.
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
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;

public class ChumCirclePagerAdapter extends BaseAdapter {
	private Base context;

	private ArrayList<MiQuanItem> contents;

	private View.OnClickListener addConcernsListener;

	/**
	 * Read on each bind, so a change takes effect when rows are next drawn; setRecommend itself
	 * does not redraw.
	 */
	private boolean isRecommend;

	public ChumCirclePagerAdapter(Base context) {
		this.context = context;
		contents = new ArrayList<MiQuanItem>();
		isRecommend = false;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public void setAddConcernsListener(View.OnClickListener addConcernsListener) {
		this.addConcernsListener = addConcernsListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public MiQuanItem getItem(int position) {
		return contents.get(position);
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
			convertView = inflater.inflate(R.layout.chum_circle_item_view,
					null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.chum_circle_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.chum_circle_item_name);
			holder.add_concerns = (ImageView) convertView
					.findViewById(R.id.chum_circle_item_add_concerns);
			holder.content = (TextView) convertView
					.findViewById(R.id.chum_circle_item_content);
			holder.line = (ImageView) convertView
					.findViewById(R.id.chum_circle_item_line);
			// Attached only at inflation, so setAddConcernsListener must be called before rows are
			// first created for every row to get it.
			if (addConcernsListener != null) {
				holder.add_concerns.setOnClickListener(addConcernsListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MiQuanItem item = contents.get(position);
		// A default avatar chosen by UserUtils.isMale on the item's grade is set first. It stays
		// when pic is empty and is replaced by a rounded picture otherwise.
		holder.avatar.setImageResource(UserUtils.isMale(item.getGrade()) ? R.drawable.male_default_avatar
				: R.drawable.female_default_avatar);
		holder.avatar.setTag(item);
		if (!StringUtils.isEmpty(item.getPic())) {
			CommonTool.roundPicture(context.getImageLoader(), holder.avatar, item.getPic(), null);
		}
		holder.name.setText(item.getName());
		// With a non-empty uid, the button is GONE outside recommend mode. In recommend mode it is
		// GONE when uid equals UserUtils.loginUserId() and VISIBLE otherwise: uid "7" with login
		// id "7" hides it, and with "8" shows it. When uid is empty, visibility is not touched.
		if (!StringUtils.isEmpty(item.getUid())) {
			holder.add_concerns.setVisibility(isRecommend ? item.getUid()
					.equals(UserUtils.loginUserId()) ? View.GONE : View.VISIBLE
					: View.GONE);
		}
		// Tagging on each bind gives the shared listener the item of the row as currently bound.
		holder.add_concerns.setTag(item);
		holder.content.setText(item.getIntr());

		// The separator is hidden on the last row only: with 4 items, position 3 gives 4 == 4.
		holder.line
				.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
						: View.VISIBLE);
		return convertView;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		ImageView add_concerns;
		TextView content;
		ImageView line;
	}

	public void add(List<MiQuanItem> items) {
		if (null == contents) {
			contents = new ArrayList<MiQuanItem>();
		}
		contents.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(List<MiQuanItem> items) {
		if (null == contents) {
			contents = new ArrayList<MiQuanItem>();
		}
		// Inserts at index 0, keeping the given order ahead of existing items, so [a,b] added to
		// [c] gives [a,b,c].
		contents.addAll(0, items);
		notifyDataSetChanged();
	}

	public void addItem(MiQuanItem item) {
		if (null == contents) {
			contents = new ArrayList<MiQuanItem>();
		}
		contents.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first equal element if there is one, and redraws either way.
	 */
	public void removeItem(MiQuanItem item) {
		if (null == contents) {
			contents = new ArrayList<MiQuanItem>();
		}
		contents.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		if (null == contents) {
			contents = new ArrayList<MiQuanItem>();
		}
		contents.clear();
		notifyDataSetChanged();
	}
}
