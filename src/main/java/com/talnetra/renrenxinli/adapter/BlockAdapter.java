/*
 * Binds a list of Relation records to rows of the chum_concerns_me_item layout, reusing row views
 * through a Holder kept as each view's tag. Callers grow the list with add and shrink it with
 * removeIndex or removeItem. Each of these calls notifyDataSetChanged so the list redraws. One
 * avatar listener and one follow listener are shared by all rows, and each clickable view carries
 * its row's Relation as a tag so a single listener can tell rows apart.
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
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.TimeUtil;

public class BlockAdapter extends BaseAdapter {

	/**
	 * Serves as the Context for inflating rows and as the source of the image loader used for
	 * avatars.
	 */
	private Base context;

	private ArrayList<Relation> contents;

	private View.OnClickListener avatarListener;

	private View.OnClickListener followClickListener;

	public BlockAdapter(Base context) {
		this.context = context;
		contents = new ArrayList<Relation>();
	}

	public void setAvatarListener(View.OnClickListener avatarClickListener) {
		this.avatarListener = avatarClickListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Relation getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item's hashCode, so items with equal hashes report the same id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chum_concerns_me_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.chum_concerns_me_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_name);
			holder.msg = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_time);
			holder.follow = (TextView) convertView
					.findViewById(R.id.chum_concerns_me_add_concerns);
			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			// The follow listener is attached only when a row is first inflated, so
			// setFollowClickListener must run before rows are created for every row to get it.
			if (followClickListener != null) {
				holder.follow.setOnClickListener(followClickListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Relation relation = contents.get(position);
		// The default avatar is set first so a recycled row starts from it rather than from the
		// previous relation's picture.
		holder.avatar.setImageResource(R.drawable.male_default_avatar);
		// The tag lets the shared avatarListener read which relation was tapped.
		holder.avatar.setTag(relation);
		if (null != avatarListener) {
			holder.avatar.setOnClickListener(avatarListener);
		}
		CommonTool.roundPicture(context.getImageLoader(), holder.avatar, null,
				relation.getMatch_id());
		holder.name.setText(relation.getUsername());
		holder.msg.setText(relation.getResume());
		// The dateline is a numeric string of seconds, parsed as an int and scaled to
		// milliseconds, so "120" becomes 120000; a non-numeric value throws NumberFormatException.
		holder.time
				.setText(TimeUtil.timeLongToStr(1000L * Integer.valueOf(relation.getDateline())));
		// The follow view is hidden on every row, though it is still tagged with its relation.
		holder.follow.setVisibility(View.GONE);
		holder.follow.setTag(relation);

		// Hides the separator on the last row only: with 3 items, position 2 gives 3 == 3 and so
		// INVISIBLE.
		holder.line.setVisibility(contents.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);
		return convertView;
	}

	public void setFollowClickListener(View.OnClickListener followClickListener) {
		this.followClickListener = followClickListener;
	}

	private class Holder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
		TextView follow;
		ImageView line;
	}

	public void add(List<Relation> items) {
		if (null == contents) {
			contents = new ArrayList<Relation>();
		}
		contents.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
	 */
	public void removeIndex(int index) {
		 contents.remove(index);
		 notifyDataSetChanged();
	}
	
	public void removeItem(Relation item) {
		// Removes the first equal element if there is one; the list is redrawn even when nothing
		// was removed.
		if(contents.contains(item)) {
			contents.remove(item);
		}
		notifyDataSetChanged();
	}
}
