/*
 * Binds a list of fruit-tree JSON objects to rows that show a picture, name, tree age and lease in
 * years, sold and total counts, price and a buy button. It follows the same ViewHolder recycling
 * as the poultry list. A tap leads to login when no user is signed in, and otherwise to the
 * purchase screen as a tree lease with TREE_PAY. refresh replaces the list and triggers a redraw.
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

import java.util.List;

import org.json.JSONObject;

public class TreeListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list is held without copying. Clicks read it again later, so replace it through
	 * refresh rather than changing it behind the adapter's back.
	 */
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public void setItems(List<JSONObject> newItems) {
		this.items = newItems;
	}

	public TreeListAdapter(Context c, List<JSONObject> items) {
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
		// Fails if a null list was set, because size is called directly.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is returned as the id, so ids shift when the list is replaced.
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		
		final ViewHolder holder;

		// Only a new row inflates tree_detail_list_item and looks up its views. A recycled row
		// takes them from the holder in its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.tree_detail_list_item, null);

			ImageView image = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView age = (TextView) view.findViewById(R.id.shuling);
			TextView sold = (TextView) view.findViewById(R.id.isSaled);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView lease = (TextView) view.findViewById(R.id.lease);
			Button buyButton = (Button) view.findViewById(R.id.buyBtn);
			// Image URL = ApiClient.baseUrl + pic1. A missing pic1 yields just the base URL, which
			// is what the loader then tries to fetch.
			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(index).optString("pic1"),
					image, displayOptions);

			name.setText(items.get(index).optString("name"));
			age.setText("树龄：" + items.get(index).optString("age") + "年");
			lease.setText("租期：" + items.get(index).optString("lease") + "年");
			sold.setText("已经售出：" + items.get(index).optString("sale") + "棵 / 总数量："
					+ items.get(index).optString("sum") + "棵");

			// Sold and total are compared as text: "5" and "5" mark the row sold out, while "5"
			// and "05" do not.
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
			price.setText("价格：" + items.get(index).optString("price") + "元/棵");
			// The click handler reads items.get(index) only when tapped, so it uses the list that
			// is current at that moment.
			buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((UILApplication) context.getApplicationContext())
							.getUserInfo() == null) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					} else {
						Intent buyDetail = new Intent(context,
								BuyActivity.class);
						buyDetail
								.putExtra("payType", PayDemoActivity.TREE_PAY);
						// info carries the whole item as JSON text, next to the separate title,
						// price and count extras.
						buyDetail.putExtra("info", items.get(index).toString());
						buyDetail.putExtra("title", items.get(index)
								.optString("name"));
						buyDetail.putExtra("subtitle", items.get(index)
								.optString("name") + "租赁");
						// optString gives "" for a missing price, and parseFloat throws
						// NumberFormatException on it, so every item needs a numeric price.
						buyDetail.putExtra("price", Float.parseFloat(items.get(
								index).optString("price")));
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
			holder.price = price;
			holder.lease = lease;
			holder.buyButton = buyButton;
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(index).optString("pic1"),
					holder.image, displayOptions);
			holder.name.setText(items.get(index).optString("name"));
			holder.age.setText("树龄：" + items.get(index).optString("age") + "年");
			holder.lease.setText("租期：" + items.get(index).optString("lease") + "年");
			holder.sold.setText("已经售出：" + items.get(index).optString("sale") + "棵 / 总数量："
					+ items.get(index).optString("sum") + "棵");
			holder.price.setText("价格：" + items.get(index).optString("price") + "元/棵");

			// Both branches set text, enabled state and background because the recycled button may
			// keep the styling of another row.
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

			// The listener is replaced on each bind so the captured index belongs to the row now
			// displayed.
			holder.buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((UILApplication) context.getApplicationContext())
							.getUserInfo() == null) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					} else {
						Intent buyDetail = new Intent(context, BuyActivity.class);
						buyDetail.putExtra("payType", PayDemoActivity.TREE_PAY);
						buyDetail.putExtra("info", items.get(index).toString());
						buyDetail.putExtra("title", items.get(index)
								.optString("name"));
						buyDetail.putExtra("subtitle", items.get(index).optString(
								"name")
								+ "租赁");
						buyDetail.putExtra("price",
								Float.parseFloat(items.get(index).optString(
										"price")));
						buyDetail.putExtra("sum", items.get(index).optString("sum"));
						buyDetail
								.putExtra("sale", items.get(index).optString("sale"));

						context.startActivity(buyDetail);

					}
				}
			});
		}

		return view;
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

	public void refresh(List<JSONObject> newItems) {
		this.setItems(newItems);
		// After the swap, the list view asks again for the count and the views of the rows on
		// screen.
		super.notifyDataSetChanged();
	}
}
