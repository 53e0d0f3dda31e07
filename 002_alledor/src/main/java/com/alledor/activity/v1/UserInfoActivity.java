/*
 * Fills a profile screen from the application's stored user JSON and lets the user replace the
 * avatar. onCreate sets the text fields on the main thread, while a worker thread fetches the
 * current avatar and posts it back through handler. headPicAction opens a picker that also crops.
 * onActivityResult then shows the returned bitmap and saves it to a file. Only if that save
 * succeeds does it upload the file, with this activity as the upload callback.
 */
package com.alledor.activity.v1;

import com.alledor.activity.UILApplication;

import unnamed.ApiClient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.api.UIHelper;
import com.alledor.help.modules.UploadPicSucc;
import com.alledor.userclient.R;

/**
 * Shows the logged-in user's details from UILApplication.getUserInfo() and lets the user pick,
 * crop and upload a new avatar.
 */
public class UserInfoActivity extends Activity implements UploadPicSucc {
	
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	private ImageView headPic; 
	private int REQUEST_IMAGE = 153;
	TextView userName;
	TextView farmName;
	TextView phone;
	int PHOTO_CODE= 136;
	/**
	 * Created on the main thread with the activity, so runnables posted here run on the main
	 * thread and may set headPic.
	 */
	private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        UIHelper.getInstance().setSystemBar(this);
        headPic = (ImageView) findViewById(R.id.headPic);
        userName = (TextView) findViewById(R.id.userName);
        farmName = (TextView) findViewById(R.id.farmName);
        phone = (TextView) findViewById(R.id.phone);
        TextView title = (TextView) findViewById(R.id.title);
        // The title and the userName field both show the "username" field; optString yields an
        // empty string when a key is absent, so missing fields show blank text.
        title.setText(((UILApplication)getApplicationContext()).getUserInfo().optString("username"));
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The image path is this fixed prefix plus the "headpic" field. It is loaded off
				// the main thread, and a null result keeps the layout's default image.
				final Bitmap pic = ApiClient.loadBitmap(UserInfoActivity.this, "/GYTJ1/trunk/DongLiWang/Public"+((UILApplication)getApplicationContext()).getUserInfo().optString("headpic"));
				if (pic!=null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							headPic.setImageBitmap(pic);
						}
					});
				}
			}
		}).start();
		
		userName.setText(((UILApplication)getApplicationContext()).getUserInfo().optString("username"));
		farmName.setText(((UILApplication)getApplicationContext()).getUserInfo().optString("intro"));
		phone.setText(((UILApplication)getApplicationContext()).getUserInfo().optString("phonenum"));
		
    }
    
    public void backAction(View view) {
    	finish();
    }
    
    public void changePwd(View view) {
    	Intent i = new Intent(this, ChangePwdActivity.class);
    	startActivity(i);
    }
    
    public void headPicAction(View view) {
    	// Asks for a square 1:1 crop of 80×80. return-data puts the bitmap inline in the "data"
    	// extra, which onActivityResult reads.
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX",80);
        intent.putExtra("outputY",80);
        intent.putExtra("return-data",true);
        // The request code is never checked in onActivityResult. Any result carrying a bitmap in
        // the "data" extra is treated as a new avatar.
        startActivityForResult(intent, 0);
    }
    
    public void saveAction(View view) {
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       //处理裁剪后的头像（在界面上显示并上传）
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// A cancelled picker, a result without extras or one without an inline bitmap each fail
    	// this check and leave the avatar unchanged.
    	if (data!=null && data.getExtras()!=null && data.getExtras().get("data")!=null) {
    		Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            headPic.setImageBitmap(bitmap);
            // The bitmap is shown before the save, so it stays on screen even when saving fails
            // and the failure toast appears.
            boolean isOk = ApiClient.saveBitmapFile(bitmap, "tempHeadPic.jpg");
            if (isOk) {
            	Toast.makeText(this, "头像修改成功！", Toast.LENGTH_SHORT).show();
            	//上传
            	ApiClient.uploadHeadPic(this, Environment.getExternalStorageDirectory()+"/gytj/tempHeadPic.jpg", this);
            } else {
            	Toast.makeText(this, "头像修改失败！", Toast.LENGTH_SHORT).show();
            }
    	}
    }

	/**
	 * Upload success and progress callbacks do nothing here.
	 */
	@Override
	public void onUploadPicSucc() {
		
	}

	/**
	 * Progress reports from the upload are ignored, so the screen shows no upload progress.
	 */
	@Override
	public void onUploading(final long total, final long current) {
	}
}
