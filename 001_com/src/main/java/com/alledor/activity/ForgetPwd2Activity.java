/*
 * Second step of a password reset: it takes the phone number passed in the "phoneNum" extra and
 * checks that both password fields are filled and equal. It then sends the reset on a background
 * thread and shows the server reply on the UI thread through the shared handler.
 */
package com.alledor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.userclient.R;

import org.json.JSONObject;

import unnamed.ApiClient;

public class ForgetPwd2Activity  extends Activity{
    EditText newPwdInput, confirmPwdInput;
	String phoneNumber;
	/**
	 * Created on the main thread, so runnables posted to it run on the UI thread, where toasts and
	 * finish() are allowed.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd2);
		
		phoneNumber = getIntent().getStringExtra("phoneNum");
		UILApplication.getInstance().addActivity(this);
		
		newPwdInput = (EditText)findViewById(R.id.newpwd);
		confirmPwdInput = (EditText)findViewById(R.id.renewpwd);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("忘记密码");
	}
	public void backAction(View view) {
		finish();
	}
	public void saveAction(View view) {
		String newPwd = newPwdInput.getText().toString();
		String confirmPwd = confirmPwdInput.getText().toString();
		if("".equals(newPwd)){
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		}
		else if("".equals(confirmPwd)){
			Toast.makeText(this, "请重新输入密码！", Toast.LENGTH_SHORT).show();
		}
		else if(!confirmPwd.equals(newPwd)){
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		}
		else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The network call runs off the UI thread. It reads the password from the
					// field again here instead of using the newPwd local.
					final JSONObject result = ApiClient.resetPassword(ForgetPwd2Activity.this, phoneNumber, newPwdInput.getText().toString());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(result != null){
								// The server's errorMsg is shown for any non-null reply, but the
								// screen closes only when status is the string "1".
								Toast.makeText(ForgetPwd2Activity.this, result.optString("errorMsg"), Toast.LENGTH_SHORT).show();
								if("1".equals(result.optString("status"))){
									Toast.makeText(ForgetPwd2Activity.this, "修改成功！", Toast.LENGTH_SHORT).show();
									finish();
								}
							}
							else{
								Toast.makeText(ForgetPwd2Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
}
