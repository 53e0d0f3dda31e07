/*
 * Shows a product page in a WebView for the product JSON passed in the "data" extra. The "type"
 * extra picks the path under ApiClient.wapUrl: 1 seed, 2 fertilizer, 3 farm tool, and the product
 * "id" is appended. initWebView must run before loadUrl, because it binds mWebView, enables
 * JavaScript and registers the "jsObj" bridge. The back key first walks back through the page
 * history and finishes the activity only when no history is left.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class NZWebviewActivity extends BaseActivity {
	private static final String TAG = NZWebviewActivity.class.getSimpleName();
	private ProgressWebView mWebView = null;
	private ProgressDialog mProgressDialog = null;
	private String data;
	private JSONObject product;
	private String url;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nzwebview);
		// Defaults to 1, the seed page, when no "type" extra is given.
		type=getIntent().getIntExtra("type", 1);
		data=getIntent().getStringExtra("data");
		if(data!=null){
			try {
				product=new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		settitle(product.optString("name"));
		// Any type other than 1 to 3 leaves url null.
		switch (type) {
		case 1://种子
			url=ApiClient.wapUrl+"seedindex/seed_id/"+product.optString("id");
			break;
		case 2://肥料
			url=ApiClient.wapUrl+"fertlizerindex/fertilizer_id/"+product.optString("id");
			break;
		case 3://农具
			url=ApiClient.wapUrl+"farmtoolindex/tool_id/"+product.optString("id");
			break;
		default:
			break;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("Please Wait...");

		initWebView();
		mWebView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (ProgressWebView) findViewById(R.id.webView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Methods of the returned object that carry @JavascriptInterface become callable from page
		// scripts as jsObj.methodName().
		mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no page history, finish() is called and the key is still passed on to
        // super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }else
            {
            	finish();
            }
        }
        return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void buyNow() {

	}

	/**
	 * The bridge methods are called on a WebView background thread, not the UI thread. buynow and
	 * HtmlcallJava2 return their strings to the calling script.
	 */
	private Object getHtmlObject() {
		return new Object() {
			@JavascriptInterface
			public String buynow() {
				Toast.makeText(NZWebviewActivity.this, "ssss", Toast.LENGTH_SHORT)
						.show();
				return "Html call Java";
			}

			@JavascriptInterface
			public String HtmlcallJava2(final String param) {
				return "Html call Java : " + param;
			}
			@JavascriptInterface
			public void JavacallHtml() {
				// WebView calls must run on the UI thread, so loading the script into the page is
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript: showFromHtml()");
						Toast.makeText(NZWebviewActivity.this, "clickBtn", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			@JavascriptInterface
			public void JavacallHtml2() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Calls the page function showFromHtml2 with a fixed string argument.
						mWebView.loadUrl("javascript: showFromHtml2('sample page')");
						Toast.makeText(NZWebviewActivity.this, "clickBtn2", Toast.LENGTH_SHORT)
								.show();
					}
				});

			}
		};
	}

}
