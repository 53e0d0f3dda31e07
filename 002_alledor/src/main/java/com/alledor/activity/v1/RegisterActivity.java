/*
 * Registers a user by phone number. sendCodeAction gets a code from Api.genSmsCode, sends it to
 * the entered number through TemplateSMS on a new thread, and records that number. It also starts
 * a 30-second countdown that keeps the send button disabled. regAction checks fields in order,
 * then requires the entered code and number to match the last ones sent. After that it calls
 * ApiClient.register on a new thread and reports the outcome on the main thread through handler.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.api.Api;
import com.alledor.api.UIHelper;
import com.alledor.userclient.R;
import com.qingmayun.restApi.TemplateSMS;

import org.json.JSONObject;

public class RegisterActivity extends Activity{
	private final int CITYDIALOG=0;
	private Handler handler;
	EditText phoneNum;
	EditText code;
	EditText nickName;
	EditText passwordInput;
	EditText rePwd;
	TextView version;
	private Button sendCodeBtn;
	private ProgressDialog progressDialog=null;
	private String[] cityArray=new String[]{""};
	private boolean isUserInfoExist=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		UIHelper.getInstance().setSystemBar(this);
		init();
	}
	public void backAction(View v) {
		finish();
	}
	/**
	 * Reads versionName of this installed package; init catches any failure and leaves the version
	 * label unchanged.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);     
		return packInfo.versionName;
	}
	private MyCountDownTimer countDownTimer;
	private void init(){
		sendCodeBtn=(Button) findViewById(R.id.sendCodeBtn);
		version=(TextView) findViewById(R.id.version);
		try {
			version.setText("v"+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler=new Handler();
		// The dialog is shown and dismissed at once, leaving an instance that regAction shows
		// again while registering.
		progressDialog = ProgressDialog.show(this, "正在登录",
				"请稍后...", true);
		progressDialog.setCancelable(true);
		progressDialog.cancel();
		phoneNum=(EditText) findViewById(R.id.phoneNum);
		code=(EditText) findViewById(R.id.code);
		nickName=(EditText) findViewById(R.id.nickName);
		passwordInput = (EditText) findViewById(R.id.pwd);
		rePwd=(EditText) findViewById(R.id.rePwd);
		// 30000 ms total with 1000 ms ticks. A tick with 29999 ms left shows 29999/1000 = 29,
		// because integer division drops the remainder.
		countDownTimer = new MyCountDownTimer(30000, 1000);
	}
	// Stays null until a code has been sent to codePhone, so no code is accepted before that
	private String smsCode=null;
	/**
	 * Number the current code was sent to. Editing the phone field after sending makes the check
	 * in regAction fail.
	 */
	private String codePhone;
	public void sendCodeAction(View v) {
		// Each send replaces smsCode, so only the most recent code is accepted.
		smsCode=Api.genSmsCode()+"";
		final String strPhoneNum=phoneNum.getText().toString();
		codePhone=strPhoneNum;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The send runs off the main thread; its result is not read, and the countdown
				// starts regardless.
				TemplateSMS.sendCode(smsCode, strPhoneNum);
			}
		}).start();
		startCount();
	}
	private void startCount(){
		countDownTimer.start();
	}
   class MyCountDownTimer extends CountDownTimer{  
       public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
				super(millisInFuture, countDownInterval);  
  
       }  
       @Override  
       public void onFinish() {  
    	   sendCodeBtn.setText("发送验证码"); 
    	   sendCodeBtn.setEnabled(true);
       }  
       @Override  
		public void onTick(long millisUntilFinished) {  
    	   // Kept disabled on every tick so the button cannot send again until onFinish re-enables
    	   // it.
    	   sendCodeBtn.setEnabled(false); 
    	   sendCodeBtn.setText("发送验证码("+millisUntilFinished/1000+")"); 
       }  
   }  
	public void regAction(View v) {
		// Without a network connection nothing runs and no message is shown.
		if(Api.isNetAvailable(this)){
			final String strPhoneNum=phoneNum.getText().toString();
			final String strCode=code.getText().toString();
			final String strPwd=passwordInput.getText().toString();
			String strRePwd=rePwd.getText().toString();
			final String strNickName=nickName.getText().toString();
			// Checks run in order and stop at the first failure. For example, with both phone and
			// code empty, only the phone prompt appears.
			if(strPhoneNum.equals("")){
				Toast.makeText(this,"请输入手机号!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(strCode.equals("")){
				Toast.makeText(this,"请输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(strNickName.equals("")){
				Toast.makeText(this,"请输入昵称!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(strPwd.equals("")){
				Toast.makeText(this,"请输入密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(strRePwd.equals("")){
				Toast.makeText(this,"请再次输入密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!strRePwd.equals(strPwd)){
				Toast.makeText(this,"两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The code must match the last one generated, and the phone must match the number it
			// was sent to.
			if(!strCode.equals(smsCode) || !strPhoneNum.equals(codePhone)){
				Toast.makeText(this,"验证码错误!", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Network call made off the main thread; the result is posted back through
					// handler.
					final JSONObject jo=ApiClient.register(RegisterActivity.this, strPhoneNum, strNickName, strPwd);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(jo!=null){
								// Status "1" counts as success: the server message is shown and
								// the screen closes. Any other status shows errorMsg and closes
								// the dialog so the user can retry.
								if("1".equals(jo.optString("status"))){
									Toast.makeText(RegisterActivity.this, jo.optString("errorMsg"),
											Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(RegisterActivity.this, jo.optString("errorMsg"),
											Toast.LENGTH_SHORT).show();
									progressDialog.cancel();
								}
							}else{
								// A null response means no usable data came back, so a generic
								// failure message is shown.
								Toast.makeText(RegisterActivity.this, "获取数据失败!",
										Toast.LENGTH_SHORT).show();
								progressDialog.cancel();
							}
						}
					});
					
				}
			}).start();
			
		}
		
	}
}
