/*
 * Shows the stored user's name, phone and avatar and lets the user replace the avatar. onCreate
 * fills the text views from getUserInfo on the main thread while a worker thread fetches the
 * avatar bitmap and posts it back through the handler. Picking a new avatar goes through
 * PhotoPicker dialogs whose results arrive in onActivityResult. Each step keeps the image at the
 * shared temp URI until the crop result is copied and uploaded. Other buttons open the address,
 * password and full-size preview screens.
 */
package com.alledor.activity;

import com.photoselector.model.PhotoModel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.PathUtils;
import unnamed.PhotoPicker;
import unnamed.ProgressListener;

public class UserInfoActivity extends Activity implements ProgressListener {

	private ImageView headPicView;
	private int imageRequestCode = 153;
	int photoRequestCode = 136;

	TextView userNameView, phoneView;

	/**
	 * Created with the activity on the main thread, so posted work runs where views may be
	 * touched.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		UILApplication.getInstance().addActivity(this);

		headPicView = (ImageView) findViewById(R.id.headPic);

		userNameView = (TextView) findViewById(R.id.userName);
		phoneView = (TextView) findViewById(R.id.phone);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView
				.setText(((UILApplication) getApplicationContext()).getUserInfo()
						.optString("username"));

		// The bitmap is fetched off the main thread and only the final setImageBitmap is posted
		// back. A null bitmap leaves the current image unchanged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = ApiClient
						.loadBitmap(
								UserInfoActivity.this,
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

		userNameView.setText(((UILApplication) getApplicationContext())
				.getUserInfo().optString("username"));
		phoneView.setText(((UILApplication) getApplicationContext())
				.getUserInfo().optString("phonenum"));
	}

	public void backAction(View v) {
		finish();
	}

	public void mailAddrAction(View v) {
		startActivity(new Intent(this, MailAddrActivity.class));
	}

	public void changePwd(View v) {
		startActivity(new Intent(this, ChangePwdActivity.class));
	}

	public void headPicAction(View v) {
		PhotoPicker.showPickDialog(this);
	}

	public void saveAction(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 5001 and 5002 both end in an 80 by 80 crop of the temp image, and 5002 first
		// copies the returned content URI into the temp location. A cancelled result skips its
		// step.
		switch (requestCode) {
		case 5001:
			if (resultCode != RESULT_CANCELED) {
				PhotoPicker.cropPhoto(this, PhotoPicker.tempUri(), 80, 80);
			}
			break;

		case 5002:
			if (resultCode != RESULT_CANCELED) {
				PhotoPicker.saveToTemp(this, data.getData());
				PhotoPicker.cropPhoto(this, PhotoPicker.tempUri(), 80, 80);
			}
			break;
		case 5003:
			if (resultCode != RESULT_CANCELED) {
				Uri uri = PhotoPicker.tempUri();
				if (uri != null) {
					headPicView.setImageURI(uri);
					// The destination joins the phone number and file name with no separator:
					// phone 123 gives <external storage>/gytj/123headpic.jpg. The upload sends
					// that same path.
					String path = Environment.getExternalStorageDirectory()
							+ "/gytj/"
							+ ((UILApplication) getApplicationContext())
									.getUserInfo().optString("phonenum")
							+ "headpic.jpg";
					boolean copied = ApiClient.copyFile(
							PathUtils.getPath(this, uri), path);
					if (copied) {
						Toast.makeText(this, "头像修改成功！", Toast.LENGTH_SHORT)
								.show();
						ApiClient
								.uploadHeadPic(
										this,
										Environment.getExternalStorageDirectory()
												+ "/gytj/"
												+ ((UILApplication) getApplicationContext())
														.getUserInfo()
														.optString("phonenum")
												+ "headpic.jpg", this);
					} else {
						Toast.makeText(this, "头像修改失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onProgress(long byteCount, long sumCount) {

	}

	@Override
	public void onComplete() {

	}

	public void showHeadPic(View v) {
		ArrayList<PhotoModel> photoItems = new ArrayList<PhotoModel>();
		// The URL is baseUrl + rootPath + "/Public" + the stored headpic value, shown as the only
		// photo at position 0.
		photoItems.add(new PhotoModel(ApiClient.baseUrl
				+ ApiClient.rootPath
				+ "/Public"
				+ ((UILApplication) getApplicationContext()).getUserInfo()
						.optString("headpic")));
		Intent intent = new Intent(UserInfoActivity.this,
				PhotoPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", photoItems);
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
