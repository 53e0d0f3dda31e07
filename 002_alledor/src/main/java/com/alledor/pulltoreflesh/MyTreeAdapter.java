/*
 * Shows tree rental records, each a JSONObject, as rows in a list view. It shares the caller's
 * list by reference. Each getView call writes one record's name, price, age in years, formatted
 * address and time into a row. It caches the TextViews in a Hoder stored as the view tag.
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

public class MyTreeAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> items;

	public MyTreeAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Replaces the reference without notifying; redraw needs notifyDataSetChanged.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * Adds to the shared list, so it must be mutable; then refreshes the view.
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
		// Position doubles as id, so it does not follow a record when rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hoder hoder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.mytree_list_item, null);

			TextView tree_name = (TextView) convertView
					.findViewById(R.id.tree_name);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView age = (TextView) convertView.findViewById(R.id.age);
			TextView address = (TextView) convertView
					.findViewById(R.id.address);
			TextView datetime = (TextView) convertView
					.findViewById(R.id.datetime);

			tree_name.setText(this.items.get(position).optString("tree_name"));
			price.setText("价格：" + this.items.get(position).optString("price")
					+ "元");

			// optString turns a missing key into an empty string; age "12" shows as 树龄：12 年.
			age.setText("树龄：" + this.items.get(position).optString("age") + " 年");
			address.setText("地址："
					+ ApiClient.formatAddress(this.items.get(position).optString(
							"address")));
			datetime.setText(this.items.get(position).optString("datetime"));

			hoder = new Hoder();
			hoder.tree_name = tree_name;
			hoder.price = price;
			hoder.age = age;
			hoder.address = address;
			hoder.datetime = datetime;

			convertView.setTag(hoder);
		} else {

			// Recycled row: rewrite every field from the current record, or stale text from the
			// earlier row remains.
			hoder = (Hoder) convertView.getTag();

			hoder.tree_name.setText(this.items.get(position).optString(
					"tree_name"));
			hoder.price.setText("价格："
					+ this.items.get(position).optString("price") + "元");
			hoder.age.setText("树龄：" + this.items.get(position).optString("age")
					+ " 年");
			hoder.address.setText("地址："
					+ ApiClient.formatAddress(this.items.get(position).optString(
							"address")));
			hoder.datetime
					.setText(this.items.get(position).optString("datetime"));
		}

		return convertView;
	}

	class Hoder {

		TextView tree_name;
		TextView price;
		TextView age;
		TextView address;
		TextView datetime;

	}
}
