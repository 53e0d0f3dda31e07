/*
 * Shows one farm plot that arrives as JSON in the "farmDetail" extra, then loads the plot's media
 * records on a background thread and lists them in a grid. The parsed farm fields fill the text
 * views. The worker thread fetches the media list for the farm's id, turns each url into a
 * PhotoModel in photosList, and only then posts to handler to attach ImageAdapter, so the adapter
 * first reads a filled imageUrls. Tapping a cell opens a preview of photosList at that position.
 * instructionAction forwards the same farm JSON to InstructionActivity.
 */
package com.alledor.activity.v1;

import com.alledor.activity.ImageDetailsActivity;

import unnamed.ApiClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFarmDetailActivity extends BaseActivity {
	/**
	 * Stays null when parsing the extra fails; the text fill and instructionAction check for null
	 * before using it.
	 */
	private JSONObject farm;
	/**
	 * Null until the worker thread assigns it; getCount and getView read it, which is why the
	 * adapter is attached only after the fetch.
	 */
	List<JSONObject> imageUrls = null;
	ImageAdapter imageAdapter;
	protected ImageLoader imageLoader ;
	DisplayImageOptions options;
	int screenWidth;
	private GridView listView;
	int totlePicCount,uploadedPicCount;
	/**
	 * Filled on the worker thread in the same order as imageUrls, so a grid position indexes both
	 * lists alike; the whole list is handed to the preview screen.
	 */
	ArrayList<PhotoModel> photosList = new ArrayList<PhotoModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfarmdetail);
		UIHelper.getInstance().setSystemBar(this);
		((TextView) findViewById(R.id.title)).setText("农场详情");
		String farmJson = getIntent().getStringExtra("farmDetail");
		try {
			farm = new JSONObject(farmJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (farm != null) {
			((TextView)findViewById(R.id.farm_type)).setText(farm.optString("farm_type"));
			((TextView)findViewById(R.id.farm_name)).setText(farm.optString("farm_name"));
			((TextView)findViewById(R.id.farm_content_type)).setText(farm.optString("farm_content_type"));
			((TextView)findViewById(R.id.price)).setText("单价：" + farm.optString("prise") + "元/㎡");
			((TextView)findViewById(R.id.buy_area)).setText("租种面积：" + farm.optString("buy_area") + "㎡");
			((TextView)findViewById(R.id.total_price)).setText("总价：" + farm.optString("total_price") + "元");
			((TextView)findViewById(R.id.farm_area_name)).setText("大棚编号：" + farm.optString("farm_area_name"));
			((TextView)findViewById(R.id.plot_serial_num)).setText("地块编号：" + farm.optString("plot_serial_num"));
			((TextView)findViewById(R.id.datetime)).setText("购买日期：" + farm.optString("datetime"));
			((TextView)findViewById(R.id.business_time)).setText("营业时间：" + farm.optString("business_time"));
			((TextView)findViewById(R.id.tel_num)).setText("农场电话：" + farm.optString("tel_num"));
			((TextView)findViewById(R.id.area)).setText("农场面积：" + farm.optString("area"));
			((TextView)findViewById(R.id.address)).setText("农场地址：" + farm.optString("address"));
		}
		
		imageLoader = ImageLoader.getInstance();
		// The stub image is shown while loading and on failure, and a separate icon is shown for
		// an empty URI; images are cached in memory and on disk and decoded as RGB_565, which uses
		// 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		imageAdapter = new ImageAdapter();
		listView = (GridView)findViewById(R.id.gridview);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The farm's id and the arguments "0" and "20" go to fetchMedia; the loop below
				// walks the returned list directly.
				imageUrls = ApiClient.fetchMedia(MyFarmDetailActivity.this, farm.optString("farm_id"), "0", "20");
				for (JSONObject jo : imageUrls) {
					// Each PhotoModel gets the absolute address, baseUrl followed by the record's
					// relative url, which is the same form getView passes to the image loader.
					photosList.add(new PhotoModel(ApiClient.baseUrl + jo.optString("url")));
				}
				// The adapter must be set on the main thread, so it is posted back through handler
				// once both lists are complete.
				handler.post(new Runnable(){

					@Override
					public void run() {
						listView.setAdapter(imageAdapter);
					}
					
				});
			}
			
		}).start();
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyFarmDetailActivity.this, PhotoPreviewActivity.class);
				Bundle bundle = new Bundle();
				// Because photosList parallels imageUrls, the passed position makes the preview
				// start at the tapped cell.
				bundle.putSerializable("photos", photosList);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Returning false reports the long press as unhandled.
				return false;
			}});
		
		screenWidth = ApiClient.getScreenWidth(this);
	}
	
	public void picAction(View view) {
		// Opens the photo picker with request code 0.
		CommonUtils.launchActivityForResult(this,
                PhotoSelectorActivity.class, 0);
	}	
	
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so code that needs a record reads imageUrls
			// directly, as getView does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled cell already holds the inflated item layout, so only the image view is
			// looked up again; the time text and the picture are rewritten for every position, so
			// no content from an earlier row remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			((TextView) convertView.findViewById(R.id.time)).setText(imageUrls.get(position).optString("date"));
			// Any url containing ".mp4" gets a fixed video icon instead of a loaded thumbnail; for
			// example, "x/clip.mp4" shows videoicon, while "x/a.jpg" is loaded from baseUrl +
			// "x/a.jpg".
			if(imageUrls.get(position).optString("url").contains(".mp4")){
				imageView.setImageResource(R.drawable.videoicon);
			}else{
				imageLoader.displayImage(ApiClient.baseUrl + imageUrls.get(position).optString("url"), imageView, options);
			}
		
			return convertView;
		}
	}

	/**
	 * A url containing ".mp4" is sent as an ACTION_VIEW intent of type video/mp4 for baseUrl +
	 * url, to be opened by whatever app handles it; any other url opens in ImageDetailsActivity
	 * with only the relative url as "imagePath".
	 */
	private void startImagePagerActivity(int position) {
		String url = imageUrls.get(position).optString("url"); 
		if(url.contains(".mp4")){
			Uri uri = Uri.parse(ApiClient.baseUrl + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Log.v("URI:::::::::",uri.toString());
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, ImageDetailsActivity.class);
			intent.putExtra("imagePath", url);
			startActivity(intent);
		}
	}

	@Override
	public void backAction(View v) {
		this.finish();
	}
	
	public void instructionAction(View v) {
		// Without parsed farm data there is nothing to forward, so the tap is ignored.
		if (farm == null) {
			return;
		}
		Intent i = new Intent(this,InstructionActivity.class);
		i.putExtra("farmDetail", farm.toString());
		startActivity(i);
	}	
}
