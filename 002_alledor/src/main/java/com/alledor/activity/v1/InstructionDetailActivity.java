/*
 * Shows one instruction and the media uploaded for it, and lets the user add more. onCreate parses
 * the "instr_detail" JSON and fills the text views. On background threads it loads the user's head
 * picture and the instruction's media list, then posts the results to the main thread through
 * handler. Tapping a grid cell opens a video player or ImageDetailsActivity. Picked photos are
 * copied into the static Bimp lists before DealInstruActivity starts. onRestart fetches the list
 * again, refreshes the grid and recomputes the done label, so new uploads appear when the user
 * comes back.
 */
package com.alledor.activity.v1;

import com.alledor.activity.ImageDetailsActivity;
import com.alledor.activity.UILApplication;

import unnamed.ApiClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.api.UIHelper;
import com.alledor.dealinstr.Bimp;
import com.alledor.dealinstr.DealInstruActivity;
import com.alledor.userclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one instruction from the "instr_detail" extra with its uploaded photos and videos. The
 * user can add more photos or record video here.
 */
public class InstructionDetailActivity extends BaseActivity {

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private GridView listView;
	ImageAdapter imageAdapter;

	int uploadedPicCount, totlePicCount;

	TextView isDone;

	/**
	 * Created when the activity is constructed on the main thread, so every runnable posted to it
	 * touches views on the UI thread.
	 */
	Handler handler = new Handler();

	JSONObject dataObj = new JSONObject();
	/**
	 * Static, so its value is shared by every instance of this activity; checkIsDone shows it in
	 * the mark view whenever at least one media entry exists.
	 */
	public static String strMark;
	/**
	 * Only ever 1 here; onActivityResult acts only when it equals 1 and forwards it to
	 * DealInstruActivity.
	 */
	private int Type = 1;
	/**
	 * Null until the first fetch, so the adapter must not be attached before then.
	 */
	List<JSONObject> imageUrls = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.instruction_detail);
		UIHelper.getInstance().setSystemBar(this);
		((TextView)findViewById(R.id.title)).setText("指令详情");
		String instr_detail = getIntent().getStringExtra("instr_detail");
		try {
			dataObj = new JSONObject(instr_detail);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		final ImageView headPic = (ImageView)findViewById(R.id.headPic);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetched off the main thread and applied only when non-null, so the layout's
				// default picture stays if loading fails.
				final Bitmap pic = ApiClient.loadBitmap(InstructionDetailActivity.this, ((UILApplication)getApplicationContext()).getUserInfo().optString("headpic"));
				if(pic != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							headPic.setImageBitmap(pic);
						}
					});
				}
			}
		}).start();
		

		TextView username = (TextView) findViewById(R.id.userName);
		username.setText(dataObj.optString("username"));
		TextView farmname = (TextView)findViewById(R.id.farmName);
		// The farm name shown comes from the logged-in user's "intro" field, not from dataObj;
		// without user info the layout's default text stays.
		if(((UILApplication)getApplicationContext()).getUserInfo() != null){
			farmname.setText(((UILApplication)getApplicationContext()).getUserInfo().optString("intro"));
		}
		TextView instruction = (TextView)findViewById(R.id.instruction);
		instruction.setText(dataObj.optString("instruction"));
		TextView datetime = (TextView) findViewById(R.id.datetime);
		datetime.setText(dataObj.optString("datetime"));
		TextView area = (TextView)findViewById(R.id.area);
		area.setText("面积:"+dataObj.optString("buy_area")+"(㎡)");
		TextView farmAreaName = (TextView)findViewById(R.id.farmAreaName);
		// Joins area name and plot number with a space, e.g. farm_area_name "A" and
		// plot_serial_num "3" give "位置:A 3号".
		farmAreaName.setText("位置:"+dataObj.optString("farm_area_name")+" "+dataObj.optString("plot_serial_num")+"号");
		isDone = (TextView) findViewById(R.id.isDone);
		// Only "0" counts as not done. Any other value, including a missing field, shows done.
		if("0".equals(dataObj.optString("is_done"))){
			isDone.setText("未完成");
			isDone.setBackgroundColor(Color.RED);
		}else{
			isDone.setText("已完成");
			isDone.setBackgroundColor(Color.GREEN);
		}
		TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(dataObj.optString("phonenum"));
		((TextView)findViewById(R.id.mark)).setText(dataObj.optString("mark"));

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageAdapter = new ImageAdapter();
		listView = (GridView) findViewById(R.id.gridview);
		
		// The adapter is attached only after imageUrls is loaded, because getCount reads
		// imageUrls.size().
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Requests up to 20 entries starting at "0" for this instruction's id. imageUrls
				// is assigned on the worker thread and read on the main thread only after the
				// post.
				imageUrls = ApiClient.getInstructions(InstructionDetailActivity.this,dataObj.optString("id"), "0", "20");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(imageUrls != null){
							listView.setAdapter(imageAdapter);
						}
					}
				});
			}
		}).start();
		
		
		
		// Set now even though the adapter comes later; cells can only be tapped once the adapter
		// is attached.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到视频或者图片展示界面
				InstructionDetailActivity.this
				.startImagePagerActivity(position);
			}
		});
	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}
			((TextView)convertView.findViewById(R.id.time)).setText(imageUrls.get(position).optString("date"));
			// Any URL containing ".mp4" shows a fixed video icon and never goes through the image
			// loader.
			if(imageUrls.get(position).optString("url").contains(".mp4")){
				imageView.setImageResource(R.drawable.videoicon);
			}else{
				imageLoader.displayImage(
						ApiClient.baseUrl + imageUrls.get(position).optString("url"),
						imageView, options);
			}
			return convertView;
		}
	}
	
    public void picAction(View view){
    	CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
    }
    public void recodeVideo(View view){
		// Sets the shared static media type before the recorder screen starts, so ApiClient treats
		// the next upload as video.
		ApiClient.mediaType = ApiClient.VIDEO_MODE;
    	Intent intent = new Intent(InstructionDetailActivity.this,
				MediaRecorderActivity.class);
		startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 0 matches the launch in picAction.
    	if (requestCode == 0 && resultCode == RESULT_OK
    			&& data != null && data.getExtras() != null) {
    		@SuppressWarnings("unchecked")
    		List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
    		.getSerializable("photos");
    		if (photos != null && !photos.isEmpty()) {
    			if(Type == 1){
    				// Both static lists are cleared first so earlier selections do not carry over;
    				// the picked photos reach DealInstruActivity only through these lists, since
    				// the intent carries just Type and instrId.
    				Bimp.drr.clear();
    				Bimp.bmp.clear();
    				for (PhotoModel photo : photos) {
    					Bimp.drr.add(photo.getOriginalPath());
    					try {
    						// Adds a resized bitmap for each path; if resizing throws, the path
    						// stays in drr but no bitmap is added for it.
    						Bimp.bmp.add(Bimp.revitionImageSize(photo.getOriginalPath()));
    					} catch (IOException e) {
    						
    						e.printStackTrace();
    					}
    				}
    				Intent intent = new Intent(this, DealInstruActivity.class);
    				intent.putExtra("Type", Type);
    				intent.putExtra("instrId", dataObj.optString("id"));
    				startActivity(intent);
    			}
    			
    		}
    	}
    }
	/**
	 * The stored url is relative. A video gets baseUrl prefixed and is handed to any app that
	 * plays video/mp4, while an image passes the relative path unchanged to ImageDetailsActivity.
	 */
	private void startImagePagerActivity(int position) {
		final String url = imageUrls.get(position).optString("url");
		if(url.contains(".mp4")){
			Uri uri = Uri.parse(ApiClient.baseUrl + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Log.v("URI:::::::::", uri.toString());
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, ImageDetailsActivity.class);
			intent.putExtra("imagePath", url);
			startActivity(intent);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs each time the user returns to this screen, for example after uploading from
		// DealInstruActivity or the recorder, so new media show without reopening the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.getInstructions(InstructionDetailActivity.this,dataObj.optString("id"), "0", "20");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(list != null){
							// A failed fetch returns null and leaves the old list and done label
							// untouched.
							imageUrls = list;
							// Example: two entries give checkIsDone(2), which shows 已完成 and
							// strMark; an empty list shows 未完成.
							checkIsDone(imageUrls.size());
							// Has an effect only if the adapter was attached in onCreate; getCount
							// then reads the new imageUrls.
							imageAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Any uploaded media marks the instruction done and shows the static strMark. With none it
	 * shows not done, and the background colour is left as it was.
	 */
	private void checkIsDone(int size){
		if(size>0){
			isDone.setText("已完成");
			((TextView)findViewById(R.id.mark)).setText(strMark);
			
		}else{
			isDone.setText("未完成");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
