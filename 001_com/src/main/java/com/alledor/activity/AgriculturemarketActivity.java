/*
 * Shows a grid of market products in three categories, loading each list from the network through
 * ApiClient and keeping a copy in DataCache under the key "SFT" plus the category number. onCreate
 * fetches category 1 on a background thread and posts the adapter onto the grid through
 * mainHandler. The three category buttons change the shared category field and call
 * loadProducts(2), which reads the cache and switches to loadProducts(1) for a network fetch when
 * the cached list is empty. ProductAdapter renders whatever list the products field holds at each
 * refresh, and both a grid tap and the buy button open NZWebviewActivity with the category and the
 * item's JSON.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DataCache;

public class AgriculturemarketActivity extends BaseActivity {

	/**
	 * Current list behind the grid; each load replaces it, and the adapter and click handlers read
	 * it on the main thread.
	 */
	ArrayList<JSONObject> products = null;
	ProductAdapter adapter;
	 		
    /**
     * Created on the main thread, so runnables posted from the loading threads run where views may
     * be touched.
     */
    Handler mainHandler = new Handler();
    private GridView gridView;
    private ProgressDialog loadingDialog;
    private DataCache productCache;
    DisplayImageOptions imageOptions;
    protected ImageLoader imageLoader;
    /*
	 * Selected tab: 1 seed, 2 fertilizer, 3 tool
	 */
    private int category=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.agriculture_market);
		// Not cancelable, so the user cannot dismiss it; each load path cancels it once data is
		// shown.
		loadingDialog=new ProgressDialog(this);
		loadingDialog.setMessage("正在获取数据...");
		loadingDialog.setCancelable(false);
		productCache=DataCache.getInstance(this);
		((Button)findViewById(R.id.seedBtn)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Set before loading, because loadProducts builds the cache key from this field;
				// category 1 reads "SFT1".
				category=1;
				((Button)findViewById(R.id.seedBtn)).setBackgroundResource(R.drawable.conner_btn_left_pre);
				((Button)findViewById(R.id.ferBtn)).setBackgroundResource(R.color.treepoultry_bg_default);
				((Button)findViewById(R.id.toolBtn)).setBackgroundResource(R.drawable.conner_btn_right);
				loadingDialog.show();
				 // Mode 2 tries the cache first and goes to the network only when the cached list
				 // is empty.
				 loadProducts(2);
			}
		});
		((Button)findViewById(R.id.ferBtn)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category=2;
				((Button)findViewById(R.id.seedBtn)).setBackgroundResource(R.drawable.conner_btn_left);
				((Button)findViewById(R.id.ferBtn)).setBackgroundResource(R.color.treepoultry_bg_pre);
				((Button)findViewById(R.id.toolBtn)).setBackgroundResource(R.drawable.conner_btn_right);
				loadingDialog.show();
				loadProducts(2);
			}
		});
		((Button)findViewById(R.id.toolBtn)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category=3;
				((Button)findViewById(R.id.seedBtn)).setBackgroundResource(R.drawable.conner_btn_left);
				((Button)findViewById(R.id.ferBtn)).setBackgroundResource(R.color.treepoultry_bg_default);
				((Button)findViewById(R.id.toolBtn)).setBackgroundResource(R.drawable.conner_btn_right_pre);
				loadingDialog.show();
				loadProducts(2);
			}
		});
		
		imageLoader=ImageLoader.getInstance();
		// Uses placeholder images while loading and for empty URLs, a fallback image on failure,
		// memory and disk caching, and RGB_565 bitmaps, which use two bytes per pixel instead of
		// four.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageOnFail(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_stub).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter=new ProductAdapter();
		gridView = (GridView) findViewById(R.id.gridview);
		// The network call runs off the main thread; only the adapter assignment is posted back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				products=ApiClient.getProducts(AgriculturemarketActivity.this, category);
				// When the network fetch fails, the previously cached list for the category is
				// used instead.
				if(products==null){
					products=productCache.get("SFT"+category);
				}
				// Writes the list back so a later category switch can be served from the cache.
				productCache.put("SFT"+category, products);
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The adapter is set only after products is filled, so getCount first runs
						// against the loaded list.
						gridView.setAdapter(adapter);
					}
				});
				
			}
		}).start();
		
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
					
					Intent intent=new Intent(AgriculturemarketActivity.this,NZWebviewActivity.class);
					intent.putExtra("type", category);
					// Passes the product as JSON text, since an Intent extra cannot carry a
					// JSONObject directly.
					intent.putExtra("data", products.get(position).toString());
					startActivity(intent);
				}
			});
		
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Returning true marks the long press as handled, so it does nothing and no click
				// follows it.
				return true;
			}
		});
	}

	/**
	 * Type 2 serves the current category from the cache and type 1 refetches it from the network;
	 * any other value does nothing.
	 */
	private void loadProducts(int type){
		if(type==2){//获取缓存的商品列表
			products=productCache.get("SFT"+category);
			// The three branches behave the same: for each category an empty cached list starts a
			// network fetch and returns, so the dialog stays up until that fetch ends.
			if(category==1){
				if(products.size()==0){
					loadProducts(1);return;
				}else{
					loadingDialog.cancel();
					adapter.notifyDataSetChanged();
				}
			}else if(category==2){
				if(products.size()==0){
					loadProducts(1);return;
				}else{
					loadingDialog.cancel();
					adapter.notifyDataSetChanged();
				}
			}else if(category==3){
				if(products.size()==0){
					loadProducts(1);return;
				}else{
					loadingDialog.cancel();
					adapter.notifyDataSetChanged();
				}
			}
		}else if(type==1){//进入网络获取商品列表
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Drops the old entry before fetching, then stores the new result before
					// checking whether it is null.
					productCache.remove("SFT"+category);
					ArrayList<JSONObject> list=ApiClient.getProducts(AgriculturemarketActivity.this, category);
					productCache.put("SFT"+category, list);
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// A null result leaves the previous products in place, so the grid
							// keeps the old list while the dialog closes.
							if(list!=null){
								products=list;
							}
							loadingDialog.cancel();
							adapter.notifyDataSetChanged();
						}
					});
					
				}
			}).start();
		}
			

	}
	
	/**
	 * Reads the activity's products field directly, so calling notifyDataSetChanged after
	 * replacing that field is enough to redraw.
	 */
	public class ProductAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows and click handlers take items by position straight from products, not through
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated and its views are stored in a ViewHolder; a recycled row
			// reuses that holder and is only rebound.
			if(convertView==null){
				convertView=AgriculturemarketActivity.this.getLayoutInflater().inflate(R.layout.item_grid_agricalture, parent, false);			
				ImageView imageView=((ImageView)convertView.findViewById(R.id.image));
				TextView priceView=((TextView)convertView.findViewById(R.id.price));
				TextView salesView=((TextView)convertView.findViewById(R.id.payCount));
				TextView descView=((TextView)convertView.findViewById(R.id.decr));
				Button buyButton=((Button)convertView.findViewById(R.id.buyBtn));
				// The image URL is the item's "pic1" value appended to ApiClient.baseUrl.
				imageLoader.displayImage(ApiClient.baseUrl+products.get(position).optString("pic1"), imageView,imageOptions);
				priceView.setText("￥"+products.get(position).optString("price"));
				salesView.setText(products.get(position).optString("sales")+"人付款");
				descView.setText(products.get(position).optString("description"));
				// The listener captures this position, and a recycled row gets a fresh listener in
				// the else branch, so a tap always opens the product currently shown.
				buyButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(AgriculturemarketActivity.this,NZWebviewActivity.class);
						intent.putExtra("type", category);
						intent.putExtra("data", products.get(position).toString());
						startActivity(intent);
					}
				});
				ViewHolder viewHolder=new ViewHolder();
				viewHolder.imageView=imageView;
				viewHolder.priceView=priceView;
				viewHolder.salesView=salesView;
				viewHolder.descView=descView;
				viewHolder.buyButton=buyButton;
				convertView.setTag(viewHolder);
			}else{
				ViewHolder viewHolder=(ViewHolder)convertView.getTag();
				imageLoader.displayImage(ApiClient.baseUrl+products.get(position).optString("pic1"), viewHolder.imageView,imageOptions);
				viewHolder.priceView.setText("￥"+products.get(position).optString("price"));
				viewHolder.salesView.setText(products.get(position).optString("sales")+"人付款");
				viewHolder.descView.setText(products.get(position).optString("description"));
				viewHolder.buyButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(AgriculturemarketActivity.this,NZWebviewActivity.class);
						intent.putExtra("type", category);
						intent.putExtra("data", products.get(position).toString());
						startActivity(intent);
					}
				});
			}		
			return convertView;
		}
		/**
		 * Holds the five child views of a row so that rebinding skips findViewById.
		 */
		class ViewHolder{
			ImageView imageView;
			TextView priceView;
			TextView salesView;
			TextView descView;
			Button buyButton;
		}
	}
	
}
