/*
 * Runs the password change screen. saveAction checks that all three fields are filled and that the
 * two new entries match, showing a toast and stopping at the first check that fails. It then sends
 * the old and new passwords through ApiClient.changePassword on a worker thread and posts the
 * result to the main thread through handler. The server's errorMsg is shown, and the screen closes
 * only when status is "1".
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.api.UIHelper;
import com.alledor.userclient.R;

import org.json.JSONObject;

public class ChangePwdActivity extends Activity {
	EditText oldpwd;
	EditText newpwd;
	EditText renewpwd;
	/**
	 * Created with the activity on the main thread, so the posted toasts and finish run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		UIHelper.getInstance().setSystemBar(this);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		renewpwd = (EditText) findViewById(R.id.renewpwd);
		((TextView) findViewById(R.id.title)).setText("修改密码");
	}

	public void backAction(View view) {
		finish();
	}

	public void saveAction(View view) {
		String oldPassword = oldpwd.getText().toString();
		String newPassword = newpwd.getText().toString();
		String repeatedPassword = renewpwd.getText().toString();
		// The checks run in order: old, new, repeated, then equality; e.g. an empty old field with
		// both new fields filled stops at the first toast.
		if ("".equals(oldPassword)) {
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(newPassword)) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(repeatedPassword)) {
			Toast.makeText(this, "请重新输入密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!repeatedPassword.equals(newPassword)) {
			Toast.makeText(this, "两次输入的密码不能一致！", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject jo = ApiClient.changePassword(ChangePwdActivity.this, oldpwd.getText().toString(), newpwd.getText().toString());
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A null reply gets a general failure toast and the screen stays open.
						if (jo != null) {
							Toast.makeText(ChangePwdActivity.this, jo.optString("errorMsg"), Toast.LENGTH_SHORT).show();
							// optString turns a numeric 1 into "1", so either form in the JSON
							// counts as success.
							if ("1".equals(jo.optString("status"))) {
								finish();
							}
						} else {
							Toast.makeText(ChangePwdActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}

				});
			}

		}).start();
	}
}
