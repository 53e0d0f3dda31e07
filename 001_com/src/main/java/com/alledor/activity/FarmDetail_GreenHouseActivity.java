/*
 * Lists a farm's greenhouses in a pull-to-refresh list, reading the farm id from the static
 * farmData set before launch. Each network fetch through ApiClient.getGreenHouseList runs on its
 * own thread. Results are stored in the shared dataList field, and the list changes are posted
 * back to the main thread through handler. The rows live in pullableLayout.dataList, which the
 * adapter displays. The initial load creates that adapter, and the refresh and load-more paths
 * later only notify it, so they rely on the initial load having finished.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.GreenHouseAdapter;

public class FarmDetail_GreenHouseActivity extends Activity implements PullableLayout.RefreshListener{

	/**
	 * Must be filled by the caller before launch; onCreate reads its "farm_id" entry to build
	 * every request.
	 */
	public static JSONObject farmData;
	private String farmId;
	private ListView listView = null;
	/**
	 * Holds the latest page returned by a worker thread until the posted Runnable merges it into
	 * pullableLayout.dataList.
	 */
	private List<JSONObject> dataList;
	private GreenHouseAdapter adapter;
	private PullableLayout pullableLayout;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null; 
	/**
	 * These are final int constants so that loadData can use them as switch case labels.
	 */
	private final int pullDownMode = 0;
	private final int pullUpMode = 1;
	/**
	 * Sent as the request count; it is a string because the ApiClient calls take offset and count
	 * as text.
	 */
	private String pageSize = "10";
	
	EditText oldPasswordInput;
	EditText newPasswordInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.farm_detail_greenhouse);
		
		oldPasswordInput = (EditText) findViewById(R.id.oldpwd);
		newPasswordInput = (EditText) findViewById(R.id.newpwd);
		
		initImageLoader();
        
        progressDialog = new ProgressDialog(FarmDetail_GreenHouseActivity.this);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);
		
		farmId = farmData.optString("farm_id");
		
		pullableLayout = (PullableLayout)findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(FarmDetail_GreenHouseActivity.this));
		pullableLayout.setFooter(new FooterView(FarmDetail_GreenHouseActivity.this));
		pullableLayout.setRefreshListener(FarmDetail_GreenHouseActivity.this);
		
		listView = (ListView) findViewById(R.id.content_view);

		loadInitialData();
	}
	
	/**
	 * Shows the blocking dialog, fetches the first page from offset "0" with a count of 10, and
	 * appends any non-empty result. It then builds the adapter on the main thread and dismisses
	 * the dialog.
	 */
	private void loadInitialData() {
		progressDialog.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				dataList = ApiClient.getGreenHouseList(FarmDetail_GreenHouseActivity.this, farmId, "0", pageSize);
				if (dataList != null && dataList.size() != 0) {
					pullableLayout.dataList.addAll(dataList);
				}
				if (pullableLayout.dataList != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The adapter wraps pullableLayout.dataList itself, so later additions
							// to that list appear after notifyDataSetChanged without creating a
							// new adapter.
							adapter = new GreenHouseAdapter(FarmDetail_GreenHouseActivity.this, pullableLayout.dataList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							progressDialog.cancel();
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sets up the process-wide ImageLoader singleton with stub, empty and error images, memory and
	 * disk caching, three loader threads, and newest-request-first ordering.
	 */
	private void initImageLoader(){
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.icon_stub)// 在ImageView加载过程中显示图片
	        .showImageForEmptyUri(R.drawable.icon_empty)// image连接地址为空时
	        .showImageOnFail(R.drawable.icon_error)// 图片加载失败
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
               getApplicationContext())
               .defaultDisplayImageOptions(displayOptions)
               .threadPoolSize(3) // 线程池内线程的数量
               .denyCacheImageMultipleSizesInMemory()
               .diskCacheFileNameGenerator(new Md5FileNameGenerator())
               .tasksProcessingOrder(QueueProcessingType.LIFO)
               .build();
	        ImageLoader.getInstance().init(config);
	}

	@Override
	public void onRefresh() {
		loadData(pullDownMode);
	}

	@Override
	public void onLoadMore() {
		loadData(pullUpMode);
	}
	
	/**
	 * Runs the fetch for a pull gesture on a new thread, then always calls finishLoad on the main
	 * thread so the header or footer is released even when nothing arrives.
	 */
	private void loadData(int mode)
    {
        switch (mode)
        {
        case pullDownMode:
            Thread refreshThread = new Thread(new Runnable(){
                @Override
                public void run()
                {
                	// A refresh reloads everything currently shown from offset 0: with 30 rows
                	// loaded it asks for 30, and with none it asks for pageSize (10).
                	dataList =  ApiClient.getGreenHouseList(FarmDetail_GreenHouseActivity.this, farmId, "0", pullableLayout.dataList.size()==0?pageSize:pullableLayout.dataList.size()+"");
				
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
							// The old rows are replaced only when the server returns data, so an
							// empty or failed refresh keeps the current list.
							if (dataList != null && dataList.size() != 0) {
								pullableLayout.dataList.clear();
								pullableLayout.dataList.addAll(dataList);
							}
                        	adapter.notifyDataSetChanged();
                            pullableLayout.finishLoad(null);
                        }
                    });
                }
            });
            refreshThread.start();
            break;
        case pullUpMode:
            Thread loadMoreThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                	// Loading more uses the current row count as the offset: with 20 rows loaded
                	// it requests offset "20" and count "10", and any result is appended.
                	dataList =  ApiClient.getGreenHouseList(FarmDetail_GreenHouseActivity.this, farmId, pullableLayout.dataList.size()+"", pageSize);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
							if (dataList != null && dataList.size() != 0) {
								pullableLayout.dataList.addAll(dataList);
							}
                        	adapter.notifyDataSetChanged();
                            pullableLayout.finishLoad(null);
                        }
                    });
                }
            });
            loadMoreThread.start();
            break;
        }

    }
}
