/*
 * Displays one poultry item, passed as a JSON string in "data": its fields go into text views, up
 * to six pictures go into a grid, and buttons cover buying, the agreement page, photo picking and
 * video recording. onCreate builds photos from each non-empty field among pic1 through pic6,
 * prefixed with ApiClient.baseUrl. PoultryPhotoAdapter reads that same list for its count and its
 * images, and a grid click passes the whole list and the tapped position to PhotoPreviewActivity.
 * The item counts as sold out when the "sale" and "sum" strings are equal, a check made both for
 * the button label and in buyAction. It uses the global ImageLoader, which PoultryDetailActivity
 * initialises.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class PoultryDetailMoreActivity extends BaseActivity {

	JSONObject poultryDetail;
	PoultryPhotoAdapter photoAdapter;
	private GridView photoGrid;
	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader;
	private int currentPage = 1;
	/**
	 * Filled once in onCreate, in the order pic1 to pic6; that order gives the grid positions.
	 */
	ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();

	
	/**
	 * Opens the agreement page in WebviewActivity, passing its title and a URL built on
	 * ApiClient.baseUrl.
	 */
	public void agreementAction(View v) {
		Intent intent = new Intent(PoultryDetailMoreActivity.this,
				WebviewActivity.class);
		intent.putExtra("title", "租赁与购买说明");
		intent.putExtra("addr", ApiClient.baseUrl + "/Home/Index/agreement_buy");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_detail_more);

		UILApplication.getInstance().addActivity(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("家禽详情");
		String data = getIntent().getStringExtra("data");
		try {
			// The string is the tapped item's JSONObject.toString() from PoultryDetailActivity.
			poultryDetail = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 判断是否已经售罄
		if (poultryDetail.optString("sale").equals(poultryDetail.optString("sum"))) {
			// The comparison is textual, so sale "20" with sum "20" counts as sold out, while "20"
			// against "20.0" does not. Only the label changes here; buyAction repeats the check.
			Button buyBtn = (Button) findViewById(R.id.buybtn);
			buyBtn.setText("售罄");
		}
		((TextView) findViewById(R.id.name)).setText(poultryDetail
				.optString("name"));
		((TextView) findViewById(R.id.age)).setText("月龄："
				+ poultryDetail.optString("month") + "个月");
		((TextView) findViewById(R.id.lease)).setText("租期："
				+ poultryDetail.optString("lease") + "个月");
		((TextView) findViewById(R.id.sale)).setText("售出："
				+ poultryDetail.optString("sale") + "只");
		((TextView) findViewById(R.id.sum)).setText("总数："
				+ poultryDetail.optString("sum") + "只");
		((TextView) findViewById(R.id.price)).setText("价格："
				+ poultryDetail.optString("price") + "元/只");
		((TextView) findViewById(R.id.address)).setText("地址："
				+ getIntent().getStringExtra("address"));

		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of the four ARGB_8888 uses; the stub image is
		// shown both while loading and on failure.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		photoAdapter = new PoultryPhotoAdapter();
		photoGrid = (GridView) findViewById(R.id.gridview);

		// optString returns "" for a missing key, so missing and empty picture fields are both
		// skipped. If only pic1 and pic3 are set, the grid shows two photos at positions 0 and 1.
		if (!"".equals(poultryDetail.optString("pic1"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic1")));
		}
		if (!"".equals(poultryDetail.optString("pic2"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic2")));
		}
		if (!"".equals(poultryDetail.optString("pic3"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic3")));
		}
		if (!"".equals(poultryDetail.optString("pic4"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic4")));
		}
		if (!"".equals(poultryDetail.optString("pic5"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic5")));
		}
		if (!"".equals(poultryDetail.optString("pic6"))) {
			photos.add(new PhotoModel(ApiClient.baseUrl
					+ poultryDetail.optString("pic6")));
		}
		// Set after photos is filled, because getCount reads photos.size().
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PoultryDetailMoreActivity.this,
						PhotoPreviewActivity.class);
				Bundle bundle = new Bundle();
				// The same list the grid shows is sent, so the tapped position indexes into it.
				bundle.putSerializable("photos", photos);
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	public void picAction(View v) {
		// Opens the photo selector for a result with request code 0.
		CommonUtils.launchActivityForResult(PoultryDetailMoreActivity.this,
				PhotoSelectorActivity.class, 0);
	}

	public void recodeVideo(View v) {
		// ApiClient.mediaType is shared static state, and it is set before the recorder activity
		// starts.
		ApiClient.mediaType = ApiClient.VIDEO_MODE;
		startActivity(new Intent(this, MediaRecorderActivity.class));
	}

	public void buyAction(View v) {
		// Checks run in this order: sold out first, then the login check, then the purchase. The
		// price is sent as a float, so a non-numeric price string throws NumberFormatException.
		if (poultryDetail.optString("sale").equals(poultryDetail.optString("sum"))) {
			ToastUtil.show(PoultryDetailMoreActivity.this, "已经售罄啦~");
		} else if (((UILApplication) getApplicationContext()).getUserInfo() == null) {
			startActivity(new Intent(PoultryDetailMoreActivity.this,
					LoginActivity.class));
		} else {
			Intent intent = new Intent(PoultryDetailMoreActivity.this,
					BuyActivity.class);
			intent.putExtra("payType", PayDemoActivity.POULTRY_PAY);
			intent.putExtra("info", poultryDetail.toString());
			intent.putExtra("title", poultryDetail.optString("name"));
			intent.putExtra("subtitle", poultryDetail.optString("name")
					+ "购买");
			intent.putExtra("price",
					Float.parseFloat(poultryDetail.optString("price")));
			intent.putExtra("sum", poultryDetail.optString("sum"));
			intent.putExtra("sale", poultryDetail.optString("sale"));
			startActivity(intent);
		}
	}

	/**
	 * getItem returns null, so callers go through photos by position instead.
	 */
	public class PoultryPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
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
			ImageView image;
			// A recycled convertView is reused, and only a new one is inflated; both branches look
			// up the ImageView.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image_notime, parent, false);
				image = (ImageView) convertView.findViewById(R.id.image);
			} else {
				image = (ImageView) convertView.findViewById(R.id.image);
			}
			// getOriginalPath returns the full URL built in onCreate.
			imageLoader.displayImage(photos.get(position).getOriginalPath(), image,
					displayOptions);
			return convertView;
		}

	}
}
