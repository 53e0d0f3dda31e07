/*
 * Shows the user's tree list in a pull-to-refresh list inside a MyFarmActivity host. It reuses the
 * list cached in the activity under "myTreeList" when that list is non-empty; otherwise it fetches
 * from offset "0" with count "20". Every fetch runs on a new worker thread and posts its result
 * through the handler, and the list field and adapter are updated in that posted runnable.
 * Pull-to-refresh, reflesh and any activity result refetch and overwrite the cache, while
 * load-more only ends the loading footer after 3 s. Tapping a row opens the detail screen with
 * that row's JSON as a string.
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
import com.alledor.activity.MyTreeDetailActivity;
import com.alledor.pulltoreflesh.MyTreeAdapter;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

public class MyFarm_TreeFragment extends Fragment implements 
												PullableListView.OnLoadListener,
												PullToRefreshLayout.OnRefreshListener {
	private MyFarmActivity myFarmActivity;
	private List<JSONObject> myTreeList;
	private PullableListView listView;
	private MyTreeAdapter adapter;
	/**
	 * Created with the looper of the thread that constructs the fragment; the worker threads below
	 * post their list and adapter updates through it.
	 */
	private Handler handler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MyFarmActivity or this cast throws ClassCastException; pd and mCache
		// are reached through this reference later.
		myFarmActivity=(MyFarmActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pull_to_reflesh, container,false);
        PullToRefreshLayout ptrl = ((PullToRefreshLayout)v.findViewById(R.id.refresh_view));  
        ptrl.setOnRefreshListener(this);
        listView=((PullableListView)v.findViewById(R.id.content_view));
        listView.setOnLoadListener(this);
        listView.setEmptyView(v.findViewById(R.id.empty)); 
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initListView() {
		myFarmActivity.pd.show();
		myTreeList = myFarmActivity
				.mCache.getList("myTreeList");
		// A cached list is shown directly only if it is non-empty; an empty one triggers a fresh
		// fetch.
		if (myTreeList.size() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<JSONObject> list = ApiClient.getMyTreeList(myFarmActivity, "0", "20");
					myFarmActivity
							.mCache.put("myTreeList", list);
					handler.post(new Runnable() {
						public void run() {
							myFarmActivity.pd.cancel();
							// On a null result myTreeList keeps the cached list, so the adapter is
							// never built on null.
							if (list != null) {
								myTreeList = list;
							}
							adapter = new MyTreeAdapter(myFarmActivity,
									myTreeList);
							listView.setAdapter(adapter);
						}
					});
				}
			}).start();
		}else {
			myFarmActivity.pd.cancel();
			adapter = new MyTreeAdapter(myFarmActivity, myTreeList);
			listView.setAdapter(adapter);

		}
		// Returning true consumes long presses, so they do nothing and don't also fire a click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
					return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // Indexes myTreeList directly; it stays in step with the adapter because every
				 // update path hands the adapter this same list.
				 JSONObject jo = myTreeList.get(position);
					Intent intent = new Intent(myFarmActivity,
							MyTreeDetailActivity.class);
					intent.putExtra("dataDetail", jo.toString());
					myFarmActivity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Reloads on any result, whatever the request or result codes are.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		reflesh();
	}

	@Override
	public void onLoad(final PullableListView pullableListView) {
			// Nothing is loaded here; the footer is just closed 3000 ms later by a Handler on the
			// calling thread.
			new Handler() {
				public void handleMessage(Message msg) {
					pullableListView.finishLoading();
				}
			}.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.getMyTreeList(myFarmActivity, "0", "20");
				// Remove then put replaces the cached entry, so a later initListView sees the
				// fresh list.
				myFarmActivity.mCache.remove("myTreeList");
				myFarmActivity.mCache.put("myTreeList",
						list);
				// Finishes the pull header 1000 ms after the fetch returns. If the adapter isn't
				// built yet, only myTreeList is updated.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullToRefreshLayout.refreshFinish(0);
						if (list != null) {
							myTreeList = list;
						}
						if (adapter != null) {
							adapter.setData(myTreeList);
							adapter.notifyDataSetChanged();
						}
					}
				}, 1000);
			}
		}).start();
	}
	
	/**
	 * Same fetch-and-cache path as onRefresh, but it shows the activity's progress dialog instead
	 * of the pull header and posts without delay.
	 */
	public void reflesh() {
		myFarmActivity.pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.getMyTreeList(myFarmActivity, "0", "20");
				myFarmActivity.mCache.remove("myTreeList");
				myFarmActivity.mCache.put("myTreeList",
						list);
				handler.post(new Runnable() {
					@Override
					public void run() {
						myFarmActivity.pd.cancel();
						if (list != null) {
							myTreeList = list;
						}
						if (adapter != null) {
							adapter.setData(myTreeList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

}
