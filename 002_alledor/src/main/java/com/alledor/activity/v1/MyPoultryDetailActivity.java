/*
 * Parses the "dataDetail" JSON extra, fills the labels from it, and builds a fixed list of six
 * picture URLs from the pic1 to pic6 keys. The grid adapter and the preview launcher both read
 * that one photosList, so a grid position is also an index into the preview's photos. Everything
 * is set up in onCreate, with no network fetch.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one poultry entry from the "dataDetail" extra. It reuses the tree detail layout, so
 * tree_name holds poultry_name.
 */
public class MyPoultryDetailActivity extends BaseActivity {
	private JSONObject data;
	ImageAdapter imageAdapter;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	int screenWidth;
	private GridView listView;
	int totlePicCount,uploadedPicCount;
	/**
	 * Holds either zero entries, when data is null, or exactly six. Each entry is
	 * ApiClient.baseUrl plus a relative path.
	 */
	ArrayList<PhotoModel> photosList = new ArrayList<PhotoModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytreedetail);
		UIHelper.getInstance().setSystemBar(this);
		((TextView) findViewById(R.id.title)).setText("家禽详情");
		// If the extra is missing or not valid JSON, data stays null and the labels keep their
		// layout defaults.
		String detailJson = getIntent().getStringExtra("dataDetail");
		try {
			data = new JSONObject(detailJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data != null) {
			((TextView)findViewById(R.id.tree_name)).setText(data.optString("poultry_name"));
			((TextView)findViewById(R.id.farm_name)).setText(data.optString("farm_name"));
			((TextView)findViewById(R.id.price)).setText("价格：" + data.optString("price"));
			((TextView)findViewById(R.id.datetime)).setText(data.optString("datetime"));
			((TextView)findViewById(R.id.age)).setText("月龄：" + data.optString("month") + "月");
			((TextView)findViewById(R.id.tel_num)).setText("电话：" + data.optString("tel_num"));
			((TextView)findViewById(R.id.total)).setText("总价：" + data.optString("total_price") + "元");
			((TextView)findViewById(R.id.address)).setText("地址：" + data.optString("address"));
		}
		
		imageLoader = ImageLoader.getInstance();
		// While an image loads, and when it fails, the cell shows ic_stub. An empty URI shows
		// ic_empty. Images are cached in memory and on disc, and RGB_565 uses two bytes per pixel
		// instead of ARGB_8888's four.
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
		
		// optString returns "" for a missing key, so an absent picN still adds an entry whose path
		// is just ApiClient.baseUrl. The count stays six.
		if (data != null) {
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic1")));
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic2")));
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic3")));
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic4")));
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic5")));
			photosList.add(new PhotoModel(ApiClient.baseUrl + data.optString("pic6")));
		}
		// The list is filled on this thread before the adapter is attached, so the first layout
		// already sees the final count.
		listView.setAdapter(imageAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview gets all six pictures and the tapped position. Grid order matches
				// the list order.
				Intent intent = new Intent(MyPoultryDetailActivity.this, PhotoPreviewActivity.class);
				Bundle bundle = new Bundle();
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
				
				// No long-press action. Returning false reports the event as not handled.
				return false;
			}});
		
		screenWidth = ApiClient.getScreenWidth(this);
	}
	
	
	/**
	 * getCount reads photosList.size(), so the grid shows one cell per stored picture. getItem is
	 * not used for lookups, and an item's id is its position.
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
			// A recycled row keeps its inflated layout, so only the ImageView lookup is repeated.
			// The image is set again on every call, so a reused cell never keeps an old picture.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			
			// The grid loads the same full URL that the preview receives.
			imageLoader.displayImage(photosList.get(position).getOriginalPath(), imageView, options);
			
			return convertView;
		}
	}

	/**
	 * Bound from the layout's back control, this closes the screen and returns to the activity
	 * below it.
	 */
	@Override
	public void backAction(View v) {
		this.finish();
	}

}
