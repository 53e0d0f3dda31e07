/*
 * Shows poultry items for sale as rows, each with an image, age, sold and total counts, price and
 * a buy button. The adapter shares the caller's list by reference. Each getView call formats one
 * record into a row whose views are cached in a Hoder tag. The ImageLoader singleton fetches the
 * image asynchronously into the row. Tapping buy starts BuyActivity with the record and its price
 * in the Intent.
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

public class PoultryDetailListAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public PoultryDetailListAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;

		// The loader is a process-wide singleton; displayImage needs ImageLoader.init to have run
		// first.
		imageLoader = ImageLoader.getInstance();

		// Shows the stub while loading or on failure and ic_empty for an empty URI. Bitmaps are
		// cached in memory and on disc and drawn with 10-pixel rounded corners. RGB_565 uses 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Swaps the list reference only; notifyDataSetChanged must follow for rows to update.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * Appends to the shared list in place, then redraws the rows.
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
		// Ids equal row indexes and so are not stable across inserts.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hoder hoder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.poultry_detail_list_item, null);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView nianling = (TextView) convertView
					.findViewById(R.id.nianling);
			TextView sale = (TextView) convertView.findViewById(R.id.sale);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			Button buyBtn = (Button) convertView.findViewById(R.id.buyBtn);

			// pic1 is a path relative to ApiClient.baseUrl.
			imageLoader.displayImage(
					ApiClient.baseUrl
							+ items.get(position).optString("pic1"), img,
					options);

			name.setText(items.get(position).optString("name"));
			nianling.setText("月龄(月)："+items.get(position).optString("month"));
			// sale "3" and sum "10" render as 已经售出：3 / 总数量：10.
			sale.setText("已经售出：" + items.get(position).optString("sale") + " / 总数量："
					+ items.get(position).optString("sum"));

			price.setText("价格："
					+ items.get(position).optString("price") + "(元)");
			
			buyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The record is read when the button is tapped, so a setData before the tap
					// makes this read the new list at the same position.
					Intent i = new Intent(context, BuyActivity.class);
					i.putExtra("payType", PayDemoActivity.POULTRY_PAY);
					// The whole record travels as its JSON text, next to separate title, price and
					// count extras.
					i.putExtra("info", items.get(position).toString());
					i.putExtra("title", items.get(position).optString("name"));
					i.putExtra("subtitle", items.get(position).optString("name")+"租赁");
					// The price goes in as a float; a missing or non-numeric price makes
					// parseFloat throw NumberFormatException on tap.
					i.putExtra("price", Float.parseFloat(items.get(position).optString("price")));
					i.putExtra("sum",items.get(position).optString("sum"));
					i.putExtra("sale",items.get(position).optString("sale"));
					context.startActivity(i);
				}
			});

			hoder = new Hoder();
			hoder.img = img;
			hoder.name = name;
			hoder.nianling = nianling;
			hoder.sale = sale;
			hoder.price = price;
			hoder.buyBtn = buyBtn;

			convertView.setTag(hoder);
		} else {

			hoder = (Hoder) convertView.getTag();

			// Calling displayImage on the recycled ImageView binds it to this row's URL, so the
			// earlier row's image is replaced.
			imageLoader.displayImage(
					ApiClient.baseUrl
							+ items.get(position).optString("pic1"), hoder.img,
					options);

			hoder.name.setText(items.get(position).optString("name"));
			hoder.nianling.setText("月龄(月)："+items.get(position).optString("month"));
			hoder.sale.setText("已经售出：" + items.get(position).optString("sale") + " / 总数量："
					+ items.get(position).optString("sum"));
			hoder.price.setText("价格："
					+ items.get(position).optString("price") + "(元)");
			// The listener must be replaced here because the recycled button's old listener
			// captured the previous row's position; leaving it would buy the wrong item.
			hoder.buyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, BuyActivity.class);
					i.putExtra("payType", PayDemoActivity.POULTRY_PAY);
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
	 * Cache of the row's views, set as the tag so recycled rows skip findViewById.
	 */
	class Hoder {
		ImageView img;
		TextView name;
		TextView nianling;
		TextView sale;
		TextView price;
		Button buyBtn;
	}
}
