/*
 * Shows one instruction that arrives as JSON in the "instr_detail" extra, with a pull-to-refresh
 * grid of the photos and videos attached to it. LoadInstructionsTask fetches pages from ApiClient
 * on a background thread and fills items and photos, which must stay index-aligned because
 * openItem uses one grid position for both lists. The adapter reads items directly, and
 * notifyDataSetChanged redraws the grid after each load. onRestart refetches the rows already
 * shown on a plain thread and rebuilds photos on the main thread. Picking photos fills the static
 * Bimp lists and hands off to DealInstruActivity.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;
import com.alledor.dealinstr.Bimp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.dealinstr.DealInstruActivity;
import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;

/***
 * 指令详情Activity
 */
public class InstructionDetailActivity extends BaseActivity implements
		PullableLayout.RefreshListener {
	// 上拉下拉加载布局
	private PullableLayout pullLayout;
	// 网格布局
	private GridView gridView;
	// 网格适配器
	InstructionGridAdapter gridAdapter;
	// 图片加载器
	protected ImageLoader imageLoader;
	// 图片参数
	DisplayImageOptions imageOptions;
	/**
	 * Rows returned by ApiClient.getInstructions; each row's "url", "thumbnail" and "date" fields
	 * drive the grid. onRestart replaces the list, while LoadInstructionsTask clears it or appends
	 * to it.
	 */
	List<JSONObject> items = new ArrayList();

	/**
	 * Kept parallel to items: one PhotoModel per row, built from baseUrl plus the row's "url".
	 * openItem passes the grid position as an index into this list, so video rows get an entry
	 * too.
	 */
	ArrayList<PhotoModel> photos = new ArrayList();
	// 创建Handler对象
	Handler mainHandler = new Handler();
	/**
	 * Starts as an empty object, so the optString calls below return empty strings when the extra
	 * does not parse.
	 */
	JSONObject instruction = new JSONObject();
	// 底部状态
	TextView statusView;
	/**
	 * Static text that updateStatus puts into the mark field once any media exists; it is read
	 * here but assigned outside this class.
	 */
	public static String markText;
	// 图片拾取类型
	private int pickType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_detail);
		// 将当前Activity加入管理器
		UILApplication.getInstance().addActivity(this);
		// 初始化上拉下拉布局
		initPullLayout();
		((TextView) findViewById(R.id.title)).setText("指令详情");

		TextView tv;

		Intent intent = getIntent();
		// 获取传递过来的指令信息
		String instrStr = intent.getStringExtra("instr_detail");
		// If "instr_detail" is missing or is not valid JSON, the exception is only logged and
		// instruction stays empty, so every field below shows empty text.
		try {
			// 转成JSONObject对象
			instruction = new JSONObject(instrStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 设置用户头像
		final ImageView headImage = (ImageView) findViewById(R.id.headPic);
		// The avatar and farm name come from the logged-in user's info held by the application,
		// not from the instruction.
		final UILApplication application = (UILApplication) getApplicationContext();
		// The avatar is fetched off the main thread. The ImageView is only touched through
		// mainHandler, which posts back to the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 加载头像
				Bitmap bitmap = ApiClient
						.loadBitmap(InstructionDetailActivity.this,
								application.getUserInfo().optString("headpic"));
				if (bitmap != null) {
					// 把图片显示在头像上
					final Bitmap bitmap2 = bitmap;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							headImage.setImageBitmap(bitmap2);
						}
					});
				}
			}
		});
		// 启动线程
		thread.start();

		// 用户名
		tv = (TextView) findViewById(R.id.userName);
		tv.setText(instruction.optString("username"));

		tv = (TextView) findViewById(R.id.farmName);
		if (application.getUserInfo() != null) {
			// 农场名
			tv.setText(application.getUserInfo().optString("intro"));
		}

		// 指令
		tv = (TextView) findViewById(R.id.instruction);
		tv.setText(instruction.optString("instruction"));

		// 日期时间
		tv = (TextView) findViewById(R.id.datetime);
		tv.setText(instruction.optString("datetime"));

		// 面积
		tv = (TextView) findViewById(R.id.area);
		tv.setText("面积:" + instruction.optString("buy_area") + "(㎡)");

		// 农场位置名称和分块号
		tv = (TextView) findViewById(R.id.farmAreaName);
		tv.setText("位置:" + instruction.optString("farm_area_name") + " "
				+ instruction.optString("plot_serial_num") + "号");

		statusView = (TextView) findViewById(R.id.isDone);
		// Only the exact string "0" counts as not done; a missing field gives "" and so shows
		// green as done.
		if ("0".equals(instruction.optString("is_done"))) {
			statusView.setText("未完成");
			statusView.setBackgroundColor(Color.RED);
		} else {
			statusView.setText("已完成");
			statusView.setBackgroundColor(Color.GREEN);
		}

		// 电话号码
		tv = (TextView) findViewById(R.id.phoneNum);
		tv.setText(instruction.optString("phonenum"));

		// 备注
		tv = (TextView) findViewById(R.id.mark);
		tv.setText(instruction.optString("mark"));

		// 获取图片加载器
		imageLoader = ImageLoader.getInstance();
		// Uses stub images while loading and on failure and a separate image for an empty URL.
		// Memory and disk caching are on, and RGB_565 uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 创建网格适配器对象
		gridAdapter = new InstructionGridAdapter();
		// 获取网格控件
		gridView = (GridView) findViewById(R.id.gridview);
		// 设置适配器
		gridView.setAdapter(gridAdapter);

		// First page: with items empty, TYPE_GETMORE asks for offset "0" and count "20".
		LoadInstructionsTask task = new LoadInstructionsTask();
		// 加载指令图片列表
		task.execute("TYPE_GETMORE");

		// 网格控件的项点击事件处理
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				openItem(position);
			}
		});
	}

	/***
	 * 初始化下拉加载布局
	 */
	public void initPullLayout() {
		pullLayout = (PullableLayout) findViewById(R.id.pullableLayout);
		// 设置头部
		pullLayout.setHeader(new HeaderView(this));
		// 设置尾部
		pullLayout.setFooter(new FooterView(this));
		// 设置下拉加载刷新监听器
		pullLayout.setRefreshListener(this);
	}

	/**
	 * 选择图片
	 */
	public void picAction(View view) {
		// 显示图片拾取器界面
		CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
	}

	/**
	 * 录制视频
	 */
	public void recodeVideo(View view) {
		// 将媒体类型设置为视频
		ApiClient.mediaType = ApiClient.VIDEO_MODE;
		// 跳转到视频录制界面
		startActivity(new Intent(this, MediaRecorderActivity.class));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the PhotoSelectorActivity launch in picAction.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				// 获取图片列表
				List<PhotoModel> photos = (List<PhotoModel>) data
						.getExtras().getSerializable("photos");
				// Bimp holds static lists shared with DealInstruActivity. They are cleared
				// first so a previous selection is not carried into this one.
				if (photos != null && !photos.isEmpty() && pickType == 1) {
					// 清空照片路径集合
					Bimp.drr.clear();
					// 清空照片缩略图列表
					Bimp.bmp.clear();

					// 遍历图片列表
					for (PhotoModel photo : photos) {
						// 将每一张照片的路径添加到集合中
						Bimp.drr.add(photo.getOriginalPath());
						// A photo whose thumbnail throws still has its path in Bimp.drr, so drr
						// can end up longer than bmp.
						try {
							// 将每一张照片的缩略图添加到集合中
							Bimp.bmp.add(Bimp
									.revitionImageSize(photo.getOriginalPath()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 创建意图对象
					Intent i = new Intent(this, DealInstruActivity.class);
					// 添加参数
					i.putExtra("Type", pickType);
					// Passes the instruction's "id" field, whereas the media queries in this class
					// use "i_id".
					i.putExtra("instrId", instruction.optString("id"));
					// 启动意图
					startActivity(i);
				}
			}
		}
	}

	/**
	 * 根据索引，打开图片查看界面
	 * 
	 * @param idx
	 */
	private void openItem(int idx) {
		// The adapter's count is items.size(), so a clicked position is always a valid index here.
		// A video is any row whose url contains ".mp4"; it opens as a web page at baseUrl plus
		// that url.
		String mediaUrl = items.get(idx).optString("url");
		if (mediaUrl.contains(".mp4")) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("addr", ApiClient.baseUrl + mediaUrl);
			intent.putExtra("title", "农场动态");
			startActivity(intent);
		} else {
			// 启动图片预览项目
			Intent mIntent = new Intent(this, PhotoPreviewActivity.class);
			/** 图片路径列表和当前要显示的图片位置 */
			Bundle mBundle = new Bundle();
			// 添加图片路径列表
			mBundle.putSerializable("photos", photos);
			// 添加当前要显示的图片位置
			mBundle.putInt("position", idx);
			// 将参数Bundle传入
			mIntent.putExtras(mBundle);
			// 启动意图
			startActivity(mIntent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Runs when the user returns from a launched screen such as DealInstruActivity. It
		// refetches from offset "0" with a count equal to the rows already shown, or "20" when
		// there are none. For example, 35 loaded rows give offset 0 and count 35, so the same
		// range comes back with any new entries.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取指令ID
				String id = instruction.optString("i_id");

				// 获取指令的动态图片
				final List<JSONObject> list = ApiClient.getInstructions(
						InstructionDetailActivity.this, id, "0",
						items.size() == 0 ? "20" : items.size() + "");

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed fetch returns null and keeps the old rows; photos is still
						// rebuilt from them, and the status is recomputed from their count.
						if (list != null) {
							items = list;
						}
						updateStatus(items.size());
						// 按重新加载的数据重建图片列表，保持与items一一对应
						photos.clear();
						for (JSONObject json : items) {
							photos.add(new PhotoModel(ApiClient.baseUrl
									+ json.optString("url")));
						}
						gridAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		// 启动线程
		thread.start();
	}

	/**
	 * 更新指令的状态
	 * 
	 * @param length
	 */
	private void updateStatus(int length) {
		// 判断是否有图片
		if (length > 0) {
			// Any media row counts as completion, and the mark field is overwritten with the
			// static markText.
			statusView.setText("已完成");
			// 显示备注
			TextView tv = (TextView) findViewById(R.id.mark);
			tv.setText(InstructionDetailActivity.markText);
		} else {
			statusView.setText("未完成");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// 加载指令图片列表
		new LoadInstructionsTask().execute("TYPE_REFERSH");
	}

	@Override
	public void onLoadMore() {
		// 加载指令图片列表
		new LoadInstructionsTask().execute("TYPE_GETMORE");
	}

	/**
	 * 加载指令图片列表
	 */
	public class LoadInstructionsTask extends AsyncTask<String, Integer, byte[]> {
		@Override
		protected byte[] doInBackground(String... params) {
			return loadItems(params);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// onPostExecute runs on the main thread after loadItems returns, so the grid is
			// refreshed there.
			onLoadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 加载数据
		protected byte[] loadItems(String... types) {
			// The comparison matches because onRefresh and onLoadMore pass these same string
			// literals, which Java interns. A refresh refetches from offset 0 as many rows as are
			// shown (20 when none), then replaces items and photos together.
			if ("TYPE_REFERSH" == types[0]) {
				// 获取指令图片列表
				List<JSONObject> list = ApiClient.getInstructions(
						InstructionDetailActivity.this,
						instruction.optString("i_id"), "0",
						items.size() == 0 ? "20" : (items.size() + ""));

				// On a failed request (null) the current rows stay untouched.
				if (list != null) {
					// 清空数据列表
					items.clear();
					// 清空图片列表
					photos.clear();

					for (JSONObject json : list) {
						items.add(json);

						// 新建图片对象，并加入到列表中
						PhotoModel photoModel = new PhotoModel(ApiClient.baseUrl
								+ json.optString("url"));
						photos.add(photoModel);
					}
				}
			} else if ("TYPE_GETMORE" == types[0]) {
				// 获取指令图片列表
				List<JSONObject> list = ApiClient.getInstructions(
						InstructionDetailActivity.this,
						instruction.optString("i_id"), items.size() + "", "20");

				// Appends the next page at offset = current count; for example, 20 rows give
				// offset "20" and count "20".
				if (list != null) {
					for (JSONObject json : list) {
						items.add(json);

						// 新建图片对象，并加入到列表中
						PhotoModel photoModel = new PhotoModel(ApiClient.baseUrl
								+ json.optString("url"));
						photos.add(photoModel);
					}
				}
			}
			// The task returns nothing; its effect is the list changes made above.
			return null;
		}

		// 报告进度
		protected void reportProgress(Integer... values) {
			super.onProgressUpdate(values);
		}

		// 数据加载完毕时，回调此方法
		protected void onLoadFinished(byte[] data) {
			super.onPostExecute(data);
			// Ends whichever header or footer animation started the load, then redraws the grid
			// from the updated items.
			pullLayout.finishLoad(null);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/***
	 * 网格适配器
	 * 
	 */
	public class InstructionGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item object; getView reads items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Inflates a new cell only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.image);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.image);
			}

			// 显示时间
			TextView tv = (TextView) convertView.findViewById(R.id.time);
			tv.setText(items.get(position).optString("date"));

			String mediaUrl = items.get(position).optString("url");
			// Video rows show a fixed icon. Other rows load their "thumbnail" field, not "url",
			// through the shared loader with the caching options built in onCreate.
			if (mediaUrl.contains(".mp4")) {
				imageView.setImageResource(R.drawable.videoicon);
			} else {
				imageLoader.displayImage(ApiClient.baseUrl
						+ items.get(position).optString("thumbnail"),
						imageView, imageOptions);
			}
			return convertView;
		}
	}
}
