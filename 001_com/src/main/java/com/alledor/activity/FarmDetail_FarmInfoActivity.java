/*
 * Shows a farm's information page inside a WebView, built from the server address in ApiClient
 * plus the static farmId. A spinner dialog is shown when a link inside the page is followed. The
 * page-progress callback hides the dialog again by sending message 1 to a main-thread Handler once
 * loading reaches 100. The Back key steps back through the page history before it falls through to
 * the normal activity behaviour.
 */
package com.alledor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alledor.userclient.R;

import unnamed.ApiClient;

public class FarmDetail_FarmInfoActivity extends Activity {
	
	/**
	 * Must be assigned by the caller before this activity is created, because onCreate appends it
	 * straight into the page URL; a null value becomes the text "null" in the path.
	 */
	public static String farmId;
	private WebView webView = null;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;
	private SharedPreferences preferences = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.farm_info);
		
		progressDialog = new ProgressDialog(FarmDetail_FarmInfoActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍后...");
		
		// Message 1 cancels the progress dialog and message 0 shows it; other codes are ignored.
		// Posting through this Handler keeps dialog calls on the main thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				
				switch (msg.what) {
					case 1:
						progressDialog.cancel();
						break;
					case 0:
						progressDialog.show();
						break;
				}
			}
		};
		
		initWebView();
		
        // The URL ends in "/showFarmInfo/farm_id/" followed by farmId, so farm 12 loads
        // ".../showFarmInfo/farm_id/12".
        webView.loadUrl(ApiClient.baseUrl + ApiClient.rootPath + "/Home/MobileWebview/showFarmInfo/farm_id/" + farmId);
	}

	/**
	 * Configures the WebView from the layout so that pages run scripts, keep DOM and database
	 * storage, and scale to the screen width, then installs the navigation and progress callbacks.
	 */
	private void initWebView() {
		webView = (WebView)findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);// 开启DOM storage API 功能
        // 启用内置缩放功能
        settings.setBuiltInZoomControls(true);
        // 将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);
        // 支持 viewport 宽度
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        /* 设置适应屏幕 */
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient(){
        	@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            // Returning true after loading the URL here keeps every link inside this WebView, and
            // the dialog shown here is dismissed by the progress callback below.
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				progressDialog.show();
				return true;
			}
        });
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a completed load (progress 100) dismisses the dialog; partial progress
                // values leave it showing.
                if (100 == newProgress) {
                	handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Back returns to the previous page while the WebView has history; with no history left
		// the key goes to Activity, which normally closes the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
	
		return handled;
	}
}
