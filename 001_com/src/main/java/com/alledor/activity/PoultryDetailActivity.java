/*
 * Shows a paged list of poultry entries for one parent record, which arrives as a JSON string
 * extra, and supports pull-down refresh and pull-up load-more. onCreate parses the extra into the
 * static poultryInfo and wires the PullableLayout with a header, a footer and this activity as its
 * listener. It then calls loadList, which fetches the first page on the single-thread executor and
 * posts the adapter setup back to the UI thread through uiHandler. Every load path replaces or
 * extends pullableLayout.dataList, and the item click reads that same list, so positions match the
 * adapter. Tapping an item opens PoultryDetailMoreActivity with the item's JSON and the parent's
 * address.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.PoultryListAdapter;

public class PoultryDetailActivity extends Activity implements PullableLayout.RefreshListener {
	
	private ListView listView;
	private List<JSONObject> pageItems;
	/**
	 * Static, so every instance shares it and the most recently created one overwrites it;
	 * background fetches read its "id" when they run.
	 */
	public static JSONObject poultryInfo;
	private ArrayList<JSONObject> poultryList;//家禽列表
	private PoultryListAdapter adapter;
	private ProgressDialog loadingDialog;//加载的时候显示的框框
	private PullableLayout pullableLayout;//下拉刷新的布局
	/**
	 * Mode flags passed to loadPage; both are compile-time constants, so they can serve as switch
	 * case labels.
	 */
	private final int loadMoreMode=0;
	private final int refreshMode=1;
	/**
	 * Kept as a String because every ApiClient paging argument is passed as text.
	 */
	private String pageSize="10";
	private Handler uiHandler=new Handler();
	/**
	 * A single worker thread, so fetches run one after another in the order they are submitted.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private EditText oldPwdInput, newPwdInput;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poultrydetail);
		UILApplication.getInstance().addActivity(this);
		oldPwdInput = (EditText)findViewById(R.id.oldpwd);
		newPwdInput = (EditText)findViewById(R.id.newpwd);
		initImageLoader();
		loadingDialog=new ProgressDialog(this);
		loadingDialog.setMessage("请稍后...");
		loadingDialog.setCancelable(false);
		String info = getIntent().getStringExtra("poultryInfo");
		try {
			// If the string is not valid JSON, the exception is only printed and poultryInfo keeps
			// whatever it held before.
			poultryInfo = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		pullableLayout = (PullableLayout) findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(PoultryDetailActivity.this));
		pullableLayout.setFooter(new FooterView(PoultryDetailActivity.this));
		pullableLayout.setRefreshListener(this);
		listView=(ListView) findViewById(R.id.content_view);
		
		// Runs after pullableLayout and listView are assigned, because loadList and its listeners
		// use both.
		loadList();
		
	}
	public void  backAction(View v) {
		this.finish();
	}
	//加载列表
		private void loadList() {
			loadingDialog.show();
			executor.execute(new Runnable() {

				@Override
				public void run() {
					// The first page starts at offset "0" and holds pageSize items.
					poultryList = ApiClient.getPoultryDetailList(PoultryDetailActivity.this, poultryInfo.optString("id"), "0", pageSize);
					//获取失败(null)时保留空列表
					if (poultryList!=null) {
						pullableLayout.dataList = poultryList;
					}
					// The adapter, the ListView and the dialog are touched only on the UI thread,
					// so they are set up in a posted runnable.
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The adapter is built even after a failed fetch, so refresh and
							// load-more always have one to update.
							adapter=new PoultryListAdapter(PoultryDetailActivity.this,pullableLayout.dataList);
							listView.setAdapter(adapter);
							loadingDialog.cancel();
						}
					});
				}
			});
			//长按监听事件
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Returning true consumes the long press, so it does not also trigger the item
				// click.
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					return true;
				}
			});
			//单击监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the same list that was handed to the adapter; no header
					// views are added to this ListView.
					JSONObject poultryObject = pullableLayout.dataList.get(position);
					Intent intent = new Intent(PoultryDetailActivity.this, PoultryDetailMoreActivity.class);
					intent.putExtra("data", poultryObject.toString());
					// The address is taken from the parent record, not from the tapped item.
					intent.putExtra("address", poultryInfo.optString("address"));
					startActivity(intent);
					
				};
			});
		}
		//配置图片加载
		private void initImageLoader() {
			// Configures the global ImageLoader singleton on each onCreate, with these options as
			// the default display options.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_stub) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.build(); // 创建配置过得DisplayImageOption对象
			// LIFO queue processing loads the most recently requested images first, and MD5 names
			// are used for the disk cache files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build(); // Builds configuration.

			ImageLoader.getInstance().init(config);

		}
		private void loadPage(int mode){
			switch (mode) {
			case refreshMode:
				executor.execute(new Runnable() {

					@Override
					public void run() {
						// Refresh re-fetches from offset 0 as many items as are shown now, so the
						// list keeps its depth. For example, 30 shown items request "30", while an
						// empty list falls back to pageSize "10".
						String count=pageSize;
						if (pullableLayout.dataList.size()!=0) {
							count=pullableLayout.dataList.size()+"";
						}
						final ArrayList<JSONObject> list=ApiClient.getPoultryDetailList(PoultryDetailActivity.this, poultryInfo.optString("id"), "0", count);
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								//获取失败(null)时保留已显示的数据
								if (list!=null) {
									pullableLayout.dataList=list;
								}
								// Relies on the adapter that loadList created; finishLoad runs
								// whether or not the fetch succeeded, which ends the pull
								// indicator.
								adapter.refresh(pullableLayout.dataList);//将全部数据更新一次
								pullableLayout.finishLoad(null);
							}
						});
					}
				});
				break;
			case loadMoreMode:
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// The offset is the current list size, so with 10 items shown the request
						// asks for items from "10" onward, pageSize at a time.
						pageItems = ApiClient.getPoultryDetailList(PoultryDetailActivity.this, poultryInfo.optString("id"), pullableLayout.dataList.size()+"", pageSize);
						// Copied into a final local so the posted runnable uses this page even if
						// a later load overwrites pageItems first.
						final List<JSONObject> page = pageItems;
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null or empty page leaves the list unchanged, but loading is
								// still finished below.
								if (page!=null && page.size()!=0) {
									pullableLayout.dataList.addAll(page);
								}
								adapter.refresh(pullableLayout.dataList);//将全部数据更新一次
								pullableLayout.finishLoad(null);
							}
						});
					}
				});
				break;
			}
		}
		//刷新时加载
		@Override
		public void onRefresh() {
			// Called by PullableLayout when the user pulls down; onLoadMore below handles the pull
			// up.
			loadPage(refreshMode);
		}
		@Override
		public void onLoadMore() {
			loadPage(loadMoreMode);
		}
		
		
}
