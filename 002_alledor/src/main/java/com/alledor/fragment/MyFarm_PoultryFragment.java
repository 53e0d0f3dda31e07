/*
 * Lists the user's poultry in a pull-to-refresh list within MyFarmActivity, using that activity's
 * progress dialog pd and cache mCache under "myPoultryList". Initial display uses the cache when
 * non-empty and otherwise fetches through ApiClient.getMyPoultryList on a worker thread; onRefresh
 * and reflesh() refetch, overwrite the cache and update the adapter in place. Results cross back
 * through handler, so myPoultryList and the views change only on the thread that built the
 * fragment. onCreate supplies the activity and onCreateView the list before onActivityCreated
 * starts loading.
 */
package com.alledor.fragment;

import unnamed.ApiClient;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alledor.activity.v1.MyFarmActivity;
import com.alledor.activity.MyPoultryDetailActivity;
import com.alledor.pulltoreflesh.MyPoultryAdapter;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Silences lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class MyFarm_PoultryFragment extends Fragment implements
		PullableListView.OnLoadListener, PullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private MyPoultryAdapter adapter;
	private MyFarmActivity myFarmActivity;
	private List<JSONObject> myPoultryList;
	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myFarmActivity = (MyFarmActivity) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pull_to_reflesh, container, false);
		((PullToRefreshLayout) root.findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);
		listView = ((PullableListView) root.findViewById(R.id.content_view));
		listView.setOnLoadListener(this);
		listView.setEmptyView(root.findViewById(R.id.empty));
		return root;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	private void initListView() {
		myFarmActivity.pd.show();
		// A non-empty cache is shown at once; an empty one starts a background fetch whose result,
		// possibly null, is cached before the UI update is posted.
		myPoultryList = myFarmActivity.mCache.getList("myPoultryList");
		if (myPoultryList.size() == 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<JSONObject> list = ApiClient
							.getMyPoultryList(myFarmActivity, "0", "20");
					myFarmActivity.mCache.put("myPoultryList", list);
					handler.post(new Runnable() {

						@Override
						public void run() {
							myFarmActivity.pd.cancel();
							// On null the empty cached list stays, so the new adapter is never
							// given null.
							if (list != null) {
								myPoultryList = list;
							}
							adapter = new MyPoultryAdapter(myFarmActivity,
									myPoultryList);
							listView.setAdapter(adapter);
						}
					});
				}
			}).start();
		} else {
			myFarmActivity.pd.cancel();
			adapter = new MyPoultryAdapter(myFarmActivity, myPoultryList);
			listView.setAdapter(adapter);
		}

		// Consumes long presses so they do not fall through to the click listener.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is read from myPoultryList, which must stay in step with the adapter's
				// data.
				JSONObject jo = myPoultryList.get(position);
				Intent intent = new Intent(myFarmActivity, MyPoultryDetailActivity.class);
				intent.putExtra("dataDetail", jo.toString());
				myFarmActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Reloads from the network on every activity result, ignoring request and result codes.
	 */
	public void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		reflesh();
	}

	/**
	 * No more data is fetched; the loading state is just finished 3000 ms later.
	 */
	@Override
	public void onLoad(final PullableListView pullableListView) {
		(new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				pullableListView.finishLoading();
			}
		}).sendEmptyMessageDelayed(0, 3000L);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<JSONObject> list = ApiClient
						.getMyPoultryList(myFarmActivity, "0", "20");
				myFarmActivity.mCache.remove("myPoultryList");
				myFarmActivity.mCache.put("myPoultryList", list);
				// Waits 1000 ms before finishing the refresh and applying the data; before the
				// first load creates adapter, only the field is updated.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullToRefreshLayout.refreshFinish(0);
						if (list != null) {
							myPoultryList = list;
						}
						if (adapter != null) {
							adapter.setData(myPoultryList);
							adapter.notifyDataSetChanged();
						}
					}
				}, 1000);
			}
		}).start();
	}
	
	/**
	 * Same fetch as onRefresh, but with the progress dialog and an immediate post instead of a
	 * delay.
	 */
	public void reflesh() {
		myFarmActivity.pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<JSONObject> list = ApiClient
						.getMyPoultryList(myFarmActivity, "0", "20");
				myFarmActivity.mCache.remove("myPoultryList");
				myFarmActivity.mCache.put("myPoultryList", list);
				handler.post(new Runnable() {

					@Override
					public void run() {
						myFarmActivity.pd.cancel();
						if (list != null) {
							myPoultryList = list;
						}
						if (adapter != null) {
							adapter.setData(myPoultryList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

}
