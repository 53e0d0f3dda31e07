/*
 * Shows the photos and videos of one plot, whose id comes from the "rufId" extra, in a grid with
 * pull-to-refresh and load-more. PhotoLoadTask fetches rows from ApiClient.getPlotPhotos on a
 * background thread, then fills two parallel lists on the UI thread. photoInfos holds the raw JSON
 * rows the adapter draws from, and photoItems holds PhotoModels with full URLs for the tap
 * handler. A refresh re-fetches from the start and replaces both lists, while load-more appends 20
 * rows after those already held. Tapping a video opens it in a web view, and tapping a picture
 * opens a preview pager over all items.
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

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class MyFarmPlotPicsActivity extends BaseActivity implements PullableLayout.RefreshListener {

	protected ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    PhotoGridAdapter picsAdapter;
    int maxPhotos;
    String plotId;
    /**
     * photoInfos and photoItems stay index-aligned: each row is appended to both in the same loop,
     * and a refresh clears both together, so one position addresses the same entry in each.
     */
    List<JSONObject> photoInfos = new ArrayList<JSONObject>();
    ArrayList<PhotoModel> photoItems = new ArrayList<PhotoModel>();
	private GridView picGrid;
	private PullableLayout pullLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plotpics);
		
		UILApplication.getInstance().addActivity(this);
		((TextView)findViewById(R.id.title)).setText("田园实景");
		
		plotId = getIntent().getStringExtra("rufId");
		
		initPullLayout();
		
		imageLoader = ImageLoader.getInstance();
		// The stub image shows while loading and on failure, and the empty icon shows for an empty
		// URI; caching in memory and on disk avoids refetching while scrolling, and RGB_565 uses
		// half the memory per pixel of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_stub)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		picsAdapter = new PhotoGridAdapter();
		picGrid = (GridView)findViewById(R.id.gridview);
		picGrid.setAdapter(picsAdapter);

		PhotoLoadTask task = new PhotoLoadTask();
		// The first page uses the load-more path: with both lists empty it requests from offset 0
		// with a count of 20.
		task.execute( PhotoLoadTask.TYPE_GETMORE );
		
		picGrid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes photoItems, which lines up with the adapter's
				// photoInfos because both lists are filled in step.
				String path = photoItems.get(position).getOriginalPath();
				// A URL containing ".mp4" counts as a video and goes to the web view with its full
				// URL; anything else is treated as a picture.
				if( path.contains(".mp4") ){
					Intent videoIntent = new Intent(MyFarmPlotPicsActivity.this, WebviewActivity.class);
					videoIntent.putExtra("addr", path);
					videoIntent.putExtra("title", "农场动态");
					startActivity(videoIntent);
				}else{					
					Intent intent = new Intent(MyFarmPlotPicsActivity.this, PhotoPreviewActivity.class);				
					Bundle bundle = new Bundle();
					// The whole list goes to the preview, and "position" picks the item it opens
					// on, so the user can swipe through every loaded photo.
					bundle.putSerializable("photos", photoItems);
	
					bundle.putInt("position", position);
					intent.putExtras(bundle);
	
					startActivity(intent);
				}
			}
		});
		
		picGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Returning true consumes the long press, so it does not also fire the item click.
				return true;
			}
		});
		maxPhotos = ApiClient.getMaxPhotos(this);
	}
	
	public void initPullLayout(){
		pullLayout = (PullableLayout) findViewById(R.id.pullableLayout);
		pullLayout.setHeader( new HeaderView(this) );
		pullLayout.setFooter( new FooterView(this) );
		pullLayout.setRefreshListener( this );
	}
	
	public void picAction(View v){
		CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
	}
	
	/*
	 * 图片加载任务
	 */
	public class PhotoLoadTask extends AsyncTask<String, Integer, byte[]>{

		protected byte[] doInBackground(String... params) {
			return fetchPhotos(params);
		}

		protected void onPostExecute(byte[] result) {
			showResult(result);
		}

		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected byte[] fetchPhotos(String... params){

			if( PhotoLoadTask.TYPE_REFERSH == params[0] ){
				// Refresh passes "0" and the current row count, or 20 when nothing is loaded; for
				// example, with 45 rows held it asks for 45 rows again from the start, so the user
				// keeps the same amount of content.
				List<JSONObject> plotList = ApiClient.getPlotPhotos(MyFarmPlotPicsActivity.this, 
						plotId, 
						"0", 
						photoInfos.size() == 0 ? "20" : (photoInfos.size() + ""));
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result leaves both lists untouched, so a failed refresh keeps the
						// old content on screen.
						if( plotList != null ){
							photoInfos.clear();
							photoItems.clear();
							for( JSONObject row : plotList ){
								photoInfos.add(row);
								PhotoModel photo = new PhotoModel(ApiClient.baseUrl + row.optString("url"));
								photoItems.add(photo);
							}
						}
					}
				});
			}else if( PhotoLoadTask.TYPE_GETMORE == params[0] ){
				// Load-more passes the current size and "20"; for example, with 40 rows held it
				// passes "40" and "20" and appends whatever rows come back.
				List<JSONObject> plotList = ApiClient.getPlotPhotos(MyFarmPlotPicsActivity.this, 
						plotId, 
						photoInfos.size() + "", 
						"20");
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if( plotList != null ){
							for( JSONObject row : plotList ){
								photoInfos.add(row);
								PhotoModel photo = new PhotoModel(ApiClient.baseUrl + row.optString("url"));
								photoItems.add(photo);
							}
						}
					}
				});
			}
			// Results go into the lists on the UI thread, ahead of onPostExecute, which notifies the
			// adapter.
			return null;
		}
		
		protected void updateProgress(Integer... values){
			super.onProgressUpdate(values);
		}

		protected void showResult(byte[] result){
			super.onPostExecute(result);
			// The header or footer animation is ended whether or not any rows arrived.
			pullLayout.finishLoad(null);
			picsAdapter.notifyDataSetChanged();
			
			// The toast appears only when the grid is empty after loading, not when a load-more
			// adds nothing to existing rows.
			if( photoItems.size() == 0 ){
				ToastUtil.show(MyFarmPlotPicsActivity.this, "暂无数据");
			}
		}
		
		public final static String TYPE_GETMORE = "TYPE_GETMORE";
		public final static String TYPE_REFERSH = "TYPE_REFERSH";
	}
	
	public class PhotoGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The item count comes from photoInfos, which stays the same length as photoItems.
			return photoInfos.size();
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
			View view = null;
			ImageView imageView = null;
			
			// A recycled row is reused as is, and a new one is inflated only when there is none;
			// in both cases the image view is looked up again.
			if (convertView == null) {
				view = getLayoutInflater().inflate( R.layout.item_grid_image, parent, false);
				imageView = (ImageView)view.findViewById(R.id.image);
			} else {
				imageView = (ImageView)convertView.findViewById(R.id.image);
				view = convertView;
			}
			
			((TextView)view.findViewById(R.id.time)).setText( photoInfos.get(position).optString("date") );
			
			// Video rows get a fixed icon instead of a loaded image, while picture rows load their
			// "thumbnail" path prefixed with ApiClient.baseUrl.
			if( photoInfos.get(position).optString("url").contains(".mp4") ){
				imageView.setImageResource( R.drawable.videoicon );
			}else{
				String thumbUrl = photoInfos.get(position).optString("thumbnail");
				imageLoader.displayImage( ApiClient.baseUrl + thumbUrl , imageView, imageOptions);
			}
			return view;
		}
	}

	@Override
	public void onRefresh() {		// 刷新
		// A fresh task is created for each pull, because an AsyncTask instance can be executed
		// only once.
		PhotoLoadTask task = new PhotoLoadTask();
		task.execute( PhotoLoadTask.TYPE_REFERSH );
	}

	@Override
	public void onLoadMore() {		// 拉取更多
		PhotoLoadTask task = new PhotoLoadTask();
		task.execute( PhotoLoadTask.TYPE_GETMORE );
	}
	
	public void showVideoAction( View v ){
		ToastUtil.show(this, "农场直播建设中...");
	}
}
