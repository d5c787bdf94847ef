/*
 * Lists advisory orders as rows of name, status, type, price and time, reusing row views through a
 * Holder kept as the view tag. The list starts empty; add appends a batch and clear empties it,
 * and each refreshes the list. Whether the name is masked depends on the "user_master" preference,
 * which is read on every bind, so a change to that flag shows on the next redraw.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AdvisoryOrderInfo;
import com.talnetra.renrenxinli.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class AdvisoryOrderAdapter extends BaseAdapter {

	private ArrayList<AdvisoryOrderInfo> orderInfos;
	private Context context;

	public AdvisoryOrderAdapter(Context context) {
		this.context = context;
		orderInfos = new ArrayList<AdvisoryOrderInfo>();
	}

	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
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
			convertView = inflater.inflate(R.layout.advisory_order_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.advisory_order_item_name);
			holder.status = (TextView) convertView
					.findViewById(R.id.advisory_order_item_status);
			holder.cat = (TextView) convertView
					.findViewById(R.id.advisory_order_item_cat);
			holder.price = (TextView) convertView
					.findViewById(R.id.advisory_order_item_price);
			holder.time = (TextView) convertView
					.findViewById(R.id.advisory_order_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AdvisoryOrderInfo info = orderInfos.get(position);

		// When the user_master flag is set the name goes through CommonTool.starString; otherwise
		// it is shown as stored.
		boolean user_master = ActivityGlobal.getSpBoolean("user_master", false);
		if (user_master) {
			holder.name.setText(CommonTool.starString(info.getUsername()));
		} else {
			holder.name.setText(info.getUsername());
		}
		// An empty status clears the text a recycled row may still show.
		if (!StringUtils.isEmpty(info.isOrderStatus())) {
			holder.status.setText(info.isOrderStatus());
		} else {
			holder.status.setText("");
		}
		// The type, price and time labels are rebuilt from fixed text on every bind; the price is
		// the raw pay_money value followed by the yuan character.
		holder.cat.setText("咨询类型:信息咨询/" + info.getType());
		holder.price.setText("费用:" + info.getPay_money() + "元");
		// The dateline is read as seconds and multiplied by 1000L in long arithmetic to get
		// milliseconds, so 1,000 s becomes 1,000,000 ms.
		holder.time.setText("时间:"
				+ TimeUtil.timeLongToYMDHM(Integer
						.valueOf(info.getDateline()).intValue() * 1000L));

		return convertView;
	}

	public void add(List<AdvisoryOrderInfo> infos) {
		if (orderInfos == null) {
			orderInfos = new ArrayList<AdvisoryOrderInfo>();
		}
		orderInfos.addAll(infos);
		notifyDataSetChanged();
	}

	public void clear() {
		orderInfos.clear();
		notifyDataSetChanged();
	}

	private class Holder {
		TextView name;
		TextView cat;
		TextView price;
		TextView time;
		TextView status;
	}

}
