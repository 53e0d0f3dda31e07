/*
 * Binds greenhouse JSON objects to rows with image, area name, plant type, rented/remaining area,
 * unit price and a buy button. Buy checks login through the UILApplication user info: with no user
 * it opens LoginActivity, otherwise BuyActivity with the item, price and area figures. Tapping the
 * row itself opens GreenHouseDetailActivity. Both handlers read the static
 * FarmDetail_GreenHouseActivity.farmData for the title, so it must be set before any click. Rows
 * are inflated once and reused through a Hoder tag, with both click listeners reattached on every
 * bind.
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
import com.alledor.activity.FarmDetail_GreenHouseActivity;
import com.alledor.activity.GreenHouseDetailActivity;
import com.alledor.activity.LoginActivity;
import com.alledor.activity.UILApplication;
import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONObject;

public class GreenHouseListAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * The context's application context must be a UILApplication, because the buy handler casts
	 * it. The same context starts each screen.
	 */
	public GreenHouseListAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;
		imageLoader =  ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
															.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
															.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
															.showImageOnFail(R.drawable.ic_stub) // 设置图片加载或解码过程中发生错误显示的图片
															.cacheInMemory(true) // 是否緩存都內存中
															.cacheOnDisc(true) // 是否緩存到sd卡上
															.displayer(new RoundedBitmapDisplayer(10))// 图片圆角属性
															.bitmapConfig(Bitmap.Config.RGB_565).build();  
	}
	/**
	 * Swaps the reference without redrawing; callers notify.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}
	/**
	 * Appends to the list passed in earlier, which therefore must be mutable.
	 */
	public void addItem(JSONObject jo) {
		items.add(jo);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
			return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class Hoder{
		ImageView house_img;
		TextView house_name;
		TextView house_content_type;
		TextView rented;
		TextView price;
		Button buyBtn;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.greenhouse_list_item, null);
			ImageView house_img = (ImageView) convertView.findViewById(R.id.house_img);
			TextView house_name = (TextView) convertView.findViewById(R.id.house_name);
			TextView house_content_type = (TextView) convertView.findViewById(R.id.house_content_type);
			TextView rented =  (TextView) convertView.findViewById(R.id.rented);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			Button buyBtn =(Button) convertView.findViewById(R.id.buyBtn);
			
			imageLoader.displayImage(ApiClient.baseUrl+items.get(position).optString("url1"), house_img,options);
			house_name.setText(items.get(position).optString("area_name"));
			house_content_type.setText(items.get(position).optString("plant_type"));
			// Example: rent_square_meters "30", remainder_square_meters "70" give
			// "已/待租面积(㎡)：30/70".
			rented.setText("已/待租面积(㎡)："+items.get(position).optString("rent_square_meters")+"/"+items.get(position).optString("remainder_square_meters"));
			price.setText("价格(元/㎡)："+items.get(position).optString("price"));
			
			buyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//未登录
					if(( (UILApplication) context
							.getApplicationContext()).getUserInfo() == null){
						//跳转
						Intent in = new Intent(context, LoginActivity.class);
						context.startActivity(in);
					}else{
						// A logged-in user goes to checkout with FARM_PAY as pay type and the
						// whole item JSON as "info".
						Intent i = new Intent(context, BuyActivity.class);
						i.putExtra("payType", PayDemoActivity.FARM_PAY);
						i.putExtra("info", items.get(position).toString());
						// farmData is a static field read at click time; it has to be non-null
						// then.
						i.putExtra("title", FarmDetail_GreenHouseActivity.farmData.optString("farm_name"));
						i.putExtra("subtitle", items.get(position).optString("plant_type")+"租赁");
						// A missing or non-numeric value here makes Float.parseFloat throw
						// NumberFormatException, which nothing here catches; the same holds for
						// the two area fields.
						i.putExtra("price",Float.parseFloat(items.get(position).optString("price")));
						float rent = Float.parseFloat(
	    		    			items.get(position).optString("rent_square_meters"));
						float remainder =Float.parseFloat(
	    		    			items.get(position).optString("remainder_square_meters"));
						// Example: rent 30 and remainder 70 give 100.0, sent as the string
						// "100.0"; "sale" is the rented area alone, sent as "30.0".
						float sum = rent+remainder;
						i.putExtra("sum", sum+"");
						i.putExtra("sale", Float.parseFloat(
	    		    			items.get(position).optString("rent_square_meters"))+"");
						context.startActivity(i);
					}
				}
			});
			
			Hoder hoder = new Hoder();
			hoder.house_img = house_img;
			hoder.house_name = house_name;
			hoder.house_content_type = house_content_type;
			hoder.rented = rented;
			hoder.price = price;
			hoder.buyBtn = buyBtn;
			convertView.setTag(hoder);
		}else{
			Hoder hoder = (Hoder) convertView.getTag();
			imageLoader.displayImage(ApiClient.baseUrl+items.get(position).optString("url1"), hoder.house_img,options);
			hoder.house_name.setText(items.get(position).optString("area_name"));
			hoder.house_content_type.setText(items.get(position).optString("plant_type"));
			hoder.rented.setText("已/待租面积(㎡)："+items.get(position).optString("rent_square_meters")+"/"+items.get(position).optString("remainder_square_meters"));
			hoder.price.setText("价格(元/㎡)："+items.get(position).optString("price"));
			// Reattaching on reuse replaces the listener from the row's previous item, so the
			// button acts on the current position.
			hoder.buyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//未登录
					if(( (UILApplication) context
							.getApplicationContext()).getUserInfo() == null){
						//跳转
						Intent in = new Intent(context, LoginActivity.class);
						context.startActivity(in);
					}else{
						Intent i = new Intent(context, BuyActivity.class);
						i.putExtra("payType", PayDemoActivity.FARM_PAY);
						i.putExtra("info", items.get(position).toString());
						i.putExtra("title", FarmDetail_GreenHouseActivity.farmData.optString("farm_name"));
						i.putExtra("subtitle", items.get(position).optString("plant_type")+"租赁");
						i.putExtra("price",Float.parseFloat(items.get(position).optString("price")));
						float rent = Float.parseFloat(
	    		    			items.get(position).optString("rent_square_meters"));
						float remainder =Float.parseFloat(
	    		    			items.get(position).optString("remainder_square_meters"));
						float sum = rent+remainder;
						i.putExtra("sum", sum+"");
						i.putExtra("sale", Float.parseFloat(
	    		    			items.get(position).optString("rent_square_meters"))+"");
						context.startActivity(i);
					}
				}
			});
		}
		// set on every bind so a recycled row opens the item it now shows
	    convertView.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View arg0) {
	    		// Opens the detail screen with the same title, subtitle and float price as
	    		// checkout, but without a login check.
	    		JSONObject jo =items.get(position);
	    		Intent intent = new Intent(context,GreenHouseDetailActivity.class);
	    		intent.putExtra("greenhouseDetail", jo.toString());
	    		intent.putExtra("title", FarmDetail_GreenHouseActivity.farmData.optString("farm_name"));
	    		intent.putExtra("subtitle", items.get(position).optString("plant_type")+"租赁");
	    		intent.putExtra("price",Float.parseFloat(items.get(position).optString("price")));
	    		context.startActivity(intent);
	    	}
	    });
		return convertView;
	}

}
