/*
 * Shows farm rental records, each a JSONObject, as rows in a list view. The adapter keeps the
 * caller's list by reference, so addItem adds to that same list. Each getView call reads one
 * record with optString and writes labelled text into the row. It caches the row's TextViews in a
 * Hoder stored as the view's tag, so a recycled row can skip findViewById.
 */
package com.alledor.pulltoreflesh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

public class MyFarmAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> items;

	public MyFarmAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Only swaps the reference; the list view is not redrawn until notifyDataSetChanged is called.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * The list passed in must support add; the notify call makes the list view ask for getCount
	 * and getView again.
	 */
	public void addItem(JSONObject jo) {
		this.items.add(jo);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * The id is just the row index, so it shifts whenever a row is inserted or removed ahead of
	 * it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hoder hoder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.myfarm_list_item, null);

			TextView farm_type = (TextView) convertView
					.findViewById(R.id.farm_type);
			TextView farm_name = (TextView) convertView
					.findViewById(R.id.farm_name);
			TextView plot = (TextView) convertView.findViewById(R.id.plot);
			TextView area = (TextView) convertView.findViewById(R.id.area);
			TextView total = (TextView) convertView.findViewById(R.id.total);
			TextView serialnum = (TextView) convertView
					.findViewById(R.id.serialnum);
			TextView datetime = (TextView) convertView
					.findViewById(R.id.datetime);

			// optString returns an empty string for a missing key, so a missing field leaves just
			// the label; buy_area "120" gives 租种面积：120㎡.
			farm_type.setText(this.items.get(position).optString("farm_type"));
			farm_name.setText(this.items.get(position).optString("farm_name"));
			plot.setText("大棚编号：" + this.items.get(position).optString("farm_area_name"));
			area.setText("租种面积："
					+ this.items.get(position).optString("buy_area") + "㎡");
			serialnum.setText("地块编号："+this.items.get(position).optString(
					"plot_serial_num"));
			total.setText("总价："
					+ this.items.get(position).optString("total_price") + "元");
			datetime.setText(this.items.get(position).optString("datetime"));

			hoder = new Hoder();
			hoder.farm_type = farm_type;
			hoder.farm_name = farm_name;
			hoder.plot = plot;
			hoder.total = total;
			hoder.area = area;
			hoder.serialnum = serialnum;
			hoder.datetime = datetime;

			convertView.setTag(hoder);
		} else {

			// A recycled row still shows the previous record, so every field must be rewritten
			// here; keep this branch in step with the one above when adding fields.
			hoder = (Hoder) convertView.getTag();

			hoder.farm_type
					.setText(this.items.get(position).optString("farm_type"));
			hoder.farm_name
					.setText(this.items.get(position).optString("farm_name"));
			hoder.plot.setText("大棚编号："
							+ this.items.get(position).optString("farm_area_name"));
			hoder.serialnum.setText("地块编号："+this.items.get(position).optString("plot_serial_num"));
			hoder.area.setText("租种面积："+ this.items.get(position).optString("buy_area")
					+ "㎡");
			hoder.datetime
					.setText(this.items.get(position).optString("datetime"));
			hoder.total.setText("总价："
					+ this.items.get(position).optString("total_price") + "元");
		}

		return convertView;
	}

	/**
	 * Row view cache stored as the tag; one field per TextView in myfarm_list_item.
	 */
	class Hoder {
		TextView farm_type;
		TextView farm_name;
		TextView plot;
		TextView area;
		TextView total;
		TextView serialnum;
		TextView datetime;

	}
}
