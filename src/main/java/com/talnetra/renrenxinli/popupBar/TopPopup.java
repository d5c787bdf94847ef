/*
 * Shows a dropdown list of TopPopupItem titles in a PopupWindow and hands the tapped item to a
 * callback. The constructor inflates the content layout and builds the adapter. show() must run
 * next, because it binds the header text, list adapter and click listener, and only then sets the
 * content view and window flags. getDefWidth reads a view that show() looks up, so it also needs
 * show() first. Selecting a row dismisses the window before the callback runs.
 */
package com.talnetra.renrenxinli.popupBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.TopPopupItem;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;

/**
 * 顶部弹出列表的title
 * 
 * @ClassName: TopPopup
 * 
 */
public class TopPopup extends PopupWindow {

	private ListView listView;
	private View layout; // 列表布局
	private int itemTitle;
	private Callback<TopPopupItem> callback;
	private PopupAdapter adapter;
	private LinearLayout popup_width;// 列表view

	public TopPopup(View layout, int width, int height, Activity activity, int showLayout, int itemTitle,
			ArrayList<TopPopupItem> titleItems, Callback<TopPopupItem> callback) {
		// The passed layout only seeds the superclass; the view actually shown is the one inflated
		// from showLayout below.
		super(layout, width, height);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = inflater.inflate(showLayout, null);
		this.itemTitle = itemTitle;
		this.callback = callback;
		adapter = new PopupAdapter(activity, titleItems);
	}

	public void show() {
		listView = (ListView) layout.findViewById(R.id.popup_list);
		TextView def_text = (TextView) layout.findViewById(R.id.pop_def_text);
		def_text.setText(itemTitle);
		popup_width=(LinearLayout) layout.findViewById(R.id.popup_width);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window is closed before the callback runs, so the callback always sees the
				// popup already dismissed.
				dismiss();
				TopPopupItem info = (TopPopupItem) adapter.getItem(position);
				callback.call(info);
			}
		});

		setContentView(layout);
		update();
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.anim.bottom_control_show);
		// A non-null background lets PopupWindow handle touches outside its bounds, so a tap
		// outside closes the popup.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public int getDefWidth() {
		// Returns 0 until the popup_width view has been laid out, and throws if show() has not run
		// yet.
		return popup_width.getWidth();
	}

	/**只显示主题内容列表
	  */
	public class PopupAdapter extends BaseAdapter {

		private List<TopPopupItem> titleItems = new ArrayList<TopPopupItem>();
		private Context context;

		public PopupAdapter(Context context, List<TopPopupItem> titleItems) {
			this.context = context;
			// Keeps the caller's list itself rather than a copy, so the initializer's empty list
			// is discarded.
			this.titleItems = titleItems;
		}

		@Override
		public int getCount() {
			return titleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return titleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the item's hashCode, so items with equal hash codes share an id.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 缓存对象
			final Holder holder;
			// Only new rows are inflated and get their title TextView cached; recycled rows reuse
			// the Holder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 加载 top_popup_item 布局作为列表项
				convertView = inflater.inflate(R.layout.top_popup_item, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.pop_item_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 获取对应的 实体对象（ Domain ）
			final TopPopupItem titleItem = titleItems.get(position);
			// 为列表项绑定数据
			holder.name.setText(titleItem.getR_title());
			return convertView;
		} // end getView

		class Holder {
			TextView name;
		}

	}
}
