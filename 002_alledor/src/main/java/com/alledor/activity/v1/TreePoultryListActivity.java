/*
 * Shows a pull-to-refresh list that switches between trees and poultry, tracked by type, and opens
 * TreeDetailActivity or PoultryDetailActivity with the tapped record's "id". Lists are cached in
 * DataCache under "treeList" and "poultryList". initListView loads the tree list from cache or
 * network on a worker thread and creates the adapter on the main thread; the two switch buttons do
 * nothing until then. A switch calls reflesh(SWITCH_REF), which reads the cache and falls back to
 * reflesh(NET_REF); pull-to-refresh calls NET_REF directly, which refetches, replaces the cache
 * entry and applies the result 1000 ms later.
 */
package com.alledor.activity.v1;

import unnamed.TreePoultryListAdapter;

import unnamed.ApiClient;
import unnamed.DataCache;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreePoultryListActivity extends BaseActivity implements
		PullableListView.OnLoadListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Bound to the main thread's looper, so the posted list updates run on the UI thread.
	 */
	private Handler handler = new Handler();
	private PullableListView listView;
	/**
	 * The list the click handler indexes; reassigned by initListView (on its worker thread), by a
	 * SWITCH_REF cache hit and by the NET_REF callback.
	 */
	private List<JSONObject> dataList;
	private TreePoultryListAdapter adapter;
	private DataCache mCache;
	private ProgressDialog pd;
	/**
	 * NET_REF always reloads from the network. SWITCH_REF reads the cache first and reloads only
	 * on a miss.
	 */
	private final int NET_REF = 0;
	private final int SWITCH_REF = 1;
	/**
	 * Only ever compared with type, never with the refresh keys above.
	 */
	private final int TYPE_TREE = 2;
	private final int TYPE_POULTRY = 3;
	/**
	 * Starts as trees, matching the list initListView loads.
	 */
	private int type = TYPE_TREE;// 2--树 ，3--禽

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treepoultrylist);
		mCache = DataCache.getInstance(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取数据...");
		pd.setCancelable(false);

		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.content_view);

		initListView();
		listView.setOnLoadListener(this);

		// 切换-果树
		((Button) findViewById(R.id.treeBtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Switching waits until the first list is shown.
						if (adapter == null) {
							return;
						}
						// Set before reflesh so it picks the tree cache key and label.
						type = TYPE_TREE;
						((Button) findViewById(R.id.treeBtn))
								.setBackgroundResource(R.drawable.conner_btn_left_pre);
						((Button) findViewById(R.id.poultryBtn))
								.setBackgroundResource(R.drawable.conner_btn_right);
						// Cancelled by reflesh either at once on a cache hit or in the delayed
						// NET_REF callback.
						pd.show();
						reflesh(SWITCH_REF);
					}
				});
		// 切换-家禽
		((Button) findViewById(R.id.poultryBtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Switching waits until the first list is shown.
						if (adapter == null) {
							return;
						}
						type = TYPE_POULTRY;
						((Button) findViewById(R.id.treeBtn))
								.setBackgroundResource(R.drawable.conner_btn_left);
						((Button) findViewById(R.id.poultryBtn))
								.setBackgroundResource(R.drawable.conner_btn_right_pre);
						pd.show();
						// Same path as the tree button with type set to poultry, so the first
						// visit reads "poultryList" and, if that misses, fetches.
						reflesh(SWITCH_REF);
					}
				});
	}

	/**
	 * Loads only the tree list at startup; the poultry list is first loaded when the user switches
	 * to it.
	 */
	private void initListView() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				dataList = mCache.getList("treeList");
				// An empty cached list counts as a miss, so a cached [] triggers a fetch.
				if (dataList == null || (dataList != null && dataList.size()==0)) {
					dataList = ApiClient.getTreeList(TreePoultryListActivity.this, "0", "20");
					// Cached so that switching back to trees later can skip the network.
					mCache.put("treeList", dataList);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A failed fetch becomes an empty list so the adapter never gets null.
						if (dataList == null) {
							dataList = new ArrayList<JSONObject>();
						}
						adapter = new TreePoultryListAdapter(
								TreePoultryListActivity.this, dataList);
						listView.setAdapter(adapter);

					}
				});

			}
		}).start();

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Consumes the long press so no row click follows it.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final JSONObject jo = dataList.get(position);
				Intent intent = null;
				// The type at the moment of the tap picks the target activity; both receive the
				// record's "id".
				if (type == TYPE_TREE) {
					intent = new Intent(TreePoultryListActivity.this,
							TreeDetailActivity.class);
					intent.putExtra("id", jo.optString("id"));
				} else {
					intent = new Intent(TreePoultryListActivity.this,
							PoultryDetailActivity.class);
					intent.putExtra("id", jo.optString("id"));
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// refreshFinish runs right after the worker starts, so the pull indicator closes well
		// before the list updates at least 1000 ms later.
		reflesh(NET_REF);
		pullToRefreshLayout.refreshFinish(0);
	}

	private void reflesh(int key) {
		if (key == SWITCH_REF) {
			if (type == TYPE_TREE) {
				// Label set before the cache lookup; on a miss the NET_REF callback assigns the
				// same label again.
				adapter.fruitTreeLabel = "果树";
				dataList = mCache.getList("treeList");
				// Null or empty cache falls through to a network fetch, leaving the dialog up
				// until that callback.
				if (dataList == null || dataList.size() == 0) {
					reflesh(NET_REF);
				} else {
					pd.cancel();
					adapter.setItems(dataList);
					adapter.notifyDataSetChanged();
				}
			} else if (type == TYPE_POULTRY) {
				adapter.fruitTreeLabel = "家禽";
				dataList = mCache.getList("poultryList");
				if (dataList == null || dataList.size() == 0) {
					reflesh(NET_REF);
				} else {
					pd.cancel();
					adapter.setItems(dataList);
					adapter.notifyDataSetChanged();
				}
			}
			
		} else if (key == NET_REF) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<JSONObject> list;
					final String label;
					// type is read when the worker runs, and list and label come from the same
					// branch, so the posted update always pairs the fetched list with its own
					// label.
					if (type == TYPE_TREE) {
						// Removing before putting replaces the entry with the new result.
						mCache.remove("treeList");
						list = ApiClient
								.getTreeList(TreePoultryListActivity.this, "0", "20");
						label = "果树";
						mCache.put("treeList", list);
					} else {
						mCache.remove("poultryList");
						list = ApiClient
								.getPoultryList(TreePoultryListActivity.this, "0", "20");
						label = "家禽";
						mCache.put("poultryList", list);
					}
					// Runs on the main thread 1000 ms after the fetch returns.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pd.cancel();
							// A null result keeps the current dataList.
							if (list != null) {
								dataList = list;
							}
							// A pull-to-refresh before initListView's callback has created the
							// adapter leaves the adapter untouched.
							if (adapter != null) {
								adapter.fruitTreeLabel = label;
								adapter.setItems(dataList);
								adapter.notifyDataSetChanged();
							}
						}
					}, 1000);

				}
			}).start();
		}
	}
}
