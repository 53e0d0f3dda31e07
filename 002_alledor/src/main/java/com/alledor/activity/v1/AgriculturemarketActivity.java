/*
 * Shows a grid of products for one of three categories held in type (1, 2 or 3), picked with three
 * tab buttons. onCreate starts a fetch on a worker thread through ApiClient.getProducts for the
 * current type. It stores the list in DataCache under "SFT" plus the type, then attaches the
 * adapter on the main thread through mainHandler. A tab click sets type, restyles the tabs, shows
 * the progress dialog and calls reflesh(2), which reads the cache and falls back to a fresh fetch
 * when the cached list is empty. ImageAdapter reads dataList directly, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;
import unnamed.DataCache;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AgriculturemarketActivity extends BaseActivity {

	/**
	 * Rows shown by ImageAdapter. The field is null until the first fetch posts back, and is
	 * replaced by an empty list if that fetch gave nothing; the adapter is attached only after
	 * that point.
	 */
	List<JSONObject> dataList = null;
	/**
	 * Built as the activity is constructed on the main thread, so runnables posted to it may touch
	 * views.
	 */
	Handler mainHandler = new Handler();
	private GridView listView;
	ImageAdapter imageAdapter;
	int screenWidth;
	int totlePicCount;
	int uploadedPicCount;
	protected ImageLoader imageLoader;
	private ProgressDialog pd;

	DisplayImageOptions options;
	private DataCache mCache;
	/**
	 * Current category, 1 to 3, read at run time by worker threads and click handlers; it also
	 * forms the cache key, e.g. type 2 uses "SFT2".
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agriculture_market);
		// This class keeps its own pd field, and the dialog cannot be cancelled by the user; only
		// reflesh dismisses it after a tab click.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取数据...");
		pd.setCancelable(false);
		mCache = DataCache.getInstance(this);

		((Button) findViewById(R.id.seedBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen tab gets its _pre background and the other two get their default
				// backgrounds; each of the three handlers follows this pattern.
				type = 1;
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.seedBtn))).setBackgroundResource(R.drawable.conner_btn_left_pre);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.ferBtn))).setBackgroundResource(R.color.treepoultry_bg_default);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.toolBtn))).setBackgroundResource(R.drawable.conner_btn_right);
				pd.show();
				// Key 2 tries the cache before any fetch; see reflesh.
				reflesh(2);
			}

		});
		((Button) findViewById(R.id.ferBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = 2;
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.seedBtn))).setBackgroundResource(R.drawable.conner_btn_left);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.ferBtn))).setBackgroundResource(R.color.treepoultry_bg_pre);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.toolBtn))).setBackgroundResource(R.drawable.conner_btn_right);
				pd.show();
				reflesh(2);
			}

		});
		((Button) findViewById(R.id.toolBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = 3;
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.seedBtn))).setBackgroundResource(R.drawable.conner_btn_left);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.ferBtn))).setBackgroundResource(R.color.treepoultry_bg_default);
				((Button) (AgriculturemarketActivity.this.findViewById(R.id.toolBtn))).setBackgroundResource(R.drawable.conner_btn_right_pre);
				pd.show();
				reflesh(2);
			}

		});
		imageLoader = ImageLoader.getInstance();
		// Shows a stub while loading and on failure, and the empty image for a missing URI;
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageAdapter = new ImageAdapter();
		listView = (GridView) findViewById(R.id.gridview);
		// The cache entry is written even when the result is null, and the adapter is set only
		// inside the posted runnable, once dataList is non-null.
		new Thread(new Runnable() {

			@Override
			public void run() {
				dataList = ApiClient.getProducts(AgriculturemarketActivity.this, type);
				mCache.put("SFT" + type, dataList);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (dataList == null) {
							dataList = new ArrayList<JSONObject>();
						}
						listView.setAdapter(imageAdapter);
					}

				});

			}
		}).start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped row's JSON as a string together with the current type;
				// position indexes dataList as it is currently bound.
				Intent i = new Intent(AgriculturemarketActivity.this, NZWebviewActivity.class);
				i.putExtra("type", type);
				i.putExtra("data", dataList.get(position).toString());
				startActivity(i);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
	}

	/**
	 * Key 2 shows the cached list for the current type if it has rows, or else calls reflesh(1);
	 * key 1 refetches on a worker thread. On both paths pd ends up dismissed, which the tab
	 * handlers rely on after they show it.
	 */
	private void reflesh(int key) {
		if (key == 2) {

			dataList = mCache.getList("SFT" + type);
			// The three type branches behave the same way: e.g. switching to type 3 while "SFT3"
			// holds an empty list leads to reflesh(1) and a fresh fetch.
			if (type == 1) {
				if (dataList.size() == 0) {
					reflesh(1);
				} else {
					pd.cancel();
					imageAdapter.notifyDataSetChanged();
				}
			} else if (type == 2) {
				if (dataList.size() == 0) {
					reflesh(1);
				} else {
					pd.cancel();
					imageAdapter.notifyDataSetChanged();
				}
			} else if (type == 3) {
				if (dataList.size() == 0) {
					reflesh(1);
				} else {
					pd.cancel();
					imageAdapter.notifyDataSetChanged();
				}
			}
		} else if (key == 1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The old entry is dropped before fetching so the new list replaces it. The UI
					// update is posted to mainHandler, created on the main thread, because views are
					// touched there.
					mCache.remove("SFT" + type);
					final List<JSONObject> list = ApiClient.getProducts(AgriculturemarketActivity.this, type);
					mCache.put("SFT" + type, list);
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							pd.cancel();
							// A null result keeps the list that was already showing, and the grid
							// is refreshed either way.
							if (list != null) {
								dataList = list;
							}
							imageAdapter.notifyDataSetChanged();
						}
					});
				}

			}).start();
		}

	}

	/**
	 * getItem returns null, so callers index dataList by position, as both click handlers do.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer field on each call, so a reassigned dataList is picked up on
			// notifyDataSetChanged.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated and its views are stored in a ViewHolder tag, while a
			// recycled cell reuses that holder. Both branches bind the same fields and set a new
			// buy listener so that the button opens the row now at this position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_agricalture, parent, false);
				ImageView image = (ImageView) convertView.findViewById(R.id.image);
				TextView price = (TextView) convertView.findViewById(R.id.price);
				TextView payCount = (TextView) convertView.findViewById(R.id.payCount);
				TextView decr = (TextView) convertView.findViewById(R.id.decr);
				Button buyBtn = (Button) convertView.findViewById(R.id.buyBtn);

				// The image path is relative and gets ApiClient.baseUrl in front. optString yields
				// "" for a missing key, so absent fields show empty text.
				imageLoader.displayImage(ApiClient.baseUrl + dataList.get(position).optString("pic1"), image, options);
				// e.g. a price of 12.5 shows as ￥12.5.
				price.setText("￥"+dataList.get(position).optString("price"));
				payCount.setText(dataList.get(position).optString("sales") + "人付款");
				decr.setText(dataList.get(position).optString("description"));
				buyBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(AgriculturemarketActivity.this, NZWebviewActivity.class);
						i.putExtra("type", type);
						i.putExtra("data", dataList.get(position).toString());
						startActivity(i);
					}
				});
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.image = image;
				viewHolder.price = price;
				viewHolder.payCount = payCount;
				viewHolder.decr = decr;
				viewHolder.buyButton = buyBtn;

				convertView.setTag(viewHolder);

			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				imageLoader.displayImage(ApiClient.baseUrl + dataList.get(position).optString("pic1"), viewHolder.image, options);
				viewHolder.price.setText("￥"+dataList.get(position).optString("price"));
				viewHolder.payCount.setText(dataList.get(position).optString("sales") + "人付款");
				viewHolder.decr.setText(dataList.get(position).optString("description"));
				viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(AgriculturemarketActivity.this, NZWebviewActivity.class);
						i.putExtra("type", type);
						i.putExtra("data", dataList.get(position).toString());
						startActivity(i);
					}
				});
			}

			return convertView;
		}

		/**
		 * Keeps a cell's views so that a recycled cell skips the findViewById lookups.
		 */
		class ViewHolder {
			ImageView image;
			TextView price;
			TextView payCount;
			TextView decr;
			Button buyButton;
		}

	}
}
