/*
 * Shows a pull-to-refresh list of JSON records fetched for the "id" string from the launching
 * intent, and opens a photo preview of a record's pictures when its row is tapped. onCreate sets
 * up the shared ImageLoader and a non-cancelable progress dialog, then initListView fetches on a
 * worker thread and posts the result to the main-thread handler, which creates the adapter.
 * onRefresh repeats the same fetch and updates that adapter in place, so it needs initListView's
 * callback to have run first. The treeDetailList field is shared by both fetch callbacks and the
 * click handler.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alledor.api.UIHelper;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.pulltoreflesh.TreeDetailListAdapter;
import com.alledor.userclient.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreeDetailActivity extends Activity implements PullableListView.OnLoadListener,
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Created on the main thread with the activity, so runnables posted from worker threads run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	EditText oldpwd;
	EditText newpwd;
	private String id;
	/**
	 * Starts empty so the adapter always gets a list even if the first fetch returns null; each
	 * successful fetch replaces it instead of merging.
	 */
	private List<JSONObject> treeDetailList = new ArrayList<JSONObject>();
	private TreeDetailListAdapter adapter;
	private PullableListView listView;
	private ProgressDialog pd;
	public static JSONObject farm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treedetail);
		UIHelper.getInstance().setSystemBar(this);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		// Initializes the process-wide ImageLoader singleton again on each creation of this
		// activity.
		configImageLoader();
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		// Null if the launching intent carries no "id" extra; it is passed as is to every fetch.
		id = getIntent().getStringExtra("id");

		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.content_view);
		
		initListView();
		listView.setOnLoadListener(this);
	}

	public void backAction(View v) {
		finish();
	}

	
	private void initListView() {
		
		// Shown before the worker starts and cancelled only in the posted callback, so, being
		// non-cancelable, it blocks the screen until the fetch returns.
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Always sends "0" and "20", and onRefresh sends the same, so this screen only
				// ever requests that one page.
				final List<JSONObject> list = ApiClient.getTreeDetailList(TreeDetailActivity.this, id, "0", "20");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (list != null) {
							treeDetailList = list;
						}
						// Built even when the fetch failed, wrapping the empty list, so onRefresh
						// later has an adapter to update.
						adapter = new TreeDetailListAdapter(TreeDetailActivity.this, treeDetailList);
						listView.setAdapter(adapter);
						pd.cancel();						
					}
				});
				
			}
		}).start();

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press so it does not also trigger a row click.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes treeDetailList directly, the same list the adapter was
				// given.
				final JSONObject jo = treeDetailList.get(position);
				Intent intent = new Intent(TreeDetailActivity.this,PhotoPreviewActivity.class);
				ArrayList<PhotoModel> photosList = new  ArrayList<PhotoModel>();
				// Each of pic1 to pic6 that is non-empty gets ApiClient.baseUrl prefixed;
				// optString yields "" for a missing key, so absent pictures are skipped, e.g. only
				// pic1 and pic3 set gives two photos in that order.
				if (!"".equals(jo.optString("pic1")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic1")));
				if (!"".equals(jo.optString("pic2")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic2")));
				if (!"".equals(jo.optString("pic3")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic3")));
				if (!"".equals(jo.optString("pic4")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic4")));
				if (!"".equals(jo.optString("pic5")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic5")));
				if (!"".equals(jo.optString("pic6")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic6")));
				
				Bundle bundle = new Bundle();
				// PhotoPreviewActivity receives the list under the "photos" key.
				bundle.putSerializable("photos", photosList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * 配置图片加载框架
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions) // 默认的图片加载选项
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory() // 拒绝在内存中缓存同一图片的多个尺寸
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 缓存的文件名称
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载队列的执行顺序。
				.build();

		ImageLoader.getInstance().init(config);
	}


	/**
	 * Load-more does nothing, so the list never grows past the first fetched page.
	 */
	@Override
	public void onLoad(PullableListView pullableListView) {
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Same worker-and-post pattern as initListView, but it reuses the existing adapter instead
		// of building a new one.
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.getTreeDetailList(TreeDetailActivity.this, id, "0", "20");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Runs on the main thread after the fetch, so the indicator and dialog
						// close only once the data is back. A failed fetch keeps the shown list.
						if (list != null) {
							treeDetailList = list;
						}
						adapter.setData(treeDetailList);
						adapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(0);
						pd.cancel();						
					}
				});
				
			}
		}).start();
	}
}
