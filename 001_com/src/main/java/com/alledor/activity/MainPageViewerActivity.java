/*
 * Hosts the app's main screen as a group of four embedded activities (home, farm list, tree and
 * poultry list, me), shown as pages of a ViewPager and switched by bottom tabs. On create it
 * checks the network and closes at once when there is none; otherwise it builds the pages and
 * starts the service, the SDKs and push. It then queues an update check and a token login on one
 * single-thread executor, so they run one after the other, and posts their UI results back through
 * the main-thread handler. On each resume it checks notification and location permissions and
 * sends the user to the app settings screen when one is missing.
 */
package com.alledor.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alledor.helper.MyViewPager;
import com.alledor.push.PushDemoReceiver;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.DataCache;
import unnamed.Logger;
import unnamed.NotificationBuilder;
import unnamed.PermissionUtils;
import unnamed.PushClient;
import unnamed.SdkManager;
import unnamed.StatsAgent;
import unnamed.ToastUtil;
import unnamed.UpdateManager;

/**
 * selectedView holds the bottom tab last marked selected and is shared by the click handler and
 * the page-change listener so exactly one tab shows as selected.
 */
public class MainPageViewerActivity extends ActivityGroup implements
        View.OnClickListener {
	public MyViewPager viewPager;
	private ArrayList<View> pageViews;
	private ArrayList<View> tabViews;
	private TextView tabOne, tabTwo, tabThree, tabFive;
	private Button itemButton;
	/**
	 * Indexed by page position: selectPage copies titles[i] onto itemButton, so its order must
	 * match the page order in initPageViews.
	 */
	String[] titles = new String[] { "首页", "归田农场", "果树家禽", "我" };
	final int initialPage = 0;
	private TextView bottomTab1, bottomTab2, bottomTab3, bottomTab4, bottomTab5;

	private View selectedView;
	private SdkManager sdkManager;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * One worker thread, so the update check and the token login run strictly in the order they
	 * are submitted.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastUtil.init(this);
		setContentView(R.layout.main_gallary);
		boolean hasNetwork = ToastUtil.checkNetwork(this);
		// Without a network the activity finishes before any view, service or SDK is set up, so
		// onDestroy's cleanup must cope with that state.
		if (hasNetwork) {
			initViews();
			// 开启服务
			ToastUtil.startService(getApplicationContext());

			// 初始化sdk和push等
			initSdks();

			// 初始化更新管理
			initUpdateManager();
			// checkForUpdate is queued before autoLoginByToken, so on the single executor thread
			// the login request only starts after hasNewVersion returns.
			checkForUpdate();

			// 登录逻辑
			autoLoginByToken();
		} else {
			finish();
		}

	}

	private void initSdks() {
		initSdkManager();
		initAnalytics();
		initPush();

	}

	private void initAnalytics() {
		StatsAgent.init(this);
		StatsAgent.setAppKey(this, "YOUR_CHANNEL", true);
		StatsAgent.setSessionInterval(60);

	}

	private void initSdkManager() {
		sdkManager = SdkManager.getInstance(this);
		sdkManager.init();
	}

	private void initUpdateManager() {
		UpdateManager.getInstance(getApplicationContext()).register(this);
	}

	private void checkForUpdate() {

		// hasNewVersion runs on the executor thread, and only the startActivity for the update
		// page is posted back to the main thread through handler.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				UpdateManager updateManager = UpdateManager
						.getInstance(getApplicationContext());
				if (updateManager.hasNewVersion(MainPageViewerActivity.this)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 新版本更新
							Intent intent = new Intent(
									MainPageViewerActivity.this,
									WebviewActivity.class);
							intent.putExtra("title", "软件更新");
							intent.putExtra("addr", "https://download.example/app");
							startActivity(intent);
						}
					});

				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// shutdown lets tasks already queued on the executor finish but rejects new ones, so a
		// pending login or update check can still post to the handler after this point.
		DataCache.getInstance(MainPageViewerActivity.this).clear();
		if (sdkManager != null) {
			sdkManager.release();
		}
		Log.d("GetuiSdkDemo", "onDestroy()");
		// Empties the shared static buffer in PushDemoReceiver in place by deleting from index 0
		// to its current length.
		PushDemoReceiver.messageBuffer.delete(0, PushDemoReceiver.messageBuffer.length());
		UpdateManager.getInstance(getApplicationContext()).unregister(
				getApplicationContext());
		executor.shutdown();
		super.onDestroy();
	}

	public void myFarmAction(View view) {
		startActivity(new Intent(this, MyFarmActivity.class));
	}

	/**
	 * Must run before bindTabListeners because the initial performClick there calls selectPage,
	 * which needs viewPager, tabViews and itemButton set.
	 */
	void initViews() {
		UILApplication.getInstance().addActivity(this);
		viewPager = (MyViewPager) findViewById(R.id.view_pager);
		viewPager.setNoScroll(true);
		tabViews = new ArrayList<View>();
		tabOne = (TextView) findViewById(R.id.one);
		tabTwo = (TextView) findViewById(R.id.two);
		tabThree = (TextView) findViewById(R.id.three);
		tabFive = (TextView) findViewById(R.id.five);
		// The four top tabs are hidden but still kept in tabViews, because selectPage colours them
		// by position.
		tabOne.setVisibility(View.GONE);
		tabTwo.setVisibility(View.GONE);
		tabThree.setVisibility(View.GONE);
		tabFive.setVisibility(View.GONE);
		tabViews.add(tabOne);
		tabViews.add(tabTwo);
		tabViews.add(tabThree);
		tabViews.add(tabFive);

		itemButton = (Button) findViewById(R.id.item_button);

		initPageViews();
		bottomTab1 = (TextView) findViewById(R.id.buttom_tv_1);
		bottomTab2 = (TextView) findViewById(R.id.buttom_tv_2);
		bottomTab3 = (TextView) findViewById(R.id.buttom_tv_3);
		bottomTab4 = (TextView) findViewById(R.id.buttom_tv_4);
		// The fourth bottom tab is hidden; the visible fifth tab is the one tied to the last page
		// by the page-change listener.
		bottomTab4.setVisibility(View.GONE);
		bottomTab5 = (TextView) findViewById(R.id.buttom_tv_5);
		bindTabListeners();
	}

	/**
	 * Marks the tab at pageIndex white and every other tab gray, sets the button text to
	 * titles[pageIndex], then moves the pager. For example, selectPage(2) whitens tabThree and
	 * shows titles[2]; an index outside 0 to 3 leaves all four tabs gray and the title unchanged.
	 */
	public void selectPage(int pageIndex) {
		for (int i = 0; i < tabViews.size(); i++) {
			if (pageIndex == i) {
				tabViews.get(i).setBackgroundColor(Color.WHITE);
				itemButton.setText(titles[i]);
			} else {
				tabViews.get(i).setBackgroundColor(Color.GRAY);
			}
		}
		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Each page is the decor view of a child activity started through the LocalActivityManager
	 * under its own id; list order here fixes the page positions 0 to 3 used by selectPage and the
	 * listener.
	 */
	void initPageViews() {
		pageViews = new ArrayList<View>();
		View home = getLocalActivityManager()
				.startActivity("home", new Intent(this, HomePageActivity.class))
				.getDecorView();
		View farm = getLocalActivityManager()
				.startActivity("farmlist",
						new Intent(this, FarmListActivity.class)).getDecorView();
		View treepoultry = getLocalActivityManager()
				.startActivity("treepoultry",
						new Intent(this, TreePoultryListActivity.class))
				.getDecorView();
		View me = getLocalActivityManager()
				.startActivity("me", new Intent(this, MeActivity.class))
				.getDecorView();
		pageViews.add(home);
		pageViews.add(farm);
		pageViews.add(treepoultry);
		pageViews.add(me);
		viewPager.setAdapter(new PageAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Keeps the bottom tabs in step when the page changes by other means than a tab
				// click; page 3 maps to bottomTab5 because bottomTab4 is hidden.
				switch (page) {
				case 0:
					selectPage(0);
					setSelectedView(bottomTab1);

					break;
				case 1:
					selectPage(1);
					setSelectedView(bottomTab2);
					break;
				case 2:
					selectPage(2);
					setSelectedView(bottomTab3);
					break;
				case 3:
					selectPage(3);
					setSelectedView(bottomTab5);

					break;

				}
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * Left empty so the system back action does not finish this activity; back key presses are
	 * handled in dispatchKeyEvent instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Serves the prebuilt pageViews instead of creating views: instantiateItem attaches the stored
	 * view and returns that same view as the page key, which is why isViewFromObject compares by
	 * identity.
	 */
	class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	private void bindTabListeners() {
		bottomTab1.setOnClickListener(this);
		bottomTab2.setOnClickListener(this);
		bottomTab3.setOnClickListener(this);
		bottomTab4.setOnClickListener(this);
		bottomTab5.setOnClickListener(this);
		// Simulates a tap on the first tab so that onClick selects it and calls selectPage(0);
		// with selectedView still null the early return is skipped.
		bottomTab1.performClick(); // 初次启动app 定位于首页
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing, which avoids re-running
		// selectPage for the current page.
		if (selectedView != null && selectedView.equals(v)) {
			return;
		}
		setSelectedView(v);
		switch (v.getId()) {
		case R.id.buttom_tv_1:
			selectPage(0);
			break;
		case R.id.buttom_tv_2:
			selectPage(1);
			break;
		case R.id.buttom_tv_3:
			selectPage(2);
			break;
		case R.id.buttom_tv_4:
			selectPage(3);
			break;
		case R.id.buttom_tv_5:
			selectPage(4);
			break;

		default:
			break;
		}

	}

	/**
	 * Clears the selected state on the previously selected tab, unless it is the same view, before
	 * marking v, so at most one tab is selected at a time.
	 */
	private void setSelectedView(View v) {
		if (selectedView != null && !selectedView.equals(v)) {
			selectedView.setSelected(false);
		}
		selectedView = v;
		selectedView.setSelected(true);
	}

	private void initPush() {
		// Loads the log text into AppUtils before PushClient is initialized with the api_key read
		// from the manifest metadata.
		AppUtils.logText = AppUtils.getLogText(getApplicationContext());
		PushClient.initialize(getApplicationContext(), 0,
				AppUtils.getMetaData(this, "api_key"));
		// The builder gets the custom notification layout together with the ids of its icon, title
		// and text views inside that layout.
		NotificationBuilder builder = new NotificationBuilder(
				R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);
		builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setLargeIcon(getApplicationInfo().icon);
		builder.setStatusBarIcon(R.drawable.logo);
		// The sound is given as a content URI string, built by appending a fixed path segment to
		// the internal audio content URI.
		Uri soundUri = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		builder.setSound(soundUri.toString());
		
		builder.setChannelId("testId");
		builder.setChannelName("testName");
		PushClient.setNotificationBuilder(this, 1, builder);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 检查通知权限是否开启
		boolean checkNotificationEnabled = checkNotificationEnabled();
		// 如果通知权限开启，则检查定位权限
		if (checkNotificationEnabled) {
			checkLocationPermission();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		ToastUtil.show("onRestart");
	}

	/**
	 * When location permission is missing this opens the app settings page straight away; the
	 * return value is not read by onResume.
	 */
	private boolean checkLocationPermission() {
		boolean granted = true;
		if (!PermissionUtils.hasLocationPermissions(this)) {
			// 没有定位权限，则跳到设置页面要求开启权限
			granted = false;
			openAppSettings();
		}
		return granted;
	}

	/**
	 * 检查通知栏权限
	 * <p>
	 * 未开启时提示跳入应用设置界面
	 * 
	 * @return 通知栏是否开启
	 */
	private boolean checkNotificationEnabled() {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
				.from(this);
		boolean isOpened = notificationManagerCompat
				.areNotificationsEnabled();

		if (!isOpened) {
			showNotificationDialog();
		}

		return isOpened;

	}

	private void openAppSettings() {
		ToastUtil.show("请打开位置权限！");
		Intent settingsIntent = new Intent();
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and above use the app-details settings action with a package: URI; API 8 and below
		// open the settings app's InstalledAppDetails screen with the package name as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			settingsIntent.setData(Uri.fromParts("package", this.getPackageName(),
					null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			settingsIntent.setAction(Intent.ACTION_VIEW);
			settingsIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			settingsIntent.putExtra("com.android.settings.ApplicationPkgName",
					this.getPackageName());
		}
		startActivity(settingsIntent);
	}

	/**
	 * 显示解释通知权限作用的对话框
	 */
	private void showNotificationDialog() {

		// Not cancelable, so the dialog can only be closed by the button, which opens the app
		// settings page before dismissing.
		new AlertDialog.Builder(this)
				.setTitle("通知权限未打开")
				.setMessage("请打开通知权限，方便收到推送通知！")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent settingsIntent = new Intent();
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// 根据不同sdk跳转不同的权限设置界面
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							settingsIntent.setData(Uri.fromParts("package",
									getPackageName(), null));
						} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
							settingsIntent.setAction(Intent.ACTION_VIEW);
							settingsIntent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							settingsIntent.putExtra(
									"com.android.settings.ApplicationPkgName",
									getPackageName());
						}
						startActivity(settingsIntent);

						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ToastUtil.show("onstop");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down sends the user to the home screen with a HOME intent, leaving this task in
		// the background; both back events return false, and every other key goes to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return false;
	}

	/**
	 * Skipped when no token is stored (default empty string). Otherwise logs in with the stored
	 * phone number and token on the executor and handles the reply on the main thread.
	 */
	private void autoLoginByToken() {
		final String token = ApiClient.getPreferences(this).getString("token",
				"");
		if (!"".equals(token)) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final JSONObject object = ApiClient.loginByToken(
							MainPageViewerActivity.this, ApiClient
									.getPreferences(MainPageViewerActivity.this)
									.getString("phoneNum", ""), token);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Any non-null reply is saved as the current user before its status is
							// checked; a status other than "1", or no reply at all, opens
							// LoginActivity.
							if (object != null) {
								Logger.print("user login by token:"
										+ object.toString());
								((UILApplication) getApplicationContext())
										.saveUser(object.toString());
								if (!"1".equals(object.optString("status"))) {
									Intent intent = new Intent(
											MainPageViewerActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							} else {
								Logger.print("user login by token:null");
								Intent intent = new Intent(
										MainPageViewerActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			});

		}
	}
}
