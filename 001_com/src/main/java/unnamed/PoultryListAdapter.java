/*
 * Binds a list of poultry JSON objects to rows that show a picture, name, age in months, sold and
 * total counts, price and lease, with a buy button. Rows are recycled through a ViewHolder kept in
 * the view's tag. A sold-out row gets a grey, disabled button. Tapping buy sends a user who is not
 * signed in to login; otherwise it opens the purchase screen with the item's fields as extras.
 * refresh swaps the backing list and asks the list view to redraw.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.activity.BuyActivity;
import com.alledor.activity.LoginActivity;
import com.alledor.activity.UILApplication;
import com.alledor.userclient.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PoultryListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list is held as is and read again on every click, so it must match the list
	 * last passed to refresh.
	 */
	ArrayList<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public void setItems(ArrayList<JSONObject> items) {
		this.items = items;
	}

	public PoultryListAdapter(Context c, ArrayList<JSONObject> items) {
		this.context = c;
		this.items = items;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_stub) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10))// 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// items must not be null here; a null list passed through setItems or refresh fails on the
		// first count.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an id follows the position and not the item across
		// refresh.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout, looks up its views once and stores them in a ViewHolder.
		// A recycled row reuses that holder and only rebinds data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poultry_detail_list_item, null);

			ImageView image = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView age = (TextView) convertView.findViewById(R.id.nianling);
			TextView sold = (TextView) convertView.findViewById(R.id.sale);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView lease = (TextView) convertView.findViewById(R.id.lease);
			Button buyButton = (Button) convertView.findViewById(R.id.buyBtn);
			// The picture URL is ApiClient.baseUrl followed by the pic1 path; an empty pic1 still
			// produces the base URL, not an empty URI.
			imageLoader.displayImage(ApiClient.baseUrl+items.get(index).optString("pic1"), image, displayOptions);

			name.setText(items.get(index).optString("name"));
			age.setText("月龄："+items.get(index).optString("month")+"个月");
			sold.setText("已经售出："+items.get(index).optString("sale")+"只 / 总数量："+items.get(index).optString("sum")+"只");
			price.setText("价格："+items.get(index).optString("price")+"元/只");
			lease.setText("租期："+items.get(index).optString("lease")+"个月");

			// Sold out is decided by plain string equality, so sale "20" with sum "20" disables
			// the button, while "20" with "20.0" leaves it enabled.
			if (items.get(index).optString("sale")
					.equals(items.get(index).optString("sum"))) {
				buyButton.setText("售罄");
				buyButton.setEnabled(false);
				buyButton.setBackgroundColor(Color.GRAY);
			} else {
				buyButton.setText("立即购买");
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.buy_btn_bg);
			}

			// The listener looks up items by the captured index when it is clicked, so after a
			// refresh it acts on whatever item now sits at that position.
			buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((UILApplication) context
							.getApplicationContext()).getUserInfo() == null) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					} else {
						Intent buyDetail = new Intent(context,
								BuyActivity.class);
						buyDetail.putExtra("payType",
								PayDemoActivity.POULTRY_PAY);
						buyDetail.putExtra("info", items.get(index)
								.toString());
						buyDetail.putExtra("title", items.get(index)
								.optString("name"));
						buyDetail.putExtra("subtitle", items.get(index)
								.optString("name") + "购买");
						// price must be a numeric string. optString returns "" for a missing key,
						// and Float.parseFloat throws NumberFormatException on that.
						buyDetail.putExtra("price",
								Float.parseFloat(items.get(index)
										.optString("price")));
						buyDetail.putExtra("sum", items.get(index)
								.optString("sum"));
						buyDetail.putExtra("sale", items.get(index)
								.optString("sale"));

						context.startActivity(buyDetail);

					}
				}
			});

			holder = new ViewHolder();
			holder.image = image;
			holder.name = name;
			holder.age = age;
			holder.sold = sold;
			holder.lease = lease;
			holder.price = price;
			holder.buyButton = buyButton;
			convertView.setTag(holder);

		} else {
			// The tag was set by the inflate branch of an earlier call, so every recycled view
			// must have been created by this adapter.
			holder = (ViewHolder) convertView.getTag();

			imageLoader.displayImage(ApiClient.baseUrl+items.get(index).optString("pic1"), holder.image, displayOptions);

			holder.name.setText(items.get(index).optString("name"));
			holder.age.setText("月龄："+items.get(index).optString("month")+"个月");
			holder.sold.setText("已经售出："+items.get(index).optString("sale")+"只 / 总数量："+items.get(index).optString("sum")+"只");
			holder.lease.setText("租期："+items.get(index).optString("lease")+"个月");
			// Both button states are set again because a recycled view may still show the enabled
			// or disabled look of its previous row.
			if (items.get(index).optString("sale")
					.equals(items.get(index).optString("sum"))) {
				holder.buyButton.setText("售罄");
				holder.buyButton.setEnabled(false);
				holder.buyButton.setBackgroundColor(Color.GRAY);
			} else {
				holder.buyButton.setText("立即购买");
				holder.buyButton.setEnabled(true);
				holder.buyButton.setBackgroundResource(R.drawable.buy_btn_bg);
			}
			holder.price.setText("价格："+items.get(index).optString("price")+"元/只");

			// A new listener replaces the old one so its captured index matches the row now shown;
			// keeping the old listener would buy the previous row's item.
			holder.buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((UILApplication) context
							.getApplicationContext()).getUserInfo() == null) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					} else {
						Intent buyDetail = new Intent(context,
								BuyActivity.class);
						buyDetail.putExtra("payType",
								PayDemoActivity.POULTRY_PAY);
						buyDetail.putExtra("info", items.get(index)
								.toString());
						buyDetail.putExtra("title", items.get(index)
								.optString("name"));
						buyDetail.putExtra("subtitle", items.get(index)
								.optString("name") + "购买");
						buyDetail.putExtra("price",
								Float.parseFloat(items.get(index)
										.optString("price")));
						buyDetail.putExtra("sum", items.get(index)
								.optString("sum"));
						buyDetail.putExtra("sale", items.get(index)
								.optString("sale"));

						context.startActivity(buyDetail);

					}

				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView age;
		TextView sold;
		TextView price;
		TextView lease;
		Button buyButton;
	}

	public void refresh(ArrayList<JSONObject> items){
		this.setItems(items);
		// Makes the attached list view call getCount and getView again against the new list.
		super.notifyDataSetChanged();
	}
}
