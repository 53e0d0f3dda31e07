/*
 * Shows the user's farm items in a pull-to-refresh list inside MyFarmActivity, using that
 * activity's progress dialog pd and cache mCache under "myfarmList". The first load uses the cache
 * if non-empty, else calls ApiClient.getMyFarmList on a worker thread; onRefresh and reflesh()
 * refetch, replace the cache entry and push the list into the adapter. onCreate and onCreateView
 * must run before onActivityCreated, which needs myFarmActivity and listView.
 */
package com.alledor.fragment;

import unnamed.ApiClient;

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
import com.alledor.activity.MyFarmDetailActivity;
import com.alledor.pulltoreflesh.MyFarmAdapter;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

public class MyFarm_FarmFragment extends Fragment implements
		PullableListView.OnLoadListener, PullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private MyFarmAdapter adapter;
	private MyFarmActivity myFarmActivity;
	private List<JSONObject> myfarmList;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; worker threads post results
	 * here so myfarmList and the views are only changed on that thread.
	 */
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
		myfarmList = myFarmActivity.mCache.getList("myfarmList");
		// An empty cached list counts as no cache and triggers a background fetch.
		if (myfarmList.size() == 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<JSONObject> list = ApiClient
							.getMyFarmList(myFarmActivity, "0", "20");
					myFarmActivity.mCache.put("myfarmList", list);
					handler.post(new Runnable() {

						@Override
						public void run() {
							myFarmActivity.pd.cancel();
							// On a null result the empty cached list is kept, so the adapter is
							// never handed null.
							if (list != null) {
								myfarmList = list;
							}
							adapter = new MyFarmAdapter(myFarmActivity,
									myfarmList);
							listView.setAdapter(adapter);
						}
					});
				}
			}).start();
		} else {
			myFarmActivity.pd.cancel();
			adapter = new MyFarmAdapter(myFarmActivity, myfarmList);
			listView.setAdapter(adapter);
		}
		// Returning true consumes the long press, so it does not also fire the item click.
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return true;
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes myfarmList directly, so it must stay the list the adapter
				// shows.
				JSONObject jo = myfarmList.get(position);
				Intent intent = new Intent(myFarmActivity,
						MyFarmDetailActivity.class);
				intent.putExtra("farmDetail", jo.toString());
				myFarmActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Any returning activity triggers a reload, whatever the request and result codes.
	 */
	public void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		reflesh();
	}

	/**
	 * Loads nothing; it only ends the loading state after 3000 ms.
	 */
	@Override
	public void onLoad(final PullableListView pullableListView) {
		(new Handler() {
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
						.getMyFarmList(myFarmActivity, "0", "20");
				myFarmActivity.mCache.remove("myfarmList");
				myFarmActivity.mCache.put("myfarmList", list);
				// The data is applied 1000 ms after the fetch returns; if the first load has not
				// created adapter yet, only myfarmList is updated.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullToRefreshLayout.refreshFinish(0);
						if (list != null) {
							myfarmList = list;
						}
						if (adapter != null) {
							adapter.setData(myfarmList);
							adapter.notifyDataSetChanged();
						}
					}
				}, 1000);
			}
		}).start();
	}

	/**
	 * Like onRefresh but shows the progress dialog and applies the result without delay.
	 */
	public void reflesh() {
		myFarmActivity.pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<JSONObject> list = ApiClient
						.getMyFarmList(myFarmActivity, "0", "20");
				myFarmActivity.mCache.remove("myfarmList");
				myFarmActivity.mCache.put("myfarmList", list);
				handler.post(new Runnable() {

					@Override
					public void run() {
						myFarmActivity.pd.cancel();
						if (list != null) {
							myfarmList = list;
						}
						if (adapter != null) {
							adapter.setData(myfarmList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

}
