/*
 * Opens a mobile web page for a product in a WebView, choosing the URL by the "type" extra. Type 1
 * builds an order-sheet URL from the logged-in user's id, the product id, the total money and the
 * count. Types 2 and 3 build fertilizer and farm tool index URLs from the id alone. Links open
 * inside the same WebView. The back key steps back through the WebView history and closes the
 * activity only when no history is left.
 */
package com.alledor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alledor.helper.ProgressWebView;
import com.alledor.userclient.R;

import org.json.JSONObject;

import unnamed.ApiClient;

public class SheetDetailWebviewActivity extends BaseActivity {

	private ProgressWebView webView = null;

	private final static String TAG = SheetDetailWebviewActivity.class
			.getSimpleName();

	private String url;

	private int webType;
	private String seedId, price, count, title;
	private float total;
	private JSONObject productInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nzwebview);

		// Defaults to type 1 when the extra is absent.
		webType = getIntent().getIntExtra("type", 1);
		seedId = getIntent().getStringExtra("id");
		price = getIntent().getStringExtra("price");
		count = getIntent().getStringExtra("count");
		title = getIntent().getStringExtra("title");

		JSONObject userObject = ((UILApplication) getApplicationContext()).getUserInfo();
		// The total is computed for every type, though only type 1 uses it, so price and count
		// must both parse as floats. For example, "2.5" times "4" gives 10.0, so the URL contains
		// "/money/10.0/count/4".
		total = Float.parseFloat(price) * Float.parseFloat(count);
		setTitleText(title);
		switch (webType) {
		// The user id comes from userObject, which is read only in this case.
		case 1:
			// 种子
			url =  ApiClient.wapUrl+"sheet_zhongzi/userId/" + userObject.optString("id")
					+ "/seed_id/" + seedId + "/money/" + total + "/count/" + count;
			break;
			// 化肥
		case 2:
			url = ApiClient.wapUrl + "fertlizerindex/fertilizer_id/"
					+ seedId;
			break;
		case 3:
			// 农具
			url = ApiClient.wapUrl + "farmtoolindex/tool_id/"
					+ seedId;
			break;

		default:
			break;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please Wait...");

		// Must run before loadUrl, because it assigns webView.
		initWebView();

		
		webView.loadUrl(url);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (ProgressWebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		// Together with the wide viewport, overview mode scales the page to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setUseWideViewPort(true);

		// 设置数据库可用
		webSettings.setDatabaseEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


		// 不跳转，直接在WebView中加载页面
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 加载失败的URL
				Log.e(TAG, "Load Url failed: " + failingUrl);
				// 错误信息
				Log.e(TAG, "Error Message: " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is no history, the activity finishes and the event is still passed to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}

			SheetDetailWebviewActivity.this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

}
