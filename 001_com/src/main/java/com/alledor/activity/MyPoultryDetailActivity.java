/*
 * Shows one poultry listing's details, read from a JSON string in the launching intent, above a
 * grid of that listing's photos and videos fetched in pages from ApiClient. LoadDataTask does the
 * network call off the main thread, then posts the list changes back to it, so detailItems and
 * photos grow together at the same index. Its result step calls finishLoad on the pull layout and
 * tells PhotoGridAdapter to redraw. Pull-to-refresh reloads from the start, load-more appends 20
 * rows, and onCreate starts the first load. Tapping a tile opens a web view for .mp4 entries and
 * the photo previewer for everything else.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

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
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

/**
 * Acts as its own refresh listener, so the pull layout's gestures call back into onRefresh and
 * onLoadMore.
 */
public class MyPoultryDetailActivity extends BaseActivity implements PullableLayout.RefreshListener {

	/**
	 * Parsed from the dataDetail extra. Its id selects which rows are fetched, and it stays null
	 * when the string does not parse, leaving the header fields unset.
	 */
	private JSONObject detailData;
	/**
	 * Raw rows, kept index-aligned with photos: each fetched row adds one entry to both lists, and
	 * a refresh clears both together.
	 */
	List<JSONObject> detailItems = new ArrayList<JSONObject>();
	/**
	 * Full image addresses, built as ApiClient.baseUrl plus each row's url. The whole list is
	 * handed to the previewer as one Serializable extra.
	 */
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
		setContentView(R.layout.mypoultrydetail);
		UILApplication.getInstance().addActivity(this);
		((TextView)findViewById(R.id.title)).setText("家禽详情");

		initPullableLayout();
		String data = getIntent().getStringExtra("dataDetail");
		try {
			detailData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (detailData != null) {
			((TextView) findViewById(R.id.tree_name)).setText(detailData.optString("poultry_name"));
			((TextView) findViewById(R.id.farm_name)).setText(detailData.optString("farm_name"));
			((TextView) findViewById(R.id.price)).setText("价格："+detailData.optString("price"));
			((TextView) findViewById(R.id.datetime)).setText(detailData.optString("datetime"));
			((TextView) findViewById(R.id.age)).setText("月龄："+detailData.optString("month")+"个月");
			((TextView) findViewById(R.id.tel_num)).setText("电话："+detailData.optString("tel_num"));
			((TextView) findViewById(R.id.total)).setText("总价："+detailData.optString("total_price") + "元");
			((TextView) findViewById(R.id.address)).setText("地址："+detailData.optString("address"));

		}

		imageLoader = ImageLoader.getInstance();

		// Shows ic_stub while loading or when the URI is empty, and ic_empty on failure. RGB_565
		// stores two bytes per pixel instead of four and has no alpha. Loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter = new PhotoGridAdapter();
		gridView = (GridView) this.findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		// The first page goes through the load-more path: with no rows yet it passes "0" and "20".
		new LoadDataTask().execute("TYPE_GETMORE");

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes photos directly, which holds because the grid's count is
				// photos.size().
				String url  = photos.get(position).getOriginalPath();
				// The test runs on the full address, so any URL containing .mp4 anywhere is
				// treated as a video.
				if(url.contains(".mp4")){
					Intent intent = new Intent(MyPoultryDetailActivity.this,WebviewActivity.class);
					intent.putExtra("addr",url);
					intent.putExtra("title","农场动态");
					startActivity(intent);

				}else{
					Intent intent = new Intent(MyPoultryDetailActivity.this,
							PhotoPreviewActivity.class);
							
					Bundle bundle = new Bundle();
					// The previewer receives every entry in photos, .mp4 ones included, along with
					// the tapped index.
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
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		status = ApiClient.checkStatus(this);
		

	}



	/**
	 * Must run before any load finishes, since every task ends by calling finishLoad on this
	 * layout.
	 */
	public void initPullableLayout() {
		pullableLayout = (PullableLayout) this.findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(this));
		pullableLayout.setFooter(new FooterView(this));
		pullableLayout.setRefreshListener(this);
	}



	/**
	 * Opens the photo selector for a result under request code 0.
	 */
	public void picAction(View v) {
		CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
	}




	@Override
	public void onRefresh() {
		// An AsyncTask instance runs only once, so each gesture starts a new one. fetchData
		// compares this type string by reference, so it must be this same literal.
		new LoadDataTask().execute("TYPE_REFERSH");
	}





	@Override
	public void onLoadMore() {
		new LoadDataTask().execute("TYPE_GETMORE");
	}





	/**
	 * The byte[] result carries no data: list updates travel through runOnUiThread, and the null
	 * that is returned is only passed on to handleResult.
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
		 * Runs on the background thread. Only the ApiClient call happens here; the lists the
		 * adapter reads are changed inside Runnables on the main thread.
		 */
		protected byte[] fetchData(String... params) {
			// == matches because Java interns string literals, so the constant passed by onRefresh
			// is the same object. A built string with equal text would match neither branch and
			// load nothing.
			if ("TYPE_REFERSH" == params[0]) {
				// reload as many items as are already shown (at least one page)
				List<JSONObject> rows = ApiClient.getPoultryList(MyPoultryDetailActivity.this, detailData.optString("id"), "0",detailItems.size()==0?"20":detailItems.size()+"");				

				// With 35 rows shown, a refresh passes "0" and "35"; with none, it passes "0" and
				// "20". Clearing waits until rows arrive, so a null result keeps the current grid.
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
				// Passes the current row count and "20". With 35 rows shown it sends "35" and
				// "20", and the count grows as pages are appended.
				List<JSONObject> rows = ApiClient.getPoultryList(MyPoultryDetailActivity.this, detailData.optString("id"), detailItems.size()+"","20");				

				// This Runnable is queued on the main thread before AsyncTask posts onPostExecute,
				// so the new rows are in place before the adapter is notified.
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

			// Runs on the main thread after the posted list update. It is reached even when the
			// fetch returned null, so finishLoad is always called.
			pullableLayout.finishLoad(null);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Reads detailItems and photos by the same position while getCount uses photos, so both lists
	 * must stay the same length.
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
			// Recycled views are reused as they are. Below, every position resets both the time
			// text and the image, so no old content lingers.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			((TextView)convertView.findViewById(R.id.time)).setText(detailItems.get(position).optString("date"));

			// Video rows get a fixed icon instead of being loaded as images. The check uses the
			// row's own url, the same text that ends the matching full path in photos.
			if(detailItems.get(position).optString("url").contains(".mp4") ){
				imageView.setImageResource(R.drawable.videoicon);
			}else{
				imageLoader.displayImage( photos.get(position).getOriginalPath(), imageView , options);
			}

			return convertView;
		}


	}

	/**
	 * Only shows a toast.
	 */
	public void showVideoAction(View v){
		ToastUtil.show(this, "农场直播建设中...");
	}
}
