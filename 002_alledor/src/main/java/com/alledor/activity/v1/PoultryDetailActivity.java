/*
 * Lists detail entries for the poultry id given in the "id" extra, inside a pull-to-refresh list.
 * The first load and each pull-to-refresh fetch the same first page (offset "0", count "20")
 * through ApiClient.getPoultryDetailList on a new thread. They then post to handler so the list,
 * the adapter and the progress dialog are changed on the main thread. Tapping a row collects that
 * row's non-empty pic1 to pic6 paths and opens PhotoPreviewActivity. onCreate sets up the shared
 * ImageLoader singleton before the list is built.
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
import com.alledor.pulltoreflesh.PoultryDetailListAdapter;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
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

public class PoultryDetailActivity extends Activity implements PullableListView.OnLoadListener,
		PullToRefreshLayout.OnRefreshListener {
	private String id;
	private PullableListView listView;
	/**
	 * Replaced as a whole by each successful fetch; a null result keeps the previous rows on
	 * screen.
	 */
	private List<JSONObject> poultryList = new ArrayList<JSONObject>();
	private PoultryDetailListAdapter adapter;
	/**
	 * Created with the activity on the main thread, so posted runnables run where views may be
	 * touched.
	 */
	private Handler handler=new Handler();
	private ProgressDialog pd;
	EditText oldPwdInput;
	EditText newpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poultrydetail);
		UIHelper.getInstance().setSystemBar(this);
		oldPwdInput = (EditText) findViewById(R.id.oldpwd);
		newpwd=(EditText) findViewById(R.id.newpwd);
		configImageLoader();
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		// Not cancelable, so the dialog stays up until a fetch result has been posted.
		pd.setCancelable(false);
		id=getIntent().getStringExtra("id");
		PullToRefreshLayout refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(this);
		
		listView = (PullableListView) findViewById(R.id.content_view);
		initListView();
		listView.setOnLoadListener(this);
	}
	public void backAction(View v) {
		finish();
	}
	
	private void initListView() {
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread because it is a network call; "0" and "20" ask for the
				// first twenty records.
				final List<JSONObject> list=ApiClient.getPoultryDetailList(PoultryDetailActivity.this, id, "0", "20");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(list!=null){
							poultryList=list;
						}
						// The adapter is created only here; onRefresh calls setData on this
						// instance instead of creating a new one.
						adapter=new PoultryDetailListAdapter(PoultryDetailActivity.this, poultryList);
						listView.setAdapter(adapter);
						pd.cancel();
					}
				});
			}
		}).start();
		
		
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's position indexes poultryList directly.
				JSONObject jo=poultryList.get(position);
				Intent intent = new Intent(PoultryDetailActivity.this,
						PhotoPreviewActivity.class);
				ArrayList<PhotoModel> photosList=new ArrayList<PhotoModel>();
				// Only non-empty paths are added. For example, a row with only pic1 and pic3 set
				// gives a two-photo preview. No position is passed, so the preview opens at its
				// own default.
				if(!"".equals(jo.optString("pic1")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic1")));
				if(!"".equals(jo.optString("pic2")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic2")));
				if(!"".equals(jo.optString("pic3")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic3")));
				if(!"".equals(jo.optString("pic4")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic4")));
				if(!"".equals(jo.optString("pic5")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic5")));
				if(!"".equals(jo.optString("pic6")))
					photosList.add(new PhotoModel(ApiClient.baseUrl+jo.optString("pic6")));
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", photosList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void configImageLoader() {
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// LIFO order loads the most recently requested images first. Only one decoded size per URI
		// is kept in memory, disk cache files are named by the MD5 of the URI, and loader threads
		// run at priority NORM_PRIORITY - 2, which is 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final List<JSONObject> list=ApiClient.getPoultryDetailList(PoultryDetailActivity.this, id, "0", "20");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(list!=null){
							poultryList=list;
						}
						// Reuses the same adapter with the new list, then notifyDataSetChanged
						// redraws the rows.
						adapter.setData(poultryList);
						adapter.notifyDataSetChanged();
						pullToRefreshLayout
						.refreshFinish(0);
						pd.cancel();
					}
				});
			}
		}).start();
		
		
	}
	@Override
	public void onLoad(final PullableListView pullableListView) {
		
	}

}
