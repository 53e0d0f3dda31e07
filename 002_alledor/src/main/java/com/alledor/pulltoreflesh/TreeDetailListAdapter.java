/*
 * Shows trees for sale as rows, each with an image, age in years, sold and total counts, price and
 * a buy button. The adapter shares the caller's list by reference. Each getView call fills one row
 * from a record, and the row's views are cached in a Hoder tag. The ImageLoader singleton loads
 * the picture asynchronously. The buy button starts BuyActivity with the record and TREE_PAY as
 * the payment type.
 */
package com.alledor.pulltoreflesh;

import unnamed.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.activity.BuyActivity;
import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONObject;

public class TreeDetailListAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public TreeDetailListAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;

		// Shared singleton loader; ImageLoader.init must have run before displayImage is used.
		imageLoader = ImageLoader.getInstance();
		// Stub image while loading and on failure, ic_empty for an empty URI. Images are cached in
		// memory and on disc, with 10-pixel rounded corners. RGB_565 halves the bytes per pixel
		// compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only replaces the reference; follow with notifyDataSetChanged to refresh rows.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * Adds to the caller's list in place and triggers a redraw.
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
		// Row index as id, so ids move when earlier rows change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hoder hoder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.tree_detail_list_item, null);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView shuling = (TextView) convertView.findViewById(R.id.shuling);
			TextView isSaled = (TextView) convertView.findViewById(R.id.isSaled);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			Button buyBtn = (Button) convertView.findViewById(R.id.buyBtn);


			// pic1 is appended straight onto ApiClient.baseUrl to form the image URL.
			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(position).optString("pic1"),
					img, options);
			name.setText(items.get(position).optString("name"));
			shuling.setText("树龄(年)："+items.get(position).optString("age"));
			// With sale "2" and sum "8" this reads 已经售出：：2 / 总数量：8.
			isSaled.setText("已经售出：：" + items.get(position).optString("sale") +" / 总数量："
					+ items.get(position).optString("sum"));
			price.setText("价格："
					+ items.get(position).optString("price") + "元");
			buyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener reads items when tapped, not when the row is built, so it
					// follows any list swapped in by setData.
					Intent i = new Intent(context,BuyActivity.class);
					i.putExtra("payType", PayDemoActivity.TREE_PAY);
					// The full record goes along as JSON text beside the separate title, price and
					// count extras.
					i.putExtra("info", items.get(position).toString());
					i.putExtra("title", items.get(position).optString("name"));
					i.putExtra("subtitle", items.get(position).optString("name")+"租赁");
					// The price must parse as a float; an absent or non-numeric price throws
					// NumberFormatException when tapped.
					i.putExtra("price", Float.parseFloat(items.get(position).optString("price")));
					i.putExtra("sum",items.get(position).optString("sum"));
					i.putExtra("sale",items.get(position).optString("sale"));
					context.startActivity(i);
				}
			});

			hoder = new Hoder();
			hoder.img = img;
			hoder.name = name;
			hoder.shuling = shuling;
			hoder.isSaled = isSaled;
			hoder.price = price;
			hoder.buyBtn = buyBtn;

			convertView.setTag(hoder);
		} else {

			hoder = (Hoder) convertView.getTag();
			// Reissuing displayImage on the reused ImageView points it at this row's picture
			// instead of the earlier one.
			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(position).optString("pic1"),
					hoder.img, options);
			hoder.name.setText(items.get(position).optString("name"));
			hoder.shuling.setText("树龄(年)："+items.get(position).optString("age"));;
			hoder.isSaled.setText("已经售出：："
					+ items.get(position).optString("sale") +" / 总数量："
					+ items.get(position).optString("sum"));
			hoder.price.setText("价格(元)："
					+ items.get(position).optString("price"));
			// This replaces the listener because the recycled button's old one captured a
			// different position and would buy the wrong tree.
			hoder.buyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context,BuyActivity.class);
					i.putExtra("payType", PayDemoActivity.TREE_PAY);
					i.putExtra("info", items.get(position).toString());
					i.putExtra("title", items.get(position).optString("name"));
					i.putExtra("subtitle", items.get(position).optString("name")+"租赁");
					i.putExtra("price", Float.parseFloat(items.get(position).optString("price")));
					i.putExtra("sum",items.get(position).optString("sum"));
					i.putExtra("sale",items.get(position).optString("sale"));
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}

	/**
	 * Row view cache kept as the tag so recycled rows avoid repeated lookups.
	 */
	class Hoder {
		ImageView img;
		TextView name;
		TextView shuling;
		TextView price;
		TextView isSaled;
		Button buyBtn;
	}
}
