/*
 * Lists requests to join a group, each with an avatar, a "user applies to join group" title, a
 * message and buttons that depend on the request state. An allowed or refused item shows a status
 * label in place of the agree and refuse buttons, while a default item shows both buttons. Each
 * button carries its item as a tag, so the host's listeners can tell which request was tapped;
 * results come back through changeItem or remove, which match items by equals.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.GroupCircularItem;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class GroupCircularAdapter extends BaseAdapter {
	private Base context;
	private ImageLoader imageLoader;

	private List<GroupCircularItem> items;
	private OnClickListener agreeListener;
	private OnClickListener refuseListener;
	private OnClickListener itemDeleteListener;

	public GroupCircularAdapter(Base context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.items = new ArrayList<GroupCircularItem>();
	}

	/**
	 * 同意按钮响应
	 * 
	 * @param agreeListener
	 */
	public void setAgreeListener(OnClickListener agreeListener) {
		this.agreeListener = agreeListener;
	}

	/**
	 * 拒绝处理
	 * 
	 * @param refuseListener
	 */
	public void setRefuseListener(OnClickListener refuseListener) {
		this.refuseListener = refuseListener;
	}

	/**
	 * 删除
	 * 
	 * @param itemDeleteListener　删除监听
	 */
	public void setItemDeleteListener(OnClickListener itemDeleteListener) {
		this.itemDeleteListener = itemDeleteListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_circular_item, null);

			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.circular_item_avatar);
			holder.title = (TextView) convertView
					.findViewById(R.id.circular_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.circular_item_content);
			holder.agree = (TextView) convertView
					.findViewById(R.id.circular_item_allow);
			holder.refuse = (TextView) convertView
					.findViewById(R.id.circular_item_refuse);
			holder.def = (TextView) convertView
					.findViewById(R.id.circular_item_def);
			holder.delete = (TextView) convertView
					.findViewById(R.id.circular_item_delete);
			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		GroupCircularItem item = items.get(position);
		// Here the picture comes from the item's pic, and the ID argument is null.
		CommonTool.roundPicture(imageLoader, holder.avatar, item.getPic(), null);
		holder.title.setText(item.getUser_name() + " 申请加入群："
				+ item.getMiqun_name());
		holder.content.setText(item.getMsg());

		// The flags are checked in the order allow, refuse, default; if none holds, the buttons
		// keep whatever visibility the reused view had.
		if (item.isAllow()) {
			holder.agree.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.def.setText(R.string.check_allow);
			holder.def.setVisibility(View.VISIBLE);
		} else if (item.isRefuse()) {
			holder.agree.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.def.setText(R.string.check_refuse);
			holder.def.setVisibility(View.VISIBLE);
		} else if (item.isDefault()) {
			holder.agree.setVisibility(View.VISIBLE);
			holder.refuse.setVisibility(View.VISIBLE);
			holder.def.setVisibility(View.GONE);
		}
		// The delete button's visibility depends only on its own flag, whatever the request state.
		holder.delete.setVisibility(item.isShowDelete() ? View.VISIBLE
				: View.GONE);

		// Tags are set on every bind, so a host listener can cast v.getTag() to the
		// GroupCircularItem of the current row.
		holder.agree.setTag(item);
		holder.refuse.setTag(item);
		holder.delete.setTag(item);

		if (agreeListener != null) {
			holder.agree.setOnClickListener(agreeListener);
		}
		if (refuseListener != null) {
			holder.refuse.setOnClickListener(refuseListener);
		}
		if (itemDeleteListener != null) {
			holder.delete.setOnClickListener(itemDeleteListener);
		}
		// Hides the divider only under the last request.
		holder.line.setVisibility(items.size() == position + 1 ? View.INVISIBLE
				: View.VISIBLE);

		return convertView;
	}

	/**
	 * 添加代办项目
	 * 
	 * @param circularItems
	 */
	public void add(List<GroupCircularItem> circularItems) {
		if (items == null)
			items = new ArrayList<GroupCircularItem>();
		items.addAll(circularItems);
		notifyDataSetChanged();
	}

	/**
	 * 改变示例内容
	 * 
	 * @param changedItem
	 */
	public void changeItem(GroupCircularItem changedItem) {
		if (items == null)
			items = new ArrayList<GroupCircularItem>();
		// Matching uses GroupCircularItem.equals, and the new object replaces the first equal one;
		// when nothing matches, the list is unchanged but the list is still redrawn.
		if (items.contains(changedItem)) {
			items.set(items.indexOf(changedItem), changedItem);
		}
		notifyDataSetChanged();
	}

	/**
	 * 移除某一项
	 * 
	 * @param item
	 */
	public void remove(GroupCircularItem item) {
		if (items == null)
			items = new ArrayList<GroupCircularItem>();
		// Only the first item equal to the argument is removed; the list is redrawn even when
		// nothing matched.
		if (items.contains(item)) {
			items.remove(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * 清理内容
	 */
	public void clear() {
		if (items == null)
			items = new ArrayList<GroupCircularItem>();
		items.clear();
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView avatar;
		TextView title;
		TextView content;
		TextView agree;
		TextView refuse;
		TextView def;
		TextView delete;
		ImageView line;
	}
}
