/*
 * Logs a customer in. attemptLogin checks the two inputs and runs ApiClient.login on a
 * single-thread executor. It posts the reply back to the main thread through handler. On success
 * the screen stores the account name in the "LogInfo" preferences, saves the user in
 * UILApplication, sends an "onLoginSuccFilter" broadcast, and finishes. onResume refills both
 * inputs from "LogInfo" each time the screen returns.
 */
package com.alledor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.userclient.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

/**
 * 客户登录Activity 
 *
 */

public class LoginActivity extends Activity {
	// 账号输入框
	private EditText accountInput;
	// 密码输入框
	private EditText pwdInput;
	// 登录按钮
	private Button loginButton;
	// 创建Handler
	private Handler handler;
	// Key
	private final int dialogKey = 0;
	// 创建等待对话框
	private ProgressDialog progressDialog = null;
	// 菜单选项
	private String[] dialogItems = { "" };

	private boolean busy = false;

	TextView versionText;

	// 创建一个线程池
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载登陆布局
		setContentView(R.layout.login);
		// 将当前Activity加入管理器
		UILApplication.getInstance().addActivity(this);
		// 初始化控件
		initViews();
	}
	
	//用户服务协议
	public void agreementAction(View v){
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("title", "用户服务协议");
		intent.putExtra("addr", ApiClient.baseUrl + "/Home/Index/agreement_login");
		startActivity(intent);
	}

	public void backAction(View view) {
		finish();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		versionText = (TextView) findViewById(R.id.version);

		// Showing the version is best effort: any failure is logged and the label keeps its layout
		// text.
		try {
			versionText.setText("v" + ToastUtil.getAppVersion(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		handler = new Handler();
		// 创建等待对话框对象
		progressDialog = ProgressDialog.show(this, "正在登录", "请稍后...", true);
		// 设置等待对话框可以取消
		progressDialog.setCancelable(true);
		// 取消对话框
		progressDialog.cancel();

		// 获取账号输入框控件
		accountInput = (EditText) findViewById(R.id.account);
		// 获取密码输入框控件
		pwdInput = (EditText) findViewById(R.id.pwd);
		Button button = (Button) findViewById(R.id.a);

		// 获取登录按钮控件
		loginButton = (Button) findViewById(R.id.loginBtn);
		// 设置登陆按钮的点击事件监听器
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取共享参数
		SharedPreferences preferences = getSharedPreferences("LogInfo",
				MODE_PRIVATE);
		// 获取保存的用户名
		String userName = preferences.getString("userName", "");
		// 获取保存的密码
		String pwd = preferences.getString("pwd", "");
		// 显示帐号名
		accountInput.setText(userName);
		// 显示密码
		pwdInput.setText(pwd);
	}

	/**
	 * 尝试登录
	 */
	void attemptLogin() {
		// Returns before the dialog is shown when checkNetwork reports no connection.
		if (!ToastUtil.checkNetwork(this)) {
			return;
		}
		// 设置提示信息
		progressDialog.setMessage("请稍后...");
		// 显示等待对话框
		progressDialog.show();

		// 获取刚输入的帐号名
		final String account = accountInput.getText().toString();
		// 获取输入的密码
		final String password = pwdInput.getText().toString();
		
		// These checks run after the dialog is shown, so each early return cancels it first.
		if (account.equals("")) {
			// 取消对话框
			progressDialog.cancel();
			// 提示请输入账号
			Toast.makeText(this, "请输入账号!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.equals("")) {
			// 取消对话框
			progressDialog.cancel();
			// 提示请输入密码
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 线程池处理登录
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// 尝试登录系统,获取登录返回的信息
				final JSONObject result = ApiClient.login(LoginActivity.this,
						account, password);
				// 发送通知
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 服务器返回的数据不为空
						if (result != null) {
							// 获取共享参数
							SharedPreferences preferences = getSharedPreferences(
									"LogInfo", MODE_PRIVATE);
							// 创建编辑器
							SharedPreferences.Editor editor = preferences
									.edit();
							// 记录用户名
							editor.putString("userName", account);
							// 提交保存
							editor.commit();
							// 如果跟服务器登录成功
							if ("1".equals(result.optString("status"))) {
								// 将登录成功的用户信息保存到自定义的Application中
								UILApplication app = (UILApplication) getApplicationContext();
								// 保存用户信息
								app.saveUser(result.toString());
								// 缓存用户信息
								ApiClient.cacheUserInfo(LoginActivity.this);

								// 创建通知意图
								Intent intent = new Intent(
										"onLoginSuccFilter");
								// 发送登录成功的广播
								sendBroadcast(intent);

								// 创建主页面查看意图
								Intent intent2 = new Intent(LoginActivity.this,
										MainPageViewerActivity.class);

								// 通过系统服务确定是否可以启动该Activity
								ComponentName resolved = intent2
										.resolveActivity(getPackageManager());
								if (resolved == null) {
									// 创建主页面查看意图
									Intent intent3 = new Intent(
											LoginActivity.this,
											MainPageViewerActivity.class);
									// 启动主页面界面
									LoginActivity.this.startActivity(intent3);
								}

								// 取消等待对话框
								progressDialog.cancel();

								// 结束当前Activity
								LoginActivity.this.finish();
							} else {
								// 提示错误信息
								Toast.makeText(LoginActivity.this, "用户名或密码错误!",
										Toast.LENGTH_SHORT).show();
								// 取消等待对话框
								progressDialog.cancel();
							}
						} else {
							// 提示获取数据失败
							Toast.makeText(LoginActivity.this, "获取数据失败!",
									Toast.LENGTH_SHORT).show();
							// 取消等待对话框
							progressDialog.cancel();
						}
					}
				});
			}
		});
	}

	/**
	 * 注册按钮
	 * 
	 * @param view
	 */
	public void regAction(View view) {
		// 创建注册总界面意图
		Intent intent = new Intent(this, RegisterActivity.class);
		// 跳转到注册总页面
		startActivity(intent);
	}

	/**
	 * 忘记密码按钮
	 * 
	 * @param view
	 */
	public void forgetPwdAction(View view) {
		// 创建忘记密码第一步界面意图对象
		Intent intent = new Intent(this, ForgetPwd1Activity.class);
		// 跳转到忘记密码第一步界面
		startActivity(intent);
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// 创建不同Key的对话框
		switch (id) {
		// dialogItems holds a single empty entry; choosing it dismisses the dialog and then
		// removes it.
		case dialogKey:
			dialog = new AlertDialog.Builder(this).setTitle("请稍后")
					.setItems(dialogItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(dialogKey);// 销毁当前Dialog
							removeDialog(dialogKey);// 删除之前创建的Dialog，以便下次创建新的
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏软键盘
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		// Stops the executor from taking new login tasks; a task already submitted still runs to
		// the end.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The account field's window token belongs to this window, so the keyboard is hidden
		// whichever input has focus.
		imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
	}
}
