/*
 * Binds farm JSON objects to list rows. Each row shows an image loaded through Universal Image
 * Loader, type, name, content type, a stats line and a "new" marker. The constructor builds one
 * DisplayImageOptions set that every row shares. getView inflates a row once, stores its views in
 * a Hoder tag, and on reuse rebinds every field from the item at the new position. setData swaps
 * the list without redrawing, updateData swaps and redraws, and addItem appends to the current
 * list and redraws.
 */
package com.alledor.pulltoreflesh;

import unnamed.ApiClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONObject;

public class FarmListAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	public FarmListAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;
		// The ImageLoader singleton must be initialised elsewhere before rows bind, or
		// displayImage fails.
		imageLoader =  ImageLoader.getInstance();
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888. Radius 10 rounds
		// every thumbnail's corners.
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
	 * Stores the list reference only; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
	}
	/**
	 * setData and redraw, for FarmListActivity's refresh and load-more.
	 */
	public void updateData(List<JSONObject> items) {
		setData(items);
		notifyDataSetChanged();
	}
	/**
	 * Appends to whatever list was last handed in, so that list must be mutable and the caller's
	 * copy changes too.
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
		// Position doubles as id, so ids are not stable across data changes.
		return position;
	}
	
	class Hoder{
		ImageView icon_url;
		TextView farm_type;
		TextView farm_name;
		TextView farm_content_type;
		TextView others;
		ImageView isNew;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.farm_list_item, null);
			ImageView icon_url = (ImageView) convertView.findViewById(R.id.farm_img);
			TextView farm_type = (TextView) convertView.findViewById(R.id.farm_type);
			TextView farm_name = (TextView) convertView.findViewById(R.id.farm_name);
			TextView farm_content_type = (TextView) convertView.findViewById(R.id.farm_content_type);
			TextView others = (TextView) convertView.findViewById(R.id.others);
			ImageView isNew = (ImageView) convertView.findViewById(R.id.isNew);
		
			// The icon URL is ApiClient.baseUrl followed by the item's icon_url.
			imageLoader.displayImage(ApiClient.baseUrl+items.get(position).optString("icon_url"), icon_url,options);
			farm_type.setText(items.get(position).optString("farm_type"));
			farm_name.setText(items.get(position).optString("farm_name"));
			farm_content_type.setText(items.get(position).optString("farm_content_type"));
			// Example: browse_count "12", farmer_count "3", score "4.5" give "12浏览/3农场主/4.5评分".
			others.setText(items.get(position).optString("browse_count")+"浏览/"+
			items.get(position).optString("farmer_count")+"农场主/"+items.get(position).optString("score")+"评分");
			
			// Only "1" shows the marker. GONE removes it from layout, and both branches set
			// visibility so a recycled row never keeps its old state.
			if("1".equals(items.get(position).optString("is_new"))){
				isNew.setVisibility(View.VISIBLE);
			}else{
				isNew.setVisibility(View.GONE);
			}
			Hoder hoder = new Hoder();
			hoder.icon_url = icon_url;
			hoder.farm_type = farm_type;
			hoder.farm_name = farm_name;
			hoder.farm_content_type = farm_content_type;
			hoder.others = others;
			hoder.isNew = isNew;
			convertView.setTag(hoder);
		}else{
			// The tag is the Hoder stored when the row was first inflated; all six views are
			// rebound from the new item.
			Hoder hoder = (Hoder) convertView.getTag();
			imageLoader.displayImage(ApiClient.baseUrl+items.get(position).optString("icon_url"), hoder.icon_url,options);
			hoder.farm_type.setText(items.get(position).optString("farm_type"));
			hoder.farm_name.setText(items.get(position).optString("farm_name"));
			hoder.farm_content_type.setText(items.get(position).optString("farm_content_type"));
			hoder.others.setText(items.get(position).optString("browse_count")+"浏览/"+
			items.get(position).optString("farmer_count")+"农场主/"+items.get(position).optString("score")+"评分");
			if("1".equals(items.get(position).optString("is_new"))){
				hoder.isNew.setVisibility(View.VISIBLE);
			}else{
				hoder.isNew.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
