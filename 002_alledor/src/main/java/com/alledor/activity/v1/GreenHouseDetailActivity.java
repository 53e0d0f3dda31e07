/*
 * Shows one greenhouse from the JSON string passed as the "greenhouseDetail" extra: its price,
 * rented and remaining area, plant type and number go into text views, and up to six photo paths
 * become a grid of images. The inner adapter reads the shared photosList, and tapping a cell hands
 * that same list and the tapped index to a preview screen. buyAction sends a logged-out user to
 * the login screen and otherwise opens BuyActivity with the price and areas parsed from the same
 * JSON. Two more actions open a photo selector or a video recorder.
 */
package com.alledor.activity.v1;

import com.alledor.activity.FarmDetail_GreenHouseActivity;
import com.alledor.activity.LoginActivity;
import com.alledor.activity.UILApplication;

import unnamed.ApiClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.api.UIHelper;
import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenHouseDetailActivity extends BaseActivity {

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private GridView listView;
	ImageAdapter imageAdapter;

	int uploadedPicCount, totlePicCount;

	TextView isDone;

	Handler handler = new Handler();

	/**
	 * Starts as an empty object, so a failed parse in onCreate leaves it empty; optString then
	 * yields "", labels show blank values and no photos are added.
	 */
	JSONObject dataObj = new JSONObject();
	public static String strMark;
	private int Type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.greenhouse_detail);
		UIHelper.getInstance().setSystemBar(this);
		((TextView)findViewById(R.id.title)).setText("大棚详情");
		String greenhouseDetail = getIntent().getStringExtra("greenhouseDetail");
		try {
			dataObj = new JSONObject(greenhouseDetail);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}


		TextView price = (TextView) findViewById(R.id.price);
		price.setText("单价：" + dataObj.optString("price") + "元/㎡");
		TextView rent_square_meters = (TextView) findViewById(R.id.rent_square_meters);
		rent_square_meters.setText("已出租面积：" + dataObj.optString("rent_square_meters") + "㎡");
		TextView remainder_square_meters = (TextView) findViewById(R.id.remainder_square_meters);
		remainder_square_meters.setText("待出租面积：" + dataObj.optString("remainder_square_meters") + "㎡");
		TextView plant_type = (TextView)findViewById(R.id.plant_type);
		plant_type.setText("种植类型："+dataObj.optString("plant_type"));
		TextView area_name = (TextView)findViewById(R.id.area_name);
		area_name.setText("大棚编号:" + dataObj.optString("area_name"));


		imageLoader = ImageLoader.getInstance();

		// The stub shows while loading and on failure, and results are cached in memory and on
		// disk; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageAdapter = new ImageAdapter();
		listView = (GridView) findViewById(R.id.gridview);

		// Keys url1 to url6 are checked in order and only non-empty ones are added, so with url1
		// and url3 set the grid has two cells, at positions 0 and 1.
		if (!"".equals(dataObj.optString("url1"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url1")));
		}
		if (!"".equals(dataObj.optString("url2"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url2")));
		}
		if (!"".equals(dataObj.optString("url3"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url3")));
		}
		if (!"".equals(dataObj.optString("url4"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url4")));
		}
		if (!"".equals(dataObj.optString("url5"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url5")));
		}
		if (!"".equals(dataObj.optString("url6"))) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + dataObj.optString("url6")));
		}


		// The adapter is attached only after photosList is filled, so the grid's first count
		// already includes every photo.
		listView.setAdapter(imageAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GreenHouseDetailActivity.this, PhotoPreviewActivity.class);
                Bundle bundle = new Bundle();
                // The preview gets the whole list plus the tapped index, so it can open on that
                // photo and move between the others.
                bundle.putSerializable("photos", photosList);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
			}
		});
	}

	/**
	 * Backed directly by the activity's photosList, so the grid's size and order follow that list.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photosList.size();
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
			ImageView imageView;
			// A recycled cell is reused and only its ImageView is looked up again; a new one is
			// inflated only when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image_notime, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}

			// getOriginalPath already holds the full URL built with ApiClient.baseUrl in onCreate.
			imageLoader.displayImage(
					photosList.get(position).getOriginalPath(),
					imageView, options);

			return convertView;
		}
	}
	
    public void picAction(View view){
    	CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
    }
    public void recodeVideo(View view){
		// The static media mode is set before the recorder is started, so it is already in place
		// when that screen opens.
		ApiClient.mediaType = ApiClient.VIDEO_MODE;
    	Intent intent = new Intent(GreenHouseDetailActivity.this,
				MediaRecorderActivity.class);
		startActivity(intent);
    }
    
    /**
     * Field initialisers run before onCreate, so this list exists by the time onCreate adds photos
     * to it.
     */
    ArrayList<PhotoModel> photosList = new ArrayList<PhotoModel>();
    public void buyAction(View view){
    	//先验证是否已经登陆
       if(((UILApplication) getApplicationContext()).getUserInfo() == null){
    	   Intent in = new Intent(this,LoginActivity.class);
    	   this.startActivity(in);
       }else{
    	   Intent i =new Intent(this, BuyActivity.class);
           i.putExtra("info", dataObj.toString());
           // Reads the farm name from the static farmData of FarmDetail_GreenHouseActivity, which
           // has to be filled before this runs.
           i.putExtra("title", FarmDetail_GreenHouseActivity.farmData.optString("farm_name"));
           i.putExtra("subtitle", dataObj.optString("plant_type")+"租赁");
           // Requires price, rent_square_meters and remainder_square_meters to be numeric strings;
           // Float.parseFloat throws NumberFormatException on "" or text.
           i.putExtra("price", Float.parseFloat(dataObj.optString("price")));
           // Total area is rented plus remaining, sent as text: "30" and "70" give 100.0f, which
           // becomes "100.0", while "sale" becomes "30.0".
           i.putExtra("sum", "" + (Float.parseFloat(dataObj.optString("rent_square_meters"))
                   + Float.parseFloat(dataObj.optString("remainder_square_meters"))));
           i.putExtra("sale", "" + Float.parseFloat(dataObj.optString("rent_square_meters")));
           startActivity(i);
       }
    }
	
}
