/*
 * Registers an account by phone number, using an SMS code generated on the device. sendCodeAction
 * checks the phone number, generates a code and stores it with that phone in verifyCode and
 * codePhone. It then sends the code through TemplateSMS on a new thread and starts a 30-second
 * countdown that disables the send button. regAction checks the network, the fields in order, the
 * password match, and whether the entered code and phone match the stored pair. It then calls
 * ApiClient.register on a background thread and handles the result on the UI thread through
 * handler; status "1" closes the screen.
 */
package com.alledor.activity;

import com.qingmayun.restApi.TemplateSMS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.userclient.R;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class RegisterActivity extends Activity {

	EditText phoneInput,codeInput, nickNameInput, passwordInput, rePasswordInput;
	TextView versionText;
	private Button sendCodeButton;
	private Handler handler;
	private SendCodeCountDownTimer countDownTimer;
	private final int defaultStatus = 0;
	private ProgressDialog progressDialog = null;
	private String[] placeholders = { "" };
	private boolean isRegistering = false;
	// Stays null until a code has been sent to codePhone, so no code is accepted before that
	private String verifyCode = null;
	private String codePhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		UILApplication.getInstance().addActivity(this);
		
		initViews();
	}
	public void backAction(View v) {
		this.finish();
	}
	//获取版本号并显示
	private String getAppVersion() throws PackageManager.NameNotFoundException {
		// Reads versionName from the package info; initViews catches any exception and leaves the
		// version text unchanged.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}
	
	//找布局
	private void initViews() {
		sendCodeButton=(Button) findViewById(R.id.sendCodeBtn);
		versionText = (TextView) findViewById(R.id.version);
		try {
			versionText.setText("v"+getAppVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler = new Handler();
		// The dialog is shown and then cancelled at once, so nothing is visible at start;
		// regAction calls show() on this same instance.
		progressDialog = ProgressDialog.show(RegisterActivity.this, "正在注册", 
				"请稍后...", true);
		progressDialog.setCancelable(true);
		progressDialog.cancel();
		
		phoneInput=(EditText) findViewById(R.id.phoneNum);
		codeInput = (EditText) findViewById(R.id.code);
		nickNameInput = (EditText) findViewById(R.id.nickName);
		passwordInput = (EditText) findViewById(R.id.pwd);
		rePasswordInput = (EditText) findViewById(R.id.rePwd);
		// Counts down for 30 seconds with a tick every second.
		countDownTimer=new SendCodeCountDownTimer(30*1000, 1*1000);
	}
	
	//点击获取验证码
	public void sendCodeAction(View v) {
		// The checks stop at the first failure, so an empty number gets its own message before the
		// format check.
		final	String phone = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, "请输入手机号！");
			} 
			else if (!ToastUtil.isValidPhone(phone)) {
				ToastUtil.show(this, "请输入正确的手机号！");
			}
			else {
				// Each send replaces the previous code, so only the latest code is accepted;
				// codePhone ties that code to the number it was sent to.
				verifyCode ="" + ToastUtil.generateVerifyCode();
				codePhone = phone;
				new Thread(new Runnable() {
					public void run() {
						TemplateSMS.sendCode(verifyCode, phone);
					}
				}).start();
		   // The countdown starts right after the send thread is launched, whatever the send's
		   // outcome.
		   startCountDown();
		}
	}
	//开始计时
	private void startCountDown() {	
		countDownTimer.start();	
	}
	//注册
	public void regAction(View v) {
		// All validation and registration happen only when checkNetwork returns true.
		if (ToastUtil.checkNetwork(this)) {
		final	String phone = phoneInput.getText().toString();
			final	String code = codeInput.getText().toString();
		   final String password = passwordInput.getText().toString();
		  final  String rePassword = rePasswordInput.getText().toString();
		   final String nickName = nickNameInput.getText().toString();
		if(phone.equals("")){
			Toast.makeText(this,"请输入手机号!",Toast.LENGTH_SHORT).show();
		}else if(code.equals("")){
			Toast.makeText(this,"请输入验证码!",Toast.LENGTH_SHORT).show();
		}
		else if(nickName.equals("")){
			Toast.makeText(this,"请输入昵称!",Toast.LENGTH_SHORT).show();
		}else if(password.equals("")) {
			Toast.makeText(this,"请输入密码!",Toast.LENGTH_SHORT).show();
		}else if(rePassword.equals("")){
			Toast.makeText(this,"请再次输入密码!",Toast.LENGTH_SHORT).show();
		}else if(!rePassword.equals(password)) {
			Toast.makeText(this,"两次输入的密码不一致!",Toast.LENGTH_SHORT).show();
		}
		else if (!code.equals(verifyCode) || !phone.equals(codePhone)) {
			// verifyCode is null until a code is sent, so any code fails before then. If a code
			// went to one number and the phone field was then changed, the phone no longer equals
			// codePhone and the code is rejected.
			Toast.makeText(this,"验证码错误!",Toast.LENGTH_SHORT).show();
		}else{
				//判断参数为空的情况后联网
			progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Only the phone, nickname and password go to the server; the code is
						// checked solely on the device.
						final JSONObject object = ApiClient.register(RegisterActivity.this, phone, nickName,password);
						handler.post(new Runnable() {
							public void run() {
								if (object!=null) {
									// On status "1", the server's errorMsg text is shown and the
									// screen closes; any other status cancels the dialog so the
									// user can try again.
									if ("1".equals(object.optString("status"))) {
										Toast.makeText(RegisterActivity.this, object.optString("errorMsg"), Toast.LENGTH_SHORT).show();
										finish();
									}else{
										Toast.makeText(RegisterActivity.this, object.optString("errorMsg"), Toast.LENGTH_SHORT).show();
										progressDialog.cancel();
									}
								}else{
									// A null result means the request returned nothing usable.
									Toast.makeText(RegisterActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
									progressDialog.cancel();
								}
							}
						});
					}
				}).start();
			}
		}
	}

	
	
	/**
	 * onTick shows the whole seconds left, so 29500 ms remaining displays 29; onFinish restores
	 * the label and enables the button again.
	 */
	class SendCodeCountDownTimer extends CountDownTimer {//倒计时函数
		  public SendCodeCountDownTimer(long millisInFuture, long countDownInterval) {
			  super(millisInFuture, countDownInterval);
		   }
		    
		  @Override
		  public void onFinish() {
			  sendCodeButton.setText("发送验证码");
			  sendCodeButton.setEnabled(true);
		  }
		 
		@Override
		  public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
			sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
		  }
	}
	
}
