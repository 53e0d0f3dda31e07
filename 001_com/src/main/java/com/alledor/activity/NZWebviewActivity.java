/*
 * Shows a product's mobile web page in a WebView and lets the page's scripts call back into Java
 * through an object named jsObj. onCreate reads the product JSON and a type number from the
 * intent, builds the page URL from them, sets up the view and then loads the page. buynow sends a
 * logged-out user to the login screen and otherwise opens the order page with the product's id,
 * type and name plus the price and count the page supplies. The back key walks the page history
 * before closing the screen.
 */
package com.alledor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.alledor.helper.ProgressWebView;
import com.alledor.userclient.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;

public class NZWebviewActivity extends BaseActivity {
	private static final String TAG = NZWebviewActivity.class.getSimpleName();

	private ProgressWebView webView = null;

	/**
	 * Product kind, 1 when the extra is absent. Values 1, 2 and 3 choose the seed, fertilizer and
	 * farm tool page, and the value is also passed to the order screen.
	 */
	private int type ;
	private String url;
	private String data;
	/**
	 * Parsed from the data extra. Its id goes into the page URL and the order intent, and its name
	 * into the title.
	 */
	private JSONObject detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nzwebview);


		type = getIntent().getIntExtra("type", 1);
		data = getIntent().getStringExtra("data");
		if(data!=null){
			try {
				detail = new JSONObject(data);
				this.setTitleText(detail.optString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The page is the chosen product's own, by its type and id.
		switch (type) {
		case 1://种子
			url = ApiClient.wapUrl+"seedindex/seed_id/"+detail.optString("id");
			break;
		case 2://肥料
			url = ApiClient.wapUrl+"fertlizerindex/fertilizer_id/"+detail.optString("id");
			break;
		case 3://农具
			url = ApiClient.wapUrl+"farmtoolindex/tool_id/"+detail.optString("id");
			break;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please Wait...");
		// The bridge is registered here before loadUrl, so it already exists when the page's
		// scripts first run.
		initWebView();
		webView.loadUrl(url);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (ProgressWebView) this.findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// Scripts must be enabled for the page to reach the jsObj bridge.
		settings.setJavaScriptEnabled(true);
		// 默认文字的编码格式
		settings.setDefaultTextEncodingName("utf-8");

		// 用于JS调用Java的一个接口方法
		webView.addJavascriptInterface(createJsBridge(), "jsObj");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back steps through the page history first and closes the screen only once there is
			// no page to return to.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private Object createJsBridge() {
		return new Object() {
			@JavascriptInterface
			public String HtmlcallJava2(String param) {
				// Echoes the argument back to the page with a fixed prefix.
				return "Html call Java : " + param;
			}

			@JavascriptInterface
			public void JavacallHtml() {
				runOnUiThread(new Runnable() {
					public void run() {
						// sending js function call
						webView.loadUrl("javascript: showFromHtml()");
						Toast.makeText(NZWebviewActivity.this, "clickBtn",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@JavascriptInterface
			public void JavacallHtml2() {
				runOnUiThread(new Runnable() {
					public void run() {
						// sending js function call
						webView.loadUrl("javascript: showFromHtml2('sample-user blog')");
						Toast.makeText(NZWebviewActivity.this, "clickBtn2",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			// 购买
			@JavascriptInterface
			public String buynow(String price, String count) {
				// Null user info means nobody is logged in: the login screen opens and the page
				// receives null. Otherwise the page receives a non-null string once the order
				// screen has started.
				if(((UILApplication)NZWebviewActivity.this.getApplicationContext()).getUserInfo()==null){		
					Intent intent = new Intent(NZWebviewActivity.this,LoginActivity.class);
					NZWebviewActivity.this.startActivity(intent);
					return null;
				}else{
					// price and count come from the page as strings and are passed on unchanged,
					// together with the product's id, type and name.
					Intent intent = new Intent(NZWebviewActivity.this,SheetDetailWebviewActivity.class);
					intent.putExtra("id", detail.optString("id"));
					intent.putExtra("type", type);
					intent.putExtra("price", price);
					intent.putExtra("count", count);

					intent.putExtra("title", detail.optString("name"));
					NZWebviewActivity.this.startActivity(intent);
					return "Html call Java";
				}

			}
		};
	}
}
