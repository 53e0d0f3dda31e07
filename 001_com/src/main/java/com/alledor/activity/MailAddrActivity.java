/*
 * Loads the user's mailing address from ApiClient on a background thread and shows it in
 * addrInput, and saves edited text back the same way. Each reply is handled on the main thread
 * through handler, and a null reply shows a failure toast.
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

/***
 * 邮寄地址Activity
 */
public class MailAddrActivity extends Activity {
	// 创建Handler对象
	private Handler handler = new Handler();

	EditText addrInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_addr);
		// 将当前Activity加入管理器
		UILApplication.getInstance().addActivity(this);

		addrInput = (EditText) findViewById(R.id.addr);
		((TextView) findViewById(R.id.title)).setText("邮寄地址");

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject response = ApiClient.getMailAddr(MailAddrActivity.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 服务器返回的数据不为空
						if (response != null) {
							// When the status is "1", the stored address comes back in the
							// "errorMsg" field.
							if("1".equals(response.optString("status"))){
								addrInput.setText(response.optString("errorMsg"));
							}
						} else {
							Toast.makeText(MailAddrActivity.this, "获取数据失败！", Toast.LENGTH_SHORT)
							.show();
						}
					}
				});
			}
		});
		th.start();
	}

	public void backAction(View view) {
		finish();
	}

	public void saveAction(View view) {
		final String addr = addrInput.getText().toString();
		// Empty input is ignored with no message and no request.
		if ("".equals(addr)) {
			return;
		}

		// 创建一个线程，保存用户收货地址
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject response = ApiClient.saveMailAddr(
						MailAddrActivity.this, addr);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 服务器返回的数据不为空
						if (response != null) {
							// The server's "errorMsg" is shown as a toast whatever the outcome;
							// only status "1" closes the screen.
							Toast.makeText(MailAddrActivity.this,
									response.optString("errorMsg"), Toast.LENGTH_SHORT).show();
							
							if("1".equals(response.optString("status"))){
								finish();
							}
						} else {
							Toast.makeText(MailAddrActivity.this, "获取数据失败！", Toast.LENGTH_SHORT)
							.show();
						}
					}
				});
			}
		});
		th.start();
	}
}
