/*
 * Shows one fruit-tree listing's details, read from a JSON string in the intent, above a paged
 * grid of its photos and videos from ApiClient.getTreeList. LoadDataTask fetches rows off the main
 * thread and posts them back to it. There, detailItems and photos are filled together by index
 * before the result step calls finishLoad and notifies PhotoGridAdapter. A refresh replaces the
 * rows from the start, load-more appends 20, and onCreate triggers the first load. Taps send .mp4
 * entries to a web view and the rest to the photo previewer.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;

public class MyTreeDetailActivity extends BaseActivity implements PullableLayout.RefreshListener {

	/**
	 * Parsed from the dataDetail extra and null if that fails. Its id is sent with every list
	 * request.
	 */
	private JSONObject detailData;
	/**
	 * Index-aligned with photos: each row adds one entry to each list, and a refresh clears both
	 * at once.
	 */
	List<JSONObject> detailItems = new ArrayList<JSONObject>();
	ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				int status;

	
	PhotoGridAdapter adapter;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private GridView gridView;

	private PullableLayout pullableLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytreedetail);
		UILApplication.getInstance().addActivity(this);
		((TextView)findViewById(R.id.title)).setText("果树详情");

		
		String data = getIntent().getStringExtra("dataDetail");
		initPullableLayout();
		try {
			detailData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (detailData != null) {
			((TextView) findViewById(R.id.tree_name)).setText(detailData.optString("tree_name"));
			((TextView) findViewById(R.id.farm_name)).setText(detailData.optString("farm_name"));
			((TextView) findViewById(R.id.price)).setText("价格："+detailData.optString("price") + " 元/棵");
			((TextView) findViewById(R.id.datetime)).setText(detailData.optString("datetime"));
			((TextView) findViewById(R.id.age)).setText("树龄："+detailData.optString("age")+"年");
			((TextView) findViewById(R.id.tel_num)).setText("电话："+detailData.optString("tel_num"));
			((TextView) findViewById(R.id.total)).setText("总价："+detailData.optString("total_price") + "元");
			((TextView) findViewById(R.id.address)).setText("地址："+detailData.optString("address"));

		}

		imageLoader = ImageLoader.getInstance();

		// Stub image while loading or for an empty URI, and ic_empty on failure. Images are cached
		// in memory and on disk, decoded at two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter = new PhotoGridAdapter();
		gridView = (GridView) this.findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		// Starts the first page through the load-more path, sending "0" and "20" while the lists
		// are empty.
		new LoadDataTask().execute("TYPE_GETMORE");

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's count is photos.size(), so every clicked position exists in photos.
				String url  = photos.get(position).getOriginalPath();
				// Any address containing .mp4 anywhere opens in the web view instead of the
				// previewer.
				if(url.contains(".mp4")){
					Intent intent = new Intent(MyTreeDetailActivity.this,WebviewActivity.class);
					intent.putExtra("addr",url);
					intent.putExtra("title","农场动态");
					startActivity(intent);
					
				}else{
					Intent intent = new Intent(MyTreeDetailActivity.this,
							PhotoPreviewActivity.class);
	
					Bundle bundle = new Bundle();
					// Sends the full list, videos included, with the tapped index.
					bundle.putSerializable("photos", photos);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Consuming the long press keeps a click from firing after it.
				return true;
			}
		});
		
		status = ApiClient.checkStatus(this);

	}



	/**
	 * Every task ends with finishLoad on pullableLayout, so this must run before the first load
	 * completes.
	 */
	public void initPullableLayout() {
		pullableLayout = (PullableLayout) this.findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(this));
		pullableLayout.setFooter(new FooterView(this));
		pullableLayout.setRefreshListener(this);
	}


	@Override
	public void onRefresh() {
		// A new task is needed per gesture because an AsyncTask executes once. fetchData checks
		// this literal with ==.
		new LoadDataTask().execute("TYPE_REFERSH");
	}





	@Override
	public void onLoadMore() {
		new LoadDataTask().execute("TYPE_GETMORE");
	}





	/**
	 * Returns no bytes. The lists change through runOnUiThread, and onPostExecute only finishes
	 * the gesture and redraws.
	 */
	public class LoadDataTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {

			return fetchData(params);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			handleResult(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}




		/**
		 * Runs on the background thread and does only the ApiClient call here, leaving list
		 * changes to the main thread.
		 */
		protected byte[] fetchData(String... params) {
			// Reference comparison works because the literal from onRefresh is interned and is the
			// same object. A type built at runtime would take neither branch.
			if ("TYPE_REFERSH" == params[0]) {
				// reload as many items as are already shown (at least one page)
				List<JSONObject> rows = ApiClient.getTreeList(MyTreeDetailActivity.this, detailData.optString("id"), "0",detailItems.size()==0?"20":detailItems.size()+"");				

				// Example: with 12 rows shown, a refresh sends "0" and "12". The old rows are
				// dropped only when new ones arrive, so a null result leaves the grid unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rows != null) {
							detailItems.clear();
							photos.clear();
							for (JSONObject row: rows) {
								detailItems.add(row);
								photos.add(new PhotoModel(ApiClient.baseUrl+row.optString("url")));
							}


						}
					}
				});

			} else if ("TYPE_GETMORE" == params[0]) {
				// Sends the current count and "20". After two full pages that is "40" and "20".
				List<JSONObject> rows = ApiClient.getTreeList(MyTreeDetailActivity.this, detailData.optString("id"), detailItems.size()+"","20");				

				// Posted to the main thread ahead of the task's own onPostExecute, so
				// notifyDataSetChanged sees the appended rows.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rows != null) {
							for (JSONObject row: rows) {
								detailItems.add(row);
								photos.add(new PhotoModel(ApiClient.baseUrl+row.optString("url")));
							}
					
						}
					}
				});
			}
			return null;
		}


		protected void handleProgress(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void handleResult(byte[] respData) {
			super.onPostExecute(respData);

			// Called whether or not rows came back, so the pull gesture always gets its
			// finishLoad.
			pullableLayout.finishLoad(null);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Uses photos for the count and both lists for each cell, relying on their equal lengths.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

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

			ImageView imageView;
			// Reused views are overwritten for every position: the time text and the image are
			// both set below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			((TextView)convertView.findViewById(R.id.time)).setText(detailItems.get(position).optString("date"));

			// Video rows show a fixed icon. The row's url is also the tail of the path in photos,
			// so this agrees with the click handler's .mp4 test.
			if(detailItems.get(position).optString("url").contains(".mp4") ){
				imageView.setImageResource(R.drawable.videoicon);
			}else{
				imageLoader.displayImage( photos.get(position).getOriginalPath(), imageView , options);
			}
			
			return convertView;
		}


	}

	
}
