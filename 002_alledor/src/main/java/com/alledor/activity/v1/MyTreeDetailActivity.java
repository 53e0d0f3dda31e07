/*
 * Shows one tree record that arrives as JSON in the "dataDetail" extra. Its text fields fill
 * labelled TextViews, and its six picture paths are each joined to ApiClient.baseUrl and shown in
 * a grid. The grid adapter and the click listener share photosList, so a grid position is also an
 * index into that list. Tapping a cell opens PhotoPreviewActivity with the whole list and the
 * tapped position.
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

public class MyTreeDetailActivity extends BaseActivity {
	/**
	 * Parsed detail record. It stays null if the extra cannot be parsed, and then both the text
	 * fill and the photo list are skipped.
	 */
	private JSONObject data;
	private GridView listView;
	ImageAdapter adapter;
	int totlePicCount;
	int uploadedPicCount;
	/**
	 * Backing list for the grid. It holds six entries when data parsed and none otherwise.
	 */
	ArrayList<PhotoModel> photosList=new ArrayList<PhotoModel>();
	int screenWidth;
	// 图片显示配置
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytreedetail);
		UIHelper.getInstance().setSystemBar(this);
		((TextView) findViewById(R.id.title)).setText("果树详情");
		String detailJson=getIntent().getStringExtra("dataDetail");
		try {
			data=new JSONObject(detailJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optString returns "" for an absent key, so a missing field still shows its label with an
		// empty value, for example "树龄：年".
		if(data!=null){
			((TextView) findViewById(R.id.tree_name))
					.setText(data.optString("tree_name"));
			((TextView) findViewById(R.id.farm_name))
					.setText(data.optString("farm_name"));
			((TextView) findViewById(R.id.price)).setText("价格："+data.optString("price")+" 元/棵");
			((TextView) findViewById(R.id.datetime))
					.setText(data.optString("datetime"));
			((TextView) findViewById(R.id.age))
					.setText("树龄："+data.optString("age")+"年");
			((TextView) findViewById(R.id.tel_num))
					.setText("电话："+data.optString("tel_num"));
			((TextView) findViewById(R.id.total))
					.setText("总价："+data.optString("total_price")+"元");
			((TextView) findViewById(R.id.address))
					.setText("地址："+data.optString("address"));
		}
		
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves the
		// memory used by each cached bitmap.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_stub)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 初始化gridview
		adapter=new ImageAdapter();
		listView=(GridView) findViewById(R.id.gridview);
		if(data!=null){
			// Every picture key is added even when it is blank; a blank key gives a path of
			// ApiClient.baseUrl alone, which the loader then tries to display.
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic1")));
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic2")));
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic3")));
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic4")));
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic5")));
			photosList.add(new PhotoModel(ApiClient.baseUrl+data.optString("pic6")));
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 启动图片预览
				Intent intent = new Intent(MyTreeDetailActivity.this,
						PhotoPreviewActivity.class);
				Bundle bundle = new Bundle();
				// The full list is passed so the preview can page through all pictures, and
				// "position" picks the one shown first.
				bundle.putSerializable("photos", photosList);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		screenWidth = ApiClient.getScreenWidth(this);
	}
	@Override
	public void backAction(View v) {
		finish();
	}
	// 适配器
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The cell count follows photosList, so it is 6 after a successful parse and 0
			// otherwise.
			return photosList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; grid clicks index photosList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// A recycled cell is reused and only its image is reloaded; both branches look up the
			// ImageView again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				image = (ImageView) convertView.findViewById(R.id.image);
			} else {
				image = (ImageView) convertView.findViewById(R.id.image);
			}
			// Loads the picture asynchronously into the cell with the stub, empty and fail images
			// set in options.
			imageLoader.displayImage(photosList.get(position)
					.getOriginalPath(), image, options);
			return convertView;
		}

	}
}
