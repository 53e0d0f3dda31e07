/*
 * Lists the greenhouses of one farm, each a JSONObject, with a rounded thumbnail, name, plant
 * type, rented/remaining area, unit price, lease term and a buy button. getView binds each row
 * through a cached HouseViewHolder and loads the image from ApiClient.baseUrl plus the record's
 * url1 with the shared ImageLoader. The buy button opens LoginActivity when the application holds
 * no user info, otherwise BuyActivity with the record and its price and area figures; tapping the
 * row itself opens GreenHouseDetailActivity. Both click paths read the farm name from the static
 * FarmDetail_GreenHouseActivity.farmData, so that field must hold the current farm before any
 * click.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.activity.BuyActivity;
import com.alledor.activity.FarmDetail_GreenHouseActivity;
import com.alledor.activity.GreenHouseDetailActivity;
import com.alledor.activity.LoginActivity;
import com.alledor.activity.UILApplication;
import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 温室列表数据适配器
 */
public class GreenHouseAdapter extends BaseAdapter {

	/**
	 * Process-wide ImageLoader singleton; the library requires it to be initialised with a
	 * configuration before displayImage is called.
	 */
	ImageLoader imageLoader;
	List<JSONObject> houses;
	DisplayImageOptions displayOptions;
	Context context;

	public GreenHouseAdapter(Context context, List<JSONObject> houses) {
		this.context = context;
		this.houses = houses;

		imageLoader = ImageLoader.getInstance(); // Get singleton instance

		// One options object reused for every row: stub image while loading or for an empty URI,
		// ic_empty on failure, memory and disk caching, corners rounded by 10 px, and RGB_565
		// decoding, which uses 2 bytes per pixel instead of 4 and has no alpha.
		displayOptions = new DisplayImageOptions.Builder()
				// 图片下载过程中的显示
						.showImageOnLoading(R.drawable.ic_stub)
						// 图片下载失败的显示
						.showImageOnFail(R.drawable.ic_empty)

						// 图片的uri(即url)为空的时候的显示
						.showImageForEmptyUri(R.drawable.ic_stub)
						.cacheInMemory(true).cacheOnDisk(true)

						// 图片回调的一个类，可为图片添加圆角等效果
						.displayer(new RoundedBitmapDisplayer(10))

						.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {

		return houses.size();
	}

	@Override
	public Object getItem(int i) {
		return houses.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		// First use of this row view: inflate greenhouse_list_item, find every child once, bind
		// it, and store the references in a HouseViewHolder tag.
		if (view == null) {
			// 只有在第一次使用此布局的时候会调用此构造方法，后面都会调用下面的方法
			view = LayoutInflater.from(context).inflate(
					R.layout.greenhouse_list_item, null);
			ImageView houseImageView = (ImageView) view
					.findViewById(R.id.house_img);
			TextView houseNameView = (TextView) view
					.findViewById(R.id.house_name);
			TextView houseTypeView = (TextView) view
					.findViewById(R.id.house_content_type);
			TextView rentedTV = (TextView) view.findViewById(R.id.rented);
			TextView priceTV = (TextView) view.findViewById(R.id.price);
			TextView leaseTV = (TextView) view.findViewById(R.id.lease);
			Button buyBtn = (Button) view.findViewById(R.id.buyBtn);

			// The image URL is ApiClient.baseUrl with the record's url1 path appended, shown with
			// the shared options above.
			imageLoader.displayImage(ApiClient.baseUrl
					+ houses.get(position).optString("url1"), houseImageView,
					displayOptions);
			houseNameView.setText(houses.get(position).optString("area_name"));
			houseTypeView
					.setText(houses.get(position).optString("plant_type"));
			rentedTV.setText("已/待租面积(㎡)："
					+ houses.get(position).optString("rent_square_meters")
					+ "/"
					+ houses.get(position).optString("remainder_square_meters"));
			priceTV.setText("价格(元/㎡)："
					+ houses.get(position).optString("price"));
			leaseTV.setText("租期：" + houses.get(position).optString("lease"));
			// The sold-out test is a plain string comparison: only exactly "0" disables the button
			// and turns it grey; a value such as "0.0" leaves it enabled with the normal
			// background.
			String remainString = houses.get(position).optString("remainder_square_meters");
			if ("0".equals(remainString)){
				buyBtn.setText("售罄");
				buyBtn.setEnabled(false);
				buyBtn.setBackgroundColor(Color.GRAY);
			} else {
				buyBtn.setText("立即购买");
				buyBtn.setEnabled(true);
				buyBtn.setBackgroundResource(R.drawable.buy_btn_bg);
			}
			// The listener captures the final position of this call, so a tap buys the greenhouse
			// this row is showing.
			buyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login check: a null getUserInfo on the UILApplication sends the user to
					// LoginActivity and no purchase screen opens.
					if (((UILApplication) context.getApplicationContext())
							.getUserInfo() == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						// BuyActivity gets the pay type, the whole record as JSON text, the farm
						// name as title, the plant type plus a lease suffix as subtitle, and the
						// price as a float.
						Intent intent = new Intent(context, BuyActivity.class);
						intent.putExtra("payType",PayDemoActivity.FARM_PAY);
						intent.putExtra("info", houses.get(position).toString());
						intent.putExtra("title",
								FarmDetail_GreenHouseActivity.farmData
										.optString("farm_name"));
						intent.putExtra("subtitle",
								houses.get(position).optString("plant_type")
										+ "租赁");
						// price, rent_square_meters and remainder_square_meters must hold
						// parseable numbers, since Float.parseFloat throws NumberFormatException
						// otherwise and the click fails.
						intent.putExtra("price", Float.parseFloat(houses.get(
								position).optString("price")));
						float rent = Float.parseFloat(houses.get(
								position).optString("rent_square_meters"));
						float remain = Float.parseFloat(houses.get(
								position).optString("remainder_square_meters"));
						// Total area is rented plus remaining: rent "30" and remain "70" give
						// 100.0f, sent as the string "100.0", while sale is sent as "30.0".
						float sum = rent + remain;
						intent.putExtra("sum", sum + "");
						intent.putExtra("sale", Float.parseFloat(houses.get(
								position).optString("rent_square_meters"))
								+ "");
						context.startActivity(intent);
					}
				}
			});
			HouseViewHolder viewHolder = new HouseViewHolder();
			viewHolder.houseImage = houseImageView;
			viewHolder.houseName = houseNameView;
			viewHolder.houseType = houseTypeView;
			viewHolder.rentedArea = rentedTV;
			viewHolder.price = priceTV;
			viewHolder.buyButton = buyBtn;
			viewHolder.lease = leaseTV;

			// 将viewHolder存储在View中（即将控件的引用添加到一个view中）
			view.setTag(viewHolder);

		} else {
			// 已经创建过了就直接从View中获取控件的引用
			HouseViewHolder viewHolder = (HouseViewHolder) view.getTag();
			imageLoader.displayImage(ApiClient.baseUrl
					+ houses.get(position).optString("url1"),
					viewHolder.houseImage, displayOptions);
			viewHolder.houseName.setText(houses.get(position).optString(
					"area_name"));
			viewHolder.houseType
					.setText(houses.get(position).optString("plant_type"));
			viewHolder.rentedArea.setText("已/待租面积(㎡)："
					+ houses.get(position).optString("rent_square_meters")
					+ "/"
					+ houses.get(position).optString("remainder_square_meters"));
			viewHolder.price.setText("价格(元/㎡)："
					+ houses.get(position).optString("price"));
			viewHolder.lease.setText("租期："
					+ houses.get(position).optString("lease"));
			String remainString = houses.get(position).optString("remainder_square_meters");
			if ("0".equals(remainString)){
				viewHolder.buyButton.setText("售罄");
				viewHolder.buyButton.setEnabled(false);
				viewHolder.buyButton.setBackgroundColor(Color.GRAY);
			} else {
				viewHolder.buyButton.setText("立即购买");
				viewHolder.buyButton.setEnabled(true);
				viewHolder.buyButton.setBackgroundResource(R.drawable.buy_btn_bg);
			}
			// Recycled row: the listener is replaced so it captures this call's position rather
			// than the row's earlier one; its extras match the first branch.
			viewHolder.buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((UILApplication) context.getApplicationContext())
							.getUserInfo() == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, BuyActivity.class);
						intent.putExtra("payType", PayDemoActivity.FARM_PAY);
						intent.putExtra("info", houses.get(position).toString());
						intent.putExtra("title",
								FarmDetail_GreenHouseActivity.farmData
										.optString("farm_name"));
						intent.putExtra("subtitle",
								houses.get(position).optString("plant_type")
										+ "租赁");
						intent.putExtra("price", Float.parseFloat(houses.get(
								position).optString("price")));
						float rent = Float.parseFloat(houses.get(
								position).optString("rent_square_meters"));
						float remain = Float.parseFloat(houses.get(
								position).optString("remainder_square_meters"));
						float sum = rent + remain;
						intent.putExtra("sum", sum + "");
						intent.putExtra("sale", Float.parseFloat(houses.get(
								position).optString("rent_square_meters"))
								+ "");
						context.startActivity(intent);
					}
				}
			});
		}
		// Set after both branches, so every bind, new or recycled, points the row tap at the
		// current position.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject house = houses.get(position);
				// The detail screen gets the record JSON, farm name, subtitle and parsed price,
				// but none of the area figures the buy path sends.
				Intent intent = new Intent(context,
						GreenHouseDetailActivity.class);
				intent.putExtra("greenhouseDetail", house.toString());
				intent.putExtra("title",
						FarmDetail_GreenHouseActivity.farmData
								.optString("farm_name"));
				intent.putExtra("subtitle", house.optString("plant_type") + "租赁");
				intent.putExtra("price", Float.parseFloat(house.optString("price")));
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Cached child views of one greenhouse row, kept in the row's tag.
	 */
	class HouseViewHolder {
		ImageView houseImage;
		TextView houseName;
		TextView houseType;
		TextView rentedArea;
		TextView price;
		TextView lease;
		Button buyButton;
	}
}
