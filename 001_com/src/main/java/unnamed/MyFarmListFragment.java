/*
 * Shows the user's farm list in a pull-to-refresh ListView whose rows live in
 * pullableLayout.dataList, shared by the adapter, the click handler and the activity's
 * "myfarmList" cache entry. First display uses the cached list, or fetches a page on a worker
 * thread when it is empty. Pull-up appends the next page at the current row count; pull-down and
 * any activity result reload from offset 0. Each fetch runs on a new thread and posts its view and
 * adapter changes through handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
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
import com.alledor.activity.MyFarmDetailActivity;
import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.pulltoreflesh.PullableLayout.RefreshListener;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的农场列表片段
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFarmListFragment extends Fragment implements RefreshListener {

	// activity
	private MyFarmActivity activity;

	private FarmAdapter adapter;
	private ListView listView;
	private PullableLayout pullableLayout;
	/**
	 * Page size for the first fetch and for load-more, passed to ApiClient as a string.
	 */
	private String pageSize = "10";
	private Handler handler = new Handler();
	/**
	 * Last page from load-more, kept in a field so the posted Runnables can read it after the
	 * worker thread finishes.
	 */
	private List<JSONObject> loadedItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the host is MyFarmActivity, whose progressDialog and
		// dataCache are used throughout.
		activity = (MyFarmActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.pull_to_reflesh, container, false);
		pullableLayout = (PullableLayout) view
				.findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(activity));
		pullableLayout.setFooter(new FooterView(activity));
		pullableLayout.setRefreshListener(this);

		listView = (ListView) view.findViewById(R.id.content_view);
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

	// 数据操作
	private void initList() {
		activity.progressDialog.show();
		pullableLayout.dataList = activity.dataCache
				.getList("myfarmList");
		// An empty cache means nothing is loaded yet, so the fetch below starts at offset
		// dataList.size(), which is 0 here.
		if (pullableLayout.dataList.size() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<JSONObject> list = ApiClient.getMyFarmList(activity,
							"" + pullableLayout.dataList.size(), pageSize);
					// A null result keeps the empty cached list, which is still put back into the
					// cache.
					if (list != null) {
						pullableLayout.dataList = list;
					}
					activity.dataCache.putList("myfarmList",
							pullableLayout.dataList);
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.progressDialog.cancel();
							adapter = new FarmAdapter(activity,
									pullableLayout.dataList);
							listView.setAdapter(adapter);

							if (pullableLayout.dataList != null
									&& pullableLayout.dataList.size() == 0) {
								ToastUtil.show(getActivity(), "\u6ca1\u6709\u6570\u636e");
							}
						}
					});
				}
			}).start();
		} else {
			activity.progressDialog.cancel();
			adapter = new FarmAdapter(activity, pullableLayout.dataList);
			listView.setAdapter(adapter);
		}

		// Returning true consumes long presses, so they do nothing and trigger no click.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (ApiClient.isExpired(pullableLayout.dataList
						.get(position).optString("datetime"))) {
					return;
				}
				JSONObject farm = pullableLayout.dataList
						.get(position);

				Intent intent = new Intent(activity,
						MyFarmDetailActivity.class);
				// The detail screen receives the farm as JSON text under the "farmDetail" key.
				intent.putExtra("farmDetail", farm.toString());
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity triggers a full reload, whatever the request and result codes.
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(0);
	}

	/**
	 * style 0 appends the next page after the rows shown, style 1 reloads from offset 0, and other
	 * values do nothing.
	 */
	public void loadData(int style) {
		switch (style) {
		case 0:
			// 数据加载
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadedItems = ApiClient.getMyFarmList(activity,
							"" + pullableLayout.dataList.size(), pageSize);
					// Only a non-empty page is appended; the cache entry is then removed and put
					// again with the grown list.
					if (loadedItems != null && loadedItems.size() != 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pullableLayout.dataList.addAll(loadedItems);
								activity.dataCache.remove("myfarmList");
								activity.dataCache.putList("myfarmList",
										pullableLayout.dataList);
								adapter.notifyDataSetChanged();
								pullableLayout.finishLoad(null);

								if (loadedItems.size() < 10) {
									;
								}
							}
						});
					}
					// Posted on every load-more whether the result was null, empty or a full page,
					// so the footer is released in each case.
					handler.post(new Runnable() {
						@Override
						public void run() {
							pullableLayout.finishLoad(null);
							if (loadedItems != null && loadedItems.size() == 0) {
								ToastUtil.show(getActivity(), "\u6ca1\u6709\u6570\u636e");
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
					// The reload count is the number of rows already shown, so a refresh keeps the
					// list length.
					ArrayList<JSONObject> list = ApiClient.getMyFarmList(activity,
							"0", pullableLayout.dataList.size() == 0 ? PullableLayout.pageSize
									: "" + pullableLayout.dataList.size());
					// A null result keeps the rows already shown.
					if (list != null) {
						pullableLayout.dataList = list;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// updateData receives the list because dataList may now be a new
							// object rather than the one the adapter was built with.
							adapter.updateData(pullableLayout.dataList);
							pullableLayout.finishLoad(null);
							if (pullableLayout.dataList != null
									&& pullableLayout.dataList.size() == 0) {
								ToastUtil.show(getActivity(), "\u6ca1\u6709\u6570\u636e");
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
}
