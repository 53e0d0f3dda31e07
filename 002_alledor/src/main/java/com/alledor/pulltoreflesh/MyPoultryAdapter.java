/*
 * Shows poultry rental records, each a JSONObject, as rows in a list view. The adapter shares the
 * caller's list by reference. Each getView call formats one record's name, price, age in months,
 * address and time into a row. It caches the row's TextViews in a Hoder kept as the view tag.
 */
package com.alledor.pulltoreflesh;

import unnamed.ApiClient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

public class MyPoultryAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> items;

	public MyPoultryAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Swaps the reference only; call notifyDataSetChanged for the list view to update.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * Mutates the shared list in place and then triggers a redraw.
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

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift when rows before it change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hoder hoder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.mypoultry_list_item, null);

			TextView poultry_name = (TextView) convertView
					.findViewById(R.id.poultry_name);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView month = (TextView) convertView.findViewById(R.id.month);
			TextView address = (TextView) convertView
					.findViewById(R.id.address);
			TextView datetime = (TextView) convertView
					.findViewById(R.id.datetime);

			// Missing keys come back from optString as empty strings, so the label still shows;
			// month "6" becomes 月龄：6 个月.
			poultry_name.setText(this.items.get(position).optString(
					"poultry_name"));
			price.setText("价格：" + this.items.get(position).optString("price")
					+ "元");

			month.setText("月龄：" + this.items.get(position).optString("month") + " 个月");
			// The raw address string passes through ApiClient.formatAddress before the label is
			// prepended.
			address.setText("地址："
					+ ApiClient.formatAddress(this.items.get(position).optString(
							"address")));
			datetime.setText(this.items.get(position).optString("datetime"));

			hoder = new Hoder();
			hoder.poultry_name = poultry_name;
			hoder.price = price;
			hoder.month = month;
			hoder.address = address;
			hoder.datetime = datetime;

			convertView.setTag(hoder);
		} else {

			// The tag holds the row's cached views, so each field must be overwritten or the
			// recycled row keeps the old record's text.
			hoder = (Hoder) convertView.getTag();

			hoder.poultry_name.setText(this.items.get(position).optString(
					"poultry_name"));
			hoder.month.setText("月龄：" + this.items.get(position).optString("month") + " 个月");;
			hoder.price.setText("价格："
					+ this.items.get(position).optString("price") + "元");
			hoder.address.setText("地址："
					+ ApiClient.formatAddress(this.items.get(position).optString(
							"address")));
			hoder.datetime
					.setText(this.items.get(position).optString("datetime"));
		}

		return convertView;
	}

	class Hoder {

		TextView poultry_name;
		TextView price;
		TextView month;
		TextView address;
		TextView datetime;

	}
}
