/*
 * Shows the user's profile page: name, intro, app version, head picture and a logout area that is
 * visible only while UILApplication holds user info. The head picture is downloaded on a new
 * thread and set on the image view through the main-thread handler. It is downloaded in onCreate
 * and again in onRestart, and also when a broadcast with action "onLoginSuccFilter" arrives, whose
 * receiver also refreshes the name and intro. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two must stay paired. Click handlers route to feature screens
 * or to LoginActivity when no user is stored, and results come back under request code 0 from the
 * photo selector and 1 from the QR scanner.
 */
package com.alledor.activity;

import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UpdateManager;

public class MeActivity extends Activity {
	TextView userNameView, farmNameView;
	private TextView versionView;
	private ImageView headPicView;
	private int pendingCode = 153;
	private Handler handler = new Handler();
	/**
	 * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
	 * never registered throws IllegalArgumentException, so the two calls must stay paired.
	 */
	private LoginSuccessReceiver loginReceiver = new LoginSuccessReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page01);
		headPicView = (ImageView) findViewById(R.id.headPic);
		userNameView = (TextView) findViewById(R.id.userName);
		farmNameView = (TextView) findViewById(R.id.farmName);
		versionView = (TextView) findViewById(R.id.version);

		// Shows the version as "v" followed by the name UpdateManager reports for this app.
		versionView.setText("v"
				+ UpdateManager.getInstance(getApplicationContext())
						.getVersionName(this));
		// Only a stored user triggers the download and text fill; otherwise the logout area is
		// hidden and the layout's default texts remain.
		if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = ApiClient.loadBitmap(MeActivity.this,
							((UILApplication) getApplicationContext())
									.getUserInfo().optString("headpic"));
					if (bitmap != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								headPicView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}).start();
			// 初次进入写入数据
			userNameView.setText(((UILApplication) getApplicationContext())
					.getUserInfo().optString("username"));
			farmNameView.setText(((UILApplication) getApplicationContext())
					.getUserInfo().optString("intro"));
			((LinearLayout) findViewById(R.id.logoutView))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) findViewById(R.id.logoutView))
					.setVisibility(View.GONE);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onLoginSuccFilter");
		registerReceiver(loginReceiver, intentFilter);

	}

	/**
	 * feedbackAction, myfarmAction and userInfoAction all share one rule: open the feature when
	 * user info exists, otherwise open LoginActivity.
	 */
	public void feedbackAction(View view) {

		if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	public void myfarmAction(View view) {
		if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
			startActivity(new Intent(this, MyFarmActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	public void picAction(View view) {
		// Request code 0 is the one onActivityResult checks to read the selected photos.
		CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
	}

	public void userInfoAction(View view) {
		if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
			startActivity(new Intent(this, UserInfoActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	public void logoutAction(View view) {
		new AlertDialog.Builder(this).setMessage("即将退出登录?")
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((UILApplication) getApplicationContext())
								.saveUser(null);

						new Thread(new Runnable() {

							@Override
							public void run() {
								final JSONObject result = ApiClient
										.logout(MeActivity.this);
								// A null reply produces no UI change; on status "1" the local
								// login is cleared and the views are reset to the logged-out texts
								// and the default head picture, otherwise the server's errorMsg is
								// shown as a toast.
								if (result != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if ("1".equals(result
													.optString("status"))) {
												ApiClient
														.clearLocalLogin(MeActivity.this);
												((UILApplication) getApplicationContext())
														.clearUser();
												Intent intent = new Intent(
														MeActivity.this,
														LoginActivity.class);
												startActivity(intent);
												userNameView.setText("立即登录");
												farmNameView
														.setText("登录后可享受更多特权");
												headPicView
														.setImageResource(R.drawable.headpic);
												((LinearLayout) findViewById(R.id.logoutView))
														.setVisibility(View.GONE);
											} else {
												Toast.makeText(MeActivity.this,
														result.optString("errorMsg"),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).show();

	}

	public void taoyuanmingAction(View view) {
		startActivity(new Intent(this, TaoYuanMingActivity.class));
	}

	public void shopCartAction(View view) {
		startActivity(new Intent(this, TaoYuanMingActivity.class));
	}

	public void saomaAction(View view) {
		Intent intent = new Intent(MeActivity.this, MipcaActivityCapture.class);
		// Request code 1 routes the scan result to the switch in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results need code 0, RESULT_OK and a non-null extras bundle; an empty or missing
		// "photos" list returns early.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<PhotoModel> result = (List<PhotoModel>) data.getExtras()
					.getSerializable("photos");
			if (result == null || result.isEmpty()) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			for (PhotoModel info : result) {
				sb.append(info.getOriginalPath() + "\r\n");
			}

		}
		// 扫码
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String result = bundle.getString("result");
					// Only a successful scan opens the web view, using the scanned text as the
					// address.
					if (resultCode == RESULT_OK) {
						Intent intent = new Intent(this, WebviewActivity.class);
						intent.putExtra("addr", result);
						intent.putExtra("title", "扫一扫");
						startActivity(intent);
					}

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloads only the head picture on restart; the name and intro are refreshed by the login
		// broadcast instead.
		if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = ApiClient.loadBitmap(MeActivity.this,
							((UILApplication) getApplicationContext())
									.getUserInfo().optString("headpic"));
					if (bitmap != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								headPicView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread when a login succeeds: it starts the picture download and sets the
	 * name, intro and logout area at once. Here the picture address is ApiClient.rootPath plus
	 * "/Public" plus the headpic field, unlike onCreate and onRestart, which pass the headpic
	 * field unchanged.
	 */
	class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (((UILApplication) getApplicationContext()).getUserInfo() != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = ApiClient.loadBitmap(
								MeActivity.this,
								ApiClient.rootPath
										+ "/Public"
										+ ((UILApplication) getApplicationContext())
												.getUserInfo().optString(
														"headpic"));
						if (bitmap != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									headPicView.setImageBitmap(bitmap);
								}
							});
						}
					}
				}).start();
				userNameView
						.setText(((UILApplication) getApplicationContext())
								.getUserInfo().optString("username"));
				farmNameView.setText(((UILApplication) getApplicationContext())
						.getUserInfo().optString("intro"));
				((LinearLayout) findViewById(R.id.logoutView))
						.setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(R.id.logoutView))
						.setVisibility(View.GONE);
			}

		}

	}

}
