/*
 * Shows one fixed server page in a WebView with built-in progress display. JavaScript is switched
 * off for this page. The activity registers itself with the application's activity list, closes
 * through backAction, and uses Back to walk the page history before leaving.
 */
package com.alledor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alledor.helper.WebViewWithProgress;
import com.alledor.userclient.R;

import unnamed.ApiClient;

public class TaoYuanMingActivity extends BaseActivity{

	private WebViewWithProgress webViewWithProgress;
	private WebView webView = null;
	private SharedPreferences preferences = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taoyuanming);
		
		// Adds this screen to the list kept by UILApplication.
		UILApplication.getInstance().addActivity(this);
		
		webViewWithProgress = (WebViewWithProgress)findViewById(R.id.webview);
		// Settings and navigation are applied to the inner WebView, not to the progress wrapper
		// that the layout declares.
		webView = webViewWithProgress.getWebView();
		
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        
        webView.loadUrl(ApiClient.baseUrl + ApiClient.rootPath + "/Home/MobileWebview/showTaoYuanMing");
	}
	
	@Override
	public void backAction(View v){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// While the page has history, Back steps back one page; otherwise BaseActivity handles the
		// key.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
	
		return handled;
	}
}
