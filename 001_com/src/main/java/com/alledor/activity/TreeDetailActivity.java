/*
 * Shows the detail rows of one tree entry in a pull-to-refresh list and opens a detail screen for
 * a tapped row. onCreate parses the "treeInfo" JSON extra into the static treeInfo, sets up the
 * shared image loader and registers this activity as the pullable layout's listener. It then calls
 * loadInitialData. Every fetch runs on a new thread through ApiClient.getTreeDetailList with the
 * tree's "id", and its result is applied through handler. pullLayout.dataList is the one list
 * shared by the adapter, item clicks and the paging offsets.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import unnamed.TreeListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;

public class TreeDetailActivity extends Activity implements
		PullableLayout.RefreshListener {
    // 加载更多为pull标识
	private final int loadMoreMode = 0;
	// 刷新为pull标识
	private final int refreshMode = 1;
	private ProgressDialog progressDialog;
	private String pageSize = "10";
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on that thread and may touch views.
	 */
	private Handler handler = new Handler();
	private ListView contentList;
	private ArrayList<JSONObject> trees;
	private TreeListAdapter adapter;
	private PullableLayout pullLayout;
	/**
	 * Public and static, so the value outlives this screen and is shared by every instance; each
	 * onCreate overwrites it.
	 */
	public static JSONObject treeInfo;
	private List<JSONObject> loadedPage;
	
	EditText oldPwdEdit;
	EditText newPwdEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.treedetail);
		UILApplication.getInstance().addActivity(this);
		oldPwdEdit = (EditText) findViewById(R.id.oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.newpwd);
		initImageLoader();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);
		String data = this.getIntent().getStringExtra("treeInfo");
		try {
			// A malformed extra is only logged, and treeInfo then keeps its earlier value, which
			// the later optString calls use.
			treeInfo = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		pullLayout = (PullableLayout) findViewById(R.id.pullableLayout);
		pullLayout.setHeader(new HeaderView(this));
		pullLayout.setFooter(new FooterView(this));

		// Registration routes the layout's refresh and load-more gestures to onRefresh and
		// onLoadMore.
		pullLayout.setRefreshListener(this);
		contentList = (ListView) findViewById(R.id.content_view);
		loadInitialData();
	}

	public void backAction(View v) {
		this.finish();
	}

	// 加载信息
	private void loadInitialData() {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// First page: offset "0" and count pageSize "10". The blocking fetch runs on this
				// worker thread, not the UI thread.
				trees = ApiClient
						.getTreeDetailList(TreeDetailActivity.this,
								treeInfo.optString("id"), "0", pageSize);
				// A failed fetch (null) leaves the layout's empty list.
				if (trees != null) {
					pullLayout.dataList = trees;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The adapter is built only after the fetch, on the handler's thread, and
						// receives whatever dataList holds at that moment.
						adapter = new TreeListAdapter(
								TreeDetailActivity.this,
								pullLayout.dataList);
						contentList.setAdapter(adapter);
						progressDialog.cancel();
					}
				});
			};
		}).start();
		// Returning true consumes the long press, so it does not also fire the item click below.
		contentList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent,
							View view, int position, long id) {
						return true;
					}
				});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes pullLayout.dataList, the list the adapter shows. The row is
				// sent as a JSON string under "data" and the parent's address under "address", the
				// two extras TreeDetailMoreActivity reads.
				JSONObject tree = pullLayout.dataList.get(position);
				Intent intent = new Intent();
				intent.setClass(TreeDetailActivity.this,
						TreeDetailMoreActivity.class);
				intent.putExtra("data", tree.toString());
				intent.putExtra("address", treeInfo.optString("address"));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Configures the process-wide ImageLoader singleton with three loading threads, newest
	 * requests first (LIFO), MD5-named disk cache files, and stub, empty and error drawables as
	 * defaults. TreeDetailMoreActivity's ImageLoader.getInstance() calls rely on this having run.
	 */
	private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onRefresh() {
		loadPage(refreshMode);
	}

	@Override
	public void onLoadMore() {
		loadPage(loadMoreMode);
	}
	
	/**
	 * Both modes fetch off the UI thread and finish on the handler by refreshing the adapter and
	 * calling finishLoad(null), including after a failed fetch. The case labels compile because
	 * both mode fields are final constants.
	 */
	private void loadPage(final int mode) {
		switch (mode) {
		case loadMoreMode:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The offset is the number of rows already held.
					loadedPage = ApiClient.getTreeDetailList(TreeDetailActivity.this,
							treeInfo.optString("id"), "" + pullLayout.dataList.size(), pageSize);
					// Copied to a local so the posted runnable appends this fetch's result even if
					// another load-more reassigns loadedPage first. Example: with 20 rows held,
					// the request uses offset "20" and count "10", so rows 20–29 are appended.
					final List<JSONObject> page = loadedPage;
					handler.post(new Runnable() {
						public void run() {
							// Both null (a failed fetch) and empty (no more rows) leave the list
							// as it is.
							if (page != null && page.size() != 0) {
								pullLayout.dataList.addAll(page);
							}
							adapter.refresh(pullLayout.dataList);
							pullLayout.finishLoad(null);
						}
					});
				};
			}).start();
			break;
		case refreshMode:
			// Example: with 30 rows shown, the request uses offset "0" and count "30". An empty
			// list asks for pageSize "10" instead of "0".
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reloads as many rows as are currently shown, so the list keeps its length.
					final ArrayList<JSONObject> list = ApiClient.getTreeDetailList(TreeDetailActivity.this,
							treeInfo.optString("id"), "0", 
							pullLayout.dataList.size() == 0 ? pageSize : ""+ pullLayout.dataList.size());
					handler.post(new Runnable() {
						public void run() {
							// A failed fetch (null) keeps the rows shown.
							if (list != null) {
								pullLayout.dataList = list;
							}
							adapter.refresh(pullLayout.dataList);
							pullLayout.finishLoad(null);
						}
					});
				};
			}).start();
			break;
		default:
			break;
		}
	}

	
}
