/*
 * Shows one greenhouse from a JSON string passed in the "greenhouseDetail" extra: price, rented
 * and remaining area, plant type, number, and up to six photos in a grid. Tapping a grid cell
 * opens a preview that receives the whole photos list and the tapped position. When the remaining
 * area is the string "0", the buy button is greyed out. buyAction sends a user with no stored user
 * info to login; anyone else goes to the purchase screen with price and area figures parsed from
 * the JSON.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class GreenHouseDetailActivity extends BaseActivity{

	public void agreementAction(View view){
		// Opens the terms page inside the app's web view, at a URL built from the API base URL.
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("title", "租赁与购买说明");
		intent.putExtra("addr", ApiClient.baseUrl+"/Home/Index/agreement_buy");
		startActivity(intent);
	}
	Handler handler5 = new Handler();
	/**
	 * Starts as an empty object, so the optString calls below still return "" instead of throwing
	 * when the extra fails to parse.
	 */
	JSONObject detailJson = new JSONObject();
	DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader; 
	GridImageAdapter adapter;
	private GridView gridView;
	private int pageIndex = 1;
	/**
	 * Holds one PhotoModel per non-empty url field, in order url1 to url6; both the grid adapter
	 * and the preview screen read this same list.
	 */
	ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greenhouse_detail);
		UILApplication.getInstance().addActivity(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("大棚详情");
		String info = getIntent().getStringExtra("greenhouseDetail");
		try {
			detailJson = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only the exact string "0" counts as sold out; buyAction repeats the same test before
		// allowing a purchase.
		if("0".equals(detailJson.optString("remainder_square_meters"))){
			Button buyBtn = (Button)findViewById(R.id.buybtn);
			buyBtn.setText("售罄");
			buyBtn.setBackgroundColor(Color.GRAY);
		}
		TextView priceTv = (TextView)findViewById(R.id.price);
		priceTv.setText("单价："+detailJson.optString("price")+"元/㎡");
		TextView rent = (TextView)findViewById(R.id.rent_square_meters);
		rent.setText("已出租面积："+detailJson.optString("rent_square_meters")+"㎡");
		TextView remainder = (TextView)findViewById(R.id.remainder_square_meters);
		remainder.setText("待出租面积："+detailJson.optString("remainder_square_meters")+"㎡");
		TextView plant_type = (TextView)findViewById(R.id.plant_type);
		plant_type.setText("种植类型："+detailJson.optString("plant_type"));
		TextView greenhouse_number = (TextView)findViewById(R.id.area_name);
		greenhouse_number.setText("大棚编号："+detailJson.optString("area_name"));
		
		imageLoader = ImageLoader.getInstance();
		// While loading or on failure a cell shows the stub drawable. Images are cached on disk,
		// follow EXIF orientation and decode as RGB_565, which uses 2 bytes per pixel instead of
		// 4.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_stub).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		adapter = new GridImageAdapter();
		gridView = (GridView)findViewById(R.id.gridview);
		// Each url field holds a path that is appended to ApiClient.baseUrl. A missing key yields
		// "" and is skipped, so the grid holds zero to six photos.
		if(!"".equals(detailJson.optString("url1")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url1")));
		if(!"".equals(detailJson.optString("url2")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url2")));
		if(!"".equals(detailJson.optString("url3")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url3")));
		if(!"".equals(detailJson.optString("url4")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url4")));
		if(!"".equals(detailJson.optString("url5")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url5")));
		if(!"".equals(detailJson.optString("url6")))
		photos.add(new PhotoModel(ApiClient.baseUrl+detailJson.optString("url6")));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GreenHouseDetailActivity.this, PhotoPreviewActivity.class);
				Bundle bundle = new Bundle();
				// The whole list goes to the preview, so the user can swipe through all photos
				// starting at the tapped one; the list is passed as a Serializable.
				bundle.putSerializable("photos", photos);
				bundle.putInt("position",position);
				intent.putExtras(bundle);
			    startActivity(intent);
			}
		});
	}
	
	public void picAction(View view){
		// Opens the photo picker for a result with request code 0.
		CommonUtils.launchActivityForResult(this,
                PhotoSelectorActivity.class, 0);
	}
	
	public void recodeVideo(View v){
		// Sets the shared static media type in ApiClient to video mode before opening the recorder
		// screen.
		ApiClient.mediaType = ApiClient.VIDEO_MODE;
		Intent intent = new Intent(this, MediaRecorderActivity.class);
		startActivity(intent);
	}
	
	public void buyAction(View view){
		if("0".equals(detailJson.optString("remainder_square_meters"))){
			ToastUtil.show(this, "已经售罄啦~");
		}
		else{
			// Null user info on the application object means no user is logged in, so the user is
			// sent to login instead of the purchase screen.
			if(((UILApplication)getApplicationContext()).getUserInfo() == null){
				startActivity(new Intent(this, LoginActivity.class));
			}
			else{
				Intent intent = new Intent(this, BuyActivity.class);
				intent.putExtra("info", detailJson.toString());
				// The title comes from the static farmData held by FarmDetail_GreenHouseActivity,
				// not from this greenhouse's JSON.
				intent.putExtra("title", FarmDetail_GreenHouseActivity.farmData.optString("farm_name"));
				intent.putExtra("subtitle", detailJson.optString("plant_type")+"租赁");
				// Float.parseFloat throws NumberFormatException on an empty or non-numeric string,
				// so price and both areas must be numeric here.
				intent.putExtra("price", Float.parseFloat(detailJson.optString("price")));
				// The total area is rented plus remaining, sent as a string. For example, "30" and
				// "70" give 100.0f + "" = "100.0".
				intent.putExtra("sum", Float.parseFloat(detailJson.optString("rent_square_meters"))+Float.parseFloat(detailJson.optString("remainder_square_meters"))+"");
				intent.putExtra("sale", Float.parseFloat(detailJson.optString("rent_square_meters"))+"");
				startActivity(intent);
			}
		}
	}
	/**
	 * One image per cell, backed by photos. getItem returns null, so code that needs an item
	 * indexes photos by position.
	 */
	public class GridImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null; 
			// A cell is inflated only when there is no recycled view. The image is bound again on
			// every call, so a reused cell always shows the photo at its new position.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image_notime, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			else{
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			
			 imageLoader.displayImage(photos.get(position).getOriginalPath(), imageView, imageOptions);
			 
			return convertView;
		}
		
	}
}
