/*
 * Checks that every field is filled and that the two new-password entries match. It then sends the
 * old and new passwords through ApiClient on a background thread and posts the reply to the main
 * thread, where the server's message is shown and the screen closes only on status "1".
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

public class ChangePwdActivity extends Activity {
	EditText oldPwd;
	EditText newPwd;
	EditText rePwd;
	private Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		UILApplication.getInstance().addActivity(this);
		oldPwd=(EditText)findViewById(R.id.oldpwd);
		newPwd=(EditText)findViewById(R.id.newpwd);
		rePwd=(EditText)findViewById(R.id.renewpwd);
		((TextView)findViewById(R.id.title)).setText("修改密码");
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void saveAction(View v){
		String oldpwdStr=oldPwd.getText().toString();
		String newpwdStr=newPwd.getText().toString();
		String repwdStr=rePwd.getText().toString();
		// The checks run in order and stop at the first failure, showing one message for it.
		if("".equals(oldpwdStr)){
			Toast.makeText(ChangePwdActivity.this, "请输入原密码！", Toast.LENGTH_SHORT).show();
		}else if("".equals(newpwdStr)){
			Toast.makeText(ChangePwdActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		}else if("".equals(repwdStr)){
			Toast.makeText(ChangePwdActivity.this, "请重新输入密码！", Toast.LENGTH_SHORT).show();
		}else if(!repwdStr.equals(newpwdStr)){
			Toast.makeText(ChangePwdActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final JSONObject result=ApiClient.changePassword(ChangePwdActivity.this, oldPwd.getText().toString(), newPwd.getText().toString());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A null reply counts as a failed request; otherwise the server's
							// errorMsg is shown whether or not the change succeeded.
							if(result!=null){
								Toast.makeText(ChangePwdActivity.this,result.optString("errorMsg"), Toast.LENGTH_SHORT).show();
								if("1".equals(result.optString("status"))){
									finish();
								}
							}else{
								Toast.makeText(ChangePwdActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
			}).start();
			
		}
	}
	

}
