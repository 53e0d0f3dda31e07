/*
 * Shows the user's tree list in a pull-to-refresh ListView, cached in the activity under
 * "myTreeList". First display uses the cached list or, if it is empty, fetches the first page from
 * offset 0 on a worker thread. Pull-up appends the page starting at the current row count, and
 * pull-down or any activity result reloads from offset 0. Clicks and the first adapter read items
 * while paging reads pullableLayout.dataList, and fetches post their view and adapter work through
 * handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.alledor.activity.MyFarmActivity;
import com.alledor.activity.MyTreeDetailActivity;
import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.pulltoreflesh.PullableLayout.RefreshListener;
import com.alledor.userclient.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * items and pullableLayout.dataList are kept as one list, so paging and item clicks read what the
 * first load filled.
 */
@SuppressLint("NewApi")
public class MyTreeListFragment extends Fragment implements RefreshListener {
	
	private MyFarmActivity activity;
	private PullableLayout pullableLayout;
	private ListView listView;
	private TreeAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Each assignment to pullableLayout.dataList in this class is paired with one to items.
	 */
	private ArrayList<JSONObject> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFarmActivity) getActivity(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_reflesh, container, false);
		pullableLayout = (PullableLayout) view.findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(activity));
		pullableLayout.setFooter(new FooterView(activity));
		pullableLayout.setRefreshListener(this);
		
		listView = (ListView)view.findViewById(R.id.content_view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initList() {
		activity.progressDialog.show();
		items = activity.dataCache.getList("myTreeList");
		pullableLayout.dataList = items;
		// An empty cache means nothing has been loaded yet; a non-empty one is shown at once with
		// no network call.
		if (items.size() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					//我的树木列表
					ArrayList<JSONObject> list = ApiClient.getMyTreeList(activity, "0", PullableLayout.pageSize);
					// A null result keeps the empty cached list, which is still written back to
					// the cache.
					if (list != null) {
						items = list;
					}
					pullableLayout.dataList = items;
					activity.dataCache.putList("myTreeList", items);
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.progressDialog.cancel();
							adapter = new TreeAdapter(activity,items);
							listView.setAdapter(adapter);
							
							if (items != null && items.size() == 0) {
								ToastUtil.show(getActivity(),"\u6ca1\u6709\u6570\u636e");
							}
						}
					});
				}
			}).start();
		} else {
			activity.progressDialog.cancel();
			adapter = new TreeAdapter(activity,items);
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Returning true consumes long presses, so they do nothing and trigger no click.
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(ApiClient.isExpired(items.get(position).optString("datetime"))) {
					return;
				}
				JSONObject tree = items.get(position);
				Intent intent = new Intent(activity, MyTreeDetailActivity.class);
				// The detail screen gets the tree as JSON text under "dataDetail".
				intent.putExtra("dataDetail", tree.toString());
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadData(1);
	}
	
	/**
	 * state 0 is load-more, 1 is reload from the top; other values are ignored.
	 */
	public void loadData(int state) {
		switch (state) {
		case 0:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Offset is the row count, so with 10 rows shown the next page starts at 10.
					pullableLayout.loadedItems = ApiClient.getMyTreeList(activity, "" + pullableLayout.dataList.size(), PullableLayout.pageSize);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (pullableLayout.loadedItems != null && pullableLayout.loadedItems.size() != 0) {
								// addAll grows the list in place, so items sees the new rows
								// without being reassigned.
								pullableLayout.dataList.addAll(pullableLayout.loadedItems);
							}
							// The cache is rewritten and finishLoad runs even when nothing was
							// added, releasing the footer after a null or empty result.
							activity.dataCache.remove("myTreeList");
							activity.dataCache.putList("myTreeList", pullableLayout.dataList);
							adapter.updateData(pullableLayout.dataList);
							pullableLayout.finishLoad(null);
							// A null result shows no toast; only an empty page does.
							if (pullableLayout.loadedItems != null && pullableLayout.loadedItems.size() == 0) {
								ToastUtil.show(getActivity(),"\u6ca1\u6709\u6570\u636e");
							}
						}
					});
				}
			}).start();
			break;
		case 1:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A refresh reloads as many rows as are shown.
					ArrayList<JSONObject> list = ApiClient.getMyTreeList(activity,"0" , 
							pullableLayout.dataList.size() == 0 ? PullableLayout.pageSize : "" + pullableLayout.dataList.size());
					if (list != null) {
						pullableLayout.dataList = list;
					}
					// Runs even when the result was null, so items stays the list that clicks
					// read.
					items = pullableLayout.dataList;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The reload result is handed to the adapter but not recached here.
							adapter.updateData(pullableLayout.dataList);
							pullableLayout.finishLoad(null);
							if (pullableLayout.dataList != null && pullableLayout.dataList.size() == 0) {
								ToastUtil.show(getActivity(),"\u6ca1\u6709\u6570\u636e");
							}
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		loadData(1);
	}
	
	@Override
	public void onLoadMore() {
		loadData(0);
	}
	
}
